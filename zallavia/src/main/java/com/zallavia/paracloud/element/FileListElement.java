/*
 * Wraps the hits of a search with their total and an optional batch id for PST downloads.
 */
package com.zallavia.paracloud.element;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * The answer of the search routes: the hits, their total and, for a PST download, the batch id.
 */
@XmlRootElement(name = "fileListElement")
@XmlAccessorType(XmlAccessType.FIELD)
public class FileListElement {

	/**
	 * Starts as an empty ArrayList, so new instances can take added hits without a null check.
	 */
	private List<FileElement> fileElementList = new ArrayList<>();

	/**
	 * Kept as text; SearchController parses it with Integer.parseInt when it sums totals.
	 */
	private String totalNoofFiles;

	private String batchId;

	public List<FileElement> getFileElementList() {
		return fileElementList;
	}

	public void setFileElementList(List<FileElement> fileElementList) {
		this.fileElementList = fileElementList;
	}

	public String getTotalNoofFiles() {
		return totalNoofFiles;
	}

	public void setTotalNoofFiles(String totalNoofFiles) {
		this.totalNoofFiles = totalNoofFiles;
	}

	public String getBatchId() {
		return batchId;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}
}

package com.zallavia.search.to;

import java.io.Serializable;

/**
 * What identifies an entry on its device: the file name and the device path.
 */
public class ConsolidatedImageUQ implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fileName;

	private String devicePath;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDevicePath() {
		return devicePath;
	}

	public void setDevicePath(String devicePath) {
		this.devicePath = devicePath;
	}
}

package com.zallavia.search.service;

import com.zallavia.paracloud.element.FileElement;
import com.zallavia.paracloud.element.FileListElement;
import com.zallavia.paracloud.element.MiniCloudElementList;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.search.to.DeletedSearchIndex;
import com.zallavia.search.to.SearchIndex;

import java.util.List;

public interface SearchService {
	/**
	 * Get all the newly added entries from the search index table so that they
	 * can be indexed.
	 * 
	 * @return List<SearchIndex> the new records
	 */
	List<SearchIndex> getAllNewEntriesFromTable();

    /**
     * Entries whose index documents still need handling after a delete.
     */
    List<DeletedSearchIndex> getAllDeletedSearchIndex();
	
	/**
	 * Remove the given entries from the table.
	 * 
	 * @param searchIndexs
	 */
	void removeListFromTable(List<SearchIndex> searchIndexs);

	/**
	 * Search files by file name. Return list of files which match the criteria.
	 * 
	 * @param cloudId
	 * @param fileName
	 * @param searchPath
	 * @return List<FileElement> List of all the files matching the search
	 *         criteria.
	 */
	public List<FileElement> searchForFiles(int cloudId, String fileName,
			String searchPath, int start, int rows, MiniCloudElementList restrictedMiniCloudElementList);

	/**
	 * Search for content given a search text. Return the files containing the
	 * text.
	 * 
	 * @param cloudId
	 * @param searchText
	 * @param searchPath
	 * @return FileListElement files which have the text provided.
	 */
	public FileListElement searchForContent(int cloudId, String searchText,
			String searchPath, int start, int rows, MiniCloudElementList restrictedMiniCloudElementList, String userName,
			boolean isMail, String cloudName, String deviceId, boolean isAdmin, String productType, boolean downloadAsPst);

	/**
	 * Consolidated search by file name and content.
	 * 
	 * @param cloudId
	 * @param searchText
	 * @param searchPath
	 * @return
	 */
	@Deprecated
	public List<FileElement> consolidatedSearch(int cloudId,
			String searchText, String searchPath, int start, int rows);

	/**
	 * Rewrites the index entry stored under oldConsId to newConsId. isFile picks the field that
	 * takes newFileName: file_name when true, device_path when false. With isCopyPaste the old
	 * entry is kept.
	 */
	void updateIndexForRenamedFile(String newConsId, String newFileName,
			String oldConsId, boolean isFile, boolean isCopyPaste);

	/**
	 * Writes the given status onto the existing entry for oldConsId instead of removing it.
	 */
	void updateIndexForDeletedFile(String oldConsId, String status);

	void removeIndexFromTable(SearchIndex searchIndex);

	/**
	 * True when a Solr connection could be set up with the configured server URL.
	 */
	boolean isServerReachable();
	
	/**
	 * Failed entries go to a separate table, which getAllFailedSearchIndexes reads back.
	 */
	void moveFailedIndex(SearchIndex searchIndex);

	void removeRowFromDeletedTable(DeletedSearchIndex deletedIndex);

	boolean isSolrLocalServer();

	Cloud getCloud(int cloudId);
	
	List<SearchIndex> getAllFailedSearchIndexes();
	
	/**
	 * Puts a failed entry back so it is indexed again.
	 */
	void moveFailedFilesToReIndex(SearchIndex searchIndex);
}

/*
 * Declares storage operations over search-index records: reading and removing pending rows singly
 * or as a list, moving failed rows aside or back for re-indexing, reading and removing
 * deleted-index rows, and saving PST batches and their details.
 */
package com.zallavia.search.dao;

import com.zallavia.pcbd.domain.PstBatch;
import com.zallavia.pcbd.domain.PstBatchDetail;
import com.zallavia.search.to.DeletedSearchIndex;
import com.zallavia.search.to.SearchIndex;

import java.util.List;

public interface SearchIndexDao {
	
	public List<SearchIndex> readAllFromTable();
	
	public void removeRowFromTable(SearchIndex searchIndex);
	
	public void removeListFromTable(List<SearchIndex> searchIndexs);
	
	public void moveFailedIndex(SearchIndex searchIndex);
	
	public void removeRowFromDeletedTable(DeletedSearchIndex searchIndex);
	
	public List<DeletedSearchIndex> getAllDeletedSearchIndex();

	/**
	 * Unlike savePstBatchDetail, this save hands back a String to the caller.
	 */
	public String savePstBatch(PstBatch pstBatch);

	public void savePstBatchDetail(PstBatchDetail pstBatchDetail);
	
	public List<SearchIndex> getAllFailedSearchIndexes();
	
	public void moveFailedFilesToReIndex(SearchIndex searchIndex);

}

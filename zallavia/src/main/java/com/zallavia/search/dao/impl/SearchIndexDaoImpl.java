/*
 * Moves search-index records between MongoDB collections through the MongoOperations given to
 * setMongoOps, which must be set before any other call. Pending SearchIndex entries are read in
 * batches and removed once handled. Failed ones are copied into FAILED_SEARCH_INDEX_HELPER and
 * later copied back for reindexing. Most SearchIndex reads and single removes are scoped to the
 * value of PCHelperConstant.getPropertyValueComponentName() in blukryptName.
 */
package com.zallavia.search.dao.impl;

import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.pcbd.domain.PstBatch;
import com.zallavia.pcbd.domain.PstBatchDetail;
import com.zallavia.search.dao.SearchIndexDao;
import com.zallavia.search.to.DeletedSearchIndex;
import com.zallavia.search.to.SearchIndex;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.data.mongodb.core.MongoOperations;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

public class SearchIndexDaoImpl implements SearchIndexDao {
	
	private static Logger logger = LogManager.getLogger(SearchIndexDaoImpl.class);

	private MongoOperations mongoOps;

	public MongoOperations getMongoOps() {
		return mongoOps;
	}

	public void setMongoOps(MongoOperations mongoOps) {
		this.mongoOps = mongoOps;
	}

	@Override
	public List<SearchIndex> readAllFromTable() {
		Criteria criteria = new Criteria();
		criteria.andOperator(Criteria.where("blukryptName").is(PCHelperConstant.getPropertyValueComponentName()));
		Query query = new Query(criteria);
		// Caps each poll at 50 documents, so a caller that gets a full list must call again to
		// drain the rest.
		query.limit(50);
		return mongoOps.find(query, SearchIndex.class);
	}
	@Override
	public List<DeletedSearchIndex> getAllDeletedSearchIndex() {
		Criteria criteria = new Criteria();
		Query query = new Query(criteria);
		// The empty criteria matches every document, so up to 100 deleted entries come back
		// whatever their blukryptName.
		query.limit(100);
		return mongoOps.find(query, DeletedSearchIndex.class);
	}

	@Override
	public void removeRowFromTable(SearchIndex searchIndex) {
		Criteria criteria = new Criteria();
		// Matching blukryptName as well as id leaves an entry with the same id but another
		// blukryptName in place.
		criteria.andOperator(Criteria.where("id").is(searchIndex.getId()),
				Criteria.where("blukryptName").is(
						PCHelperConstant.getPropertyValueComponentName()));
		Query query = new Query(criteria);
		mongoOps.remove(query, SearchIndex.class);
	}
	@Override
	public void removeRowFromDeletedTable(DeletedSearchIndex searchIndex) {
		Criteria criteria = new Criteria();
		criteria.andOperator(Criteria.where("id").is(searchIndex.getId()));
		Query query = new Query(criteria);
		mongoOps.remove(query, DeletedSearchIndex.class);
	}

	@Override
	public void removeListFromTable(List<SearchIndex> searchIndexs) {
		for (SearchIndex index : searchIndexs) {
			// Each entity is removed by its own id, without the blukryptName check; an empty list
			// does nothing.
			mongoOps.remove(index);
		}
	}

	@Override
	public void moveFailedIndex(SearchIndex searchIndex) {
		// Stamps the current blukryptName so getAllFailedSearchIndexes can find this entry later.
		searchIndex.setBlukryptName(PCHelperConstant.getPropertyValueComponentName());
		mongoOps.save(searchIndex,"FAILED_SEARCH_INDEX_HELPER");
		// Saving before removing means a failure between the two steps leaves a copy in both
		// collections instead of none.
		mongoOps.remove(searchIndex);
	}

	@Override
	public String savePstBatch(PstBatch pstBatch) {
		mongoOps.save(pstBatch);
		logger.debug("....pstbatchid..."+pstBatch.getId());
		return pstBatch.getId().toString();
	}
	
	@Override
	public void savePstBatchDetail(PstBatchDetail pstBatchDetail) {
		mongoOps.save(pstBatchDetail);
	}

	@Override
	public List<SearchIndex> getAllFailedSearchIndexes() {
		Criteria criteria = new Criteria();
		criteria.andOperator(Criteria.where("blukryptName").is(PCHelperConstant.getPropertyValueComponentName()));
		Query query = new Query(criteria);
		query.limit(PCHelperConstant.getFailedSearchRecLimit());
		return mongoOps.find(query, SearchIndex.class, "FAILED_SEARCH_INDEX_HELPER");
	}	
	
	@Override
	public void moveFailedFilesToReIndex(SearchIndex searchIndex) {
		// Reverses moveFailedIndex, saving into the default collection before removing from the
		// failed one.
		mongoOps.save(searchIndex);
		mongoOps.remove(searchIndex,"FAILED_SEARCH_INDEX_HELPER");
	}

}

/*
 * Reads cloud data from MongoDB through a MongoOperations instance, which must be set with the
 * setter before any lookup runs. Property lookups are cached by Spring in the getCloudProps cache,
 * keyed by the id, so a repeated id skips the database.
 */
package com.zallavia.search.dao.impl;

import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.search.dao.CloudDao;
import com.zallavia.search.to.CloudProperties;

import java.util.List;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.data.mongodb.core.MongoOperations;

public class CloudDaoImpl implements CloudDao {
	
	private MongoOperations mongoOps;

	
	public MongoOperations getMongoOps() {
		return mongoOps;
	}

	public void setMongoOps(MongoOperations mongoOps) {
		this.mongoOps = mongoOps;
	}

	@Override
	@Cacheable(value = "getCloudProps")
	public CloudProperties getCloudProperties(int cloudId) {
		// cloudId is not part of the query, so every id gets the first stored CloudProperties
		// document, or null when there is none.
		List<CloudProperties> cloudProps = mongoOps.findAll(CloudProperties.class);
		if(cloudProps != null && !cloudProps.isEmpty()){
			return cloudProps.get(0);
		}
		return null;
	}

	@Override
	public List<Cloud> getAllClouds() {
		return mongoOps.findAll(Cloud.class);
	}

}

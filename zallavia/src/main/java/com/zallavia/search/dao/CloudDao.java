/*
 * Declares a lookup of one cloud's properties by id and a listing of all clouds.
 */
package com.zallavia.search.dao;

import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.search.to.CloudProperties;

import java.util.List;

public interface CloudDao {

   public CloudProperties getCloudProperties(int cloudId);
	
   public List<Cloud> getAllClouds();
}

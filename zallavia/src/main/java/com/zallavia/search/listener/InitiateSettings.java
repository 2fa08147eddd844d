/*
 * Loads the stored cloud property record with key 1 through the injected service and copies its
 * values into the static settings held by PCHelperConstant and SearchConstants, where other search
 * code reads them. The service must be set before initiateComponentProperty is called. When no
 * record exists, a fresh element is used whose only set value is the mount path. Any exception is
 * logged and swallowed, so settings not yet copied keep whatever values they had before.
 */
package com.zallavia.search.listener;

import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.search.constant.SearchConstants;
import com.zallavia.search.service.CloudPropertiesSettingService;
import com.zallavia.search.to.CloudPropertyElement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InitiateSettings {

	private static Logger logger = LogManager.getLogger(InitiateSettings.class);
	
	private CloudPropertiesSettingService cloudPropertiesSettingService;
	

	public CloudPropertiesSettingService getCloudPropertiesSettingService() {
		return cloudPropertiesSettingService;
	}

	public void setCloudPropertiesSettingService(
			CloudPropertiesSettingService cloudPropertiesSettingService) {
		this.cloudPropertiesSettingService = cloudPropertiesSettingService;
	}

	public void initiateComponentProperty(){
		initiatePropertiesFromDB();
	}
	
	private void initiatePropertiesFromDB(){
		
		logger.debug("Inside InitiateSettings....$#$.."+PCHelperConstant.getPropertyValueComponentName());
		
		try{
			
			// Only the record with key 1 is read; no other record affects the settings.
			CloudPropertyElement cloudPropertyElement = cloudPropertiesSettingService.getCloudPropertyElement(1);
			
			if(cloudPropertyElement==null){
				logger.debug("cloud property element is null at the first time so setting default values");
				cloudPropertyElement = new CloudPropertyElement();
				setDefaultValuesToCloudPropertyElement(cloudPropertyElement);
			}
	
			logger.debug(cloudPropertyElement.isLocalSolr() +"....var solr server url..."+cloudPropertyElement.getSolrServerUrl());
			SearchConstants.setFileBaseURL(cloudPropertyElement.getMntParacloudPath());	
			PCHelperConstant.setSolrServerUrl(cloudPropertyElement.getSolrServerUrl());
			PCHelperConstant.setLocalSolr(cloudPropertyElement.isLocalSolr());
			PCHelperConstant.setSearchJobThreads(cloudPropertyElement.getSearchJobThreads());
			PCHelperConstant.setSearchStartDate(cloudPropertyElement.getSearchStartDate());
			PCHelperConstant.setSolrMultiShardCloudNames(cloudPropertyElement.getSolrMultiShardCloudNames());
			// The limit is first reset to 200 and replaced only by a positive stored value: a
			// stored 0 or -5 leaves 200, while a stored 500 gives 500.
			PCHelperConstant.setFailedSearchRecLimit(200);
			if(cloudPropertyElement.getFailedSearchRecLimit()>0) {
				PCHelperConstant.setFailedSearchRecLimit(cloudPropertyElement.getFailedSearchRecLimit());
			}
			logger.debug(PCHelperConstant.getFailedSearchRecLimit()+"...end of Inside InitiateSettings...."+cloudPropertyElement.getSearchStartDate());
		}catch(Exception e){
			// Because the setters run in order, an exception part way through leaves earlier
			// settings updated and later ones, the failed-record limit included, unchanged.
			logger.error("  ********************EXCEPTION while trying to load cloud properties "+e);
		}
	}
	
	/**
	 * Only the mount path gets a default; every other field keeps the value a new
	 * CloudPropertyElement starts with.
	 */
	private void setDefaultValuesToCloudPropertyElement(CloudPropertyElement cloudProperty){
		cloudProperty.setMntParacloudPath("/mnt/");
	}
}

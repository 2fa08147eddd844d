/*
 * Keeps process-wide search settings in static fields. The component name is read once from the
 * classpath properties file when the class first loads. The other values keep their Java defaults
 * (null, false or 0) until a setter runs. Each getter returns the current static value, so every
 * caller in the process shares one copy and sees the last value set.
 */
package com.zallavia.paracloud.constant;

import java.io.IOException;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * Settings shared by the search code. InitiateSettings copies them from the stored cloud
 * properties at startup; the component name comes from pb-cloudproperty.properties.
 */
public final class PCHelperConstant {

	private static Logger logger = LogManager.getLogger(PCHelperConstant.class);

	/**
	 * Key looked up in the properties file; if the key is absent, getProperty returns null and so
	 * does getPropertyValueComponentName.
	 */
	private static final String COMPONENT_NAME_KEY = "componentName";

	private static String propertyValueComponentName;

	private static String solrServerUrl;

	private static boolean localSolr;

	private static int searchJobThreads;

	private static long searchStartDate;

	private static String solrMultiShardCloudNames;

	private static int failedSearchRecLimit;

	static {
		try {
			// A missing or unreadable file throws IOException, which is only logged. The class
			// still loads, with the component name left null.
			Properties props = PropertiesLoaderUtils.loadProperties(new ClassPathResource("pb-cloudproperty.properties"));
			propertyValueComponentName = props.getProperty(COMPONENT_NAME_KEY);
		} catch (IOException e) {
			logger.error("IO Exception :" + e.getMessage());
		}
	}

	/**
	 * Private, so the class is reached only through its static members.
	 */
	private PCHelperConstant() {
		super();
	}

	public static String getPropertyValueComponentName() {
		return propertyValueComponentName;
	}

	public static String getSolrServerUrl() {
		return solrServerUrl;
	}

	public static void setSolrServerUrl(String solrServerUrl) {
		PCHelperConstant.solrServerUrl = solrServerUrl;
	}

	public static boolean isLocalSolr() {
		return localSolr;
	}

	public static void setLocalSolr(boolean localSolr) {
		PCHelperConstant.localSolr = localSolr;
	}

	public static void setSearchJobThreads(int searchJobThreads) {
		PCHelperConstant.searchJobThreads = searchJobThreads;
	}

	public static long getSearchStartDate() {
		return searchStartDate;
	}

	public static void setSearchStartDate(long searchStartDate) {
		PCHelperConstant.searchStartDate = searchStartDate;
	}

	public static String getSolrMultiShardCloudNames() {
		return solrMultiShardCloudNames;
	}

	public static void setSolrMultiShardCloudNames(String solrMultiShardCloudNames) {
		PCHelperConstant.solrMultiShardCloudNames = solrMultiShardCloudNames;
	}

	public static int getFailedSearchRecLimit() {
		return failedSearchRecLimit;
	}

	public static void setFailedSearchRecLimit(int failedSearchRecLimit) {
		PCHelperConstant.failedSearchRecLimit = failedSearchRecLimit;
	}
}

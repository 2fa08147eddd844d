/*
 * Holds search and file path constants. It loads the search base URL from
 * pb-cloudproperty.properties on the classpath once, when the class is first initialised; the file
 * base URL is set only through setFileBaseURL.
 */
package com.zallavia.search.constant;

import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

public final class SearchConstants {

	public static final String PATH_SEPARATOR = "/";

	public static final String SEARCH_BASE_URL_KEY = "solrUrl";
	public static final String FILE_BASE_URL_KEY = "mntParacloudPath";

	public static String SEARCH_BASE_URL;
	public static String FILE_BASE_URL;

	public static String searchBaseURL;
	public static String fileBaseURL;
	
	/**
	 * Declared before the static block because static initialisers run in textual order, and the
	 * catch below needs the logger already assigned.
	 */
	static Logger logger = Logger.getLogger(SearchConstants.class);
	

	static {
		Properties props=null;
		try {

			Resource resource = new ClassPathResource("pb-cloudproperty.properties");
			props = PropertiesLoaderUtils.loadProperties(resource);
		

		} catch (IOException e) {
			logger.trace("IOException"+e);
			logger.error("IO Exception :" +  e.getMessage());
			
		}
		// A missing or unreadable file leaves props null and the URL null; a file that lacks the
		// solrUrl key also yields null.
		if(props==null){
			SEARCH_BASE_URL = null;
		}
		else{
			SEARCH_BASE_URL = (String) props.get(SEARCH_BASE_URL_KEY);
		}
		

	}

	private SearchConstants() {
		super();
	}

	/**
	 * For example, cloud 7 gives core7.
	 */
	public static String getCoreName(int cloudId) {
		return "core" + cloudId;
	}

	public static final String ZALLAVIA_SECONDARY_PATH = "/f/"; // For actual
																// files
	public static final String THUMBNAILS_SECONDARY_PATH = "/t/"; // for
																	// thumbnails

	public static void setFileBaseURL(String fileBaseURL) {
		FILE_BASE_URL = fileBaseURL;
	}
}

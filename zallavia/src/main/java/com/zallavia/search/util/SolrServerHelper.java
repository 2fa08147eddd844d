/*
 * When the class loads, it builds one shared Solr core container from solr.xml in the configured
 * search base directory. It then builds one embedded Solr server for each cloud ID from 1 to 500,
 * named by that ID's core, and hands them out by cloud ID.
 */
package com.zallavia.search.util;

import com.zallavia.search.constant.SearchConstants;

import java.io.File;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.embedded.EmbeddedSolrServer;
import org.apache.solr.core.CoreContainer;

public class SolrServerHelper {

    private static CoreContainer coreContainer = null;
    
    private static final HashMap<Integer, SolrServer> solrHashMap = new HashMap<Integer, SolrServer>();

    private static Logger logger = Logger.getLogger(SolrServerHelper.class);
    
    static {
        
        initiateCoreContainer();
        // The servers are created only after the container because each one wraps it. If the
        // container failed to load, every entry is null.
        for (int i = 1; i <= 500; i++) {
            solrHashMap.put(i, initiateSolrServer(i));
        }
        
    }

    private SolrServerHelper() {

    }

    /**
     * Cloud IDs outside 1 to 500 have no entry, so this returns null for them.
     */
    public static SolrServer getSolrServer(int cloudId) {
        return solrHashMap.get(cloudId);
    }

    @SuppressWarnings("deprecation")
    private synchronized static void initiateCoreContainer() {
       try {
            File configFile = new File(SearchConstants.searchBaseURL);
            File file = new File(configFile,"solr.xml");
            coreContainer = new CoreContainer(SearchConstants.searchBaseURL,file);
        } catch (Exception ex) {
            logger.error("excp",ex);

        }
    }

    private static SolrServer initiateSolrServer(int cloudId) {
        if(coreContainer != null){
            return new EmbeddedSolrServer(coreContainer, SearchConstants.getCoreName(cloudId));
        }else {
            return null;
        }
    }
}

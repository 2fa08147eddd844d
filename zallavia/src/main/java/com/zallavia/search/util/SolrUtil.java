package com.zallavia.search.util;

import com.zallavia.paracloud.constant.PCHelperConstant;

import java.util.Collections;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.impl.CloudSolrClient;

public class SolrUtil {

	private static Logger logger = LogManager.getLogger(SolrUtil.class);

	/**
	 * A new cloud client on the configured ZooKeeper address, with the cloud's collection as its
	 * default. The caller closes it after its query.
	 */
	public SolrClient createConnectionForQuery(String cloudName) {
		logger.debug("...query connection for cloud..." + cloudName);
		CloudSolrClient solrClient = new CloudSolrClient.Builder(
				Collections.singletonList(PCHelperConstant.getSolrServerUrl()), Optional.empty()).build();
		solrClient.setDefaultCollection(cloudName);
		return solrClient;
	}
}

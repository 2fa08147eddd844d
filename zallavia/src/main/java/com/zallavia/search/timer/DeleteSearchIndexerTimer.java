/*
 * Runs as a Quartz job that clears Solr index entries for records listed as deleted, then removes
 * those records through SearchService. executeInternal checks three things in order: the Solr
 * server answers, the deleted-record list is non-empty, and the first record's cloud name yields a
 * working CloudSolrClient through isCloudConnectionExists, isCloudSolrConnectionExists and
 * createConnection. If a check fails, the job sleeps and returns. Each record is then passed to
 * deleteSearchIndex, which opens and closes its own client. @DisallowConcurrentExecution allows
 * one run at a time, so these sleeps also hold off the next run.
 */
package com.zallavia.search.timer;

import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.search.service.SearchService;
import com.zallavia.search.to.DeletedSearchIndex;
import com.zallavia.search.util.SolrHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.impl.BaseCloudSolrClient;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.common.util.IOUtils;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.scheduling.quartz.QuartzJobBean;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class DeleteSearchIndexerTimer extends QuartzJobBean implements Job {
	
	private static Logger logger = LogManager.getLogger(SearchIndexerTimer.class);
		
	/**
	 * Filled through the setter below, since QuartzJobBean applies matching job data and scheduler
	 * context entries to bean setters before executeInternal. If it is still null, the job fails
	 * at the reachability call.
	 */
	private SearchService searchService;	
	
	public void setSearchService(SearchService searchService) {
		this.searchService = searchService;
	}
	public static final String SOLR_URL = PCHelperConstant.getSolrServerUrl();

	@Override
	protected void executeInternal(JobExecutionContext context) throws JobExecutionException {	
		logger.debug(".....DeleteSearchIndexerTimer started......");
		//check if solr server is reachable try after 12 hours
		boolean isServerReachable = searchService.isServerReachable();
		// 1000 * 60 * 60 * 12 is 43,200,000 ms (twelve hours), well inside int range. An interrupt
		// is swallowed and the run still ends without touching any record.
		if (!isServerReachable) {
			logger.error("... solr server is not reachable retry after 12 hours.... ");
			try {
				Thread.sleep(1000 * 60 * 60 * 12);
			} catch (InterruptedException e) {
			}
			return;
		}
		List<DeletedSearchIndex> searchIndices = searchService.getAllDeletedSearchIndex();
		logger.debug(" Start of  delete Search index  .............");		
		if (searchIndices.isEmpty()) {
			logger.debug("....no files to process ....");
			return;
		}
		// Cloud 1 is read once, and its flag is applied to every record in this run.
		Cloud cloud = searchService.getCloud(1);
		// Only the first record's cloud name is checked; later records use their own names
		// unchecked, each in its own connection.
		DeletedSearchIndex indexObj = searchIndices.get(0);		
		//check if cloud name not defined for mentioned server url try after 12 hours
		String cloudName=indexObj.getCloudName();
			logger.debug("..cloud name..."+cloudName);		
		boolean isCloudConnectionAvail = isCloudConnectionExists(cloudName);			
		if (!isCloudConnectionAvail) {
			logger.error("... solr server is reachable but cloud name not added retry after 12 hours.... ");
			try {
				Thread.sleep(1000 * 60 * 60 * 12);
			} catch (InterruptedException e) {
			}
			return;
		}
		if (!CollectionUtils.isEmpty(searchIndices)) {
			// deleteSearchIndex catches its own errors, so this catch only sees failures raised in
			// this loop, such as a null cloud when its flag is read. It then waits 1000 * 60 =
			// 60,000 ms and leaves the remaining records for the next run.
			try {
				for (DeletedSearchIndex searchIndex : searchIndices) {
					deleteSearchIndex(searchIndex, cloud.getContentSearchForODDisabled()); 
				}
			} catch (Exception e) {
				logger.error("... error trying to index add sleep for 5 min..." + e.getMessage());
				try {
					Thread.sleep(1000 * 60);
				} catch (InterruptedException e1) {
				}
			}
		}
	}

	/**
	 * A record leaves the deleted table only after SolrHelper reports success or when the
	 * one-drive branch applies. Any exception is logged and the row stays for a later run. The
	 * cloud name is lowercased before it becomes the default collection.
	 */
	private void deleteSearchIndex(DeletedSearchIndex searchIndex, int contentSearchForODDisabled) {
		try {
			logger.debug("....... start deleting searchIndex check......" + searchIndex.getId().toString());
			SolrHelper solrHelper = SolrHelper.getInstance();
			CloudSolrClient solrClient = createConnection(searchIndex.getCloudName().toLowerCase());
			// With flag 1, a one-drive record skips Solr and only has its row removed, though the
			// client above is still opened and closed.
			if (contentSearchForODDisabled == 1 && searchIndex.isOneDrive()) {
				logger.debug("....... start-deleting-onedrive......");
				searchService.removeRowFromDeletedTable(searchIndex);
			} else {
			boolean isDeleted = solrHelper.deleteIndex(searchIndex, solrClient);
			if (isDeleted) {
				searchService.removeRowFromDeletedTable(searchIndex);
			}
			}
			IOUtils.closeQuietly(solrClient);
		} catch (Exception e) {
			logger.error("..unable to delete ...." + e.getMessage());
		}
	}
	
	/**
	 * True only for a non-empty name for which createConnection returns a client; any exception
	 * gives false.
	 */
	public boolean isCloudConnectionExists(String cloudName) {
		boolean isCloudServerAvailable = false;
		if (StringUtils.isEmpty(cloudName)) {
			logger.error("... new cloud name for solr server not added....");
			return isCloudServerAvailable;
		}
		try {
			SolrClient solrClient = new HttpSolrClient.Builder(PCHelperConstant.getSolrServerUrl()).build();
			if (solrClient == null) {
				logger.error("... null client unable to connect to solr server .......");
				return isCloudServerAvailable;
			}
			isCloudServerAvailable = isCloudSolrConnectionExists(cloudName);
			solrClient.close();
			logger.debug("... is CloudName added to server .... " + isCloudServerAvailable);
			if (isCloudServerAvailable) {
				isCloudServerAvailable = true;
			}
		} catch (Exception e) {
			logger.error("... is CloudName added to server  ......." + e.getMessage());
		}
		return isCloudServerAvailable;
	}
	
	public boolean isCloudSolrConnectionExists(String cloudName) {
		boolean isConnectionExists = false;
		try {
			CloudSolrClient solrClient = createConnection(cloudName);
			if (solrClient != null) {
				isConnectionExists = true;
				solrClient.close();
			}
		} catch (BaseCloudSolrClient.RouteException exception) {
			// With no live Solr nodes, this waits 1000 * 60 * 2 = 120,000 ms (two minutes), then
			// reports false.
			logger.error("... no live servers for solr check solr.... try after 2 mins... ");
			try {
				Thread.sleep(1000 * 60 * 2);
			} catch (InterruptedException e) {
			}
		} catch (Exception e) {
			logger.error(".... solr cloud not created... " + cloudName);
		}
		return isConnectionExists;
	}
	
	/**
	 * Returns null when the server URL is empty or building or connecting fails, so a non-null
	 * result is a live connection.
	 */
	public CloudSolrClient createConnection(String cloudName) {
		CloudSolrClient solrClient = null;
		try {
			String solrServerUrl = PCHelperConstant.getSolrServerUrl();
			if (StringUtils.isEmpty(solrServerUrl)) {
				logger.error(".... solr server url is not defined..mention host:port..");
				return null;
			}
			// The single configured value is given to CloudSolrClient.Builder as its ZooKeeper
			// host list, with Optional.empty() for no chroot, so it must be in host:port form.
			List<String> zoohosts = new ArrayList<>();
			zoohosts.add(solrServerUrl);
			String user = "solr";
			String password = "<SOLR_PASSWORD>";
			// AuthScope.ANY applies these credentials to any host and realm.
			CredentialsProvider provider = new BasicCredentialsProvider();
			UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(user, password);
			provider.setCredentials(AuthScope.ANY, credentials);
			HttpClientBuilder builder = HttpClientBuilder.create();

			builder.addInterceptorFirst(new SearchIndexerTimer.PreemptiveAuthInterceptor());
			builder.setDefaultCredentialsProvider(provider);

			int timeout = 40;

			// timeout * 1000 is 40,000 ms, used for leasing a pooled connection, for connecting
			// and for waiting on socket reads.
			RequestConfig rc = RequestConfig.custom().setConnectionRequestTimeout(timeout * 1000)
					.setConnectTimeout(timeout * 1000).setSocketTimeout(timeout * 1000).build();

			builder.setDefaultRequestConfig(rc);
			HttpClient client = builder.build();
			solrClient = new CloudSolrClient.Builder(zoohosts, Optional.empty()).withHttpClient(client)
					.build();
			solrClient.setDefaultCollection(cloudName);
			// connect() contacts the cluster immediately, so an unreachable cluster surfaces here
			// and lands in the catch rather than at first use.
			solrClient.connect();
		} catch (Exception ee) {
			logger.debug("...unable to create solr connection ...." + ee.getMessage());
			// A partly built client is closed before null is returned, so callers get either a
			// connected client or null.
			IOUtils.closeQuietly(solrClient);
			solrClient = null;
		}
		return solrClient;
	}
}

/*
 * Connects the search layer to a Solr server and to the index-tracking tables. Table operations
 * pass straight to SearchIndexDao, content searches hand off to SolrHelper, and index updates open
 * a client through SolrConnection for the first cloud from CloudDao, read matching documents by id
 * and write rebuilt copies back. The Solr paths read the server URL and local-mode flag from
 * PCHelperConstant at call time, so those static settings must be loaded first. Both DAOs are
 * injected through setters and must be set before use.
 */
package com.zallavia.search.service.impl;

import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.paracloud.element.FileElement;
import com.zallavia.paracloud.element.FileListElement;
import com.zallavia.paracloud.element.MiniCloudElementList;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.search.dao.CloudDao;
import com.zallavia.search.dao.SearchIndexDao;
import com.zallavia.search.exception.SearchException;
import com.zallavia.search.service.SearchService;
import com.zallavia.search.to.DeletedSearchIndex;
import com.zallavia.search.to.SearchIndex;
import com.zallavia.search.util.SolrConnection;
import com.zallavia.search.util.SolrHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpCoreContext;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.BaseHttpSolrClient;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.request.CoreAdminRequest;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;
import org.springframework.util.StringUtils;

public class SearchServiceImpl implements SearchService {

	private static Logger logger = LogManager.getLogger(SearchServiceImpl.class);
	/**
	 * Evaluated once when the class is initialised, so it holds whatever URL PCHelperConstant had
	 * at that moment; the methods below read the current value instead.
	 */
	public final static String SOLR_URL = PCHelperConstant.getSolrServerUrl();
	private SearchIndexDao searchIndexDao;
	private CloudDao cloudDao;

	public CloudDao getCloudDao() {
		return cloudDao;
	}

	public void setCloudDao(CloudDao cloudDao) {
		this.cloudDao = cloudDao;
	}

	/**
	 * @param searchIndexDao
	 *            the searchIndexDao to set
	 */
	public void setSearchIndexDao(SearchIndexDao searchIndexDao) {
		this.searchIndexDao = searchIndexDao;
	}

	/** Gets all entries from the search index table
	 *  @return : returns a list of entries
	 */  
	public List<SearchIndex> getAllNewEntriesFromTable() { 
		return searchIndexDao.readAllFromTable();
	}
	
	public List<DeletedSearchIndex> getAllDeletedSearchIndex() {
		return searchIndexDao.getAllDeletedSearchIndex() ;
	}
	
	
	/** Removes the given entries from the search index table. 
	 * @param : searchIndexs The list of entries to remove.
	 */ 
	public void removeListFromTable(List<SearchIndex> searchIndexs) {
		searchIndexDao.removeListFromTable(searchIndexs);
	}
	
	@Override
	public List<FileElement> searchForFiles(int cloudId, String fileName, String searchPath, int start,
			int rows, MiniCloudElementList restrictedMiniCloudElementList) {
		// The escaped name is wrapped in wildcards for a substring match on file_name; for example
		// report 1 becomes file_name:*report\ 1*, the space escaped so Solr keeps it inside one
		// term.
		String query = "file_name:*" + (fileName == null ? null : ClientUtils.escapeQueryChars(fileName)) + "*";
		logger.debug("  Search file : " + query);
		return SolrHelper.searchFilesGivenSolrQuery(cloudId, getCloud(cloudId).getCloudName(), query, start, rows);		
	
	}

	@Override
	public FileListElement searchForContent(int cloudId, String searchText, String searchPath, int start,
			int rows, MiniCloudElementList restrictedMiniCloudElementList,String userName,boolean isMail,String cloudName,String deviceId,boolean isAdmin,String productType,boolean downloadAsPst) {
		
		logger.debug("..brfore instance...");
		
		SolrHelper solrHelper = SolrHelper.getInstance();

		logger.debug("..after instance...");
		return solrHelper.searchContentForGivenSolrQuery(cloudId, searchText, start, rows, restrictedMiniCloudElementList,userName,isMail,cloudName,deviceId,isAdmin,productType,downloadAsPst); 
	}


	
	@Override
	@Deprecated
	public List<FileElement> consolidatedSearch(int cloudId, String searchText, String searchPath, int start, int rows) {
		// Always returns null, so callers must handle a null list.
		return null;
	}

	@Override
	public void updateIndexForRenamedFile(String newConsId, String newFileName, String oldConsId, boolean isFile,boolean isCopyPaste) {
		
		// With no server URL configured the update is skipped and only logged, so the caller sees
		// no error.
		if(StringUtils.isEmpty(PCHelperConstant.getSolrServerUrl())){
					
			logger.error("... new solr server url not added....");
			
			return;
		}
		
		// The client is obtained for the first cloud's name, whatever cloud the ids belong to.
		SolrClient solrClient = SolrConnection.getInstance(getCloud(1).getCloudName()).getConnection();
		
		if(solrClient==null){
			return;
		}
		
		SolrQuery solrQuery = new SolrQuery();
		// Escaping the id keeps characters such as colons or slashes from being parsed as query
		// syntax.
		solrQuery.setQuery("id:"+(oldConsId == null ? null : ClientUtils.escapeQueryChars(oldConsId)));
		try {
			QueryResponse rsp = solrClient.query(solrQuery);
			SolrDocumentList documents = rsp.getResults();
			// Each match is copied field by field into a new input document, since a document read
			// back cannot be sent to Solr as is.
			for(SolrDocument document : documents) {
				SolrInputDocument inputDocument = new SolrInputDocument();
				Collection<String> fieldNames = document.getFieldNames();
				String oldId = "";
				for(String fieldName:fieldNames) {
					// _version_ is left out because a carried-over positive version would make
					// Solr apply optimistic concurrency to the new id and reject the add, as no
					// document with that id and version exists.
					if("_version_".equalsIgnoreCase(fieldName)) {
						continue;
					}
					else if("id".equalsIgnoreCase(fieldName)) {
						// The id is replaced, and the old value is kept so the original document
						// can be deleted once the copy is stored.
						inputDocument.setField(fieldName, newConsId);
						oldId = (String)document.getFieldValue(fieldName);
					} else if(isFile && "file_name".equalsIgnoreCase(fieldName)) {
						inputDocument.setField(fieldName, newFileName);
					} else if(!isFile && "device_path".equalsIgnoreCase(fieldName)) {
						logger.debug(" PAth changed ... "+newFileName);
						inputDocument.setField(fieldName, newFileName);
					} 
					else {				
						inputDocument.setField(fieldName, document.getFieldValue(fieldName));
					}
			  
				}
				// The copy is added and committed before the old id is deleted, so the document is
				// never absent from the index; for a copy-paste the original stays and two
				// documents remain.
				solrClient.add(inputDocument);
				solrClient.commit();
				if(!isCopyPaste) {
					solrClient.deleteById(oldId);
					solrClient.commit();
				}
			}
		}catch (Exception e) {
			logger.trace(""+e);
			logger.error(""+e.getMessage());
			// Any Solr or I/O failure, including one after the add but before the delete, is
			// rethrown as a SearchException with code 500, so a partial rename can leave both ids
			// indexed.
			throw new SearchException(e.getMessage(), 500);
		}
	}

	@Override
	public void updateIndexForDeletedFile(String oldConsId,String status) {
		
		
		if(StringUtils.isEmpty(PCHelperConstant.getSolrServerUrl())){
					
			logger.error("... new solr server url not added....");
			
			return;
		}
		
		SolrClient solrClient = SolrConnection.getInstance(getCloud(1).getCloudName()).getConnection();
		
		if(solrClient==null){
			return;
		}
		
		SolrQuery solrQuery = new SolrQuery();
		solrQuery.setQuery("id:"+(oldConsId == null ? null : ClientUtils.escapeQueryChars(oldConsId)));
		logger.debug(status+" ID ......... "+oldConsId);
		try {
			QueryResponse rsp = solrClient.query(solrQuery);
			SolrDocumentList documents = rsp.getResults();
			// Adding a document whose id already exists replaces it, so re-adding the full copy
			// overwrites the stored one rather than creating a second document.
			for(SolrDocument document : documents) {
				SolrInputDocument inputDocument = new SolrInputDocument();
				Collection<String> fieldNames = document.getFieldNames();
				
				for(String fieldName:fieldNames) {
					if("_version_".equalsIgnoreCase(fieldName)) {
						continue;
					}
					else if("id".equalsIgnoreCase(fieldName)) {
						inputDocument.setField(fieldName, document.getFieldValue(fieldName));

					}
					
					inputDocument.setField(fieldName, document.getFieldValue(fieldName));
					
					
				}
				
				logger.debug(" update delete index update field .. "+ inputDocument.getFieldValue("id"));
				
				// status is set after the copy loop so it overrides any status the document
				// already had.
				inputDocument.setField("status", status);
				
				solrClient.add(inputDocument);
				solrClient.commit();
			}
		}catch (Exception e) {
			logger.trace("Exception : "+e);
			logger.error("Exception : "+e.getMessage());
			throw new SearchException(e.getMessage(), 500);
		}		
	}

	@Override
	public void removeIndexFromTable(SearchIndex searchIndex) {
		searchIndexDao.removeRowFromTable(searchIndex);
		
	}

	@Override
	public void removeRowFromDeletedTable(DeletedSearchIndex searchIndex) {
		 searchIndexDao.removeRowFromDeletedTable(searchIndex);
	}

	/**
	 * Returns false when no URL is set. In local mode a plain HTTP client asks the server. Otherwise
	 * it tries a cloud client with basic auth, and if that fails it falls back to asking the same
	 * address over plain HTTP.
	 */
	@Override
	public boolean isServerReachable() {
		
		boolean isServerReachable = false;
		
		logger.debug(".....iserverreachable...."+PCHelperConstant.getSolrServerUrl()+"...cons...");

		if(StringUtils.isEmpty(PCHelperConstant.getSolrServerUrl())){
					
			logger.error("... new solr server url not added....");
			return isServerReachable;
		}

		// In local mode the answer comes only from the plain HTTP ping; a ping failure is caught
		// and gives false.
		if(PCHelperConstant.isLocalSolr()) {
			try {
				SolrClient solrClientObj = new HttpSolrClient.Builder(PCHelperConstant.getSolrServerUrl()).build();
				pingServer(solrClientObj);
				if(solrClientObj!=null){
					isServerReachable = true;
				}
				logger.debug("...server reachable local solr1111...."+isServerReachable);
				solrClientObj.close();
				return isServerReachable;
			}catch(Exception ee) {
				logger.error(" Exception while trying to get local solr ...", ee);
			}
				return isServerReachable;
		}
		CloseableHttpClient client = null;
		HttpClientBuilder builder = null;
		
		//create connection with SOLR server
		try {
			CloudSolrClient solrClient = null;
			try {
			try {
			String solrServerUrl=PCHelperConstant.getSolrServerUrl();
			// The configured URL is passed as the ZooKeeper host string with no chroot, so in
			// cloud mode it must name a ZooKeeper address rather than a Solr HTTP address.
			List<String> zoohosts = new ArrayList<String>();
			zoohosts.add(solrServerUrl);
			String user = "solr";
			String password = "<solr-password>";
			CredentialsProvider provider = new BasicCredentialsProvider();	        
	        UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(user, password);
	        // AuthScope.ANY makes the same basic credentials apply to every host the client
	        // contacts.
	        provider.setCredentials(AuthScope.ANY, credentials);
	        
			builder = HttpClientBuilder.create();
	        // Added first so the Authorization header is attached on the first request without
	        // waiting for a 401 challenge.
	        builder.addInterceptorFirst(new PreemptiveAuthInterceptor());
	        builder.setDefaultCredentialsProvider(provider); 
	        // One second bounds the pool wait, the connect, each socket read and both ZooKeeper
	        // timeouts, so an unreachable server fails fast.
	        final int timeout = 1; 
	        RequestConfig rc = RequestConfig.custom()
	                .setConnectionRequestTimeout(timeout*1000)
	                .setConnectTimeout(timeout*1000)
	                .setSocketTimeout(timeout*1000)
	                .build();
	 
	        builder.setDefaultRequestConfig(rc);
	        client = builder.build();
			 solrClient = new CloudSolrClient.Builder(zoohosts,Optional.empty())
                     			.withHttpClient(client).build();
			 solrClient.setZkClientTimeout(timeout*1000);
			 solrClient.setZkConnectTimeout(timeout*1000);
			
				// connect opens the ZooKeeper session; if it throws, the catch below decides the
				// result.
				solrClient.connect();
		} catch(Exception e) {
			// Any failure while building or connecting the cloud client ends here. The result then
			// depends on whether the same address answers a plain HTTP request.
			logger.error(e.getMessage()+".... error trying to create or get connection..... "+PCHelperConstant.getSolrServerUrl());
			try {
				SolrClient solrClientObj = new HttpSolrClient.Builder(PCHelperConstant.getSolrServerUrl()).build();
				pingServer(solrClientObj);
				logger.debug("...server reachable local solr....");
				isServerReachable = true;
				if(solrClientObj!=null){
					solrClientObj.close();
				}
				return isServerReachable;
			}catch(Exception ee) {
				logger.error(" Exception while trying to get local solr ...", ee);
			}
				return isServerReachable;
		}
		
		}finally {
			// This clean-up runs on every path, the fallback returns included; if client.close
			// throws here, the exception replaces any pending return and the outer catch yields
			// false.
			if(client!=null) {
				client.close();
			}
			if(builder!=null) {
				builder.evictExpiredConnections();
			}
			if(solrClient!=null) {
				try {
					solrClient.close();
					logger.debug("..able to close connection..");
				}
				catch(Exception e) {
					logger.error("..unable to close connection..");
				}
			}
		}
		// Reached only when connect succeeded and the clean-up did not throw.
		logger.debug("... able  to connect to solr server .......");
		isServerReachable = true;
		
		
		}catch(Exception e){
			logger.error("... unable  to connect to solr server .......");
		}
		
		
		return isServerReachable;
	}
	@Override
	public void moveFailedIndex(SearchIndex searchIndex) {
		 searchIndexDao.moveFailedIndex(searchIndex);
	}
	
	/**
	 * Sends basic credentials on the first request instead of after a challenge: when the target
	 * auth state has no scheme yet, it looks up credentials for the target host and port in the
	 * client's provider and installs a BasicScheme with them, which with AuthScope.ANY set above
	 * are the solr credentials.
	 */
	class PreemptiveAuthInterceptor implements HttpRequestInterceptor {
	    public void process(final HttpRequest request, final HttpContext context) throws HttpException, IOException {

	        AuthState authState = (AuthState) context.getAttribute(HttpClientContext.TARGET_AUTH_STATE);


	        if (authState.getAuthScheme() == null) {
	            CredentialsProvider credsProvider = (CredentialsProvider) context.getAttribute(HttpClientContext.CREDS_PROVIDER);
	            HttpHost targetHost = (HttpHost) context.getAttribute(HttpCoreContext.HTTP_TARGET_HOST);
	            Credentials creds = credsProvider.getCredentials(new AuthScope(targetHost.getHostName(), targetHost.getPort()));
		    authState.update(new BasicScheme(), creds);
	        }
	    }
	}

	/**
	 * Sends one request to the server; any answer, a refusal included, shows that it is up.
	 */
	private static void pingServer(SolrClient solrClient) throws SolrServerException, IOException {
		try {
			// A null core name requests the status of all cores; any exception other than a server
			// answer escapes to the caller and counts as unreachable.
			CoreAdminRequest.getStatus(null, solrClient);
		} catch (BaseHttpSolrClient.RemoteSolrException answered) {
			logger.debug("...server answered..." + answered.code());
		}
	}

	@Override
	public boolean isSolrLocalServer() {

		// Checks only the plain HTTP address, whatever the local-mode flag says; any build or ping
		// failure returns false.
		boolean isServerReachable = false;
		
		logger.debug(".....try to connect local solr...."+PCHelperConstant.getSolrServerUrl()+"...cons...");
		
		try {
			SolrClient solrClientObj = new HttpSolrClient.Builder(PCHelperConstant.getSolrServerUrl()).build();
			pingServer(solrClientObj);
			logger.debug("...connected to local solr....");
			isServerReachable = true;
			if(solrClientObj!=null){
				solrClientObj.close();
			}
		}catch(Exception e){
			logger.error("... unable  to connect to solr server .......");
		}
				
		return isServerReachable;
	}

	@Override
	public Cloud getCloud(int cloudId) {
		// Returns the first cloud in the list from getAllClouds, or null when that list is empty;
		// cloudId takes no part in the lookup.
		return cloudDao.getAllClouds().stream().findFirst().orElse(null);
	}	
	
	@Override
	public List<SearchIndex> getAllFailedSearchIndexes() {
		return searchIndexDao.getAllFailedSearchIndexes();
	}

	@Override
	public void moveFailedFilesToReIndex(SearchIndex searchIndex) {
		searchIndexDao.moveFailedFilesToReIndex(searchIndex);
		
	}
		
}

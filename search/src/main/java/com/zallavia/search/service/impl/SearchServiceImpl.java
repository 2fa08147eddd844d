/*
 * Implements the search service used by the controller and the indexing job. Table reads and
 * removals are delegated to SearchIndexDao, and file and content searches are delegated to
 * SolrHelper. Rename and delete updates query Solr by id and re-add rewritten documents through an
 * HttpSolrClient built per call on the configured URL. The reachability checks first try an HTTP
 * ping in local mode, then a SolrCloud connection with one-second timeouts, with an HTTP ping as
 * the fallback. The DAOs are injected through setters and must be set before use.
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
import org.apache.solr.common.util.IOUtils;
import org.springframework.util.StringUtils;

public class SearchServiceImpl implements SearchService {
  private static Logger logger = LogManager.getLogger(SearchServiceImpl.class);
/**
 * Read once when the class loads. The methods below call getSolrServerUrl() again on each use
 * instead.
 */
public static final String SOLR_URL = PCHelperConstant.getSolrServerUrl();
  private SearchIndexDao searchIndexDao;
  private CloudDao cloudDao;
  /**
   * @return the cloudDao
   */
  public CloudDao getCloudDao() {
    return cloudDao;
  }

  /**
   * @param cloudDao the cloudDao to set
   */
  public void setCloudDao(CloudDao cloudDao) {
    this.cloudDao = cloudDao;
  }
  public void setSearchIndexDao(SearchIndexDao searchIndexDao) {
    this.searchIndexDao = searchIndexDao;
  }

  @Override
  public List<SearchIndex> getAllNewEntriesFromTable() {
    return searchIndexDao.readAllFromTable();
  }

  @Override
  public List<DeletedSearchIndex> getAllDeletedSearchIndex() {
    return searchIndexDao.getAllDeletedSearchIndex();
  }

  @Override
  public void removeListFromTable(List<SearchIndex> searchIndexs) {
    searchIndexDao.removeListFromTable(searchIndexs);
  }

  @Override
  public List<FileElement> searchForFiles(int cloudId, String fileName, String searchPath, int start, int rows, MiniCloudElementList restrictedMiniCloudElementList) {
    // String.valueOf turns a null name into "null". escapeQueryChars makes the name match
    // literally between the wildcards, so "a b" becomes file_name:*a\ b*.
    String query = "file_name:*" + ClientUtils.escapeQueryChars(String.valueOf(fileName)) + "*";
    logger.debug("  Search file : " + query);
    return SolrHelper.searchFilesGivenSolrQuery(cloudId, query, start, rows);
  }

  @Override
  public FileListElement searchForContent(int cloudId, String searchText, String searchPath, int start, int rows, MiniCloudElementList restrictedMiniCloudElementList, String userName, boolean isMail, String cloudName,String deviceId, boolean isAdmin, String productType, boolean downloadAsPst) {
    logger.debug("..brfore instance...");
    SolrHelper obj =SolrHelper.getInstance(); 
    logger.debug("..after instance...");
    return obj.searchContentForGivenSolrQuery(cloudId, searchText, start, rows,restrictedMiniCloudElementList,userName,isMail,cloudName,deviceId,isAdmin,productType,downloadAsPst);
  }

  @Override
  @Deprecated
  public List<FileElement> consolidatedSearch(int cloudId, String searchText,
      String searchPath, int start, int rows)  {
    // Always returns null, so callers must handle a null list.
    return null;
  }

  /**
   * Copies every document whose id is oldConsId into a new document under newConsId. It replaces
   * file_name when isFile is set and device_path otherwise, then adds and commits. Unless
   * isCopyPaste is set, the old id is then deleted and committed. Because the add comes before the
   * delete, a failure in between leaves both documents rather than neither.
   */
  @Override
  public void updateIndexForRenamedFile(String newConsId, String newFileName, String oldConsId, boolean isFile,boolean isCopyPaste) {
	  // An empty URL returns quietly without telling the caller that nothing changed.
	  if(StringUtils.isEmpty(PCHelperConstant.getSolrServerUrl())) {
		  logger.error("... new solr server url not added....");
		  return;
	  }
	  
	  
	  SolrClient solrClient =new HttpSolrClient.Builder(PCHelperConstant.getSolrServerUrl()).build();
	  if (solrClient == null) {
	      return;
	    }
	  
	  
	  SolrQuery solrQuery = new SolrQuery();
	  solrQuery.setQuery("id:"+ClientUtils.escapeQueryChars(String.valueOf(oldConsId)));
	  QueryResponse rsp;
	try {
		rsp = solrClient.query(solrQuery);
	    SolrDocumentList documents = rsp.getResults();
	    for (SolrDocument document : documents) {
	      SolrInputDocument inputDocument = new SolrInputDocument();
	      Collection<String> fieldNames = document.getFieldNames();
	      String oldId = "";
	      for (String fieldName : fieldNames) {
	        // A copied positive _version_ would make Solr require an existing document with that
	        // version under the new id. Dropping it lets the add create the document.
	        if ("_version_".equalsIgnoreCase(fieldName)) {
	          continue;
	        } else if ("id".equalsIgnoreCase(fieldName)) {
	          inputDocument.setField(fieldName, newConsId);
	          // The stored old id is kept so the delete below targets exactly the document that
	          // was copied.
	          oldId = (String) document.getFieldValue(fieldName);
	        } else if (isFile && "file_name".equalsIgnoreCase(fieldName)) {
	          inputDocument.setField(fieldName, newFileName);
	        } else if (!isFile && "device_path".equalsIgnoreCase(fieldName)) { 
	        	logger.debug(" PAth changed ... " + newFileName);
	          inputDocument.setField(fieldName, newFileName);
	        } else {
	          inputDocument.setField(fieldName,
	              document.getFieldValue(fieldName));
	        }
	      }
	      solrClient.add(inputDocument);
	      solrClient.commit();
		    if (!isCopyPaste) {
		      solrClient.deleteById(oldId);
		      solrClient.commit();
		    }
	    }
	  } catch (Exception e) {
		  logger.trace(""+e);
		  logger.error(""+e.getMessage());
		  // Any failure is logged and rethrown as SearchException with code 500. The finally block
		  // closes the client on both paths.
		  throw new SearchException(e.getMessage(), 500);
	} finally {
		IOUtils.closeQuietly(solrClient);
	}
	 
  }

  @Override
  public void updateIndexForDeletedFile(String oldConsId, String status) {
	  if(StringUtils.isEmpty(PCHelperConstant.getSolrServerUrl())) {
		  logger.error("... new solr server url not added....");
		  return;
	  }
	  SolrClient solrServer =new HttpSolrClient.Builder(PCHelperConstant.getSolrServerUrl()).build();
	  if (solrServer == null) {
	      return;
	    }
	  SolrQuery solrQuery = new SolrQuery();
	  solrQuery.setQuery("id:"+ClientUtils.escapeQueryChars(String.valueOf(oldConsId)));
	  logger.debug(status + " ID ......... " +oldConsId);
	  QueryResponse rsp;
	try {
		rsp = solrServer.query(solrQuery);
		SolrDocumentList documents = rsp.getResults();
	    for (SolrDocument document : documents) {
	      SolrInputDocument inputDocument = new SolrInputDocument();
	      Collection<String> fieldNames = document.getFieldNames();
	      for (String fieldName : fieldNames) {
	        if ("_version_".equalsIgnoreCase(fieldName)) {
	          continue;
	        } else if ("id".equalsIgnoreCase(fieldName)) {
	          inputDocument.setField(fieldName,
	              document.getFieldValue(fieldName));
	        } 
	        inputDocument.setField(fieldName, document.getFieldValue(fieldName));
	        
	      }
	      logger.debug(" update delete index update field .. "+inputDocument.getFieldValue("id"));
	      // Set after the copy loop, so it overrides any stored status value.
	      inputDocument.setField("status", status);
	      solrServer.add(inputDocument);
	      solrServer.commit();
	    }

	} catch (Exception e) {
		logger.trace("Exception : "+e);
		logger.error("Exception : "+e.getMessage());
		throw new SearchException(e.getMessage(), 500);
	} finally {
		IOUtils.closeQuietly(solrServer);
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
   * The order is: an empty URL gives false. In local mode, a successful HTTP ping gives true, and
   * a failed ping falls through to the cloud check. The cloud check connects with the URL as the
   * only ZooKeeper host, and a successful connect gives true. If the connect fails, an HTTP ping
   * to the same URL decides the result.
   */
  @Override
  public boolean isServerReachable() {

	 boolean isServerReachable = false;
	  
	  
	  logger.debug(".....iserverreachable...."+PCHelperConstant.getSolrServerUrl()+"...cons...");
	  
	  if (StringUtils.isEmpty(PCHelperConstant.getSolrServerUrl())) {
	      logger.error("... new solr server url not added....");
	      return isServerReachable;
	    }
	  
	  if(PCHelperConstant.isLocalSolr()) {
		  
		   try {
			  SolrClient solrClientObj =  new HttpSolrClient.Builder(PCHelperConstant.getSolrServerUrl()).build();
			  // pingServer throws when no answer comes back, so the flag is set only after the
			  // server has replied.
			  pingServer(solrClientObj);
			  if(solrClientObj!=null) {
			    	isServerReachable = true;
			    }
			    
			    logger.debug("...server reachable local solr...."+isServerReachable);    
		    solrClientObj.close();
		    
		    return isServerReachable;
		} catch (Exception ee) {
			logger.error(" Exception while trying to get local solr ...",ee);
			}
	  
	  }
	  
	  
	    CloudSolrClient solrClient=null;
	    CloseableHttpClient client = null;
	    HttpClientBuilder builder=null;
	  try {
	    try {
	      String solrServerUrl = PCHelperConstant.getSolrServerUrl();
	      List<String> zoohosts = new ArrayList<String>();
	      zoohosts.add(solrServerUrl);
	      String user = "solr";
	      String password = "<SOLR_PASSWORD>";
	      final CredentialsProvider provider = new BasicCredentialsProvider();
	      final UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(user, password);
	      provider.setCredentials(AuthScope.ANY, credentials);
	       builder = HttpClientBuilder.create();
	      builder.addInterceptorFirst(new PreemptiveAuthInterceptor());
	      builder.setDefaultCredentialsProvider(provider);
	      // 1 second, applied as 1000 ms to the connection-request, connect and socket timeouts
	      // and to both ZooKeeper timeouts.
	      int timeout=1;
	      RequestConfig rc =RequestConfig.custom()
	      .setConnectionRequestTimeout(timeout*1000)
	      .setConnectTimeout(timeout*1000)
	      .setSocketTimeout(timeout*1000).build();
	      builder.setDefaultRequestConfig(rc);
	      client = builder.build();
	      // Optional.empty() means no ZooKeeper chroot path.
	      solrClient = new CloudSolrClient.Builder(zoohosts, Optional.empty()).withHttpClient(client).build();
	      solrClient.setZkClientTimeout(timeout*1000);
	      solrClient.setZkConnectTimeout(timeout*1000);
	      solrClient.connect();
	      
	    } catch (Exception e) {
	      logger.error(e.getMessage() +".... error trying to create or get connection..... "+ PCHelperConstant.getSolrServerUrl());
	      // fall back to a plain HTTP request against the same url
	      try {
			  SolrClient solrClientObj =  new HttpSolrClient.Builder(PCHelperConstant.getSolrServerUrl()).build();;
			  pingServer(solrClientObj);
			  logger.debug("...server reachable local solr....");
	    	isServerReachable = true;
	    	
	    	if(solrClientObj!=null) {
		    	solrClientObj.close();
		    }
	    	// Returning from the catch still runs the finally below, which closes the HTTP client
	    	// and the cloud client.
	    	return isServerReachable;
		} catch (Exception ee) {
			logger.error(" Exception while trying to get local solr ...",ee);
			return isServerReachable;
		}
	    } finally {
	      if (client != null) {
	        client.close();
	      }
	      if(builder!=null) {
	    	  builder.evictExpiredConnections();
	      }
	      if(solrClient!=null) {
	    	  try {
				solrClient.close();
				logger.debug("..able to close connection..");
			} catch (Exception e) {
				logger.error("..unable to close connection..");;
			}
	      }
	    }
	    // Reached only when connect() succeeded and the finally block has closed everything.
	    logger.debug("... able  to connect to solr server .......");
	    isServerReachable = true;
	    return isServerReachable;
	  } catch (Exception e) {
		  logger.error("... unable  to connect to solr server .......");
	  }
	  return isServerReachable;
	  }

  /**
   * Added first to the builder so Basic credentials go out on the first request instead of after a
   * 401 challenge. The provider holds the credentials under AuthScope.ANY, so the lookup by target
   * host and port matches.
   */
  class PreemptiveAuthInterceptor implements HttpRequestInterceptor {

	    public void process(final HttpRequest request, final HttpContext context) throws HttpException, IOException {

	        AuthState authState = (AuthState) context.getAttribute(HttpClientContext.TARGET_AUTH_STATE);

	        // If no auth scheme avaialble yet, try to initialize it preemptively
	        if (authState.getAuthScheme() == null) {
	            CredentialsProvider credsProvider = (CredentialsProvider) context.getAttribute(HttpClientContext.CREDS_PROVIDER);
	            HttpHost targetHost = (HttpHost) context.getAttribute(HttpCoreContext.HTTP_TARGET_HOST);

	            AuthScope authScope = new AuthScope(targetHost.getHostName(), targetHost.getPort());
	            Credentials creds = credsProvider.getCredentials(authScope);
	            authState.update(new BasicScheme(), creds);
	        }
	    }

	}

/**
 * Sends one request to the server; any answer, a refusal included, shows that it is up.
 */
private static void pingServer(SolrClient solrClient) throws SolrServerException, IOException {
	try {
		// A null core asks for the status of all cores. A RemoteSolrException means the server
		// replied with an error status, such as 401, and still counts as reachable. Connection and
		// timeout errors propagate to the caller.
		CoreAdminRequest.getStatus(null, solrClient);
	} catch (BaseHttpSolrClient.RemoteSolrException answered) {
		logger.debug("...server answered..." + answered.code());
	}
}

@Override
public boolean isSolrLocalServer() {
	
	boolean isServerReachable = false;
	  
	  logger.debug(".....try to connect local solr...."+PCHelperConstant.getSolrServerUrl()+"...cons...");
	  
	  try {
		  SolrClient solrClientObj =  new HttpSolrClient.Builder(PCHelperConstant.getSolrServerUrl()).build();;
		  pingServer(solrClientObj);
		  logger.debug("...connected to local solr....");
    	isServerReachable = true;
    	
    	if(solrClientObj!=null) {
	    	solrClientObj.close();
	    }
		
	} catch (Exception e) {
		logger.error("... unable  to connect to solr server .......");
    }
		return isServerReachable;
	
	
}

@Override
public Cloud getCloud(int cloudId) {
	// Returns the first cloud that getAllClouds yields, or null when that list is empty.
	Cloud cloud = (Cloud) cloudDao.getAllClouds().stream().findFirst().orElse(null);
	return cloud;
}

@Override
public List<SearchIndex> getAllFailedSearchIndexes() {
	
	return searchIndexDao.getAllFailedSearchIndexes();
}

@Override
public void moveFailedFilesToReIndex(SearchIndex searchIndex) {
	// Hands the entry to the DAO so it can be picked up for indexing again.
	searchIndexDao.moveFailedFilesToReIndex(searchIndex);
	
}

}

/*
 * Keeps one shared SolrCloud client per JVM, which getInstance builds on demand and
 * destroySolrConnection tears down. createConnection reads the server address from
 * PCHelperConstant and builds an HttpClient whose inner interceptor sends basic credentials on the
 * first request. It puts a one-second limit on every HTTP and ZooKeeper timeout, then connects a
 * CloudSolrClient with the given name as its default collection. Any failure yields a null client,
 * and getInstance rebuilds the instance on its next call when it finds no connection.
 */
package com.zallavia.search.util;

import com.zallavia.paracloud.constant.PCHelperConstant;

import java.io.IOException;
import java.util.ArrayList;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpCoreContext;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.common.util.IOUtils;
import org.springframework.util.StringUtils;

public class SolrConnection {

    private static Logger logger = LogManager.getLogger(SolrConnection.class);
    
    /**
     * Shared singleton, replaced inside the synchronized getInstance and cleared by
     * destroySolrConnection.
     */
    private static SolrConnection instance;
    /**
     * A connection to the Solr hub.
     */
    private CloudSolrClient connection;
    
    /**
     * Only setCloudName assigns this; the constructor does not, so it stays null unless a caller
     * sets it.
     */
    private String cloudName;
    
    public String getCloudName() {
		return cloudName;
	}

	public void setCloudName(String name) {
		this.cloudName = name;
	}

	/**
     * Creates the connection to the hub using the given collection as default.
     */
    private SolrConnection(String cloudName){
        if(connection == null) {
            // A null result leaves this instance without a connection, which makes the next
            // getInstance build a new one.
            connection = createConnection(cloudName);
            logger.debug("...newest connection...");
        } else {
            logger.debug("...exist connection...");
        }
    }
    
    /**
     * Returns the connection to the hub.
     */
    public CloudSolrClient getConnection(){
        return connection;
    }

    /**
     * Only the first cloudName that connects is used; later calls return the same instance
     * whatever name they pass. An instance without a connection is built again.
     */
    public static synchronized SolrConnection getInstance(String cloudName) {
        if(instance == null || instance.getConnection() == null){
        	logger.debug("... using new connection .... ");
            instance = new SolrConnection(cloudName);
        }else{
        	logger.debug("... call getInstance using exist connection .... ");
        }

        return instance;
    }
	
    public void destroySolrConnection(){
    	// Closes this connection and clears the shared reference, so the next getInstance builds a
    	// new connection.
    	IOUtils.closeQuietly(connection);
    	instance = null;
    }

	public CloudSolrClient createConnection(String cloudName) {
		CloudSolrClient solrClient = null;
		try {
			// get solr server url
			String solrServerUrl = PCHelperConstant.getSolrServerUrl();
			// An empty or null URL returns null instead of throwing, so no client is created.
			if (StringUtils.isEmpty(solrServerUrl)) {
				logger.error(".... solr server url is not defined..mention host:port..");
				return null;
			}
			// The one configured value becomes the only ZooKeeper host, given as host:port.
			List<String> zoohosts = new ArrayList<String>();
			zoohosts.add(solrServerUrl);
			String user = "solr";
			String password = "<SOLR_PASSWORD>";
			CredentialsProvider provider = new BasicCredentialsProvider();
			UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(user, password);
			// AuthScope.ANY applies these credentials to every host and port, so the interceptor's
			// lookup by target host finds them.
			provider.setCredentials(AuthScope.ANY, credentials);
			HttpClientBuilder builder = HttpClientBuilder.create();

			// Added first so the auth state is filled in before later interceptors and the request
			// run.
			builder.addInterceptorFirst(new PreemptiveAuthInterceptor());
			builder.setDefaultCredentialsProvider(provider);
			// Seconds; multiplied by 1000, each limit below becomes 1000 ms.
			int timeout = 1;
			RequestConfig rc = RequestConfig.custom().setConnectionRequestTimeout(timeout * 1000)
					.setConnectTimeout(timeout * 1000).setSocketTimeout(timeout * 1000).build();
			builder.setDefaultRequestConfig(rc);
			HttpClient client = builder.build();
			// Optional.empty() means no ZooKeeper chroot path is used.
			solrClient = new CloudSolrClient.Builder(zoohosts, Optional.empty()).withHttpClient(client).build();
			solrClient.setZkClientTimeout(timeout * 1000);
			solrClient.setZkConnectTimeout(timeout * 1000);
			solrClient.setDefaultCollection(cloudName);
			// Contacts ZooKeeper now, so an unreachable cluster fails here and is caught below
			// rather than on the first query.
			solrClient.connect();
		} catch (Exception e) {
			logger.error(".... error trying to create or get connection..... " + e.getMessage());
			// Releases a partly built client before null is returned.
			IOUtils.closeQuietly(solrClient);
			solrClient = null;
		}
		return solrClient;
	}


	/**
	 * Supplies basic credentials up front instead of waiting for a 401 challenge from the server.
	 */
	class PreemptiveAuthInterceptor implements HttpRequestInterceptor {

		@Override
		public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
			AuthState authState = (AuthState) context.getAttribute(HttpClientContext.TARGET_AUTH_STATE);

			// If no auth scheme available yet, try to initialize it preemptively
			if (authState.getAuthScheme() == null) {
			    CredentialsProvider credsProvider = (CredentialsProvider) context.getAttribute(
			                        HttpClientContext.CREDS_PROVIDER);
			    HttpHost targetHost = (HttpHost) context.getAttribute(HttpCoreContext.HTTP_TARGET_HOST);
			    // Scope is built from the request's target host; the provider's ANY registration
			    // matches it.
			    AuthScope authScope = new AuthScope(targetHost.getHostName(), targetHost.getPort());
			    Credentials creds = credsProvider.getCredentials(authScope);
			    // Setting BasicScheme with the found credentials makes the client send the
			    // Authorization header on this same request.
			    authState.update(new BasicScheme(), creds);
			}
		}
	}
}

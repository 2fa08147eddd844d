/*
 * Quartz job that drains pending search-index entries from the table into Solr, 25 at a time.
 * executeInternal first returns early if another instance runs on the same trigger, if Solr is
 * unreachable or if the cloud collection cannot be connected. It then repeatedly opens a
 * CloudSolrClient, processes a batch in parallel through updateSearchIndex and reads the table
 * again until it comes back empty. Mail entries pass size, length and PDF-encryption checks before
 * SolrHelper indexes them; other entries go through getFileIndexes. Processed entries leave the
 * table and their staged file is deleted.
 */
package com.zallavia.search.timer;

import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.MailAttachment;
import com.zallavia.search.constant.SearchConstants;
import com.zallavia.search.service.SearchService;
import com.zallavia.search.to.ConsolidatedImage;
import com.zallavia.search.to.ConsolidatedImageUQ;
import com.zallavia.search.to.SearchIndex;
import com.zallavia.search.util.SolrHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.math.NumberUtils;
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
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.BaseCloudSolrClient;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.request.AbstractUpdateRequest;
import org.apache.solr.client.solrj.request.ContentStreamUpdateRequest;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.util.IOUtils;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;
import org.quartz.SchedulerException;
import org.springframework.scheduling.quartz.QuartzJobBean;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * Quartz job that pushes pending search index entries to Solr.
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class SearchIndexerTimer extends QuartzJobBean implements Job {

	private static Logger logger = LogManager.getLogger(SearchIndexerTimer.class);

	/**
	 * Injected through the setter below; QuartzJobBean sets bean properties from the scheduler
	 * context and job data map. executeInternal dereferences it with no null check.
	 */
	private SearchService searchService;

	public void setSearchService(SearchService searchService) {
		this.searchService = searchService;
	}
	
	/**
	 * Read once when the class loads and used for log text and indexFilesSolrCell, while
	 * createConnection reads the configured URL again on each call.
	 */
	public static final String SOLR_URL = PCHelperConstant.getSolrServerUrl();

	@Override
	protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
		
		// @DisallowConcurrentExecution only blocks overlapping runs of the same JobDetail; this
		// loop also returns when a different job instance is running under the same trigger. A
		// SchedulerException is only logged and the run goes on.
		try {
			List<JobExecutionContext> jobs = context.getScheduler().getCurrentlyExecutingJobs();
			if(jobs != null && ! jobs.isEmpty()){
				for(JobExecutionContext job : jobs){
					if(job.getTrigger().equals(context.getTrigger()) && ! job.getJobInstance().equals(this)){
						logger.debug("There's another instance running,SO skipping>>>>>>>>>>>>> : "+this);
						return;
					}
				}
			}
		} catch (SchedulerException e) {
			logger.debug(""+e);
			logger.error(""+e.getCause());
		}


 // When Solr cannot be reached, the worker thread sleeps 12 hours (43,200,000 ms) before
 // returning, and because concurrent execution is disallowed no other run of this job starts
 // meanwhile.
 boolean isServerReachable = searchService.isServerReachable();
		if (!isServerReachable) {
			logger.error("... solr server is not reachable retry after 12 hours .... " + SOLR_URL);
			try {
				Thread.sleep(12 * 60 * 60 * 1000);
			} catch (InterruptedException e) {
			}
			return;
		}

		 // Settings come from the cloud with id 1; a contentSearchForODDisabled value of 1 makes
		 // getFileIndexes drop OneDrive files without indexing them.
		 Cloud cloud = searchService.getCloud(1);
		 int contentSearchForODDisabled = cloud.getContentSearchForODDisabled();
		 boolean isSolrLocalServer = PCHelperConstant.isLocalSolr();


		List<SearchIndex> searchIndices = searchService.getAllNewEntriesFromTable();
		logger.debug(PCHelperConstant.isLocalSolr()+" ....Start of  Search index  ............." + isServerReachable);
		

		if(CollectionUtils.isEmpty(searchIndices)) {
			logger.debug("....no files to process ....");
			return;
		}
		
		// Only the first entry's cloud name is checked and used as the default collection of every
		// batch's client; each entry still hands its own cloud data to SolrHelper.
		SearchIndex indexObj = searchIndices.get(0);
		String cloudName=indexObj.getCloudName();
		boolean isCloudConnectionAvail = isCloudConnectionExists(cloudName,isSolrLocalServer);
		// A missing collection, or a local Solr setup, takes the same 12-hour wait as an
		// unreachable server.
		if(!isCloudConnectionAvail) {
		logger.error(SOLR_URL+"... ..solr server is reachable but cloud name not added retry after 12 hours .... " + cloudName);
		try {
			Thread.sleep(12 * 60 * 60 * 1000);
		} catch (InterruptedException e) {
		}
		return;
		}
		
       CloudSolrClient solrClient=null;
		
		if(!CollectionUtils.isEmpty(searchIndices)) {
			try {
			 // Example: 60 pending entries give a first batch of 25, after which the table is read
			 // again. The loop ends only when getAllNewEntriesFromTable returns nothing, so any
			 // entry still in the table is picked up again in a later batch.
			 int batchSize = 25;
				do {
			
		          
		             if(!CollectionUtils.isEmpty(searchIndices)) {
		          	 logger.debug("...searchtte....start...");
		          	// A new client is opened for each batch and shared by all of that batch's
		          	// parallel workers.
		          	CloudSolrClient solrClientObj = createConnection(cloudName);
		          	 logger.debug("...searchtte....start1...");
		             List<SearchIndex> threadList=new ArrayList<>();
						if (!CollectionUtils.isEmpty(searchIndices) && searchIndices.size() > batchSize) {
							// subList is a view on the fetched list, which is not modified while
							// the batch runs.
							threadList = searchIndices.subList(0, batchSize);
						} else {
							threadList = searchIndices;
						}

						if (!CollectionUtils.isEmpty(threadList)) {
							// The batch runs on the common fork-join pool, so SolrHelper,
							// searchService and the client are called from several threads at
							// once. An exception thrown out of updateSearchIndex is rethrown by
							// forEach and lands in the catch below, ending this run.
							threadList.parallelStream().forEach(searchIndex -> updateSearchIndex(searchIndex, isSolrLocalServer,solrClientObj,contentSearchForODDisabled));
						}
						logger.debug("...searchtte....start2...");
						solrClientObj.close();
						searchIndices = searchService.getAllNewEntriesFromTable();
						logger.debug("...searchtte....start3...");
						logger.debug("......completed 25 files....");
		             }
		         
					
			}while(!CollectionUtils.isEmpty(searchIndices));
	             
			
		
			logger.debug("....search processed and closed ....");
		
             }catch (Exception e) {
                // Any failure in the batch loop ends this run after a one-minute pause (60,000
                // ms).
                logger.error("... error trying to index add sleep for 5 min..."+e.getMessage());
	             try {
	     			Thread.sleep(1 * 60 * 1000);
	     		} catch (InterruptedException e1) {
	     			
	     		}
			}
		}
		logger.debug(" End of Search index timer .............");
	}

	/**
	 * Builds a ConsolidatedImage from one table entry and routes it. Mail entries are checked and
	 * indexed here, and their exceptions are caught here. Everything else goes to getFileIndexes,
	 * whose exceptions propagate to the batch loop.
	 */
	private void updateSearchIndex(SearchIndex searchIndex,boolean isSolrLocalServer,CloudSolrClient cloudSolrClient,int contentSearchForODDisabled) {

		ConsolidatedImage consolidatedImage = new ConsolidatedImage();
		convertToConsolidatedImage(consolidatedImage, searchIndex);
		consolidatedImage.setReceivedDateTime(searchIndex.getReceivedDateTime());
		consolidatedImage.setSentDateTime(searchIndex.getSentDateTime());
			
			if (searchIndex.isMail()) {
				consolidatedImage.setMail(true);
				consolidatedImage.setSubject(searchIndex.getSubject());
				consolidatedImage.setFrom(searchIndex.getFrom());
				consolidatedImage.setBodyContent(searchIndex.getBodyContent());
				consolidatedImage.setCcRecipients(searchIndex.getCcRecipients());
				consolidatedImage.setBccRecipients(searchIndex.getBccRecipients());
				consolidatedImage.setToRecipients(searchIndex.getToRecipients());
				consolidatedImage.setHasAttachments(searchIndex.isHasAttachments());
				consolidatedImage.setAttachments(searchIndex.getAttachments());
				consolidatedImage.setToRecipientsAddr(searchIndex.getToRecipientsAddr());
				consolidatedImage.setFromAddr(searchIndex.getFromAddr());
				consolidatedImage.setCcRecipientsAddr(searchIndex.getCcRecipientsAddr());
				consolidatedImage.setBccRecipientsAddr(searchIndex.getBccRecipientsAddr());
				consolidatedImage.setOneDrive(searchIndex.isOneDrive());
				consolidatedImage.setReceivedDateTime(searchIndex.getReceivedDateTime());
				consolidatedImage.setSentDateTime(searchIndex.getSentDateTime());

				logger.debug("....maildates....." + searchIndex.getSentDateTime() + "......"
						+ searchIndex.getReceivedDateTime());
				// The staged file lies under FILE_BASE_URL, then the cloud name, then
				// /f/ZallaVia/, then fsPath; getFileIndexes builds the same path.
				String path = new StringBuilder().append(SearchConstants.FILE_BASE_URL).append(searchIndex.getCloudName()).append("/f/")
						.append("ZallaVia").append("/").append(searchIndex.getFsPath()).toString();

				logger.debug("....sssize...." + searchIndex.getSize());
				logger.debug(".....patttt not null...." + path);
			
				boolean isIndexed = false;
				// Character count of the text fields and attachment names, compared below with the
				// 64 KiB limit.
				int totallen = getTotallength(consolidatedImage);
				try {
				SolrHelper solrHelper = SolrHelper.getInstance();
				boolean hasPdf = false;
				
				if (consolidatedImage.isHasAttachments()) {

					for (MailAttachment attachment : consolidatedImage.getAttachments()) {
						// This is a case-sensitive substring test, so report.pdf sets hasPdf while
						// REPORT.PDF does not. When it is set, the staged file itself is opened as
						// a PDF.
						if (attachment.getName().contains(".pdf")) {
							logger.debug("..foundpdf..." + attachment.getName());
							hasPdf = true;
						}
					}
				}
				logger.debug("..ispdf ..... " + hasPdf);
				boolean fileAbove15Mb = false;
				boolean encrypted = false;
				if (!StringUtils.isEmpty(path)) {
					File file = new File(path);
				if(hasPdf) {
					// A missing file throws here, and a malformed PDF throws at load; the catch at
					// the end of this method recognises several of those messages.
					InputStream fis = new BufferedInputStream(new FileInputStream(file));
					PDDocument doc;
					try {
						doc = PDDocument.load(fis);
						if (doc.isEncrypted()) {
							encrypted=true;
						}
						doc.close();
					} catch (InvalidPasswordException e1) {
						
						// A PDF that needs a password to open counts as encrypted.
						encrypted=true;
					} finally {
						fis.close();
					}
					logger.debug("...is encrypted... " + encrypted);
					
				}
					// 15 * 1024 * 1024 = 15,728,640 bytes; a missing file leaves the flag false.
					if (file.exists() && file.length() > 15 * 1024 * 1024) {
						fileAbove15Mb=true;
					}

				}
				
					int searchIndexSize = 0;
					if (!StringUtils.isEmpty(searchIndex.getSize())) {

						try {
							// A non-numeric size, or one above Integer.MAX_VALUE such as
							// "3000000000", fails to parse and leaves 0, so it passes the size
							// check.
							searchIndexSize = Integer.parseInt(searchIndex.getSize());
						} catch (Exception e) {
						}
					}
				
				// Entries over a limit, or encrypted ones, are not sent to Solr but are marked
				// done, so the block after the catch removes them from the table and deletes their
				// file. Example: a size of 20,000,000 bytes or 70,000 characters of text takes
				// this branch.
				if (searchIndexSize >= 15 * 1024 * 1024 || totallen >= 64 * 1024 || fileAbove15Mb || encrypted) {
					
					logger.debug("...failed index files...." + fileAbove15Mb + ".." + totallen);
					
					isIndexed = true;
				} else {
					logger.debug("...file allowed for processing....." + path);
					if (StringUtils.isEmpty(path)) {
						isIndexed = solrHelper.addorUpdateIndexMail(searchIndex.getCloudId(), consolidatedImage,
								searchIndex.getCloudName(), isSolrLocalServer,cloudSolrClient, null);
					} else {
						isIndexed = solrHelper.addorUpdateMailFileIndex(searchIndex.getCloudId(), consolidatedImage,
								searchIndex.getCloudName(), path, isSolrLocalServer,cloudSolrClient, null);
					}
				}
				

				// A failed entry is always moved to failed, which takes it out of the table. Only
				// entries with attachments also have their file deleted; the rest keep it for the
				// next try.
				if (!isIndexed) {
					logger.error(".....not-indexed.... " + searchIndex.getSize() + "...." + searchIndex.getSubject());
					
					searchService.moveFailedIndex(searchIndex);
					
                if(searchIndex.isHasAttachments()) {
                   searchService.removeIndexFromTable(searchIndex);
					
					if (!StringUtils.isEmpty(path)) {
						File file = new File(path);
						if (file.exists()) {
							file.delete();

						}
					}
				}
				}
		
		}catch (Exception e) {
			logger.error(".....excception wait for... " + e.getMessage());
			// These message texts (a missing file or an unreadable PDF) count as handled: the entry
			// is moved to failed and then removed from the table with its file below. Any other
			// exception moves the entry to failed and keeps its file for the next try.
			String message = String.valueOf(e.getMessage());
			// String.valueOf turns a null message into "null", which matches none of these texts.
			if (message.contains("No such file or directory") || message.contains("Header doesn't contain versioninfo") || message.contains("End-of-File, expected line")) {
				logger.debug("..file getting deleted...because it is not in path...");
				
				isIndexed = true;
				searchService.moveFailedIndex(searchIndex);
				
		}
			// Two more PDF parse errors, handled the same way as the messages above.
			if(message.contains("Page tree root must be a dictionary") || message.contains("Missing root object specification in trailer")) {
				logger.debug("..file getting deleted...because it is not in path...");
			
				isIndexed = true;
				searchService.moveFailedIndex(searchIndex);
		   }
			if (!isIndexed) {
				searchService.moveFailedIndex(searchIndex);
			}
		}

				// Reached on success, on the limit and encryption skips and on the handled
				// exceptions; in each case the entry leaves the table and its staged file is
				// deleted.
				if (isIndexed) {
					searchService.removeIndexFromTable(searchIndex);
					logger.debug("....delete file in path ..." + path);
					if (!StringUtils.isEmpty(path)) {
						File file = new File(path);
						if (file.exists()) {
							file.delete();
						}
					}
				}
		}else {
			// Non-mail entries skip every size, length and encryption check.
			getFileIndexes(searchIndex, consolidatedImage, isSolrLocalServer,cloudSolrClient,contentSearchForODDisabled);
		}
		}
	
	
	

	/**
	 * Sums String lengths (UTF-16 chars, not bytes) of the mail's text fields, where empty or null
	 * fields add nothing. Attachment names are joined with commas first, so names a.pdf and b.txt
	 * add 11 for a.pdf,b.txt.
	 */
	private int getTotallength(ConsolidatedImage consolidatedImage) {
		int totallen=0;
		if(!StringUtils.isEmpty(consolidatedImage.getBodyContent())) {
			totallen=totallen+consolidatedImage.getBodyContent().length();
		}
		if(!StringUtils.isEmpty(consolidatedImage.getToRecipients())) {
			totallen=totallen+consolidatedImage.getToRecipients().length();
		}
		if(!StringUtils.isEmpty(consolidatedImage.getCcRecipients())) {
			totallen=totallen+consolidatedImage.getCcRecipients().length();
		}
		if(!StringUtils.isEmpty(consolidatedImage.getBccRecipients())) {
			totallen=totallen+consolidatedImage.getBccRecipients().length();
		}
		if(!StringUtils.isEmpty(consolidatedImage.getFrom())) {
			totallen=totallen+ consolidatedImage.getFrom().length();
		}
		if(!StringUtils.isEmpty(consolidatedImage.getToRecipientsAddr())) {
			totallen=totallen+consolidatedImage.getToRecipientsAddr().length();
		}
		if(!StringUtils.isEmpty(consolidatedImage.getCcRecipientsAddr())) {
			totallen=totallen+consolidatedImage.getCcRecipientsAddr().length();
		}
		if(!StringUtils.isEmpty(consolidatedImage.getBccRecipientsAddr())) {
			totallen=totallen+consolidatedImage.getBccRecipientsAddr().length();
		}
		if(!StringUtils.isEmpty(consolidatedImage.getFromAddr())) {
			totallen=totallen+consolidatedImage.getFromAddr().length();
		}
		if(!StringUtils.isEmpty(consolidatedImage.getSubject())) {
			totallen=totallen+consolidatedImage.getSubject().length();
		}
		
		String attachments ="";
		if (consolidatedImage.isHasAttachments()) {
			logger.debug("... has attachment ....");
			for (MailAttachment attachment : consolidatedImage.getAttachments()) {
				logger.debug("....... " + attachment.getName() + "..." + attachment.getChunkFiles());
				if(StringUtils.isEmpty(attachments)) {
					attachments = attachment.getName();
				} else {
					attachments = attachments + "," + attachment.getName();
				}
			}
		}
		totallen=totallen+attachments.length();
		return totallen;
	}

	/**
	 * A missing staged file only removes the table row. OneDrive entries with content search
	 * disabled lose row and file without indexing. Otherwise a present entry is added or updated,
	 * and an absent one is deleted from the index by its consolidated image id. Row and file are
	 * then removed whatever SolrHelper returns. An exception from SolrHelper skips that removal
	 * and propagates to executeInternal.
	 */
	private void getFileIndexes(SearchIndex searchIndex, ConsolidatedImage consolidatedImage,
			boolean isSolrLocalServer,CloudSolrClient cloudSolrClient,int contentSearchForODDisabled) {
		logger.debug(" Start of  Search index  inside for loop .............");
		File file = new File(new StringBuilder().append(SearchConstants.FILE_BASE_URL).append(searchIndex.getCloudName())
				.append("/f/").append("ZallaVia").append("/").append(searchIndex.getFsPath()).toString());

		if (!file.exists()) {
			logger.debug(" file does not exist........ " + searchIndex.getFileName());
			searchService.removeIndexFromTable(searchIndex);
			return;
		}
		
		if( contentSearchForODDisabled ==1 && searchIndex.isOneDrive()) {
			if (file.exists()) {
				file.delete();
			}
			logger.debug( contentSearchForODDisabled+"... contentSearchForODDisabled so delete........ " + searchIndex.getFileName());
			searchService.removeIndexFromTable(searchIndex);
			return;
		}

		SolrHelper solrHelper = SolrHelper.getInstance();
			
				if (searchIndex.isPresent()) {
					solrHelper.addorUpdateIndex(searchIndex, consolidatedImage, file, isSolrLocalServer,cloudSolrClient, null);
				} else {
					solrHelper.deleteIndexByFileName(searchIndex.getCloudId(), searchIndex.getConsolidatedImageId().toString(),
							searchIndex.getCloudName(), isSolrLocalServer,cloudSolrClient, null);
					logger.debug("INSIDE SEARCHINDEXLOOP INDEX REMOVED .....");
				}
				searchService.removeIndexFromTable(searchIndex);
				file.delete();
	}

	/**
	 * Copies identity, flag and device fields, while MD5, registration id, crawl timestamp and
	 * metadata are reset to empty or zero values. getConsolidatedImageId must be non-null or
	 * toString throws.
	 */
	private void convertToConsolidatedImage(ConsolidatedImage consolidatedImage, SearchIndex searchIndex) {
		if (searchIndex == null) {
			logger.debug(" Searchindex not present ......");
			return;
		}
		ConsolidatedImageUQ consolidatedImageUQ = new ConsolidatedImageUQ();
		consolidatedImageUQ.setDevicePath(searchIndex.getAbstractFolderUrl());
		consolidatedImageUQ.setFileName(searchIndex.getFileName());
		consolidatedImage.setConsolidatedImageUQ(consolidatedImageUQ);
		consolidatedImage.setId(searchIndex.getConsolidatedImageId().toString());
		consolidatedImage.setMiniCloud(searchIndex.isMiniCloud());
		consolidatedImage.setMetaData(null);
		consolidatedImage.setMD5("");
		consolidatedImage.setCrawlStartTimestamp(0L);
		consolidatedImage.setFolder(searchIndex.isFolder());
		consolidatedImage.setPresent(searchIndex.isPresent());
		consolidatedImage.setModifiedTime(searchIndex.getLastModifiedTime());
		// A null or non-numeric size, as folders have, counts as 0.
		consolidatedImage.setSize(NumberUtils.toDouble(searchIndex.getSize()));
		consolidatedImage.setRegID("");
		consolidatedImage.setUserName(searchIndex.getUserName());
		consolidatedImage.setStatus(searchIndex.getStatus());
		consolidatedImage.setBackup(searchIndex.isBackup());
		logger.debug(searchIndex.getDeviceUUID() + "$#%#$%#$%#$%#$%#$%#$%#$%#$%#$%#%$" + searchIndex.getDeviceId());
		consolidatedImage.setDeviceId(searchIndex.getDeviceId());
		consolidatedImage.setDeviceUUID(searchIndex.getDeviceUUID());
	}

	

	/**
	 * Posts one file to Solr Cell's /update/extract handler on SOLR_URL. literal.id and
	 * literal.file_name both take solrId, unknown extracted fields get the attr_ prefix and the
	 * body goes to attr_content. The request commits with waitFlush and waitSearcher true, so the
	 * match-all query that follows sees the new document; its response is only logged.
	 */
	public static void indexFilesSolrCell(String fileName, String solrId) throws IOException, SolrServerException {

		SolrClient solrClient = new HttpSolrClient.Builder(SOLR_URL).build();
		if (solrClient == null) {
			return;
		}

		SolrQuery solrQuery = new SolrQuery("*:*");
		ContentStreamUpdateRequest up = new ContentStreamUpdateRequest("/update/extract");

		up.addFile(new File(fileName), "text");

		up.setParam("literal.id", solrId);
		up.setParam("uprefix", "attr_");
		up.setParam("fmap.content", "attr_content");
		up.setParam("literal.file_name", solrId);

		up.setAction(AbstractUpdateRequest.ACTION.COMMIT, true, true);
		solrClient.request(up);
		QueryResponse rsp = solrClient.query(solrQuery);
		logger.info("Query Response " + rsp);
		solrClient.close();
	}

	// Preemptive Authentication Interceptor
	static class PreemptiveAuthInterceptor implements HttpRequestInterceptor {

		/**
		 * If no scheme is chosen yet for the target, Basic auth with the credentials found for its
		 * host and port is attached before the request goes out, so the server need not send a 401
		 * challenge first. Since createConnection registers credentials under AuthScope.ANY, any
		 * host matches.
		 */
		@Override
		public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
			AuthState authState = (AuthState) context.getAttribute(HttpClientContext.TARGET_AUTH_STATE);

			// If no auth scheme available yet, try to initialize it preemptively
			if (authState.getAuthScheme() == null) {
				CredentialsProvider credsProvider = (CredentialsProvider) context
						.getAttribute(HttpClientContext.CREDS_PROVIDER);
				HttpHost targetHost = (HttpHost) context.getAttribute(HttpCoreContext.HTTP_TARGET_HOST);
				AuthScope authScope = new AuthScope(targetHost.getHostName(), targetHost.getPort());
				Credentials creds = credsProvider.getCredentials(authScope);
				authState.update(new BasicScheme(), creds);
			}
		}
	}
	
	/**
	 * Returns false for an empty cloud name. With a local Solr it builds and closes an HTTP client
	 * and returns false, which sends executeInternal into its 12-hour wait. Otherwise it asks
	 * isCloudSolrConnectionExists. Any exception is logged and yields false.
	 */
	public boolean isCloudConnectionExists(String cloudName, boolean isLocalSolr) {

		boolean isCloudServerAvailable = false;

		if (StringUtils.isEmpty(cloudName)) {
			logger.error("... new cloud name for solr server not added....");
			return isCloudServerAvailable;
		}
		try {
		    	
				if (isLocalSolr) {
					new HttpSolrClient.Builder(PCHelperConstant.getSolrServerUrl()).build().close();
					logger.error("... null client unable to connect to solr server .......");
					return isCloudServerAvailable;
				} else {
					isCloudServerAvailable = isCloudSolrConnectionExists(cloudName);
					logger.debug("... is CloudName added to server .... " + isCloudServerAvailable);
	              if(isCloudServerAvailable) {
				  isCloudServerAvailable = true;
	              }
				}
				
			} catch (Exception e) {
				logger.error("... is CloudName added to server  ......." + e.getMessage());
			}
	
		return isCloudServerAvailable;

	}
	
	
	/**
	 * Opens a full connection to test the collection and closes it again; a null from
	 * createConnection means false. A RouteException here costs a two-minute (120,000 ms) wait
	 * before false is returned.
	 */
	public boolean isCloudSolrConnectionExists(String cloudName) {
		CloudSolrClient cloudSolrClient = null;
		boolean isConnectionExists = false;
		try {
			cloudSolrClient=createConnection(cloudName);
			if(cloudSolrClient!=null) {
				isConnectionExists=true;
				cloudSolrClient.close();
			}
			
		}catch (BaseCloudSolrClient.RouteException exception) {
			logger.error("... no live servers for solr check solr.... try after 2 mins... ");
			 try {
				Thread.sleep(2 * 60 * 1000);
			} catch (InterruptedException e) {
			}
		}catch (Exception e) {
			logger.error(".... solr cloud not created..dd.. "+cloudName);
		}
		return  isConnectionExists;
		
	}
	
	/**
	 * The configured URL is passed as the single ZooKeeper host, so it must be host:port. Returns
	 * null when the URL is empty or building or connecting fails.
	 */
	public CloudSolrClient createConnection(String cloudName) {
		CloudSolrClient solrClient=null;
		try {
			
			String solrServerUrl = PCHelperConstant.getSolrServerUrl();
			if(StringUtils.isEmpty(solrServerUrl)) {
				logger.error(".... solr server url is not defined..mention host:port..");
				return null;
			}
				// A single-entry host list; Optional.empty() means no ZooKeeper chroot.
				List<String> zoohosts = new ArrayList<String>();
				zoohosts.add(solrServerUrl);
				
				String user="solr";
				String password="<solr-password>";
				// Credentials under AuthScope.ANY match whatever host the client talks to, and
				// PreemptiveAuthInterceptor, added first, sends them with the first request.
				final CredentialsProvider provider = new BasicCredentialsProvider();
		        final UsernamePasswordCredentials credentials  = new UsernamePasswordCredentials(user,password);
		        
		        provider.setCredentials(AuthScope.ANY, credentials);
				
		        HttpClientBuilder builder = HttpClientBuilder.create();
		        builder.addInterceptorFirst(new PreemptiveAuthInterceptor());
		        builder.setDefaultCredentialsProvider(provider);

				RequestConfig rc = RequestConfig.custom().build();
				builder.setDefaultRequestConfig(rc);
				
		        HttpClient client = builder.build();

				solrClient  = new CloudSolrClient.Builder(zoohosts, Optional.empty()).withHttpClient(client).build();
				// Requests that name no collection go to the cloud name.
				solrClient.setDefaultCollection(cloudName);
				
				// connect() reaches ZooKeeper now, so an unreachable host fails inside this try
				// rather than on first use.
				solrClient.connect();
			
		}catch (Exception ee) {
			logger.debug("...unable to create solr connection ...."+ee.getMessage());
			// closeQuietly tolerates a null client when building failed, and the caller receives
			// null.
			IOUtils.closeQuietly(solrClient);
			solrClient = null;
		}
		
		return solrClient;
		
	}


}

/*
 * Runs as a Quartz job that moves pending search-index entries from the service's table into Solr,
 * one entry at a time per worker. The first run checks that the server is reachable, waits until
 * the table has entries, and checks the collection named by the first entry. It then builds one
 * client, local HTTP or cloud, and starts a fixed pool of workers plus a timer-driven watcher that
 * replaces each finished worker. Workers share the static queue and the set of ids in progress,
 * and they take entries only through the synchronized getFileForProcessing. Each entry is indexed
 * as a contact, task or calendar item, as mail, or as a file, and is then either removed from the
 * table with its staged file deleted, or moved to failed.
 */
package com.zallavia.search.timer;

import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.MailAttachment;
import com.zallavia.search.service.SearchService;
import com.zallavia.search.to.ConsolidatedImage;
import com.zallavia.search.to.ConsolidatedImageUQ;
import com.zallavia.search.to.SearchIndex;
import com.zallavia.search.util.SolrHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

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
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpCoreContext;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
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
import org.springframework.scheduling.quartz.QuartzJobBean;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * Quartz never runs two executions of this job detail at once, but the worker threads started here
 * keep being resubmitted by the watcher after executeInternal returns. The data map is stored back
 * after each run.
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class SearchIndexerTimer extends QuartzJobBean implements Job {

	private static Logger logger = LogManager.getLogger(SearchIndexerTimer.class);

	/**
	 * The watcher task and its timer. checkThreadStatusAndStartUpload creates them only while
	 * null, and nothing in this class cancels them once they are scheduled.
	 */
	private TimerTask searchTimerTask = null;
	private Timer searchTimer = null;
	/**
	 * Ids, as strings, of entries handed to a worker and not yet finished. getFileForProcessing
	 * skips any entry whose id is here. uploadFiles removes the id after each attempt, whether the
	 * attempt succeeded or threw.
	 */
	private Set<String> filesUnderProcess = Collections.synchronizedSet(new HashSet<>());
	/**
	 * Static queue shared by every worker. It is filled from the table when the workers start and
	 * refilled by getMessagesToProcess when it empties. Entries leave it from the front, inside
	 * getFileForProcessing.
	 */
	private static List<SearchIndex> searchIndexList = null;
	/**
	 * The pool of the running workers. It is set by the first run that starts them, and later runs
	 * return at once, so one set of workers, one watcher and one client serve the queue.
	 */
	private static ExecutorService executor = null;

	/**
	 * Injected through the setter below. It must be set before the job fires, because
	 * executeInternal calls it on its first line.
	 */
	private SearchService searchService;

	public void setSearchService(SearchService searchService) {
		this.searchService = searchService;
	}

	/**
	 * Read once when the class loads. Most methods below call PCHelperConstant.getSolrServerUrl()
	 * again instead, so SOLR_URL serves the log messages and indexFilesSolrCell.
	 */
	public static final String SOLR_URL = PCHelperConstant.getSolrServerUrl();

	@Override
	protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
		logger.debug("....searchindextimer started...");
		boolean isServerReachable = searchService.isServerReachable();
		logger.debug("....searchindextimer started1..." + isServerReachable);
		// A non-null executor means an earlier run already started the workers and the watcher,
		// and they keep running. This run therefore stops here, although reachability was already
		// checked above.
		if (executor != null) {
			logger.debug("....workers of an earlier run are still indexing....");
			return;
		}
		if (!isServerReachable) {
			// 43,200,000 ms is 12 hours. The sleep blocks this job's own execution, and because
			// concurrent execution is disallowed, the next run of this job detail cannot start
			// until it ends. An interrupt ends the wait early and the run still returns.
			logger.error("... solr server is not reachable retry after 12 hours .... " + SOLR_URL);
			try {
				Thread.sleep(43200000);
			} catch (InterruptedException e) {
			}
			return;
		}
		logger.debug("....searchindextimer started 2...");
		// The cloud record with id 1 supplies the contentSearchForODDisabled setting. Each worker
		// reads that setting again from the same object later.
		Cloud cloud = searchService.getCloud(1);
		logger.debug("....searchindextimer started3...");
		int contentSearchForODDisabled = cloud.getContentSearchForODDisabled();
		boolean isSolrLocalServer = PCHelperConstant.isLocalSolr();
		List<SearchIndex> searchIndices = searchService.getAllNewEntriesFromTable();
		logger.debug(PCHelperConstant.isLocalSolr() + " ....Start of  Search index  ............." + isServerReachable);
		// code for the wait for 5 mins if no files to index
		if (CollectionUtils.isEmpty(searchIndices)) {
			do {
				logger.debug("....no files to process wait for 5 mins ....");
				try {
					Thread.sleep(TimeUnit.MINUTES.toMillis(5));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				searchIndices = searchService.getAllNewEntriesFromTable();
			} while (CollectionUtils.isEmpty(searchIndices));
		}
		logger.debug(PCHelperConstant.isLocalSolr() + " ....Start of  Search index files are there ............."
				+ searchIndices.size());
		// The first entry's cloud name picks the collection checked here and the cloud client
		// built below. Every worker then uses that one client for all entries.
		SearchIndex indexObj = searchIndices.get(0);
		String cloudName = indexObj.getCloudName();
		logger.debug("...cloudname...." + cloudName);
		boolean isCloudConnectionAvail = isCloudConnectionExists(cloudName, isSolrLocalServer);
		if (!isCloudConnectionAvail) {
			logger.error(SOLR_URL + "... ..solr server is reachable but cloud name not added retry after 12 hours .... "
					+ cloudName);
			try {
				Thread.sleep(43200000);
			} catch (InterruptedException e) {
			}
			return;
		}
		// Only one of the two clients below gets built; the other stays null. Both are passed down
		// together with the local flag.
		CloudSolrClient solrClient = null;
		if (!CollectionUtils.isEmpty(searchIndices)) {
			try {
				int batchSize = 25;
				logger.debug("...searchtte....start with preemptive..." + isSolrLocalServer);
				SolrClient localSolrClient = null;
				CloudSolrClient cloudSolrClient = null;
				if (isSolrLocalServer) {
					String urlWithCloudName = PCHelperConstant.getSolrServerUrl();
					logger.debug(PCHelperConstant.getSearchJobThreads() + "...searchtte....start with preemptive2..."
							+ urlWithCloudName);
					// The configured URL is used as it is, with no cloud name appended.
					localSolrClient = createLocalConnection(urlWithCloudName);
				} else {
					// createConnection returns null when it cannot build or connect a client, and
					// that null is passed on to the workers.
					cloudSolrClient = createConnection(cloudName);
				}
				CloudSolrClient solrClientObj = cloudSolrClient;
				final SolrClient localSolrClientObj = localSolrClient;
				int threadSize = PCHelperConstant.getSearchJobThreads();
				// Zero or a negative configured count falls back to 10. For example, a configured
				// value of 0 starts 10 workers and gives a pool of 10 threads.
				if (threadSize <= 0) {
					threadSize = 10;
				}
				final int threadSizeVal = threadSize;

				// Assigned before any step that can throw. From here on, later runs take the early
				// return above.
				executor = Executors.newFixedThreadPool(threadSizeVal);
				// A fresh table read fills the shared queue, and this queue, not searchIndices, is
				// what the workers drain.
				searchIndexList = searchService.getAllNewEntriesFromTable();
				// The completion service hands out futures in the order their tasks finish, which
				// is what the watcher waits on.
				CompletionService<String> pool = new ExecutorCompletionService<>(executor);

				// The watcher starts before the workers. Its first check comes after one second,
				// and pool.take() blocks until some worker's task has finished.
				checkThreadStatusAndStartUpload(cloud, executor, pool, solrClientObj, localSolrClientObj);
				// Starts threadSizeVal workers. Each one drains the shared queue and then
				// completes, and the watcher submits a new one in its place.
				for (int i = 0; i < threadSizeVal; i++) {
					logger.debug("Creating thread for first time>>>>>>>>> i value::" + i);
					callUploadFiles(cloud, executor, pool, solrClientObj, localSolrClientObj);
				}
				logger.debug("....search processed and closed ....");
			} catch (Exception e) {
				logger.error("... error trying to index add sleep for 5 min..." + e.getMessage());
				try {
					Thread.sleep(60000);
				} catch (InterruptedException e1) {
				}
			}
		}
		logger.debug(" End of Search index timer .............");

	}

	/**
	 * Wraps uploadFiles in a task whose result is an empty string. This lets the watcher's
	 * pool.take() return a Future<String> for it.
	 */
	private void callUploadFiles(Cloud cloud, ExecutorService executor, CompletionService<String> pool,
			CloudSolrClient solrClientObj, final SolrClient localSolrClientObj) {
		logger.debug("Files to backup ............... :", PCHelperConstant.isBrevityLogging());
		Runnable uploadJob = () -> {
			// Pool threads are reused, so the suffix is added only if the name does not already
			// end with it. This stops the suffix from piling up on the same thread.
			if (!Thread.currentThread().getName().endsWith("-SEARCH")) {
				Thread.currentThread().setName(Thread.currentThread().getName() + "-SEARCH");
			}
			uploadFiles(cloud, executor, pool, solrClientObj, localSolrClientObj);
		};

		pool.submit(uploadJob, "");
	}

	/**
	 * Takes entries one by one until the shared queue reads empty, then pauses 2 seconds and
	 * returns so the watcher can submit a replacement. An exception while handling one entry is
	 * logged, and the loop continues with the next entry.
	 */
	private void uploadFiles(final Cloud cloud, final ExecutorService executor, final CompletionService<String> pool,
			CloudSolrClient solrClientObj, SolrClient localSolrClientObj) {
		do {
			logger.debug("....inside while loop..........", PCHelperConstant.isBrevityLogging());

			SearchIndex searchIndex = null;
			try {
				logger.debug("message list......................................." + searchIndexList.size(),
						PCHelperConstant.isBrevityLogging());
				// Null when the queue was empty and a refill found nothing. In that case the call
				// has already waited one minute while holding the lock.
				searchIndex = getFileForProcessing(cloud);
				if (searchIndex != null) {
					boolean isSolrLocalServer = PCHelperConstant.isLocalSolr();
					int contentSearchForODDisabled = cloud.getContentSearchForODDisabled();
					updateSearchIndex(searchIndex, isSolrLocalServer, solrClientObj, localSolrClientObj,
							contentSearchForODDisabled);
					logger.error(searchIndex.getId() + " %%%%%%% upload completed for file ...."
							+ searchIndex.getFileName());
				}
				logger.debug("Thread ready for next File .... " + searchIndexList.size(),
						PCHelperConstant.isBrevityLogging());

			} catch (Exception e) {
				e.printStackTrace();
				logger.error("exception inside BackupUploadJob .... " + e.getMessage());
				logger.trace("exception inside BackupUploadJob ...." + e);
			}

			// The id is released after every attempt, so an entry left in the table can be handed
			// out again after a later refill.
			if (searchIndex != null && !StringUtils.isEmpty(searchIndex.getId().toString())) {
				filesUnderProcess.remove(searchIndex.getId().toString());
			}
		} while (!CollectionUtils.isEmpty(searchIndexList));

		logger.error("no files to upload so wait and then retry>>>>");

		try {
			// Fixed at 2, so each worker pauses 2 seconds before its task completes.
			int timeToSleep = 2;
			logger.debug("Sleep for " + timeToSleep + " secs", PCHelperConstant.isBrevityLogging());
			if (timeToSleep != 0) {
				Thread.sleep(TimeUnit.SECONDS.toMillis(timeToSleep));
				logger.debug("Sleep for " + timeToSleep + " secs completed", PCHelperConstant.isBrevityLogging());
			} else {
				logger.debug("Sleep for " + timeToSleep + " secs", PCHelperConstant.isBrevityLogging());
				Thread.sleep(TimeUnit.SECONDS.toMillis(5));
				logger.debug("Sleep for " + timeToSleep + " completed", PCHelperConstant.isBrevityLogging());
			}
		} catch (InterruptedException ite) {

		}
		// This task then completes, and the watcher takes its future and submits the next one.
	}

	/**
	 * Synchronized on this instance, which every worker task captures, so only one worker takes an
	 * entry at a time. When the queue is empty it refills from the table, and if it is still empty
	 * it sleeps one minute while still holding the lock, which blocks the other workers too.
	 */
	private synchronized SearchIndex getFileForProcessing(Cloud cloud) {
		if (CollectionUtils.isEmpty(searchIndexList)) {
			searchIndexList = getMessagesToProcess(cloud);
			if (CollectionUtils.isEmpty(searchIndexList)) {
				try {
					logger.debug("....no more files to process so wait for 1 min before retrying...");
					Thread.sleep(TimeUnit.MINUTES.toMillis(1));
					logger.debug("....wait overretry...");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}
		}
		SearchIndex searchIndex = searchIndexList.get(0);
		if (searchIndex != null) {
			// Worked example: with the queue holding entries A and B and A's id already in
			// progress, A is dropped and the recursive call returns B, marking it in progress.
			// Each consecutive in-progress entry adds one level of recursion.
			if (filesUnderProcess.contains(searchIndex.getId().toString())) {
				searchIndexList.remove(searchIndex);
				return getFileForProcessing(cloud);
			}
			searchIndexList.remove(searchIndex);
			filesUnderProcess.add(searchIndex.getId().toString());
		}
		logger.debug("...after list size....." + searchIndexList.size());
		return searchIndex;
	}

	private List<SearchIndex> getMessagesToProcess(Cloud cloud) {

		// Entries leave the table only after a worker has handled them, so a refill can bring back
		// entries that are still in progress. The filesUnderProcess check in getFileForProcessing
		// drops those.
		List<SearchIndex> latestList = searchService.getAllNewEntriesFromTable();

		// Called only while the shared queue is empty, so after this loop the queue holds exactly
		// the new read, and it is returned as the same list object.
		for (SearchIndex fileInfo : latestList) {
			searchIndexList.add(fileInfo);
		}
		return searchIndexList;
	}

	/**
	 * Keeps the pool at its starting size. Timer.schedule with a period runs with a fixed delay on
	 * one non-daemon thread. Each run blocks on take() until one worker task finishes, then
	 * submits exactly one replacement. One finished task in gives one new task out, so the count
	 * of outstanding tasks stays at the thread count.
	 */
	public void checkThreadStatusAndStartUpload(final Cloud cloud, final ExecutorService executor,
			final CompletionService<String> pool, final CloudSolrClient solrClientObj,
			final SolrClient localSolrClientObj) {

		if (searchTimer == null) {
			searchTimer = new Timer();
		}
		if (searchTimerTask == null) {
			searchTimerTask = new TimerTask() {

				@Override
				public void run() {
					try {
						logger.debug("Check the task is completed>>>>>>>>", PCHelperConstant.isBrevityLogging());
						Future<String> future = pool.take();
						// Any future returned by take() has already completed, so this check
						// passes for every future that take() returns.
						if (future.isDone()) {
							logger.debug("Thread is completed so assign new task>>>>>>>>>>>");
							callUploadFiles(cloud, executor, pool, solrClientObj, localSolrClientObj);
						}
					} catch (Exception e) {
						logger.error("Error in checkThreadStatusAndStartUpload", e);
						logger.trace("" + e);
					}
				}
			};
			searchTimer.schedule(searchTimerTask, 1000, 1000);
		}
	}

	/**
	 * Builds an HTTP client that sends Basic credentials for any host. The interceptor sends them
	 * on the first request, without waiting for a challenge. The 40 multiplied by 1000 gives
	 * 40,000 ms, used for leasing a pooled connection, for connecting, and for socket reads.
	 */
	private SolrClient createLocalConnection(String solrUrl) {
		String userName = "solr";
		String password = "<SOLR_PASSWORD>";
		CredentialsProvider provider = new BasicCredentialsProvider();
		UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(userName, password);
		provider.setCredentials(AuthScope.ANY, credentials);

		HttpClientBuilder builder = HttpClientBuilder.create();
		builder.addInterceptorFirst(new PreemptiveAuthInterceptor());
		builder.setDefaultCredentialsProvider(provider);
		int timeout = 40;
		RequestConfig rc = RequestConfig.custom().setConnectionRequestTimeout(timeout * 1000)
				.setConnectTimeout(timeout * 1000).setSocketTimeout(timeout * 1000).build();
		builder.setDefaultRequestConfig(rc);
		CloseableHttpClient build = builder.build();
		SolrClient solrClient = new HttpSolrClient.Builder().withHttpClient(build).withBaseSolrUrl(solrUrl).build();
		return solrClient;
	}

	private void updateSearchIndex(SearchIndex searchIndex, boolean isSolrLocalServer, CloudSolrClient cloudSolrClient,
			SolrClient httpSolrClient, int contentSearchForODDisabled) {
		String pathVal = "/zallavia/legacy/f/ZallaVia";
		boolean folderExists = false;
		try {
			File pathFile = new File(pathVal);
			// The staging root must exist before any entry is handled. If it is missing, the
			// worker sleeps 30 minutes and returns, the entry stays in the table, and its id is
			// released by uploadFiles.
			if (pathFile.exists()) {
				folderExists = true;
			}
		} catch (Exception e) {
		}
		if (!folderExists) {
			logger.error("......folder path does not exists wait for 30 mins and retry...." + pathVal);
			try {
				Thread.sleep(TimeUnit.MINUTES.toMillis(30));
			} catch (InterruptedException e) {
			}
			return;
		}
		ConsolidatedImage consolidatedImage = new ConsolidatedImage();
		convertToConsolidatedImage(consolidatedImage, searchIndex);

		consolidatedImage.setReceivedDateTime(searchIndex.getReceivedDateTime());
		consolidatedImage.setSentDateTime(searchIndex.getSentDateTime());
		// Contact, task and calendar flags are checked before the mail flag, so an entry carrying
		// both kinds goes down this branch.
		if (searchIndex.isContacts() || searchIndex.isTask() || searchIndex.isCalendar()) {
			addIndexForContactTasksCalendar(searchIndex, consolidatedImage, isSolrLocalServer, cloudSolrClient,
					httpSolrClient);
		} else if (searchIndex.isMail()) {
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
			// The staged mail file sits under the same root, at the entry's fsPath.
			String path = "/zallavia/legacy/f/ZallaVia/" + searchIndex.getFsPath();

			logger.debug("....sssize...." + searchIndex.getSize());
			logger.debug(".....patttt not null...." + path);
			boolean isIndexed = false;
			int totallen = getTotallength(consolidatedImage);
			try {
				SolrHelper solrHelper = SolrHelper.getInstance();
				boolean hasPdf = false;
				if (consolidatedImage.isHasAttachments()) {
					for (MailAttachment attachment : consolidatedImage.getAttachments()) {
						// A substring match, so a name such as "a.pdf.zip" also counts as a pdf.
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
					if (file.exists()) {
						// The limit is 1024 × 1024 × 15 = 15,728,640 bytes. A file of exactly that
						// size is not above it.
						if (file.length() > (1024 * 1024 * 15)) {
							fileAbove15Mb = true;
						}
					}
				}
				int searchIndexSize = 0;
				if (!StringUtils.isEmpty(searchIndex.getSize())) {
					try {
						// A size that does not parse as an integer leaves searchIndexSize at 0.
						searchIndexSize = Integer.parseInt(searchIndex.getSize());
					} catch (Exception e) {
					}
				}
				if (!encrypted) {
					logger.debug("...file allowed for processing....." + path);
					if (StringUtils.isEmpty(path)) {
						isIndexed = solrHelper.addorUpdateIndexMail(searchIndex.getCloudId(), consolidatedImage,
								searchIndex.getCloudName(), isSolrLocalServer, cloudSolrClient, httpSolrClient);
					} else {
						isIndexed = solrHelper.addorUpdateMailFileIndex(searchIndex.getCloudId(), consolidatedImage,
								searchIndex.getCloudName(), path, isSolrLocalServer, cloudSolrClient, httpSolrClient);
					}
				} else {
					logger.debug("...failed index files...." + fileAbove15Mb + ".." + totallen);
					isIndexed = true;
				}
				// A failed mail index is moved to failed. If the mail has attachments, the entry
				// is also removed from the table and its staged file is deleted. Without
				// attachments the file is kept.
				if (!isIndexed) {
					logger.error(".....not-indexed.... " + searchIndex.getSize() + "...." + searchIndex.getSubject());
					searchService.moveFailedIndex(searchIndex);
					if (searchIndex.isHasAttachments()) {
						searchService.removeIndexFromTable(searchIndex);
						if (!StringUtils.isEmpty(path)) {
							File file = new File(path);
							if (file.exists()) {
								file.delete();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(".....excception wait for... " + e.getMessage());
				// String.valueOf turns a null message into the text "null", so the contains checks
				// below cannot throw.
				String message = String.valueOf(e.getMessage());
				// These messages come from reading a missing or malformed file. The entry is moved
				// to failed and also counted as indexed, so the block below removes it from the
				// table and deletes the file.
				if (message.contains("No such file or directory")
						|| message.contains("Header doesn't contain versioninfo")
						|| message.contains("End-of-File, expected line")) {
					logger.debug("..file getting deleted...because it is not in path...");
					isIndexed = true;
					searchService.moveFailedIndex(searchIndex);
				}
				if (message.contains("Page tree root must be a dictionary")
						|| message.contains("Missing root object specification in trailer")) {
					logger.debug("..file getting deleted...because it is not in path...");
					isIndexed = true;
					searchService.moveFailedIndex(searchIndex);
				}
			}
			// Success, or one of the matched read errors, removes the entry from the table and
			// deletes the staged file if it exists.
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
		} else {
			getFileIndexes(searchIndex, consolidatedImage, isSolrLocalServer, cloudSolrClient, httpSolrClient,
					contentSearchForODDisabled);
		}
	}

	/**
	 * Adds up the lengths of the non-empty text fields, plus the comma-joined attachment names.
	 * For example, attachments named "a.pdf" and "b.doc" join to "a.pdf,b.doc" and add 11.
	 */
	private int getTotallength(ConsolidatedImage consolidatedImage) {
		int totallen = 0;
		if (!StringUtils.isEmpty(consolidatedImage.getBodyContent())) {
			totallen += consolidatedImage.getBodyContent().length();
		}
		if (!StringUtils.isEmpty(consolidatedImage.getToRecipients())) {
			totallen += consolidatedImage.getToRecipients().length();
		}
		if (!StringUtils.isEmpty(consolidatedImage.getBodyContent())) {
			totallen += consolidatedImage.getBodyContent().length();
		}
		if (!StringUtils.isEmpty(consolidatedImage.getCcRecipients())) {
			totallen += consolidatedImage.getCcRecipients().length();
		}
		if (!StringUtils.isEmpty(consolidatedImage.getBccRecipients())) {
			totallen += consolidatedImage.getBccRecipients().length();
		}
		if (!StringUtils.isEmpty(consolidatedImage.getFrom())) {
			totallen += consolidatedImage.getFrom().length();
		}
		if (!StringUtils.isEmpty(consolidatedImage.getToRecipientsAddr())) {
			totallen += consolidatedImage.getToRecipientsAddr().length();
		}
		if (!StringUtils.isEmpty(consolidatedImage.getCcRecipientsAddr())) {
			totallen += consolidatedImage.getCcRecipientsAddr().length();
		}
		if (!StringUtils.isEmpty(consolidatedImage.getBccRecipientsAddr())) {
			totallen += consolidatedImage.getBccRecipientsAddr().length();
		}
		if (!StringUtils.isEmpty(consolidatedImage.getFromAddr())) {
			totallen += consolidatedImage.getFromAddr().length();
		}
		if (!StringUtils.isEmpty(consolidatedImage.getSubject())) {
			totallen += consolidatedImage.getSubject().length();
		}
		String attachments = "";
		if (consolidatedImage.isHasAttachments()) {
			logger.debug("... has attachment ....");
			for (MailAttachment attachment : consolidatedImage.getAttachments()) {
				logger.debug("....... " + attachment.getName() + "..." + attachment.getChunkFiles());
				if (StringUtils.isEmpty(attachments)) {
					attachments = attachment.getName();
				} else {
					attachments += "," + attachment.getName();
				}
			}
		}
		totallen += attachments.length();
		return totallen;
	}

	/**
	 * Handles entries that are neither mail nor contact, task or calendar. A missing staged file
	 * removes the entry from the table without any call to Solr.
	 */
	private void getFileIndexes(SearchIndex searchIndex, ConsolidatedImage consolidatedImage, boolean isSolrLocalServer,
			CloudSolrClient cloudSolrClient, SolrClient http2SolrClient, int contentSearchForODDisabled) {
		logger.debug(" Start of  Search index  inside for loop .............");
		File file = new File("/zallavia/legacy/f/ZallaVia/" + searchIndex.getFsPath());
		if (!file.exists()) {
			logger.debug(" file does not exist........ " + searchIndex.getFileName());
			// remove from the table ;
			searchService.removeIndexFromTable(searchIndex);
			return;
		}

		SolrHelper solrHelper = SolrHelper.getInstance();
		boolean isIndexed = false;
		// A present entry is added or updated. For an absent one, the existing document is deleted
		// by its consolidated image id, isIndexed stays false, and so the entry is moved to failed
		// and its file is kept.
		if (searchIndex.isPresent()) {
			isIndexed = solrHelper.addorUpdateIndex(searchIndex, consolidatedImage, file, isSolrLocalServer,
					cloudSolrClient, http2SolrClient);
		} else {
			// remove the existing entry in solr
			solrHelper.deleteIndexByFileName(searchIndex.getCloudId(), searchIndex.getConsolidatedImageId().toString(),
					searchIndex.getCloudName(), isSolrLocalServer, cloudSolrClient, http2SolrClient);
			logger.debug("INSIDE SEARCHINDEXLOOP INDEX REMOVED .....");
		}

		if (isIndexed) {
			searchService.removeIndexFromTable(searchIndex);
			file.delete();
		} else {
			searchService.moveFailedIndex(searchIndex);
		}

	}

	/**
	 * Follows the same steps as getFileIndexes, but passes the path string to SolrHelper instead
	 * of the File.
	 */
	private void addIndexForContactTasksCalendar(SearchIndex searchIndex, ConsolidatedImage consolidatedImage,
			boolean isSolrLocalServer, CloudSolrClient cloudSolrClient, SolrClient http2SolrClient) {
		logger.debug(" Start of  Search index  inside for loop contact/task/Calendar .............");
		String pathname = "/zallavia/legacy/f/ZallaVia/" + searchIndex.getFsPath();
		File file = new File(pathname);
		if (!file.exists()) {
			logger.debug(" file does not exist........ " + searchIndex.getFileName());
			// remove from the table ;
			searchService.removeIndexFromTable(searchIndex);
			return;
		}

		SolrHelper solrHelper = SolrHelper.getInstance();
		boolean isIndexed = false;
		// An absent entry again leaves isIndexed false after the delete, so it goes to
		// moveFailedIndex rather than being removed from the table.
		if (searchIndex.isPresent()) {
			isIndexed = solrHelper.addIndexForContactTasksCalendar(searchIndex.getCloudId(), searchIndex,
					searchIndex.getCloudName(), pathname, isSolrLocalServer, cloudSolrClient, http2SolrClient);
		} else {
			// remove the existing entry in solr
			solrHelper.deleteIndexByFileName(searchIndex.getCloudId(), searchIndex.getConsolidatedImageId().toString(),
					searchIndex.getCloudName(), isSolrLocalServer, cloudSolrClient, http2SolrClient);
			logger.debug("INSIDE SEARCHINDEXLOOP INDEX REMOVED .....");
		}

		if (isIndexed) {
			searchService.removeIndexFromTable(searchIndex);
			file.delete();
		} else {
			searchService.moveFailedIndex(searchIndex);
		}
	}

	/**
	 * Copies the fields shared by every entry type onto the document, and sets metadata, MD5,
	 * crawl timestamp and regID to fixed empty values.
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
		// A non-empty size that is not numeric throws NumberFormatException. That exception
		// propagates through updateSearchIndex to the catch in uploadFiles, so the entry stays in
		// the table.
		if (!StringUtils.isEmpty(searchIndex.getSize())) {
			consolidatedImage.setSize(Double.valueOf(searchIndex.getSize()));
		}
		consolidatedImage.setRegID("");
		consolidatedImage.setUserName(searchIndex.getUserName());
		consolidatedImage.setStatus(searchIndex.getStatus());
		consolidatedImage.setBackup(searchIndex.isBackup());
		logger.debug(searchIndex.getDeviceUUID() + "$#%#$%#$%#$%#$%#$%#$%#$%#$%#$%#%$" + searchIndex.getDeviceId());
		consolidatedImage.setDeviceId(searchIndex.getDeviceId());

		consolidatedImage.setDeviceUUID(searchIndex.getDeviceUUID());
	}

	/**
	 * Sends one file to the extract handler. The id and file_name are both set to solrId, unknown
	 * fields get the "attr_" prefix, and the extracted content is mapped to attr_content. The
	 * commit waits for the flush and for a new searcher before the match-all query is logged and
	 * the client is closed.
	 */
	public static void indexFilesSolrCell(String fileName, String solrId) throws IOException, SolrServerException {
		SolrClient solrClient = new HttpSolrClient.Builder(SOLR_URL).build();
		if (solrClient == null) {
			return;
		}
		final SolrQuery solrQuery = new SolrQuery("*:*");
		final ContentStreamUpdateRequest up = new ContentStreamUpdateRequest("/update/extract");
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

	/**
	 * Runs before every request on the clients that add it. If no auth scheme is set yet, it looks
	 * up the credentials for the target host and port and installs Basic, so the Authorization
	 * header goes out on the first request. Because the credentials were stored under
	 * AuthScope.ANY, that lookup finds them for any host.
	 */
	static class PreemptiveAuthInterceptor implements HttpRequestInterceptor {

		@Override
		public void process(final HttpRequest request, final HttpContext context)
				throws HttpException, IOException {
			AuthState authState = (AuthState) context.getAttribute(HttpClientContext.TARGET_AUTH_STATE);

			// If no auth scheme available yet, try to initialize it *preemptively* for
			// BASIC if username/password have been set.
			// Otherwise, this should be handled by upstream client already.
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

	public boolean isCloudConnectionExists(String cloudName, boolean isLocalSolr) {
		boolean isCloudServerAvailable = false;
		logger.debug(cloudName + "....solr server available..." + PCHelperConstant.getSolrServerUrl());
		// An empty cloud name returns false before any client is built.
		if (StringUtils.isEmpty(cloudName)) {
			logger.error("... new cloud name for solr server not added....");
			return isCloudServerAvailable;
		}
		try {
			// check for the local server connection
			if (isLocalSolr) {
				logger.debug("...inside local solr latest...");
				String userName = "solr";
				String password = "<SOLR_PASSWORD>";
				CredentialsProvider provider = new BasicCredentialsProvider();
				UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(userName, password);
				provider.setCredentials(AuthScope.ANY, credentials);
				CloseableHttpClient build = HttpClientBuilder.create().setDefaultCredentialsProvider(provider).build();
				String baseSolrUrl = PCHelperConstant.getSolrServerUrl();
				if (!StringUtils.isEmpty(baseSolrUrl) && baseSolrUrl.endsWith("/")) {
					baseSolrUrl = baseSolrUrl + cloudName;
				} else {
					baseSolrUrl = baseSolrUrl + "/" + cloudName;
				}
				SolrClient solrClient = new HttpSolrClient.Builder(baseSolrUrl).withHttpClient(build).build();
				if (solrClient != null) {
					logger.error("...  client able to connect to solr server .......");
					isCloudServerAvailable = true;
					solrClient.close();
					build.close();
					return isCloudServerAvailable;
				} else {
					logger.debug("...client unable to connect to solr server...");
					return isCloudServerAvailable;
				}
			}

			// In cloud mode the answer is whether createConnection produced a client.
			isCloudServerAvailable = isCloudSolrConnectionExists(cloudName);
			logger.debug("... is CloudName added to server .... " + isCloudServerAvailable);
			if (isCloudServerAvailable) {
				isCloudServerAvailable = true;
			}

		} catch (RuntimeException e) {
			e.printStackTrace();
			logger.error("... is CloudName added to server  ......." + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("... is CloudName added to server  ......." + e.getMessage());
		} catch (Error e) {
			e.printStackTrace();
			logger.error("... error  ......." + e.getMessage());
		}
		return isCloudServerAvailable;
	}

	/**
	 * True only when createConnection returns a client, which is then closed. A RouteException
	 * sleeps 120,000 ms, two minutes, before returning false.
	 */
	public boolean isCloudSolrConnectionExists(String cloudName) {
		boolean isConnectionExists = false;
		try {
			CloudSolrClient solrClient = createConnection(cloudName);
			if (solrClient != null) {
				isConnectionExists = true;
				solrClient.close();
			}
		} catch (BaseCloudSolrClient.RouteException exception) {
			logger.error("... no live servers for solr check solr.... try after 2 mins... ");
			try {
				Thread.sleep(120000);
			} catch (InterruptedException e) {
			}
		} catch (Exception e) {
			logger.error(".... solr cloud not created..dd.. " + cloudName);
		}
		return isConnectionExists;
	}

	/**
	 * The configured server URL is used as the single ZooKeeper host, with no chroot. An empty URL
	 * returns null, and so does a client that cannot be built or connected; that error is logged.
	 */
	public CloudSolrClient createConnection(String cloudName) {
		CloudSolrClient solrClient = null;
		try {
			String solrServerUrl = PCHelperConstant.getSolrServerUrl();
			if (StringUtils.isEmpty(solrServerUrl)) {
				logger.error(".... solr server url is not defined..mention host:port..");
				return null;
			}
			List<String> zoohosts = new ArrayList<String>();
			// The configured URL, given as host:port, is the only entry in the ZooKeeper host
			// list.
			zoohosts.add(solrServerUrl);
			String user = "solr";
			String password = "<SOLR_PASSWORD>";
			CredentialsProvider provider = new BasicCredentialsProvider();
			UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(user, password);
			provider.setCredentials(AuthScope.ANY, credentials);

			HttpClientBuilder builder = HttpClientBuilder.create();
			builder.addInterceptorFirst(new PreemptiveAuthInterceptor());
			builder.setDefaultCredentialsProvider(provider);
			int timeout = 40;
			RequestConfig rc = RequestConfig.custom().build();
			builder.setDefaultRequestConfig(rc);
			HttpClient client = builder.build();
			solrClient = new CloudSolrClient.Builder(zoohosts, Optional.empty()).withHttpClient(client).build();
			// Requests that name no collection go to cloudName.
			solrClient.setDefaultCollection(cloudName);
			// connect() reaches ZooKeeper now. If it fails, the catch closes the partly built
			// client quietly and returns null.
			solrClient.connect();
		} catch (Exception ee) {
			logger.debug("...unable to create solr connection ...." + ee.getMessage());
			IOUtils.closeQuietly(solrClient);
			solrClient = null;
		}
		return solrClient;
	}

}

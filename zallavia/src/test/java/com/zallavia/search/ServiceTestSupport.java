package com.zallavia.search;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.stubs.StandIns;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.BeforeEach;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.listeners.JobListenerSupport;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * Starts the stand-ins once per test run, then the service's own Spring XML contexts against
 * them. The jobs' triggers wait a day, so each test fires the jobs it needs.
 */
@SpringJUnitWebConfig(locations = { "file:src/main/webapp/WEB-INF/applicationContext.xml",
		"file:src/main/webapp/WEB-INF/search-servlet.xml" })
public abstract class ServiceTestSupport {

	protected static final Path FILES;

	protected static final StandIns STAND_INS;

	// Maps each runJob call's random run id to a one-count latch, which the shared listener
	// releases when that run ends.
	private static final Map<String, CountDownLatch> RUNS = new ConcurrentHashMap<>();

	static {
		try {
			FILES = Files.createTempDirectory("zallavia-files");
			// The file root is passed with a trailing slash, and cloud1 and cloud2 are the names
			// fileOf and solrCount rely on.
			STAND_INS = StandIns.start(0, Paths.get("solr/conf"), FILES + "/", "zallavia", "cloud1", "cloud2");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("mongo.port", String.valueOf(STAND_INS.getMongoPort()));
		// 86400000 ms is 24 hours, so neither the start delay nor any repeat interval elapses
		// during a test run, and jobs run only through runJob.
		System.setProperty("jobs.startDelay", "86400000");
		System.setProperty("searchIndexer.repeatInterval", "86400000");
		System.setProperty("failedSearchIndexer.repeatInterval", "86400000");
		System.setProperty("deleteSearchIndexer.repeatInterval", "86400000");
	}

	@Autowired
	protected MongoTemplate mongoTemplate;

	@Autowired
	protected Scheduler scheduler;

	protected MockMvc mvc;

	@BeforeEach
	void setUpMockMvc(WebApplicationContext wac) {
		mvc = MockMvcBuilders.webAppContextSetup(wac).build();
	}

	/**
	 * Fires the job through the scheduler and waits until that run has ended.
	 */
	protected void runJob(String jobName) throws Exception {
		// The listener is looked up by name first, so it is added once per scheduler and later
		// calls do not stack duplicates.
		if (scheduler.getListenerManager().getJobListener("testRuns") == null) {
			scheduler.getListenerManager().addJobListener(new JobListenerSupport() {
				@Override
				public String getName() {
					return "testRuns";
				}

				@Override
				public void jobWasExecuted(JobExecutionContext context, JobExecutionException e) {
					// Runs started by the jobs' own triggers carry no testRun entry, so they are
					// ignored here.
					Object run = context.getMergedJobDataMap().get("testRun");
					if (run != null) {
						// This is called even when the job threw, so a failing job still releases
						// the latch instead of hanging the test.
						RUNS.get(run).countDown();
					}
				}
			});
		}
		String run = UUID.randomUUID().toString();
		RUNS.put(run, new CountDownLatch(1));
		// The one-off trigger carries the run id in its data map, which is how the listener tells
		// this run apart from concurrent ones.
		scheduler.triggerJob(JobKey.jobKey(jobName), new JobDataMap(Collections.singletonMap("testRun", run)));
		// The wait is bounded at three minutes, and a false result fails the test with the job's
		// name.
		assertTrue(RUNS.get(run).await(3, TimeUnit.MINUTES), jobName + " did not finish");
	}

	/**
	 * A pending row for this component, of a file under the user's folder in cloud1.
	 */
	protected static Document row(String userName, String fileName) {
		// Each row gets a fresh ObjectId, so id() yields a distinct key per row.
		return new Document("blukryptName", PCHelperConstant.getPropertyValueComponentName())
				.append("cloudName", "cloud1").append("cloudId", 1)
				.append("consolidatedImageId", new ObjectId()).append("fileName", fileName)
				.append("abstractFolderUrl", "ZallaVia/" + userName).append("fsPath", userName + "/" + fileName)
				.append("size", "10").append("lastModifiedTime", "1700000000000").append("present", true)
				.append("userName", userName).append("status", "ACTIVE").append("backup", true)
				.append("deviceUUID", "device-" + userName);
	}

	protected static Path fileOf(Document row) {
		// For example, row("ann", "a.txt") resolves to FILES/cloud1/f/ZallaVia/ann/a.txt.
		return FILES.resolve(row.getString("cloudName")).resolve("f/ZallaVia").resolve(row.getString("fsPath"));
	}

	protected static void writeFile(Document row, String content) throws IOException {
		// Files.write does not create missing folders, so the user's folder is made first.
		Files.createDirectories(fileOf(row).getParent());
		Files.write(fileOf(row), content.getBytes(StandardCharsets.UTF_8));
	}

	protected void insert(String collection, Document... documents) {
		for (Document document : documents) {
			mongoTemplate.getCollection(collection).insertOne(document);
		}
	}

	protected long count(String collection) {
		return mongoTemplate.getCollection(collection).countDocuments();
	}

	protected static String id(Document row) {
		return row.getObjectId("consolidatedImageId").toHexString();
	}

	/**
	 * Entries of cloud1's collection that match the query, read straight from the stand-in.
	 */
	protected static long solrCount(String query) throws Exception {
		try (CloudSolrClient client = new CloudSolrClient.Builder(
				Collections.singletonList(STAND_INS.getZkAddress()), Optional.empty()).build()) {
			return client.query("cloud1", new SolrQuery(query)).getResults().getNumFound();
		}
	}

	protected static String gunzip(byte[] body) throws IOException {
		try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
			// The whole body is decompressed in memory, and a body that is not gzip data raises an
			// IOException.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}

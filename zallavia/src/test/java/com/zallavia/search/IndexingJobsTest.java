/*
 * Runs the search service's startup settings and its three scheduled jobs against the MongoDB and
 * Solr that ServiceTestSupport provides, checking results only through table and Solr counts.
 * Indexing tests stage rows in SEARCH_INDEX_HELPER and their files on disk, fire searchIndexerJob,
 * then count matches in Solr and rows left in the queues. The failed and delete jobs are driven
 * the same way from their own tables. Settings live in static fields of PCHelperConstant and
 * SearchConstants, so a test that changes one puts it back in a finally block.
 */
package com.zallavia.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.search.constant.SearchConstants;
import com.zallavia.search.listener.InitiateSettings;
import com.zallavia.search.service.ComponentSettingService;
import com.zallavia.search.service.SearchService;
import com.zallavia.search.timer.DeleteSearchIndexerTimer;
import com.zallavia.search.to.CloudPropertyElement;

import java.nio.file.Files;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.quartz.impl.matchers.GroupMatcher;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Startup settings, the three indexing jobs fired through the wired scheduler, and the
 * component lookup.
 */
class IndexingJobsTest extends ServiceTestSupport {

	/**
	 * Used to reload the static settings after a test has loaded them through its own
	 * InitiateSettings.
	 */
	@Autowired
	private InitiateSettings initiateSettings;

	@Autowired
	private ComponentSettingService componentSettingService;

	@Autowired
	private SearchService searchService;

	/**
	 * Runs after each test so rows left by a failing job do not reach the next test; deleteMany
	 * with an empty Document matches every row.
	 */
	@AfterEach
	void clearTables() {
		for (String table : List.of("SEARCH_INDEX_HELPER", "FAILED_SEARCH_INDEX_HELPER", "DELETED_SEARCH_INDEX")) {
			mongoTemplate.getCollection(table).deleteMany(new Document());
		}
		// Two tests switch OneDrive content search off for cloud 1, so it is set back to 0 here.
		setOneDriveContentSearchDisabled(0);
	}

	/**
	 * updateOne without upsert changes nothing if no CLOUD row has cloudId 1.
	 */
	private void setOneDriveContentSearchDisabled(int disabled) {
		mongoTemplate.getCollection("CLOUD").updateOne(new Document("cloudId", 1),
				new Document("$set", new Document("contentSearchForODDisabled", disabled)));
	}

	/**
	 * Stages all rows first and fires the indexer once, so the assertions read a single job run
	 * over all of them.
	 */
	private void index(Document... rows) throws Exception {
		insert("SEARCH_INDEX_HELPER", rows);
		runJob("searchIndexerJob");
	}

	/**
	 * A fresh hex ObjectId as the name keeps several folders of one user apart. Creating a
	 * directory at the row's file path puts an entry on disk for the indexer.
	 */
	private static Document folder(String userName, String devicePath) throws Exception {
		Document row = row(userName, new ObjectId().toHexString()).append("folder", true)
				.append("abstractFolderUrl", devicePath);
		Files.createDirectories(fileOf(row));
		return row;
	}

	/**
	 * Expects the stored settings loaded at startup: cloud mode on the configured ZooKeeper
	 * address, a file base of FILES plus a trailing slash, a failed-row limit of 200, and three
	 * jobs on a started scheduler.
	 */
	@Test
	void startupLoadsTheStoredSettingsAndStartsTheJobs() throws Exception {
		assertEquals(STAND_INS.getZkAddress(), PCHelperConstant.getSolrServerUrl());
		assertFalse(PCHelperConstant.isLocalSolr());
		assertEquals(FILES + "/", SearchConstants.FILE_BASE_URL);
		assertEquals(200, PCHelperConstant.getFailedSearchRecLimit());
		assertTrue(scheduler.isStarted());
		assertEquals(3, scheduler.getJobKeys(GroupMatcher.anyJobGroup()).size());
	}

	/**
	 * Drives a fresh InitiateSettings by hand, with a lambda standing in for the settings service.
	 * The lambda first returns null, then a record whose only set value is failedSearchRecLimit 5.
	 */
	@Test
	void settingsFallBackWhenNoRecordIsStored() {
		InitiateSettings settings = new InitiateSettings();
		try {
			settings.setCloudPropertiesSettingService(cloudId -> null);
			settings.initiateComponentProperty();
			assertEquals("/mnt/", SearchConstants.FILE_BASE_URL);
			assertNull(PCHelperConstant.getSolrServerUrl());

			CloudPropertyElement stored = new CloudPropertyElement();
			stored.setFailedSearchRecLimit(5);
			settings.setCloudPropertiesSettingService(cloudId -> stored);
			settings.initiateComponentProperty();
			assertEquals(5, PCHelperConstant.getFailedSearchRecLimit());
		} finally {
			// Reloads through the wired instance, because the fallback run overwrote static
			// settings that later tests read.
			initiateSettings.initiateComponentProperty();
		}
	}

	/**
	 * The term kiwi matches the file's Kiwi, so content is matched case-insensitively. Once
	 * indexed, the row leaves the queue and its staged file is deleted.
	 */
	@Test
	void indexerExtractsFileContentAndDropsHandledRows() throws Exception {
		Document row = row("gina", "report.txt");
		writeFile(row, "Kiwi harvest report");
		index(row);
		assertEquals(1, solrCount("id:" + id(row) + " AND attr_content:kiwi AND user_name:gina"));
		assertEquals(0, count("SEARCH_INDEX_HELPER"));
		assertFalse(Files.exists(fileOf(row)));
	}

	/**
	 * Removing size shows a folder is indexed without one. device_path:projects matches the last
	 * segment of ZallaVia/hana/Projects in lower case, while the image is found by name alone and
	 * gets no attr_content.
	 */
	@Test
	void foldersAndImagesAreIndexedByMetadataOnly() throws Exception {
		Document folder = folder("hana", "ZallaVia/hana/Projects");
		folder.remove("size");
		Document image = row("hana", "holiday.png");
		writeFile(image, "pixels");
		index(folder, image);
		assertEquals(1, solrCount("id:" + id(folder) + " AND is_fol:true AND device_path:projects"));
		assertEquals(1, solrCount("id:" + id(image) + " AND file_name:holiday"));
		assertEquals(0, solrCount("id:" + id(image) + " AND attr_content:*"));
		assertEquals(0, count("SEARCH_INDEX_HELPER"));
	}

	@Test
	void absentEntriesLeaveTheIndexAndMissingFilesAreDropped() throws Exception {
		Document row = row("ivan", "old.txt");
		writeFile(row, "Old text");
		index(row);
		assertEquals(1, solrCount("id:" + id(row)));

		// The first run deleted the staged file, so it is written again.
		writeFile(row, "Old text");
		Document missing = row("ivan", "never-written.txt");
		// A copy of the indexed row with its own _id and present false takes the existing entry
		// out of Solr. The second row's file was never written, so that row is dropped without
		// being indexed.
		index(new Document(row).append("_id", new ObjectId()).append("present", false), missing);
		assertEquals(0, solrCount("id:" + id(row)));
		assertEquals(0, solrCount("id:" + id(missing)));
		assertEquals(0, count("SEARCH_INDEX_HELPER"));
	}

	@Test
	void oneDriveRowsAreDroppedWhenTheirContentSearchIsOff() throws Exception {
		setOneDriveContentSearchDisabled(1);
		Document row = row("jane", "onedrive.txt").append("oneDrive", true);
		writeFile(row, "Cloud drive text");
		index(row);
		assertEquals(0, solrCount("id:" + id(row)));
		assertEquals(0, count("SEARCH_INDEX_HELPER"));
		assertFalse(Files.exists(fileOf(row)));
	}

	/**
	 * Three mail rows: one with a file and an attachment, one with no file, and one whose body is
	 * 'word ' repeated 8000 times, 40000 characters.
	 */
	@Test
	void mailRowsAreIndexedWithTheirFields() throws Exception {
		Document withFile = row("kate", "mail-1.eml").append("mail", true).append("subject", "Invoice due")
				.append("from", "Kate").append("fromAddr", "kate@example.com").append("toRecipients", "Leo")
				.append("bodyContent", "Please pay").append("hasAttachments", true)
				.append("attachments", List.of(new Document("name", "invoice.docx")));
		writeFile(withFile, "Quarterly numbers attached");
		Document withoutFile = row("kate", "mail-2.eml").append("mail", true).append("subject", "Team lunch")
				.append("ccRecipients", "Mia").append("sentDateTime", 1718020800000L);
		Document longBody = row("kate", "mail-3.eml").append("mail", true).append("subject", "Long letter")
				.append("bodyContent", "word ".repeat(8000));
		index(withFile, withoutFile, longBody);
		// The attachment name invoice.docx answers attach_names:invoice and the file body answers
		// attr_content:quarterly; kate appears in both the sender name and the address.
		assertEquals(1, solrCount("id:" + id(withFile) + " AND subject:invoice AND fromrecaddr:kate AND torec:leo"
				+ " AND bodycontent:pay AND attach_names:invoice AND attr_content:quarterly AND is_mail:true"));
		// The mail with no file is still indexed, unlike a plain file row, and its sent time is
		// stored as the exact number 1718020800000.
		assertEquals(1, solrCount("id:" + id(withoutFile) + " AND subject:lunch AND ccrec:mia AND mailsentdate:1718020800000"));
		assertEquals(1, solrCount("id:" + id(longBody) + " AND subject:letter"));
		assertEquals(0, count("SEARCH_INDEX_HELPER"));
		assertFalse(Files.exists(fileOf(withFile)));
	}

	/**
	 * A size of 20000000 and an encrypted PDF are both skipped outright: neither is indexed,
	 * pending or failed.
	 */
	@Test
	void mailsOverTheLimitsOrRefusedBySolrAreNotIndexed() throws Exception {
		Document oversize = row("liam", "big.eml").append("mail", true).append("subject", "Big").append("size", "20000000");
		Document encrypted = row("liam", "locked.eml").append("mail", true).append("subject", "Locked")
				.append("hasAttachments", true).append("attachments", List.of(new Document("name", "locked.pdf")));
		Files.createDirectories(fileOf(encrypted).getParent());
		try (PDDocument pdf = new PDDocument()) {
			pdf.addPage(new PDPage());
			// The user password locks the PDF, and saving it at the row's path puts the locked
			// file where the indexer reads the mail's file.
			StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", "user", new AccessPermission());
			policy.setEncryptionKeyLength(128);
			pdf.protect(policy);
			pdf.save(fileOf(encrypted).toFile());
		}
		index(oversize, encrypted);
		assertEquals(0, solrCount("id:" + id(oversize) + " OR id:" + id(encrypted)));
		assertEquals(0, count("SEARCH_INDEX_HELPER"));
		assertEquals(0, count("FAILED_SEARCH_INDEX_HELPER"));
		assertFalse(Files.exists(fileOf(encrypted)));

		// An unknown cloud name makes indexing fail, so the row moves to
		// FAILED_SEARCH_INDEX_HELPER instead of vanishing.
		index(row("liam", "lost.eml").append("mail", true).append("subject", "Lost").append("cloudName", "nocloud"));
		assertEquals(0, count("SEARCH_INDEX_HELPER"));
		assertEquals(1, count("FAILED_SEARCH_INDEX_HELPER"));

		Document unreadable = row("liam", "unreadable.eml").append("mail", true).append("subject", "Unreadable")
				.append("hasAttachments", true).append("attachments", List.of(new Document("name", "scan.pdf")));
		// A directory where the file should be cannot be read as one, which gives the second
		// failed row.
		Files.createDirectories(fileOf(unreadable));
		index(unreadable);
		assertEquals(0, count("SEARCH_INDEX_HELPER"));
		assertEquals(2, count("FAILED_SEARCH_INDEX_HELPER"));
	}

	/**
	 * Port 1 is an address where no server is expected. It is tried first as a cloud address,
	 * through both the service and the delete timer, then as a local HTTP URL.
	 */
	@Test
	void serverChecksFailWhenTheServerDoesNotAnswer() {
		String solrUrl = PCHelperConstant.getSolrServerUrl();
		try {
			PCHelperConstant.setSolrServerUrl("localhost:1/solr");
			assertFalse(searchService.isServerReachable());
			assertFalse(new DeleteSearchIndexerTimer().isCloudSolrConnectionExists("cloud1"));
			PCHelperConstant.setLocalSolr(true);
			PCHelperConstant.setSolrServerUrl("http://localhost:1/solr");
			assertFalse(searchService.isServerReachable());
		} finally {
			PCHelperConstant.setLocalSolr(false);
			PCHelperConstant.setSolrServerUrl(solrUrl);
		}
		// Reachable again once finally has restored both settings, so the checks read the current
		// static values.
		assertTrue(searchService.isServerReachable());
	}

	/**
	 * The row naming another-component is left alone. With the limit at 2, only two of the other
	 * three move back to pending, so both tables end at 2.
	 */
	@Test
	void failedRowsGoBackToPendingUpToTheLimit() throws Exception {
		insert("FAILED_SEARCH_INDEX_HELPER", row("mona", "a.txt"), row("mona", "b.txt"), row("mona", "c.txt"),
				row("mona", "d.txt").append("blukryptName", "another-component"));
		PCHelperConstant.setFailedSearchRecLimit(2);
		try {
			runJob("failedSearchIndexerJob");
		} finally {
			PCHelperConstant.setFailedSearchRecLimit(200);
		}
		assertEquals(2, count("SEARCH_INDEX_HELPER"));
		assertEquals(2, count("FAILED_SEARCH_INDEX_HELPER"));
		assertEquals(1, mongoTemplate.getCollection("FAILED_SEARCH_INDEX_HELPER")
				.countDocuments(new Document("blukryptName", "another-component")));
	}

	@Test
	void deleteJobRemovesEntriesByIdFolderDeviceOrUser() throws Exception {
		Document byId = folder("nora", "ZallaVia/nora/a");
		Document inFolder = folder("nora", "ZallaVia/nora/sub/x");
		Document inFolderToo = folder("nora", "ZallaVia/nora/sub/y");
		Document syncOnDevice = folder("nora", "ZallaVia/nora/d").append("deviceUUID", "noradevice").append("sync", true);
		Document backupOnDevice = folder("nora", "ZallaVia/nora/e").append("deviceUUID", "noradevice");
		Document otherUser = folder("omar", "ZallaVia/omar/a");
		Document otherUserToo = folder("omar", "ZallaVia/omar/b");
		Document oneDrive = folder("paul", "ZallaVia/paul/a");
		index(byId, inFolder, inFolderToo, syncOnDevice, backupOnDevice, otherUser, otherUserToo, oneDrive);
		assertEquals(8, solrCount("user_name:nora OR user_name:omar OR user_name:paul"));

		// The _id equal to byId's consolidatedImageId removes byId, and folderDelete under
		// ZallaVia/nora/sub removes x and y. deviceDelete with sync true removes only the sync
		// folder on noradevice, and userDelete removes both of omar's. Nora keeps 5 - 4 = 1, the
		// backup folder.
		insert("DELETED_SEARCH_INDEX",
				new Document("_id", byId.getObjectId("consolidatedImageId")).append("cloudName", "cloud1").append("userName", "nora"),
				new Document("cloudName", "cloud1").append("userName", "nora").append("folderDelete", true)
						.append("devicePath", "ZallaVia/nora/sub"),
				new Document("cloudName", "cloud1").append("userName", "nora").append("deviceDelete", true)
						.append("deviceUUID", "noradevice").append("sync", true),
				new Document("cloudName", "cloud1").append("userName", "omar").append("userDelete", true));
		runJob("deleteSearchIndexerJob");
		assertEquals(0, count("DELETED_SEARCH_INDEX"));
		assertEquals(0, solrCount("user_name:omar"));
		assertEquals(1, solrCount("user_name:nora"));
		assertEquals(1, solrCount("id:" + id(backupOnDevice)));

		// With OneDrive content search off, a delete row marked oneDrive is consumed but the entry
		// stays.
		setOneDriveContentSearchDisabled(1);
		insert("DELETED_SEARCH_INDEX", new Document("_id", oneDrive.getObjectId("consolidatedImageId"))
				.append("cloudName", "cloud1").append("userName", "paul").append("oneDrive", true));
		runJob("deleteSearchIndexerJob");
		assertEquals(0, count("DELETED_SEARCH_INDEX"));
		assertEquals(1, solrCount("id:" + id(oneDrive)));
	}

	/**
	 * Two components share the name search1, so only name and id together pick one; a right name
	 * with a wrong id, or the reverse, gives null.
	 */
	@Test
	void componentLookupMatchesNameAndIdTogether() {
		insert("COMPONENTS", new Document("componentName", "search1").append("componentId", "c-1"),
				new Document("componentName", "search1").append("componentId", "c-2"));
		assertEquals("c-2", componentSettingService.getComponents("search1", "c-2").getComponentId());
		assertNull(componentSettingService.getComponents("search1", "c-3"));
		assertNull(componentSettingService.getComponents("search2", "c-1"));
	}
}

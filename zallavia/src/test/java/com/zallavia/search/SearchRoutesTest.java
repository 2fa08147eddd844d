/*
 * Calls the search, index-update and ping routes through MockMvc against one index, built once in
 * indexEntries by the service's own indexer job. The per-class lifecycle lets that @BeforeAll
 * method be non-static and reuse the instance's rows, so every test reads the same entries.
 * Content searches answer with a gzip body and the hit count in the totalFilesCount header.
 * contentSearch builds those requests and perform sends them without checks, so tests can assert a
 * 500. Each update test changes its own dave entry, and the multi-shard setting is cleared in
 * finally.
 */
package com.zallavia.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.search.util.SolrConnection;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The search and index-update routes, on entries indexed by the service's own indexer job.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class SearchRoutesTest extends ServiceTestSupport {

	/**
	 * Random per run and set as deviceId on aliceBackup alone, so a search filtered by it finds
	 * exactly that entry and any other id finds none.
	 */
	private static final ObjectId ALICE_DEVICE = new ObjectId();

	private final Document aliceBackup = row("alice", "budget-2024.txt").append("deviceId", ALICE_DEVICE);
	private final Document bobBackup = row("bob", "bob-notes.txt");
	/**
	 * backup false with sync true keeps plan.txt out of BACKUP searches and in SYNC ones.
	 */
	private final Document aliceSync = row("alice", "plan.txt").append("backup", false).append("sync", true);
	/**
	 * Carol's entry, yet alice's SYNC search still finds it.
	 */
	private final Document carolMiniCloud = row("carol", "shared.txt").append("backup", false).append("miniCloud", true);
	/**
	 * Lives in cloud2, so cloud1 searches see it only when cloud2 is named as a multi-shard cloud.
	 */
	private final Document aliceCloud2 = row("alice", "cloud2.txt").append("cloudName", "cloud2");
	/**
	 * The only mail with a recipient and an attachment, which the keyed searches below single out.
	 */
	private final Document budgetMail = mail("Budget review", "Alice Smith", "alice@example.com", 1718020800000L)
			.append("toRecipients", "Bob").append("toRecipientsAddr", "bob@example.com")
			.append("hasAttachments", true).append("attachments", List.of(new Document("name", "plan.docx")));
	private final Document lunchMail = mail("Lunch", "Carol", "carol@example.com", 1721044800000L);
	private final Document cloud2Mail = mail("Notes", "Dora", "dora@example.com", 1722000000000L).append("cloudName", "cloud2");
	private final Document renamed = row("dave", "rename-me.txt");
	private final Document copied = row("dave", "copy-me.txt");
	private final Document removed = row("dave", "remove-me.txt");

	/**
	 * Names each mail's file after its sent time, so one user's mails get different names; the
	 * received time equals the sent time.
	 */
	private static Document mail(String subject, String from, String fromAddr, long sent) {
		return row("alice", "mail-" + sent + ".eml").append("mail", true).append("subject", subject)
				.append("from", from).append("fromAddr", fromAddr).append("bodyContent", "Mail about " + subject)
				.append("sentDateTime", sent).append("receivedDateTime", sent);
	}

	/**
	 * cloud2Mail is queued with the cloud1 rows and is absent from the counted collection
	 * afterwards, while the PST test finds it once cloud2 is merged. aliceCloud2 goes through a
	 * second run, after which the queue must be empty.
	 */
	@BeforeAll
	void indexEntries() throws Exception {
		writeFile(aliceBackup, "The quarterly budget is approved");
		writeFile(bobBackup, "The budget for bob");
		writeFile(aliceSync, "A budget plan");
		writeFile(carolMiniCloud, "A shared budget");
		writeFile(aliceCloud2, "A budget in the second cloud");
		writeFile(renamed, "zebra");
		writeFile(copied, "yak");
		writeFile(removed, "walrus");
		insert("SEARCH_INDEX_HELPER", aliceBackup, bobBackup, aliceSync, carolMiniCloud, budgetMail, lunchMail, renamed,
				copied, removed, cloud2Mail);
		runJob("searchIndexerJob");
		assertEquals(0, solrCount("id:" + id(cloud2Mail)));
		insert("SEARCH_INDEX_HELPER", aliceCloud2);
		runJob("searchIndexerJob");
		assertEquals(0, count("SEARCH_INDEX_HELPER"));
	}

	/**
	 * skipValue 1 and recordsCount 10 ask for the first page of ten; productType is sent only when
	 * not null.
	 */
	private MockHttpServletRequestBuilder contentSearch(String query, String userName, String productType) {
		MockHttpServletRequestBuilder request = post("/cloudId/1/search/content").header("file-name", query)
				.header("cloudName", "cloud1").header("userName", userName).header("skipValue", "1")
				.header("recordsCount", "10");
		return productType == null ? request : request.header("productType", productType);
	}

	private MockHttpServletResponse perform(MockHttpServletRequestBuilder request) throws Exception {
		return mvc.perform(request).andReturn().getResponse();
	}

	/**
	 * Closing the GZIPOutputStream before toByteArray writes the gzip trailer; bytes taken earlier
	 * would be a truncated stream.
	 */
	private static byte[] gzip(String text) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}

	@Test
	void pingAnswersOk() throws Exception {
		mvc.perform(get("/ping/")).andExpect(status().isOk());
	}

	/**
	 * File search matches names, not content: bob-notes.txt holds budget only in its text, so the
	 * query budget leaves it out. The empty list body is sent plain, then gzipped under a
	 * Content-Encoding header, and a query that matches nothing still answers 200.
	 */
	@Test
	void fileSearchListsTheNamesThatMatch() throws Exception {
		String body = "<miniCloudElementList/>";
		MockHttpServletResponse plain = perform(post("/cloudId/1/search/file").contentType(MediaType.APPLICATION_XML)
				.header("file-name", "budget").header("start", "1").header("rows", "10").content(body));
		assertEquals(200, plain.getStatus());
		assertTrue(plain.getContentAsString().contains("<fileName>budget-2024.txt</fileName>"));
		assertFalse(plain.getContentAsString().contains("bob-notes.txt"));

		MockHttpServletResponse zipped = perform(post("/cloudId/1/search/file").contentType(MediaType.APPLICATION_XML)
				.header("Content-Encoding", "gzip").header("file-name", "plan").header("start", "1").header("rows", "10")
				.content(gzip(body)));
		assertTrue(zipped.getContentAsString().contains("<fileName>plan.txt</fileName>"));

		MockHttpServletResponse none = perform(post("/cloudId/1/search/file").contentType(MediaType.APPLICATION_XML)
				.header("file-name", "nothing-like-this").header("start", "1").header("rows", "10").content(body));
		assertEquals(200, none.getStatus());
		assertFalse(none.getContentAsString().contains("<fileName>"));
	}

	/**
	 * Alice's BACKUP search finds only budget-2024.txt, since plan.txt is a sync entry, cloud2.txt
	 * lives in cloud2 and bob's file is his. The highlight tag arrives XML-escaped inside the
	 * body.
	 */
	@Test
	void contentSearchKeepsToTheUserProductAndDevice() throws Exception {
		MockHttpServletResponse own = perform(contentSearch("budget", "alice", "BACKUP"));
		String body = gunzip(own.getContentAsByteArray());
		assertEquals("1", own.getHeader("totalFilesCount"));
		assertEquals("gzip", own.getHeader("Content-Encoding"));
		assertTrue(body.contains("<fileName>budget-2024.txt</fileName>"));
		assertTrue(body.contains("quarterly &lt;b class=\"solrHighlight\"&gt;budget&lt;/b&gt;"));

		// isAdmin drops the user filter, which adds bob's file for a count of 2.
		MockHttpServletResponse admin = perform(contentSearch("budget", "alice", "BACKUP").header("isAdmin", "true"));
		assertEquals("2", admin.getHeader("totalFilesCount"));
		assertTrue(gunzip(admin.getContentAsByteArray()).contains("bob-notes.txt"));

		assertEquals("1", perform(contentSearch("budget", "alice", "BACKUP").header("deviceid", ALICE_DEVICE.toHexString()))
				.getHeader("totalFilesCount"));
		assertEquals("0", perform(contentSearch("budget", "alice", "BACKUP").header("deviceid", new ObjectId().toHexString()))
				.getHeader("totalFilesCount"));
		// None of these entries is a OneDrive one, so that product finds nothing.
		assertEquals("0", perform(contentSearch("budget", "alice", "ONEDRIVE")).getHeader("totalFilesCount"));

		MockHttpServletResponse twoWords = perform(contentSearch("quarterly budget", "alice", "BACKUP"));
		assertEquals(200, twoWords.getStatus());
		assertTrue(gunzip(twoWords.getContentAsByteArray()).contains("<fileName>budget-2024.txt</fileName>"));
		// An unbalanced parenthesis makes the query fail, and the route answers 500.
		assertEquals(500, perform(contentSearch("budget AND (", "alice", "BACKUP")).getStatus());
	}

	@Test
	void syncSearchAddsTheMiniCloudEntries() throws Exception {
		// 2 = plan.txt, alice's sync entry, plus shared.txt, carol's miniCloud entry.
		MockHttpServletResponse sync = perform(contentSearch("budget", "alice", "SYNC"));
		String body = gunzip(sync.getContentAsByteArray());
		assertEquals("2", sync.getHeader("totalFilesCount"));
		assertTrue(body.contains("<fileName>plan.txt</fileName>"));
		assertTrue(body.contains("<fileName>shared.txt</fileName>"));
	}

	@Test
	void multiShardNamesMergeTheirCollections() throws Exception {
		// Naming cloud2 merges its collection into the search, raising the count from 1 to 2 with
		// cloud2.txt.
		PCHelperConstant.setSolrMultiShardCloudNames("cloud2");
		try {
			MockHttpServletResponse merged = perform(contentSearch("budget", "alice", "BACKUP"));
			String body = gunzip(merged.getContentAsByteArray());
			assertEquals("2", merged.getHeader("totalFilesCount"));
			assertTrue(body.contains("<fileName>budget-2024.txt</fileName>"));
			assertTrue(body.contains("<fileName>cloud2.txt</fileName>"));
		} finally {
			PCHelperConstant.setSolrMultiShardCloudNames(null);
		}
	}

	@Test
	void mailSearchReadsTheKeyedQuery() throws Exception {
		// Keyed terms are joined with #*#. from:alice with subject:budget matches only the budget
		// mail, whose fields come back as XML elements.
		MockHttpServletResponse byKeys = perform(contentSearch("from:alice#*#subject:budget", "alice", "BACKUP")
				.header("isMail", "true"));
		String body = gunzip(byKeys.getContentAsByteArray());
		assertEquals("1", byKeys.getHeader("totalFilesCount"));
		assertTrue(body.contains("<subject>Budget review</subject>"));
		assertTrue(body.contains("<from>Alice Smith</from>"));
		assertTrue(body.contains("<toRecipients>Bob</toRecipients>"));
		assertTrue(body.contains("<hasAttachments>true</hasAttachments>"));

		// Dates are MM/dd/yyyy. Only lunchMail's sent time falls in the range, and a lower bound
		// alone also gives 1, since cloud2Mail lives in another cloud and the budget mail was sent
		// earlier.
		MockHttpServletResponse byDates = perform(contentSearch("sentFromDate:07/01/2024#*#sentToDate:07/31/2024", "alice",
				"mail"));
		assertEquals("1", byDates.getHeader("totalFilesCount"));
		assertTrue(gunzip(byDates.getContentAsByteArray()).contains("<subject>Lunch</subject>"));
		assertEquals("1", perform(contentSearch("sentFromDate:07/01/2024", "alice", "mail")).getHeader("totalFilesCount"));

		assertEquals("1", perform(contentSearch("to:bob#*#hasAttachments:true", "alice", "mail")).getHeader("totalFilesCount"));
		MockHttpServletResponse withAttachments = perform(contentSearch("hasAttachments:true", "alice", "mail"));
		assertEquals("1", withAttachments.getHeader("totalFilesCount"));
		assertTrue(gunzip(withAttachments.getContentAsByteArray()).contains("<subject>Budget review</subject>"));

		// walrus appears in none of alice's mails, yet the budget mail still matches on review.
		MockHttpServletResponse twoKeywords = perform(contentSearch("keywords:review walrus", "alice", "mail"));
		assertEquals(200, twoKeywords.getStatus());
		assertTrue(gunzip(twoKeywords.getContentAsByteArray()).contains("<subject>Budget review</subject>"));
		// Bob sees none of alice's mails, and an unbalanced parenthesis answers 500.
		assertEquals("0", perform(contentSearch("from:alice", "bob", "mail")).getHeader("totalFilesCount"));
		assertEquals(500, perform(contentSearch("from:(alice", "alice", "mail")).getStatus());
	}

	@Test
	void pstDownloadSavesABatchOfTheMatchingMails() throws Exception {
		// downloadAsPst saves a PST_BATCH row whose _id comes back in the batchId header, plus one
		// PST_BATCH_DETAIL row per matching mail, here only the budget mail.
		MockHttpServletResponse response = perform(contentSearch("from:alice", "alice", "mail").header("downloadAsPst", "true"));
		String batchId = response.getHeader("batchId");
		assertEquals(200, response.getStatus());
		assertEquals(1, mongoTemplate.getCollection("PST_BATCH").countDocuments(new Document("_id", new ObjectId(batchId))));
		Document detail = mongoTemplate.getCollection("PST_BATCH_DETAIL").find(new Document("pstBatchId", batchId)).first();
		assertEquals(id(budgetMail), detail.getString("backupId"));
		assertEquals(1, mongoTemplate.getCollection("PST_BATCH_DETAIL").countDocuments(new Document("pstBatchId", batchId)));

		PCHelperConstant.setSolrMultiShardCloudNames("cloud2");
		try {
			// With recordsCount 1 and cloud2 merged, the batch still holds all three of alice's
			// mails, so it gathers every page. The one-minute preemptive timeout turns a paging
			// loop that never finishes into a failure rather than a hang.
			String pagedBatchId = assertTimeoutPreemptively(Duration.ofMinutes(1), () -> perform(post("/cloudId/1/search/content")
					.header("file-name", "user:alice").header("cloudName", "cloud1").header("userName", "alice")
					.header("productType", "mail").header("skipValue", "1").header("recordsCount", "1")
					.header("downloadAsPst", "true"))).getHeader("batchId");
			List<String> backupIds = mongoTemplate.getCollection("PST_BATCH_DETAIL")
					.distinct("backupId", new Document("pstBatchId", pagedBatchId), String.class).into(new ArrayList<>());
			assertEquals(3, mongoTemplate.getCollection("PST_BATCH_DETAIL").countDocuments(new Document("pstBatchId", pagedBatchId)));
			assertTrue(backupIds.containsAll(List.of(id(budgetMail), id(lunchMail), id(cloud2Mail))));
		} finally {
			PCHelperConstant.setSolrMultiShardCloudNames(null);
		}
	}

	@Test
	void updateIndexRenamesOrCopiesAnEntry() throws Exception {
		// Renaming with isFile true drops the old id and indexes the new id under renamed.txt,
		// keeping the content zebra.
		String renamedId = new ObjectId().toHexString();
		mvc.perform(post("/update/index/").param("newConsId", renamedId).param("newFileName", "renamed.txt")
				.param("oldConsId", id(renamed)).param("isFile", "true")).andExpect(status().isOk());
		assertEquals(0, solrCount("id:" + id(renamed)));
		assertEquals(1, solrCount("id:" + renamedId + " AND file_name:renamed AND attr_content:zebra"));

		// With isCopyPaste the original stays at ZallaVia/dave, and the copy takes the new path as
		// its device_path under its old file name.
		String copyId = new ObjectId().toHexString();
		mvc.perform(post("/update/index/").param("newConsId", copyId).param("newFileName", "ZallaVia/dave/moved")
				.param("oldConsId", id(copied)).param("isFile", "false").param("isCopyPaste", "true"));
		assertEquals(1, solrCount("id:" + id(copied) + " AND device_path:\"ZallaVia/dave\""));
		assertEquals(1, solrCount("id:" + copyId + " AND device_path:\"ZallaVia/dave/moved\" AND file_name:copy"));

		// Rebuilds the cached cloud1 connection while the address points at port 1, then restores
		// the address. The next update must still land, so the route recovers from a connection
		// built while the address was bad.
		String solrUrl = PCHelperConstant.getSolrServerUrl();
		try {
			PCHelperConstant.setSolrServerUrl("localhost:1/solr");
			SolrConnection.getInstance("cloud1").destroySolrConnection();
			SolrConnection.getInstance("cloud1");
		} finally {
			PCHelperConstant.setSolrServerUrl(solrUrl);
		}
		String afterOutageId = new ObjectId().toHexString();
		mvc.perform(post("/update/index/").param("newConsId", afterOutageId).param("newFileName", "again.txt")
				.param("oldConsId", id(copied)).param("isFile", "true").param("isCopyPaste", "true")).andExpect(status().isOk());
		assertEquals(1, solrCount("id:" + afterOutageId + " AND file_name:again"));
	}

	@Test
	void deleteIndexWritesTheStatus() throws Exception {
		// The delete route keeps the entry in Solr with status DELETED, and content search leaves
		// such entries out, so the walrus count drops from 1 to 0.
		assertEquals("1", perform(contentSearch("walrus", "dave", "BACKUP")).getHeader("totalFilesCount"));
		mvc.perform(post("/update/delete/index/").param("oldConsId", id(removed)).param("status", "DELETED"))
				.andExpect(status().isOk());
		assertEquals(1, solrCount("id:" + id(removed) + " AND status:DELETED"));
		assertEquals("0", perform(contentSearch("walrus", "dave", "BACKUP")).getHeader("totalFilesCount"));
	}
}

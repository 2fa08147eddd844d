package com.zallavia.stubs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.solr.client.solrj.embedded.JettyConfig;
import org.apache.solr.client.solrj.request.CollectionAdminRequest;
import org.apache.solr.cloud.MiniSolrCloudCluster;
import org.bson.Document;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * Stand-ins for the servers the search service needs, which cannot be had here: an in-memory
 * MongoDB (mongo-java-server) and a one-node SolrCloud with ZooKeeper (Solr's
 * MiniSolrCloudCluster, with Solr Cell for /update/extract). Standing in for the admin server
 * too, it stores the service's CLOUD_PROPERTIES and CLOUD records when they are absent.
 */
public class StandIns {

	private static final String CONFIG_NAME = "zallavia";

	private final MongoServer mongoServer;

	private final MiniSolrCloudCluster solrCluster;

	private final int mongoPort;

	private final String zkAddress;

	private StandIns(int mongoPort, Path configSet, String filesFolder, String database, String... cloudNames)
			throws Exception {
		mongoServer = new MongoServer(new MemoryBackend());
		mongoServer.bind("localhost", mongoPort);
		this.mongoPort = mongoServer.getLocalAddress().getPort();

		solrCluster = new MiniSolrCloudCluster(1, Files.createTempDirectory("solrcloud"),
				JettyConfig.builder().setContext("/solr").build());
		solrCluster.uploadConfigSet(configSet, CONFIG_NAME);
		for (String cloudName : cloudNames) {
			CollectionAdminRequest.createCollection(cloudName.toLowerCase(), CONFIG_NAME, 1, 1)
					.process(solrCluster.getSolrClient());
			solrCluster.waitForActiveCollection(cloudName.toLowerCase(), 1, 1);
		}
		zkAddress = "localhost:" + solrCluster.getZkServer().getPort() + "/solr";

		try (MongoClient mongoClient = MongoClients.create("mongodb://localhost:" + this.mongoPort)) {
			MongoDatabase db = mongoClient.getDatabase(database);
			if (db.getCollection("CLOUD_PROPERTIES").countDocuments() == 0) {
				db.getCollection("CLOUD_PROPERTIES").insertOne(new Document("solrServerUrl", zkAddress)
						.append("localSolr", false)
						.append("mntParacloudPath", filesFolder.endsWith("/") ? filesFolder : filesFolder + "/"));
			}
			if (db.getCollection("CLOUD").countDocuments() == 0) {
				db.getCollection("CLOUD").insertOne(new Document("cloudId", 1).append("cloudName", cloudNames[0]));
			}
		}
	}

	/**
	 * Starts both stand-ins. A mongo port of 0 takes a free one. The first cloud name is the one
	 * the CLOUD record names; each name gets a collection.
	 */
	public static StandIns start(int mongoPort, Path configSet, String filesFolder, String database,
			String... cloudNames) throws Exception {
		return new StandIns(mongoPort, configSet, filesFolder, database, cloudNames);
	}

	public int getMongoPort() {
		return mongoPort;
	}

	public String getZkAddress() {
		return zkAddress;
	}

	public void stop() throws Exception {
		solrCluster.shutdown();
		mongoServer.shutdownNow();
	}

	/**
	 * Arguments: mongo port, configset folder, files folder, database, cloud names (comma
	 * separated).
	 */
	public static void main(String[] args) throws Exception {
		Files.createDirectories(Paths.get(args[2]));
		StandIns standIns = start(Integer.parseInt(args[0]), Paths.get(args[1]), args[2], args[3], args[4].split(","));
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				standIns.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}));
		System.out.println("STAND-INS READY mongo=localhost:" + standIns.getMongoPort() + " zk=" + standIns.getZkAddress()
				+ " files=" + args[2] + " clouds=" + args[4]);
	}
}

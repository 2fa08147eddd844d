/*
 * Records one PST batch in the PST_BATCH collection, keyed by an ObjectId and tied to a user name
 * and a device UUID.
 */
package com.zallavia.pcbd.domain;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@Document(collection = "PST_BATCH")
public class PstBatch  {

	@Id
	@Field
	private ObjectId id;
	
	/**
	 * Indexed, as is deviceUUID, so batches can be looked up by user or by device without a
	 * collection scan.
	 */
	@Field
	@Indexed
	private String userName;
	
	@Field
	@Indexed
	private String deviceUUID;
	
	/**
	 * Held as a String, so callers must parse it to get a number.
	 */
	@Field
	private String totalNoOfFiles;

	public ObjectId getId() {
		return id;
	}

	public void setId(ObjectId id) {
		this.id = id;
	}
	public String getTotalNoOfFiles() {
		return totalNoOfFiles;
	}

	public void setTotalNoOfFiles(String totalNoOfFiles) {
		this.totalNoOfFiles = totalNoOfFiles;
	}

	/**
	 * Prints only the id, which reads null until the batch is saved.
	 */
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder("PstBatch: \n");
		sb.append("\t PstBatchId\t\t").append(id);		
		return sb.toString();
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDeviceUUID() {
		return deviceUUID;
	}

	public void setDeviceUUID(String deviceUUID) {
		this.deviceUUID = deviceUUID;
	}

	
	
}

/*
 * Maps one PST_BATCH_DETAIL record, which links a batch id to a backup id and a device UUID.
 */
package com.zallavia.pcbd.domain;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

/**
 * One mail of a PST download batch.
 */
@Document(collection = "PST_BATCH_DETAIL")
public class PstBatchDetail {

	/**
	 * When a record is saved with a null id, MongoDB assigns a new ObjectId.
	 */
	@Id
	@Field
	private ObjectId id;

	@Field
	private String pstBatchId;

	@Field
	private String backupId;

	@Field
	private String deviceUUID;

	public void setPstBatchId(String pstBatchId) {
		this.pstBatchId = pstBatchId;
	}

	public void setBackupId(String backupId) {
		this.backupId = backupId;
	}

	public void setDeviceUUID(String deviceUUID) {
		this.deviceUUID = deviceUUID;
	}
}

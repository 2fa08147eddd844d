package com.zallavia.search.to;

import java.io.Serializable;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

/**
 * A delete waiting to reach the index: one entry by its id, a folder, a device or a whole user.
 */
@Document(collection = "DELETED_SEARCH_INDEX")
public class DeletedSearchIndex implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The id of the index entry that a plain file delete removes.
	 */
	@Id
	@Field
	private ObjectId id;
	@Field
	private String cloudName;
	@Field
	private String userName;
	@Field
	private String devicePath;
	@Field
	private String deviceUUID;
	@Field
	private boolean oneDrive;
	@Field
	private boolean sync;
	@Field
	private boolean folderDelete;
	@Field
	private boolean deviceDelete;
	@Field
	private boolean userDelete;

	public ObjectId getId() {
		return id;
	}

	public String getCloudName() {
		return cloudName;
	}

	public String getUserName() {
		return userName;
	}

	public String getDevicePath() {
		return devicePath;
	}

	public String getDeviceUUID() {
		return deviceUUID;
	}

	public boolean isOneDrive() {
		return oneDrive;
	}

	public boolean isSync() {
		return sync;
	}

	public boolean isFolderDelete() {
		return folderDelete;
	}

	public boolean isDeviceDelete() {
		return deviceDelete;
	}

	public boolean isUserDelete() {
		return userDelete;
	}
}

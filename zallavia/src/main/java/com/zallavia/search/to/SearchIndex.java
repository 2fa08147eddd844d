/*
 * Maps a search index entry to a document in the MongoDB collection SEARCH_INDEX_HELPER through
 * Spring Data annotations, inheriting further members from MailInfo. Each @Field without a name is
 * stored under its Java field name. Renaming a field therefore changes the document key, and
 * values saved under the old key are no longer read into it. Accessors are plain getters and
 * setters with no checks.
 */
package com.zallavia.search.to;

import java.io.Serializable;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

/**
 * Spring Data reads and writes instances in this collection; changing the name points the class at
 * another collection without moving existing documents.
 */
@Document(collection = "SEARCH_INDEX_HELPER")
public class SearchIndex extends MailInfo implements Serializable {
	/**
	 * Keeps Java-serialized instances loadable across compatible changes; it plays no part in the
	 * MongoDB mapping.
	 */
	private static final long serialVersionUID = -3748964523806272249L;
    @Id
    @Field
    private ObjectId id;
    @Field
    private String abstractFolderUrl;
    @Field
    private String fileName;    
    /**
     * size is a String here, unlike the double in ConsolidatedImage, so sorting or range queries
     * on it follow string order: "100" sorts before "9".
     */
    @Field
    private String size;
    /**
     * Also a String, so ordering by it in queries depends on the text format of the stored values.
     */
    @Field
    private String lastModifiedTime;
    /**
     * Primitive int, so a document without this key reads back as 0.
     */
    @Field
    private int cloudId;
    /**
     * Stored as an ObjectId, not a String, so queries on this key must pass an ObjectId value to
     * match.
     */
    @Field
    private ObjectId consolidatedImageId;
    @Field
    private boolean present;
    @Field
    private String cloudName;
    @Field
    private boolean folder;
    @Field
    private boolean miniCloud;
    @Field
    private String fsPath;
    @Field
    private String userName;
    @Field
    private String status;
    
    /**
     * The source flags (mail, backup, sync, oneDrive, sharePoint, contacts, task, calendar) are
     * independent booleans. Nothing here stops several from being true at once, or all from being
     * false, and a missing key reads as false.
     */
    @Field
    private boolean mail;
    @Field
    private boolean backup;
    /**
     * deviceId and deviceUUID are two separate identifiers of different types; setting one does
     * not set the other.
     */
    @Field
    private ObjectId deviceId;
    @Field
    private String deviceUUID ;
    @Field
    private String deviceName;
    @Field
    private String deviceType;
    @Field
    private boolean sync;
    @Field
    private boolean oneDrive;
    @Field
    private boolean sharePoint;
     
	@Field
	private String blukryptName;
	
	@Field
	private boolean contacts;
	
	@Field
	private boolean task;
	
	@Field
	private boolean calendar;
	

	public boolean isContacts() {
		return contacts;
	}

	public void setContacts(boolean contacts) {
		this.contacts = contacts;
	}

	public boolean isTask() {
		return task;
	}

	public void setTask(boolean task) {
		this.task = task;
	}

	public boolean isCalendar() {
		return calendar;
	}

	public void setCalendar(boolean calendar) {
		this.calendar = calendar;
	}

	public boolean isSharePoint() {
		return sharePoint;
	}

	public void setSharePoint(boolean sharePoint) {
		this.sharePoint = sharePoint;
	}

	public String getBlukryptName() {
		return blukryptName;
	}

	public void setBlukryptName(String blukryptName) {
		this.blukryptName = blukryptName;
	}

	public boolean isSync() {
		return sync;
	}

	public void setSync(boolean sync) {
		this.sync = sync;
	}

	public boolean isOneDrive() {
		return oneDrive;
	}

	public void setOneDrive(boolean oneDrive) {
		this.oneDrive = oneDrive;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public boolean isMail() {
		return mail;
	}

	public void setMail(boolean mail) {
		this.mail = mail;
	}

	public ObjectId getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(ObjectId deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceUUID() {
		return deviceUUID;
	}

	public void setDeviceUUID(String deviceUUID) {
		this.deviceUUID = deviceUUID;
	}

    public void setBackup(boolean backup) {
        this.backup = backup;
    }

    public boolean isBackup() {
        return backup;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getCloudId() {
        return cloudId;
    }

    public ObjectId getId() {
        return id;
    }

    public void setId(ObjectId id) {
        this.id = id;
    }

    public void setCloudId(int cloudId) {
        this.cloudId = cloudId;
    }

    public String getCloudName() {
        return cloudName;
    }

    public void setCloudName(String cloudName) {
        this.cloudName = cloudName;
    }

    public ObjectId getConsolidatedImageId() {
        return consolidatedImageId;
    }

    public void setConsolidatedImageId(ObjectId consolidatedImageId) {
        this.consolidatedImageId = consolidatedImageId;
    }

    public String getAbstractFolderUrl() {
        return abstractFolderUrl;
    }

    public void setAbstractFolderUrl(String abstractFolderUrl) {
        this.abstractFolderUrl = abstractFolderUrl;
    }


    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public boolean isMiniCloud() {
        return miniCloud;
    }

    public void setMiniCloud(boolean miniCloud) {
        this.miniCloud = miniCloud;
    }

    /**
     * Static, so the mapping does not treat it as a property. The static serialVersionUID it
     * returns is not stored in documents either.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public boolean isPresent() {
        return present;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }

    public String getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(String lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }
    
    public String getFsPath() {
        return fsPath;
    }

    public void setFsPath(String fsPath) {
        this.fsPath = fsPath;
    }    
}

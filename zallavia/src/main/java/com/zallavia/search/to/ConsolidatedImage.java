/*
 * Carries one entry's state as a serializable value object built on MailInfo: its id, crawl
 * timestamp, modified time, metadata, checksum, size, owner, device and source flags. Every field
 * is a plain get/set property with no validation, and toString reports only a few of them.
 */
package com.zallavia.search.to;

import java.io.Serializable;

import org.bson.types.ObjectId;

/**
 * Java serialization covers the fields declared here. Fields inherited from MailInfo are included
 * only if MailInfo is itself serializable; otherwise MailInfo needs an accessible no-arg
 * constructor, which runs on deserialization.
 */
public class ConsolidatedImage extends MailInfo implements Serializable  {

	/**
	 * Changing this value makes previously serialized instances fail to load with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 5517070046794795300L;

	private String id;
	/**
	 * Serializing this object fails unless the object held here is also serializable or is null.
	 */
	private ConsolidatedImageUQ consolidatedImageUQ;
	/**
	 * crawlStartTimestamp is a long while modifiedTime is a String; no parsing or conversion
	 * between them happens here.
	 */
	private long crawlStartTimestamp;
	private String modifiedTime;
	private String metaData;
	private String regID;
	private boolean present;
	private String md5;
	private String userName;
	private boolean folder;
	private boolean miniCloud;
	/**
	 * Starts at 0.0, so an entry whose size is never set reports zero. SearchIndex stores size as
	 * a String instead.
	 */
	private double size=0.0;
	private String status;
	private boolean backup;
	
	private boolean mail;
	private boolean oneDrive;
	private boolean sharePoint;
	private ObjectId deviceId;
	private String deviceUUID;


	
	public boolean isSharePoint() {
		return sharePoint;
	}

	public void setSharePoint(boolean sharePoint) {
		this.sharePoint = sharePoint;
	}

	public boolean isOneDrive() {
		return oneDrive;
	}

	public void setOneDrive(boolean oneDrive) {
		this.oneDrive = oneDrive;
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
     * The output covers only id, crawlStartTimestamp, modifiedTime, present and folder, under a
     * fixed ModelSyncDB label. Other fields, such as md5, size or the source flags, never appear
     * in it.
     */
    @Override
	public String toString() {
		return new StringBuffer().append("ModelSyncDB [id=").append(id).append(", crawlStartTimestamp=")
				.append(crawlStartTimestamp).append(", modifiedTime=").append(modifiedTime).append(", present=")
				.append(present).append(", syncedFolderPathLength=").append(", isFolder=").append(folder).append("]")
				.toString();
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getCrawlStartTimestamp() {
		return crawlStartTimestamp;
	}

	public void setCrawlStartTimestamp(long crawlStartTimestamp) {
		this.crawlStartTimestamp = crawlStartTimestamp;
	}


	public String getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(String modifiedTime) {
		this.modifiedTime = modifiedTime;
	}



	public String getMetaData() {
		return metaData;
	}

	public void setMetaData(String metaData) {
		this.metaData = metaData;
	}



	public boolean isPresent() {
		return present;
	}

	public void setPresent(boolean present) {
		this.present = present;
	}

	/**
	 * Under JavaBeans naming, getMD5 and setMD5 expose a property named MD5, not md5, which
	 * matters to any tool that maps by property name.
	 */
	public String getMD5() {
		return md5;
	}

	public void setMD5(String mD5) {
		md5 = mD5;
	}

	public ConsolidatedImageUQ getConsolidatedImageUQ() {
		return consolidatedImageUQ;
	}

	public void setConsolidatedImageUQ(ConsolidatedImageUQ consolidatedImageUQ) {
		this.consolidatedImageUQ = consolidatedImageUQ;
	}

	public String getRegID() {
		return regID;
	}

	public void setRegID(String regID) {
		this.regID = regID;
	}

	public double getSize() {
		return size;
	}

	public void setSize(double size) {
		this.size = size;
	}
	
}

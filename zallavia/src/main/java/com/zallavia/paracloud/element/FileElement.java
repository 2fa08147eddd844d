/*
 * Carries one search hit as a JAXB bean that can hold either file fields or mail fields. With
 * FIELD access, JAXB reads and writes the fields themselves, so a field with only a setter is
 * still written to XML. Fields that are not filled stay null, false or 0.
 */
package com.zallavia.paracloud.element;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * One search hit: a file, or with the mail fields a mail, as the search routes answer it.
 */
@XmlRootElement(name = "fileElement")
@XmlAccessorType(XmlAccessType.FIELD)
public class FileElement {

	private String fileName;

	private String fileCompletePath;

	private String fileRevisionId;

	private String fileUserOwner;

	private String backupId;

	/**
	 * Primitive booleans have no null state, so they are written as false when never set, unlike
	 * the String fields left null.
	 */
	private boolean exists;

	private boolean folder;

	private boolean backup;

	/**
	 * Kept as text, so it is written exactly as the setter received it, with no number formatting.
	 */
	private String size;

	/**
	 * A primitive long, so a hit whose timestamp was never set carries 0 rather than no value.
	 */
	private long lastModifiedTimestamp;

	private String metaData;

	private String subject;

	private String bodyContent;

	private String from;

	/**
	 * All recipients are held in a single string, not a list; the bcc and cc fields are the same.
	 */
	private String toRecipients;

	private String ccRecipients;

	private String bccRecipients;

	/**
	 * Only a flag; the attachments themselves are not carried in this element.
	 */
	private boolean hasAttachments;

	private String deviceId;

	private String deviceUUID;

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileCompletePath(String fileCompletePath) {
		this.fileCompletePath = fileCompletePath;
	}

	public String getFileRevisionId() {
		return fileRevisionId;
	}

	public void setFileRevisionId(String fileRevisionId) {
		this.fileRevisionId = fileRevisionId;
	}

	public String getFileUserOwner() {
		return fileUserOwner;
	}

	public void setFileUserOwner(String fileUserOwner) {
		this.fileUserOwner = fileUserOwner;
	}

	public String getBackupId() {
		return backupId;
	}

	public void setExists(boolean exists) {
		this.exists = exists;
	}

	public void setFolder(boolean folder) {
		this.folder = folder;
	}

	public void setBackup(boolean backup) {
		this.backup = backup;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setLastModifiedTimestamp(long lastModifiedTimestamp) {
		this.lastModifiedTimestamp = lastModifiedTimestamp;
	}

	public void setMetaData(String metaData) {
		this.metaData = metaData;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBodyContent() {
		return bodyContent;
	}

	public void setBodyContent(String bodyContent) {
		this.bodyContent = bodyContent;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getToRecipients() {
		return toRecipients;
	}

	public void setToRecipients(String toRecipients) {
		this.toRecipients = toRecipients;
	}

	public void setCcRecipients(String ccRecipients) {
		this.ccRecipients = ccRecipients;
	}

	public void setBccRecipients(String bccRecipients) {
		this.bccRecipients = bccRecipients;
	}

	public void setHasAttachments(boolean hasAttachments) {
		this.hasAttachments = hasAttachments;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceUUID() {
		return deviceUUID;
	}

	public void setDeviceUUID(String deviceUUID) {
		this.deviceUUID = deviceUUID;
	}
}

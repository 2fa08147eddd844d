/*
 * Holds one cloud's configuration as a Spring Data MongoDB document: allowance counts, int-valued
 * feature settings, a status code, a registration UUID, a validity period and three lists of
 * references to documents in other collections. Most fields are read and written through a plain
 * getter and setter pair with no validation, so the mapper and callers share the same state
 * directly. The reference lists start empty and their setters replace them whole.
 */
package com.zallavia.pcbd.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.DBRef;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@Document(collection = "CLOUD")
public class Cloud implements Serializable {
	/**
	 * Fixed so that serialized instances stay compatible across builds; changing it makes earlier
	 * serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Maps to the MongoDB _id; when it is null on save, a new ObjectId is assigned.
	 */
	@Id
	@Field
	private ObjectId id;

	@Field
	private String cloudName;
	@Field
	private int noOfDevicesAllowed;
	@Field
	private int noOfMiniCloudsAllowed;
	@Field
	private int cloudSizeAllowed;
	@Field
	private int noOfUsersAllowed;
	@Field
	private int noOfSyncUsersAllowed;
	@Field
	private int noOfBackupUsersAllowed;
	/**
	 * Feature settings such as this one are ints rather than booleans, so any value a caller
	 * stores is persisted as given; nothing in this class checks the range.
	 */
	@Field
	private int contentSearchEnabled;
	@Field
	private int versioningEnabled;

	@Field
	private String statusCode;

	@Field
	private String cloudRegistrationUUId;
	
	/**
	 * Kept as a long and passed through unchanged; this class fixes no unit for it.
	 */
	@Field
	private long validityPeriod;
	
	/**
	 * Numeric identifier kept alongside the ObjectId id; the two are set independently and nothing
	 * here keeps them in step.
	 */
	@Field
	private int cloudId;
	
	@Field
	private int externalStorageAllowed;
	
	@Field
	private int enableMedia;
	
	@Field
	private int pci;
	
	@Field
	private int im1;
	
	@Field
	private int im2;
	
	@Field
	private int im3;
	
	
	@Field
	private int updateFrequency;
	
	@Field
	private int blukryptStorageEnabled;
	
	@Field
	private int graphAADEnabled;	
	
	@Field
	private int multiTenantAADEnabled;
	
	@Field
	private int mailRecoverableItemsEnabled;
	

	public int getMailRecoverableItemsEnabled() {
		return mailRecoverableItemsEnabled;
	}

	public void setMailRecoverableItemsEnabled(int mailRecoverableItemsEnabled) {
		this.mailRecoverableItemsEnabled = mailRecoverableItemsEnabled;
	}

	public int getMultiTenantAADEnabled() {
		return multiTenantAADEnabled;
	}

	public void setMultiTenantAADEnabled(int multiTenantAADEnabled) {
		this.multiTenantAADEnabled = multiTenantAADEnabled;
	}

	public int getGraphAADEnabled() {
		return graphAADEnabled;
	}

	public void setGraphAADEnabled(int graphAADEnabled) {
		this.graphAADEnabled = graphAADEnabled;
	}

	public int getBlukryptStorageEnabled() {
		return blukryptStorageEnabled;
	}

	public void setBlukryptStorageEnabled(int blukryptStorageEnabled) {
		this.blukryptStorageEnabled = blukryptStorageEnabled;
	}

	/**
	 * Stored as DBRef references, so each element must be a document already saved in its own
	 * collection, with an id, before this Cloud is saved, and it is loaded back from there when
	 * the Cloud is read. The list starts empty, so a new Cloud returns an empty list here rather
	 * than null until a setter is given null.
	 */
	@DBRef
	private List<CloudCustomisableDetails> cloudCustomisableDetails = new ArrayList<>();
	
	@DBRef
	private List<CloudPluginDetails> cloudPluginDetails = new ArrayList<>();
	
	@DBRef
	private List<CloudCredentials> cloudCredentials = new ArrayList<>();

	@Field
	private int graphApiEnabled;

	@Field
	private int contentSearchForODDisabled;

	public int getContentSearchForODDisabled() {
		return contentSearchForODDisabled;
	}

	public void setContentSearchForODDisabled(int contentSearchForODDisabled) {
		this.contentSearchForODDisabled = contentSearchForODDisabled;
	}

	public int getGraphApiEnabled() {
		return graphApiEnabled;
	}

	public void setGraphApiEnabled(int graphApiEnabled) {
		this.graphApiEnabled = graphApiEnabled;
	}
	
	/**
	 * Returns the stored list itself rather than a copy, so adding to it changes this entity and
	 * is persisted on the next save.
	 */
	public List<CloudCredentials> getCloudCredentials() {
		return cloudCredentials;
	}

	/**
	 * Replaces the whole list; passing null makes the getter return null.
	 */
	public void setCloudCredentials(List<CloudCredentials> cloudCredentials) {
		this.cloudCredentials = cloudCredentials;
	}

	public ObjectId getId() {
		return id;
	}

	public void setId(ObjectId id) {
		this.id = id;
	}

	public int getUpdateFrequency() {
		return updateFrequency;
	}

	public void setUpdateFrequency(int updateFrequency) {
		this.updateFrequency = updateFrequency;
	}

	public int getCloudId() {
		return cloudId;
	}

	public void setCloudId(int cloudId) {
		this.cloudId = cloudId;
	}

	public String getCloudName() {
		return cloudName;
	}

	public void setCloudName(String name) {
		cloudName = name;
	}

	public long getValidityPeriod() {
		return validityPeriod;
	}

	public String getCloudRegistrationUUId() {
		return cloudRegistrationUUId;
	}

	public void setCloudRegistrationUUId(String cloudRegistrationUUId) {
		this.cloudRegistrationUUId = cloudRegistrationUUId;
	}

	public void setValidityPeriod(long validityPeriod) {
		this.validityPeriod = validityPeriod;
	}

	public int getNoOfDevicesAllowed() {
		return noOfDevicesAllowed;
	}

	public void setNoOfDevicesAllowed(int noOfDevicesAllowed) {
		this.noOfDevicesAllowed = noOfDevicesAllowed;
	}

	public int getNoOfUsersAllowed() {
		this.noOfUsersAllowed = 500000;
		return noOfUsersAllowed;
	}

	public void setNoOfUsersAllowed(int noOfUsersAllowed) {
		this.noOfUsersAllowed = noOfUsersAllowed;
	}

	public int getCloudSizeAllowed() {
		return cloudSizeAllowed;
	}

	public void setCloudSizeAllowed(int cloudSizeAllowed) {
		this.cloudSizeAllowed = cloudSizeAllowed;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public int getNoOfMiniCloudsAllowed() {
		return noOfMiniCloudsAllowed;
	}

	public void setNoOfMiniCloudsAllowed(int noOfMiniCloudsAllowed) {
		this.noOfMiniCloudsAllowed = noOfMiniCloudsAllowed;
	}

	public int getNoOfSyncUsersAllowed() {
		return noOfSyncUsersAllowed;
	}

	public void setNoOfSyncUsersAllowed(int noOfSyncUsersAllowed) {
		this.noOfSyncUsersAllowed = noOfSyncUsersAllowed;
	}

	public int getNoOfBackupUsersAllowed() {
		return noOfBackupUsersAllowed;
	}

	public void setNoOfBackupUsersAllowed(int noOfBackupUsersAllowed) {
		this.noOfBackupUsersAllowed = noOfBackupUsersAllowed;
	}

	public int getContentSearchEnabled() {
		return contentSearchEnabled;
	}

	public void setContentSearchEnabled(int contentSearchEnabled) {
		this.contentSearchEnabled = contentSearchEnabled;
	}

	public int getVersioningEnabled() {
		return versioningEnabled;
	}

	public void setVersioningEnabled(int versioningEnabled) {
		this.versioningEnabled = versioningEnabled;
	}

	/**
	 * Shows only the name, so ids, limits and referenced details stay out of log output.
	 */
	@Override
	public String toString() {
		return "Cloud [ cloudName=" + cloudName + "]";
	}

	public int getExternalStorageAllowed() {
		return externalStorageAllowed;
	}

	public void setExternalStorageAllowed(int externalStorageAllowed) {
		this.externalStorageAllowed = externalStorageAllowed;
	}

	public int getEnableMedia() {
		return enableMedia;
	}

	public void setEnableMedia(int enableMedia) {
		this.enableMedia = enableMedia;
	}

	public int getPci() {
		return pci;
	}

	public void setPci(int pci) {
		this.pci = pci;
	}

	public int getIm1() {
		return im1;
	}

	public void setIm1(int im1) {
		this.im1 = im1;
	}

	public int getIm2() {
		return im2;
	}

	public void setIm2(int im2) {
		this.im2 = im2;
	}

	public int getIm3() {
		return im3;
	}

	public void setIm3(int im3) {
		this.im3 = im3;
	}

	public List<CloudCustomisableDetails> getCloudCustomisableDetails() {
		return cloudCustomisableDetails;
	}

	public void setCloudCustomisableDetails(List<CloudCustomisableDetails> cloudCustomisableDetails) {
		this.cloudCustomisableDetails = cloudCustomisableDetails;
	}

	/**
	 * Like the other reference getters, returns the stored list itself.
	 */
	public List<CloudPluginDetails> getCloudPluginDetails() {
		return cloudPluginDetails;
	}

	public void setCloudPluginDetails(List<CloudPluginDetails> cloudPluginDetails) {
		this.cloudPluginDetails = cloudPluginDetails;
	}

	
}

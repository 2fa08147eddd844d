/*
 * Holds one document of the CLOUD_PROPERTIES MongoDB collection, mapped by Spring Data so that
 * each annotated field becomes one key. The getters and setters only read and write those fields,
 * with no checks or derived values. Nothing in the class ties one field to another, so callers
 * load the document and read whichever getters they need.
 */
package com.zallavia.search.to;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

/**
 * Spring Data reads and writes this class as documents of CLOUD_PROPERTIES. The class declares no
 * constructor, so the mapper uses the default one and fills the fields after creating the object.
 */
@Document(collection = "CLOUD_PROPERTIES")
public class CloudProperties {
	
	/**
	 * Maps to _id. While it is null, Spring Data generates an ObjectId when the object is first
	 * saved; saving an instance that already carries an id replaces the document with that id.
	 */
	@Id
	@Field
	private ObjectId id;
	
	@Field
	private String blusyncDownloadPath;
	
	@Field
	private String mntParacloudPath;
	
	@Field
	private String cloudScriptsFolder;
	
	@Field
	private String scriptsBinDir;
	
	@Field
	private String scriptsVideoThumbnail;
	
	@Field
	private String scriptsGeneralThumbnail;
	
	@Field
	private String cloudFileName;
	
	@Field
	private String cloudType;
	
	/**
	 * solrUrl and solrServerUrl are separate keys; a reader of one never sees a value written to
	 * the other.
	 */
	@Field
	private String solrUrl;
	
	@Field
	private String supportMail;
	
	/**
	 * Primitive fields cannot be null. A document missing the key leaves booleans false and ints
	 * or longs 0, which cannot be told apart from a stored false or 0.
	 */
	@Field
	private boolean sslAuthEnabled;
	
	@Field
	private boolean azureVM;
	
	@Field
	private boolean localAD;
	
	/**
	 * Stored as BSON 32-bit integers. The setter accepts any int, including 0 or negatives, with
	 * no range check.
	 */
	@Field
	private int reportRows;
	
	@Field
	private boolean emailToAdminOnly; 
	
	@Field
	private int maxCrawlHit;
	
	@Field
	private String defaultBkpPolicyName;

	@Field
	private String defaultSyncPolicyName;
	
	@Field
	private boolean mongoReadPreference; 
	
	/**
	 * writeConcernLimit and ebmsWriteDelayLimit are plain ints that this class never applies; an
	 * absent key gives 0.
	 */
	@Field
	private int writeConcernLimit;
	
	@Field
	private int ebmsWriteDelayLimit;

	/**
	 * The stored key keeps the is prefix (isCrawlEnabled), because mapping follows the field name,
	 * not the getIsCrawlEnabled accessor.
	 */
	@Field
	private boolean isCrawlEnabled;
	
	@Field
	private int noOfMultiADConfig;
	
	@Field
	private String emailBkpGroupName;
	
	@Field
	private String emailSyncGroupName;
	
	@Field
	private String bkpGroupEmail;
	
	@Field
	private String syncGroupEmail;
	
	/**
	 * Follows the same pattern as isCrawlEnabled: the key is isDomainCheckEnabled and the
	 * accessors are getIsDomainCheckEnabled and setIsDomainCheckEnabled.
	 */
	@Field
	private boolean isDomainCheckEnabled;
	
	@Field
	private boolean canAdminRestoreAll;
	
	@Field
	private int chunkUpdateMaxRetry;
	
	@Field
	private String clientMailName;
	
	@Field
	private String clientSupportMailName;
	
	@Field
	private boolean isShareFileNameEnabled;
	
	@Field
	private String adfsUrl;
	
	@Field
	private String adGroupName;
	
	@Field
	private int bulkEmailDelay;
	
	@Field
	private boolean isEmailNotifierForRestoreEnabled;
	
	@Field
	private boolean isEmailNotifierEnabledForFirstBackupCompletion;
	
	@Field
	private String mailTemplatePath;
	
	@Field
	private String defaultGuestBkpPolicyName;

	@Field
	private String defaultGuestSyncPolicyName;
	
	@Field
	private boolean deviceQueryCheckEnabled;
	
	@Field
	private int daysToWaitForNextBackup;
	
	@Field
	private String supportParacloudUrl;
	
	@Field
	private String solrServerUrl;
	
	/**
	 * localSolr and deviceQueryCheckEnabled are the only booleans read through an is accessor.
	 * Bean tools see every other boolean through its get name, so getIsShareFileNameEnabled yields
	 * a property called isShareFileNameEnabled.
	 */
	@Field
	private boolean localSolr;
	
	/**
	 * Held as a long, which Spring Data writes as a BSON 64-bit integer; the value is stored
	 * exactly as set.
	 */
	@Field
	private long searchStartDate;

	/**
	 * A single string, not a list; any splitting into several names is left to whoever reads it.
	 */
	@Field
	private String solrMultiShardCloudNames;
	
	/**
	 * Like the other ints, this is 0 when the key is absent.
	 */
	@Field
	private int  searchJobThreads;
	
	@Field
	private int  failedSearchRecLimit;
	
	/**
	 * Each accessor from here on returns or assigns its field directly, so a getter returns
	 * whatever the last setter or the mapper put there.
	 */
	public int getFailedSearchRecLimit() {
		return failedSearchRecLimit;
	}
	public void setFailedSearchRecLimit(int failedSearchRecLimit) {
		this.failedSearchRecLimit = failedSearchRecLimit;
	}
	public int getSearchJobThreads() {
		return searchJobThreads;
	}
	public void setSearchJobThreads(int searchJobThreads) {
		this.searchJobThreads = searchJobThreads;
	}
	/**
	 * Returns the raw stored string, or null when the key was missing, since String fields have no
	 * default.
	 */
	public String getSolrMultiShardCloudNames() {
		return solrMultiShardCloudNames;
	}
	public void setSolrMultiShardCloudNames(String solrMultiShardCloudNames) {
		this.solrMultiShardCloudNames = solrMultiShardCloudNames;
	}

	public boolean isLocalSolr() {
		return localSolr;
	}
	public void setLocalSolr(boolean localSolr) {
		this.localSolr = localSolr;
	}
	public String getSolrServerUrl() {
		return solrServerUrl;
	}
	public void setSolrServerUrl(String solrServerUrl) {
		this.solrServerUrl = solrServerUrl;
	}
	public String getSupportParacloudUrl() {
		return supportParacloudUrl;
	}
	public void setSupportParacloudUrl(String supportParacloudUrl) {
		this.supportParacloudUrl = supportParacloudUrl;
	}
	public String getBlusyncDownloadPath() {
		return blusyncDownloadPath;
	}
	public String getMntParacloudPath() {
		return mntParacloudPath;
	}
	public String getCloudScriptsFolder() {
		return cloudScriptsFolder;
	}
	public String getScriptsBinDir() {
		return scriptsBinDir;
	}
	public String getScriptsVideoThumbnail() {
		return scriptsVideoThumbnail;
	}
	public String getScriptsGeneralThumbnail() {
		return scriptsGeneralThumbnail;
	}
	public String getCloudFileName() {
		return cloudFileName;
	}
	public String getCloudType() {
		return cloudType;
	}
	public String getSolrUrl() {
		return solrUrl;
	}
	public String getSupportMail() {
		return supportMail;
	}
	/**
	 * These boolean getters use the get prefix. Spring Data maps by field, so persistence is
	 * unaffected, while JavaBean tools see properties such as sslAuthEnabled and azureVM.
	 */
	public boolean getSslAuthEnabled() {
		return sslAuthEnabled;
	}
	public boolean getAzureVM() {
		return azureVM;
	}
	
	public boolean getLocalAD() {
		return localAD;
	}
	public int getReportRows() {
		return reportRows;
	}
	public boolean getEmailToAdminOnly() {
		return emailToAdminOnly;
	}
	public int getMaxCrawlHit() {
		return maxCrawlHit;
	}
	public String getDefaultBkpPolicyName() {
		return defaultBkpPolicyName;
	}
	public String getDefaultSyncPolicyName() {
		return defaultSyncPolicyName;
	}
	public boolean getMongoReadPreference() {
		return mongoReadPreference;
	}
	public int getWriteConcernLimit() {
		return writeConcernLimit;
	}
	public int getEbmsWriteDelayLimit() {
		return ebmsWriteDelayLimit;
	}
	public boolean getIsCrawlEnabled() {
		return isCrawlEnabled;
	}
	public int getNoOfMultiADConfig() {
		return noOfMultiADConfig;
	}
	public String getEmailBkpGroupName() {
		return emailBkpGroupName;
	}
	public String getEmailSyncGroupName() {
		return emailSyncGroupName;
	}
	public String getBkpGroupEmail() {
		return bkpGroupEmail;
	}
	public String getSyncGroupEmail() {
		return syncGroupEmail;
	}
	public boolean getIsDomainCheckEnabled() {
		return isDomainCheckEnabled;
	}
	public boolean getCanAdminRestoreAll() {
		return canAdminRestoreAll;
	}
	public int getChunkUpdateMaxRetry() {
		return chunkUpdateMaxRetry;
	}
	public String getClientMailName() {
		return clientMailName;
	}
	public String getClientSupportMailName() {
		return clientSupportMailName;
	}
	public boolean getIsShareFileNameEnabled() {
		return isShareFileNameEnabled;
	}
	public String getAdfsUrl() {
		return adfsUrl;
	}
	public String getAdGroupName() {
		return adGroupName;
	}
	/**
	 * Setters store the argument as given, and a null String is kept. Spring Data omits null
	 * properties when writing by default, so that key disappears from the saved document.
	 */
	public void setBlusyncDownloadPath(String blusyncDownloadPath) {
		this.blusyncDownloadPath = blusyncDownloadPath;
	}
	public void setMntParacloudPath(String mntParacloudPath) {
		this.mntParacloudPath = mntParacloudPath;
	}
	public void setCloudScriptsFolder(String cloudScriptsFolder) {
		this.cloudScriptsFolder = cloudScriptsFolder;
	}
	public void setScriptsBinDir(String scriptsBinDir) {
		this.scriptsBinDir = scriptsBinDir;
	}
	public void setScriptsVideoThumbnail(String scriptsVideoThumbnail) {
		this.scriptsVideoThumbnail = scriptsVideoThumbnail;
	}
	public void setScriptsGeneralThumbnail(String scriptsGeneralThumbnail) {
		this.scriptsGeneralThumbnail = scriptsGeneralThumbnail;
	}
	public void setCloudFileName(String cloudFileName) {
		this.cloudFileName = cloudFileName;
	}
	public void setCloudType(String cloudType) {
		this.cloudType = cloudType;
	}
	public void setSolrUrl(String solrUrl) {
		this.solrUrl = solrUrl;
	}
	public void setSupportMail(String supportMail) {
		this.supportMail = supportMail;
	}
	public void setSslAuthEnabled(boolean sslAuthEnabled) {
		this.sslAuthEnabled = sslAuthEnabled;
	}
	public void setAzureVM(boolean azureVM) {
		this.azureVM = azureVM;
	}
	public void setLocalAD(boolean localAD) {
		this.localAD = localAD;
	}
	public void setReportRows(int reportRows) {
		this.reportRows = reportRows;
	}
	public void setEmailToAdminOnly(boolean emailToAdminOnly) {
		this.emailToAdminOnly = emailToAdminOnly;
	}
	public void setMaxCrawlHit(int maxCrawlHit) {
		this.maxCrawlHit = maxCrawlHit;
	}
	public void setDefaultBkpPolicyName(String defaultBkpPolicyName) {
		this.defaultBkpPolicyName = defaultBkpPolicyName;
	}
	public void setDefaultSyncPolicyName(String defaultSyncPolicyName) {
		this.defaultSyncPolicyName = defaultSyncPolicyName;
	}
	public void setMongoReadPreference(boolean mongoReadPreference) {
		this.mongoReadPreference = mongoReadPreference;
	}
	public void setWriteConcernLimit(int writeConcernLimit) {
		this.writeConcernLimit = writeConcernLimit;
	}
	public void setEbmsWriteDelayLimit(int ebmsWriteDelayLimit) {
		this.ebmsWriteDelayLimit = ebmsWriteDelayLimit;
	}
	public void setIsCrawlEnabled(boolean isCrawlEnabled) {
		this.isCrawlEnabled = isCrawlEnabled;
	}
	public void setNoOfMultiADConfig(int noOfMultiADConfig) {
		this.noOfMultiADConfig = noOfMultiADConfig;
	}
	public void setEmailBkpGroupName(String emailBkpGroupName) {
		this.emailBkpGroupName = emailBkpGroupName;
	}
	public void setEmailSyncGroupName(String emailSyncGroupName) {
		this.emailSyncGroupName = emailSyncGroupName;
	}
	public void setBkpGroupEmail(String bkpGroupEmail) {
		this.bkpGroupEmail = bkpGroupEmail;
	}
	public void setSyncGroupEmail(String syncGroupEmail) {
		this.syncGroupEmail = syncGroupEmail;
	}
	public void setIsDomainCheckEnabled(boolean isDomainCheckEnabled) {
		this.isDomainCheckEnabled = isDomainCheckEnabled;
	}
	public void setCanAdminRestoreAll(boolean canAdminRestoreAll) {
		this.canAdminRestoreAll = canAdminRestoreAll;
	}
	public void setChunkUpdateMaxRetry(int chunkUpdateMaxRetry) {
		this.chunkUpdateMaxRetry = chunkUpdateMaxRetry;
	}
	public void setClientMailName(String clientMailName) {
		this.clientMailName = clientMailName;
	}
	public void setClientSupportMailName(String clientSupportMailName) {
		this.clientSupportMailName = clientSupportMailName;
	}
	public void setIsShareFileNameEnabled(boolean isShareFileNameEnabled) {
		this.isShareFileNameEnabled = isShareFileNameEnabled;
	}
	public void setAdfsUrl(String adfsUrl) {
		this.adfsUrl = adfsUrl;
	}
	public void setAdGroupName(String adGroupName) {
		this.adGroupName = adGroupName;
	}
	
	/**
	 * bulkEmailDelay has no unit in this code; it is written and read as a plain int.
	 */
	public int getBulkEmailDelay() {
		return bulkEmailDelay;
	}
	public void setBulkEmailDelay(int bulkEmailDelay) {
		this.bulkEmailDelay = bulkEmailDelay;
	}
	public boolean getIsEmailNotifierForRestoreEnabled() {
		return isEmailNotifierForRestoreEnabled;
	}
	public void setIsEmailNotifierForRestoreEnabled(boolean isEmailNotifierForRestoreEnabled) {
		this.isEmailNotifierForRestoreEnabled = isEmailNotifierForRestoreEnabled;
	}
	/**
	 * Both accessors keep is inside the name, so bean tools see the property
	 * isEmailNotifierEnabledForFirstBackupCompletion, and the stored key is the same field name.
	 */
	public boolean getIsEmailNotifierEnabledForFirstBackupCompletion() {
		return isEmailNotifierEnabledForFirstBackupCompletion;
	}
	public void setIsEmailNotifierEnabledForFirstBackupCompletion(
			boolean isEmailNotifierEnabledForFirstBackupCompletion) {
		this.isEmailNotifierEnabledForFirstBackupCompletion = isEmailNotifierEnabledForFirstBackupCompletion;
	}
	
	public String getMailTemplatePath() {
		return mailTemplatePath;
	}
	public void setMailTemplatePath(String mailTemplatePath) {
		this.mailTemplatePath = mailTemplatePath;
	}
	
	public String getDefaultGuestBkpPolicyName() {
		return defaultGuestBkpPolicyName;
	}
	public String getDefaultGuestSyncPolicyName() {
		return defaultGuestSyncPolicyName;
	}
	public void setDefaultGuestBkpPolicyName(String defaultGuestBkpPolicyName) {
		this.defaultGuestBkpPolicyName = defaultGuestBkpPolicyName;
	}
	public void setDefaultGuestSyncPolicyName(String defaultGuestSyncPolicyName) {
		this.defaultGuestSyncPolicyName = defaultGuestSyncPolicyName;
	}
	
	public boolean isDeviceQueryCheckEnabled() {
		return deviceQueryCheckEnabled;
	}
	public void setDeviceQueryCheckEnabled(boolean deviceQueryCheckEnabled) {
		this.deviceQueryCheckEnabled = deviceQueryCheckEnabled;
	}
	public int getDaysToWaitForNextBackup() {
		return daysToWaitForNextBackup;
	}
	public void setDaysToWaitForNextBackup(int daysToWaitForNextBackup) {
		this.daysToWaitForNextBackup = daysToWaitForNextBackup;
	}
	
	/**
	 * Returned exactly as stored; no conversion to a date type happens here.
	 */
	public long getSearchStartDate() {
		return searchStartDate;
	}
	public void setSearchStartDate(long searchStartDate) {
		this.searchStartDate = searchStartDate;
	}
	
}

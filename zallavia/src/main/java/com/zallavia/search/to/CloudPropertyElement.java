/*
 * Holds cloud deployment settings that JAXB reads from or writes to XML under the root element
 * cloudPropertyElement. Each setting is a private field with a public getter and setter. Where a
 * getter carries @XmlElement, that annotation fixes the element name, and the unmarshaller fills
 * the field through the matching setter. Properties without the annotation are still bound under
 * JAXB's default public-member access, taking element names from their bean property names.
 * Settings absent from the XML keep Java defaults (null for strings, zero for numbers, false for
 * flags), so a missing setting cannot be told apart from an explicit zero or false.
 */
package com.zallavia.search.to;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * This name is the root tag written when marshalling and matched when a document is read by its
 * root element.
 */
@XmlRootElement(name = "cloudPropertyElement")
public class CloudPropertyElement {

    
        
        private String blusyncDownloadPath;
        private String mntParacloudPath;
        private String cloudScriptsFolder;
        private String scriptsBinDir;
        private String scriptsVideoThumbnail;
        private String scriptsGeneralThumbnail;
        private String cloudFileName;
        /**
         * cloudType is free text; this class does not restrict it to any set of values.
         */
        private String cloudType;
        /**
         * Two Solr addresses are kept. solrUrl is bound through an annotated getter and
         * solrServerUrl through its property name; they are separate settings, and setting one
         * does not fill the other.
         */
        private String solrUrl;
        private String supportMail;
        /**
         * Flags are primitive boolean, so an absent element reads as false, never null.
         */
        private boolean sslAuthEnabled;
        private boolean azureVM;
        private boolean localAD;
        /**
         * Counts and limits are primitive int; an absent element leaves 0, and no range check is
         * applied when they are set.
         */
        private int reportRows;
        private boolean emailToAdminOnly;
        private int maxCrawlHit;
        private String defaultBkpPolicyName;
        private String defaultSyncPolicyName;
        private boolean mongoReadPreference;
        private int writeConcernLimit;
        private int ebmsWriteDelayLimit;
        /**
         * The "is" prefix is part of the property name: getIsCrawlEnabled and setIsCrawlEnabled
         * form the bean property isCrawlEnabled, which matches the element name given on the
         * getter.
         */
        private boolean isCrawlEnabled;
        private int noOfMultiADConfig;
        private String emailBkpGroupName;
        private String emailSyncGroupName;
        private String bkpGroupEmail;
        private String syncGroupEmail;
        private boolean isDomainCheckEnabled;
        private boolean canAdminRestoreAll;
        private int chunkUpdateMaxRetry;
        private String clientMailName;
        private String clientSupportMailName;
        private boolean isShareFileNameEnabled;
        private String adfsUrl;
        private String adGroupName;
        private int bulkEmailDelay;
        /**
         * This flag's XML element is emailNotifierForRestoreEnabled, without the "is" prefix, so
         * it differs from both the field and the accessor names. The next flag likewise differs,
         * being bound as emailNotifierForFirstBackupCompletion.
         */
        private boolean isEmailNotifierForRestoreEnabled;
        private boolean isEmailNotifierEnabledForFirstBackupCompletion;
        private String defaultGuestBkpPolicyName;
        private String defaultGuestSyncPolicyName;
        private int daysToWaitForNextBackup;
        private String supportParacloudUrl;
        private String solrServerUrl;
        /**
         * Exposed through isLocalSolr, the boolean "is" form, so its bean property and default
         * element name are both localSolr.
         */
        private boolean localSolr;
        /**
         * A long, unlike the int settings; no unit or epoch conversion is applied here, and the
         * value is stored as given.
         */
        private long searchStartDate;
        /**
         * Held as one String even though the name is plural; this class does no splitting of it.
         */
        private String solrMultiShardCloudNames;
        private int searchJobThreads;
        private int failedSearchRecLimit;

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

        public String getSolrMultiShardCloudNames() {
            return solrMultiShardCloudNames;
        }

        public void setSolrMultiShardCloudNames(String solrMultiShardCloudNames) {
            this.solrMultiShardCloudNames = solrMultiShardCloudNames;
        }

        public String getSolrServerUrl() {
            return solrServerUrl;
        }

        public void setSolrServerUrl(String solrServerUrl) {
            this.solrServerUrl = solrServerUrl;
        }

        
        /**
         * Annotated getters rely on a setter with the same property name, since JAXB sets the
         * value through it when reading; without that setter the property cannot be filled from
         * XML.
         */
        @XmlElement(name = "supportParacloudUrl")
        public String getSupportParacloudUrl() {
            return supportParacloudUrl;
        }
        
        public void setSupportParacloudUrl(String supportParacloudUrl) {
            this.supportParacloudUrl = supportParacloudUrl;
        }
        
        @XmlElement(name = "blusyncDownloadPath")
        public String getBlusyncDownloadPath() {
            return blusyncDownloadPath;
        }

        @XmlElement(name = "mntParacloudPath")
        public String getMntParacloudPath() {
            return mntParacloudPath;
        }

        @XmlElement(name = "cloudScriptsFolder")
        public String getCloudScriptsFolder() {
            return cloudScriptsFolder;
        }

        @XmlElement(name = "scriptsBinDir")
        public String getScriptsBinDir() {
            return scriptsBinDir;
        }

        @XmlElement(name = "scriptsVideoThumbnail")
        public String getScriptsVideoThumbnail() {
            return scriptsVideoThumbnail;
        }

        @XmlElement(name = "scriptsGeneralThumbnail")
        public String getScriptsGeneralThumbnail() {
            return scriptsGeneralThumbnail;
        }

        @XmlElement(name = "cloudFileName")
        public String getCloudFileName() {
            return cloudFileName;
        }

        @XmlElement(name = "cloudType")
        public String getCloudType() {
            return cloudType;
        }

        @XmlElement(name = "solrUrl")
        public String getSolrUrl() {
            return solrUrl;
        }

        @XmlElement(name = "supportMail")
        public String getSupportMail() {
            return supportMail;
        }

        /**
         * These boolean getters use the "get" prefix rather than "is"; JAXB accepts either, and
         * the annotation fixes the element name regardless.
         */
        @XmlElement(name = "sslAuthEnabled")
        public boolean getSslAuthEnabled() {
            return sslAuthEnabled;
        }

        @XmlElement(name = "azureVM")
        public boolean getAzureVM() {
            return azureVM;
        }

        @XmlElement(name = "localAD")
        public boolean getLocalAD() {
            return localAD;
        }

        @XmlElement(name = "reportRows")
        public int getReportRows() {
            return reportRows;
        }

        @XmlElement(name = "emailToAdminOnly")
        public boolean getEmailToAdminOnly() {
            return emailToAdminOnly;
        }

        @XmlElement(name = "maxCrawlHit")
        public int getMaxCrawlHit() {
            return maxCrawlHit;
        }

        @XmlElement(name = "defaultBkpPolicyName")
        public String getDefaultBkpPolicyName() {
            return defaultBkpPolicyName;
        }

        @XmlElement(name = "defaultSyncPolicyName")
        public String getDefaultSyncPolicyName() {
            return defaultSyncPolicyName;
        }

        /**
         * Stored only as a flag, not as a read-preference name; this class keeps the boolean and
         * nothing more.
         */
        @XmlElement(name = "mongoReadPreference")
        public boolean getMongoReadPreference() {
            return mongoReadPreference;
        }

        @XmlElement(name = "writeConcernLimit")
        public int getWriteConcernLimit() {
            return writeConcernLimit;
        }

        @XmlElement(name = "ebmsWriteDelayLimit")
        public int getEbmsWriteDelayLimit() {
            return ebmsWriteDelayLimit;
        }

        /**
         * Here the element name keeps the "is" prefix (isCrawlEnabled), unlike the two
         * email-notifier flags further down.
         */
        @XmlElement(name = "isCrawlEnabled")
        public boolean getIsCrawlEnabled() {
            return isCrawlEnabled;
        }

        /**
         * Only a number is stored; no list of configurations is kept in this class.
         */
        @XmlElement(name = "noOfMultiADConfig")
        public int getNoOfMultiADConfig() {
            return noOfMultiADConfig;
        }

        @XmlElement(name = "emailBkpGroupName")
        public String getEmailBkpGroupName() {
            return emailBkpGroupName;
        }

        @XmlElement(name = "emailSyncGroupName")
        public String getEmailSyncGroupName() {
            return emailSyncGroupName;
        }

        @XmlElement(name = "bkpGroupEmail")
        public String getBkpGroupEmail() {
            return bkpGroupEmail;
        }

        @XmlElement(name = "syncGroupEmail")
        public String getSyncGroupEmail() {
            return syncGroupEmail;
        }

        @XmlElement(name = "isDomainCheckEnabled")
        public boolean getIsDomainCheckEnabled() {
            return isDomainCheckEnabled;
        }

        @XmlElement(name = "canAdminRestoreAll")
        public boolean getCanAdminRestoreAll() {
            return canAdminRestoreAll;
        }

        @XmlElement(name = "chunkUpdateMaxRetry")
        public int getChunkUpdateMaxRetry() {
            return chunkUpdateMaxRetry;
        }

        @XmlElement(name = "clientMailName")
        public String getClientMailName() {
            return clientMailName;
        }
        
        @XmlElement(name = "clientSupportMailName")
        public String getClientSupportMailName(){
        	return clientSupportMailName;
        }
        
        @XmlElement(name = "isShareFileNameEnabled")
        public boolean getIsShareFileNameEnabled() {
            return isShareFileNameEnabled;
        }

        @XmlElement(name = "adfsUrl")
        public String getAdfsUrl() {
            return adfsUrl;
        }

        @XmlElement(name = "adGroupName")
        public String getAdGroupName() {
            return adGroupName;
        }

        @XmlElement(name = "bulkEmailDelay")
        public int getBulkEmailDelay() {
            return bulkEmailDelay;
        }
        
        /**
         * The annotation name drops the "is" of the property, so the XML uses
         * emailNotifierForRestoreEnabled. Renaming this element would leave the flag false when
         * reading files that use the current tag.
         */
        @XmlElement(name="emailNotifierForRestoreEnabled")
        public boolean getIsEmailNotifierForRestoreEnabled() {
            return isEmailNotifierForRestoreEnabled;
        }

        /**
         * The element is emailNotifierForFirstBackupCompletion, which also omits the word Enabled
         * that appears in the field and accessors.
         */
        @XmlElement(name="emailNotifierForFirstBackupCompletion")
        public boolean getIsEmailNotifierEnabledForFirstBackupCompletion() {
            return isEmailNotifierEnabledForFirstBackupCompletion;
        }

        /**
         * Setters do no validation or trimming, so null strings and negative numbers are stored as
         * given. The unmarshaller calls these same methods, so any check added here also runs
         * while XML is being read.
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

        /**
         * JAXB pairs this with getSslAuthEnabled through the shared property name sslAuthEnabled,
         * so both must be renamed together.
         */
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

        /**
         * The "is" stays in the property name, so this setter must keep the name setIsCrawlEnabled
         * to pair with getIsCrawlEnabled.
         */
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

        public void setClientSupportMailName(String clientSupportMailName){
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

        public void setBulkEmailDelay(int bulkEmailDelay) {
            this.bulkEmailDelay = bulkEmailDelay;
        }
        
        /**
         * Pairs with getIsEmailNotifierForRestoreEnabled through the property name, not through
         * the XML element name set on the getter.
         */
        public void setIsEmailNotifierForRestoreEnabled(boolean isEmailNotifierForRestoreEnabled) {
            this.isEmailNotifierForRestoreEnabled = isEmailNotifierForRestoreEnabled;
        }

        public void setIsEmailNotifierEnabledForFirstBackupCompletion(boolean isEmailNotifierEnabledForFirstBackupCompletion) {
            this.isEmailNotifierEnabledForFirstBackupCompletion = isEmailNotifierEnabledForFirstBackupCompletion;
        }

        /**
         * The guest policy names are separate from defaultBkpPolicyName and defaultSyncPolicyName;
         * this class applies no fallback between them, so an unset guest name stays null.
         */
        @XmlElement(name = "defaultGuestBkpPolicyName")
        public String getDefaultGuestBkpPolicyName()
        {
            return defaultGuestBkpPolicyName;
        }

        @XmlElement(name = "defaultGuestSyncPolicyName")
        public String getDefaultGuestSyncPolicyName()
        {
            return defaultGuestSyncPolicyName;
        }

        public void setDefaultGuestBkpPolicyName(String defaultGuestBkpPolicyName)
        {
            this.defaultGuestBkpPolicyName = defaultGuestBkpPolicyName;
        }

        public void setDefaultGuestSyncPolicyName(String defaultGuestSyncPolicyName)
        {
            this.defaultGuestSyncPolicyName = defaultGuestSyncPolicyName;
        }

        /**
         * A day count stored as int; 0 results both from an explicit zero and from a missing
         * element.
         */
        @XmlElement(name = "daysToWaitForNextBackup")
        public int getDaysToWaitForNextBackup() {
            return daysToWaitForNextBackup;
        }

        public void setDaysToWaitForNextBackup(int daysToWaitForNextBackup) {
            this.daysToWaitForNextBackup = daysToWaitForNextBackup;
        }

        /**
         * Unlike the other flags, this uses the "is" prefix and has no annotation, so its element
         * name comes from the property, localSolr.
         */
        public boolean isLocalSolr() {
            return localSolr;
        }

        public void setLocalSolr(boolean localSolr) {
            this.localSolr = localSolr;
        }

        /**
         * An unannotated long bound as element searchStartDate; a missing element leaves 0.
         */
        public long getSearchStartDate() {
            return searchStartDate;
        }

        public void setSearchStartDate(long searchStartDate) {
            this.searchStartDate = searchStartDate;
        }        
    }

/*
 * Indexes files, mails, contacts, tasks and calendar items into Solr, and turns user search text
 * into Lucene query strings whose hits are mapped to FileElement results. Indexing either builds a
 * SolrInputDocument from typed values or posts the file to the /update/extract handler with
 * literal.* parameters for the metadata, and each write path ends with an explicit commit. A
 * search runs searchContentForGivenSolrQuery, then constructQuery or constructMailQuery, then
 * searchForQuery or the PST batch export, then getSearchResponse, and each hit goes through
 * getFileElement. In local mode every call opens its own authenticated core connection from
 * SOLR_URL plus the collection name and closes it afterwards. In cloud mode a caller-owned or
 * solrUtil-supplied client is addressed by the lowercase collection name. The singleton carries
 * solrUtil and the static searchIndexDao, and both setters have to run before searches or PST
 * exports.
 */
package com.zallavia.search.util;

import com.google.common.io.Files;
import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.paracloud.element.FileElement;
import com.zallavia.paracloud.element.FileListElement;
import com.zallavia.paracloud.element.MiniCloudElement;
import com.zallavia.paracloud.element.MiniCloudElementList;
import com.zallavia.pcbd.domain.MailAttachment;
import com.zallavia.pcbd.domain.PstBatch;
import com.zallavia.pcbd.domain.PstBatchDetail;
import com.zallavia.search.dao.SearchIndexDao;
import com.zallavia.search.exception.SearchException;
import com.zallavia.search.to.ConsolidatedImage;
import com.zallavia.search.to.DeletedSearchIndex;
import com.zallavia.search.to.SearchIndex;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpCoreContext;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.BaseCloudSolrClient;
import org.apache.solr.client.solrj.impl.BaseHttpSolrClient;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.request.AbstractUpdateRequest;
import org.apache.solr.client.solrj.request.ContentStreamUpdateRequest;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.util.ContentStreamBase;
import org.bson.types.ObjectId;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * A singleton whose only instance state is solrUtil. searchIndexDao is static but is set through
 * the instance setter. Query builders and result mappers are static. Methods that open connections
 * through solrUtil or close them through closeSolr are instance methods, so static callers such as
 * searchFilesGivenSolrQuery reach them via getInstance().
 */
public class SolrHelper {
  
  /**
   * Created eagerly when the class loads, so getInstance only builds a new one if this field is
   * null. The instance starts without solrUtil until setSolrUtil runs.
   */
  private static SolrHelper singleton = new SolrHelper();
  
  /**
   * Supplies query connections to searchFilesGivenSolrQuery, and to searchForQuery and
   * searchForQueryDownloadAsPst in cloud mode. Those calls dereference it, so setSolrUtil has to
   * run first.
   */
  private SolrUtil solrUtil;
  
  /**
   * Root folder name used as the first path segment of mini cloud device paths in the exclusion
   * clauses, and in the thumbnail path built by the metadata-only indexer.
   */
  private static final String   ZALLAVIA                         =  "ZallaVia";
  
  /**
   * The plain field names below are used both when adding SolrInputDocument fields and when
   * writing query clauses. Renaming one changes which indexed field is written and which is
   * searched.
   */
  private static final String   ID                              = "id";
  
  private static  final String  FILE_NAME                       = "file_name";
  
  private static  final String  STATUS                          = "status";
  
  private static final String   IS_MC                           = "is_mc";
  
  private static final String   DEVICE_PATH                     = "device_path";
  
  private static final String   MAIL_SUBJECT                    = "subject";
  
  private static final String   MAIL_ATTCH_NAME                 = "attach_names";
  
  private static final String   MAIL_BODY                       = "bodycontent";
  
  private static final String   MAIL_TO                         = "torec";
  
  private static final String   MAIL_CC                         = "ccrec";
  
  private static final String   MAIL_BCC                        = "bccrec";
  
  private static final String   MAIL_FROM                       = "fromrec";
  
  private static final String   MAIL_TO_ADDR                    = "torecaddr";
  
  private static final String   MAIL_CC_ADDR                    = "ccrecaddr";
  
  private static final String   MAIL_BCC_ADDR                   = "bccrecaddr";
  
  private static final String   MAIL_FROM_ADDR                  = "fromrecaddr";
  
  /**
   * Sent and received timestamps. constructMailQuery searches the received one under this name and
   * also under the all-lowercase mailrecdate, while the sent range uses only mailsentdate.
   */
  private static final String   MAIL_SENT_DATE                  = "mailSentDate";
  
  private static final String   MAIL_REC_DATE                   = "mailRecDate";
  
  /**
   * Date pattern for the date criteria of constructMailQuery, parsed by getStartDateNew and
   * getEndOfDayNew in the JVM default time zone.
   */
  private static final String   MM_DD_YYYY                      = "MM/dd/yyyy";

  private static final String   USER_NAME                       = "user_name";

  private static  final String  C_T_S                           = "c_t_s";

  private static  final String  L_M_T                           = "l_m_t";

  private static  final String  REG_ID                          = "reg_id";

  private static  final String  MD5                             = "md5";

  private static  final String  IS_PRES                         = "is_pres";

  private static  final String  IS_BKP                          = "is_backup";

  private static  final String  IS_MAIL                         = "is_mail";
  
  private static  final String  IS_SYNC                         = "is_sync";
  
  private static  final String  IS_ONEDRIVE                         = "is_onedrive";
  
  private static  final String  IS_SHAREPOINT                         = "is_sp";

  private static  final String  IS_FOL                          = "is_fol";

  private static  final String  SIZE                            = "size";

  private static  final String  THUMB_PATH                      = "thumb_path";

  private static  final String  SERVER_PATH                     = "server_path";

  private static  final String  DEVICEID                        = "deviceid";
  
  private static  final String  DEVICEUUID                        = "deviceuuid";

  /**
   * Solr Cell parameters: literal.<field>=value sets <field> on the document that /update/extract
   * builds next to the extracted text. Each one pairs with a plain name above.
   */
  private static  final String  ID_L                            = "literal.id";

  private static  final String  FILE_NAME_L                     = "literal.file_name";

  private static  final String  STATUS_L                        = "literal.status";

  private static  final String  DEVICE_PATH_L                   = "literal.device_path";

  private static  final String  USER_NAME_L                     = "literal.user_name";

  private static  final String  C_T_S_L                         = "literal.c_t_s";

  private static  final String  L_M_T_L                         = "literal.l_m_t";

  private static  final String  MD5_L                           = "literal.md5";

  private static  final String  IS_PRES_L                       = "literal.is_pres";

  private static  final String  IS_FOL_L                        = "literal.is_fol";

  private static  final String  IS_BACKUP_L                     = "literal.is_backup";
  
  private static  final String  MAIL_SENT_DATE_L                = "literal.mailSentDate";
  
  private static  final String  TASK_DUE_DATE_L                = "literal.taskDueDate";
  
  private static  final String  TASK_REM_TIME_L                = "literal.taskReminderTime";
  
  private static  final String  TASK_START_DATE_L                = "literal.taskStartDate";
  
  private static  final String  TASK_SUBJECT_L                = "literal.taskSubject";
  
  private static  final String  CONT_ADDRCITY_L                = "literal.contactAddrCity";
  
  private static  final String  CONT_ADDRCOUN_L                = "literal.contactAddrCountry";
  
  private static  final String  CONT_ADDRPOSTALCODE_L                = "literal.contactAddrPostalCode";
  
  private static  final String  CONT_ADDRSTATE_L                = "literal.contactAddrState";
  
  private static  final String  CONT_ADDRSTREET_L                = "literal.contactAddrStreet";
  
  private static  final String  CONT_BUS_ADDRCITY_L                = "literal.contactBusiAddrCity";
  
  private static  final String  CONT_BUS_ADDRCOUN_L                = "literal.contactBusiAddrCountry";
  
  private static  final String  CONT_BUS_ADDRPOSTALCODE_L                = "literal.contactBusiAddrPostalCode";
  
  private static  final String  CONT_BUS_ADDRSTATE_L                = "literal.contactBusiAddrState";
  
  private static  final String  CONT_BUS_ADDRSTREET_L                = "literal.contactBusiAddrStreet";
  
  private static  final String  CONT_BIRTH_L                = "literal.contactBirthday";
  
  private static  final String  CONT_MOBILE_L                = "literal.contactMobile";
  
  private static  final String  CONT_HOMEPHONE_L                = "literal.contactHomePhones";
  
  private static  final String  CONT_BUSSPHONES_L                = "literal.contactBusinessPhones";
  
  private static  final String  CONT_COMPNAME_L                = "literal.contactCompanyName";
  
  private static  final String  CONT_JOB_TITLE_L                = "literal.contactJobTitle";
  
  private static  final String  CONT_DEPT_L                = "literal.contactDepartment";
  
  private static  final String  CONT_OFFLOC_L                = "literal.contactOfficeLocation";
  
  private static  final String  CONT_EMAIL_L                = "literal.contactEmail";
  
  private static  final String  CONT_FIRSTNAME_L                = "literal.contactFirstName";
  
  private static  final String  CONT_MIDNAME_L                = "literal.contactMiddleName";
  
  private static  final String  CONT_LASTNAME_L                = "literal.contactLastName";
  
  private static  final String  CONT_SUFFIX_L                = "literal.contactSuffix";
  
  /**
   * Calendar subject and mail subject both resolve to literal.subject, so calendar entries and
   * mails share the subject field.
   */
  private static  final String  CALENDAR_SUBJECT_L                = "literal.subject";
  
  private static  final String  CALENDAR_ORGANIZER_L                = "literal.orgranizer";
  
  private static  final String  CALENDAR_ORGANIZER_ADD_L                = "literal.organizerAddr";
  
  private static  final String  CALENDAR_ATTENDEES_L                = "literal.attendees";
  
  private static  final String  CALENDAR_DURATION_L                = "literal.calDuration";

  private static  final String  MAIL_REC_DATE_L                 = "literal.mailRecDate";
  
  private static  final String  IS_SYNC_L                 = "literal.is_sync";
  
  private static  final String  IS_ONEDRIVE_L                 = "literal.is_onedrive";
  
  private static  final String  IS_SHAREPOINT_L                 = "literal.is_sp";

  private static  final String  IS_MAIL_L                       = "literal.is_mail";
  
  private static  final String  IS_CALENDAR_L                  = "literal.is_calendar";
  
  private static  final String  IS_TASK_L                       = "literal.is_task";
  
  private static  final String  IS_CONTACT_L                       = "literal.is_contact";

  private static  final String  MAIL_SUBJECT_L                  = "literal.subject";

  private static  final String  MAIL_BODY_L                     = "literal.bodycontent";

  private static  final String  MAIL_ATTCH_NAME_L               = "literal.attach_names";

  private static  final String  MAIL_TO_L                       = "literal.torec";

  private static  final String  MAIL_FROM_L                     = "literal.fromrec";

  private static  final String  MAIL_CC_L                       = "literal.ccrec";

  private static  final String  MAIL_BCC_L                      = "literal.bccrec";

  private static  final String  MAIL_TO_ADDR_L                  = "literal.torecaddr";

  private static  final String  MAIL_CC_ADDR_L                  = "literal.ccrecaddr";

  private static  final String  MAIL_BCC_ADDR_L                 = "literal.bccrecaddr";

  private static  final String  MAIL_FROM_ADDR_L                = "literal.fromrecaddr";

  private static  final String  IS_MC_L                         = "literal.is_mc";

  private static  final String  DEVICEID_L                      = "literal.deviceid";
  
  private static  final String  DEVICEUUID_L                      = "literal.deviceuuid";

  private static  final String  SIZE_L                          = "literal.size";

  private static  final String  SERVER_PATH_L                   = "literal.server_path";
  
  /**
   * 10 * 1024 * 1024 = 10,485,760 bytes. isLargeFile compares the file length strictly against
   * this value.
   */
  private static final long     MAX_FILE_SIZE_ALLOWED           = 10 * 1024 * 1024;
  
  /**
   * Target of fmap.content in every extract request, so extracted body text lands in this field.
   * It is also the default field of isParsableQuery and one of the three fields of the file
   * search.
   */
  private static final String   ATTR_CONTENT                    = "attr_content";
  
  private static final String   EXCEPTION                       = "Exception :";
  
  private static final String   AND_NOT                         = " AND NOT ";
  
  private static final String   OR                              = "\" OR ";
  
  /**
   * Query builders test endsWith(AND) to decide whether to drop a pending conjunction or add a new
   * one, so the exact spacing of this value matters.
   */
  private static final String   AND                             =  " AND ";
  
  /**
   * Private, so instances only come from getInstance.
   */
  private SolrHelper() {
  }
  
  /**
   * Recreates the instance only if the static field is null. The method is not synchronized, but
   * the field is already set at class load.
   */
  public static SolrHelper getInstance() {
    if (singleton == null) {
      singleton = new SolrHelper();
    }
    return singleton;
  }
  
  /**
   * Inject before any search. The instance search methods read this field, and
   * searchFilesGivenSolrQuery reads it through getInstance().
   */
  public void setSolrUtil(SolrUtil solrUtil) {
    this.solrUtil = solrUtil;
  }

  private static Logger logger = LogManager.getLogger(SolrHelper.class);

  /**
   * Base URL read once at class initialisation. Local-mode code appends the collection name to it
   * and adds a slash only when the URL does not already end in one.
   */
  public static final String SOLR_URL = PCHelperConstant.getSolrServerUrl() ;
  
  /**
   * Static, yet assigned through the instance setter. getSearchResponseForDownloadAsPst persists
   * batches through it, so it has to be set before a PST download search.
   */
  private static SearchIndexDao searchIndexDao;
  
  public void setSearchIndexDao(SearchIndexDao searchIndexDao) {
    SolrHelper.searchIndexDao = searchIndexDao;
  }

  /**delete index by file name
   * @param cloudId
   * @param consolidateId
   * @param cloudName
   * @param isSolrLocalServer
   * @param cloudSolrClient
   * @param http2SolrClient
   */
  public void deleteIndexByFileName(int cloudId, String consolidateId, String cloudName, boolean isSolrLocalServer, CloudSolrClient cloudSolrClient, SolrClient http2SolrClient) {
    // Local mode builds a dedicated connection for one core URL. A base ending in '/' gets
    // cloudName appended directly, otherwise '/' plus cloudName, e.g. .../solr and files give
    // .../solr/files. Here cloudName is used as given, while the cloud branch lowercases it.
    if(isSolrLocalServer) {
      SolrClient solrClient = null;
      String baseSolrUrl = SOLR_URL;
      if (!StringUtils.isEmpty(baseSolrUrl) && baseSolrUrl.endsWith("/")) {
        baseSolrUrl = baseSolrUrl + cloudName;
      }
      else {
        baseSolrUrl = baseSolrUrl + "/" + cloudName;
      }
      solrClient = createLocalConnection(baseSolrUrl);
      if (solrClient == null) {
        return;
      }
      try {
        // consolidateId is already a String, so it is the document id verbatim. The commit makes
        // the delete visible to searchers. A failure in either call is only logged, and the
        // connection is still closed afterwards.
        solrClient.deleteById(String.valueOf(consolidateId));
        solrClient.commit();
      }
      catch (Exception e) {
        logger.error(" Exception while trying to deleteIndexByFileName ...", e);
      }
      closeSolr(solrClient);
    }else {
      try {
        // Cloud branch: the collection is the lowercase cloud name, and the caller's client is
        // left open because the caller owns it.
        cloudSolrClient.deleteById(cloudName.toLowerCase(), String.valueOf(consolidateId));
        cloudSolrClient.commit(cloudName.toLowerCase());
      }
      catch (Exception e) {
        logger.error(" Exception while trying to deleteIndexByFileName ...", e);
      }
     
    }
    
  }

  public static void deleteIndexByListOfFile(int cloudId, List<ConsolidatedImage> consolidatedImages) {
    // Uses a plain HttpSolrClient on SOLR_URL itself, with no collection path and no credentials,
    // unlike createLocalConnection.
    SolrClient solrClient = new HttpSolrClient.Builder(SOLR_URL).build();
    if (solrClient == null) {
      return;
    }
    try {
      // All ids are deleted first and one commit follows. An empty list only commits. An exception
      // stops the loop, so later ids are not deleted and the earlier deletes are not committed by
      // this call.
      for (ConsolidatedImage consolidatedImage : consolidatedImages) {
        solrClient.deleteById(String.valueOf(consolidatedImage.getId()));
      }
      solrClient.commit();
    }
    catch (Exception e) {
      logger.error(" Exception while trying to deleteIndexByListOfFile ...", e);
    }
  }


  /**
   * adding or updating the indix for onlymdetadata connectors
   * @param cloudId
   * @param consolidatedImage
   * @param fileSysPath
   * @param cloudName
   * @param searchIndex
   * @param isSolrLocalServer
   */
  private void addorUpdateIndex(int cloudId, ConsolidatedImage consolidatedImage, String fileSysPath, String cloudName, SearchIndex searchIndex, boolean isSolrLocalServer) {
    logger.debug(" only metadata search ...........");
    // Builds the document from typed values rather than strings, so booleans and sizes reach Solr
    // as Java objects. Everything before the try block runs unguarded: Long.valueOf throws
    // NumberFormatException for a null or non-numeric modified time, and that propagates to the
    // caller instead of being logged.
    SolrInputDocument document = new SolrInputDocument();
    document.addField(ID, consolidatedImage.getId());
    document.addField(FILE_NAME, consolidatedImage.getConsolidatedImageUQ().getFileName());
    document.addField(STATUS, consolidatedImage.getStatus());
    document.addField(IS_MC, consolidatedImage.isMiniCloud());
    document.addField(DEVICE_PATH, consolidatedImage.getConsolidatedImageUQ().getDevicePath());
    document.addField(USER_NAME, consolidatedImage.getUserName());
    document.addField(C_T_S, consolidatedImage.getCrawlStartTimestamp());
    document.addField(L_M_T, Long.valueOf(consolidatedImage.getModifiedTime()));
    document.addField(REG_ID, consolidatedImage.getRegID());
    document.addField(MD5, consolidatedImage.getMD5());
    document.addField(IS_PRES, consolidatedImage.isPresent());
    document.addField(IS_FOL, consolidatedImage.isFolder());
    document.addField(SIZE, consolidatedImage.getSize());
    document.addField(SERVER_PATH, fileSysPath);
    document.addField(IS_BKP, consolidatedImage.isBackup());
    // Product flags come from the SearchIndex; all other fields come from the ConsolidatedImage.
    document.addField(IS_MAIL, searchIndex.isMail());
    document.addField(IS_ONEDRIVE, String.valueOf(searchIndex.isOneDrive()));
    document.addField(IS_SYNC, searchIndex.isSync());
    document.addField(IS_ONEDRIVE, searchIndex.isOneDrive());
    document.addField(IS_SHAREPOINT, searchIndex.isSharePoint());
    document.addField(DEVICEID, consolidatedImage.getDeviceId());
    document.addField(DEVICEUUID, consolidatedImage.getDeviceUUID());
    // Thumbnail path is /t/ plus the root constant plus / plus the filesystem path, e.g. fsPath
    // a/b.png gives /t/<root>/a/b.png.
    document.addField(THUMB_PATH, "/t/" + ZALLAVIA + "/" + fileSysPath);
    CloudSolrClient solrClient = null;
    try {
      // Local mode opens a core-specific connection with the same URL join as
      // deleteIndexByFileName and closes it after a successful commit.
      if (isSolrLocalServer) {
        logger.debug("....solr local url lower.. .cloud..." );
        String baseSolrUrl = SOLR_URL;
        if (!StringUtils.isEmpty(baseSolrUrl) && baseSolrUrl.endsWith("/")) {
          baseSolrUrl = baseSolrUrl + cloudName;
        }
        else {
          baseSolrUrl = baseSolrUrl + "/" + cloudName;
        }
        SolrClient localsolrClient =  createLocalConnection(baseSolrUrl);
        localsolrClient.add(document);
        localsolrClient.commit();
        closeSolr(localsolrClient);
        logger.debug(".. indexed file name..."+consolidatedImage.getConsolidatedImageUQ().getFileName());
        
      }else {
      // Cloud mode takes its client from SolrConnection for this cloud name rather than from a
      // parameter. A null client skips indexing silently, and the caller still counts the item as
      // indexed.
      SolrConnection solrConnection = SolrConnection.getInstance(cloudName);
      solrClient = solrConnection.getConnection();
      if (solrClient == null) {
        return;
      }
      solrClient.add(cloudName.toLowerCase(), document);
      solrClient.commit(cloudName.toLowerCase());
      }
      logger.debug("solrServerCommit ..addorUpdateIndex....... ");
    }
    catch (Exception e) {
      logger.error(" Exception while trying to addorUpdateIndex ...", e);
    }
  }

  /**
   * adding or uptating the index after extracting the content in tika
   * @param searchIndex
   * @param consolidatedImage
   * @param file
   * @param isSolrLocalServer
   * @param cloudSolrClient
   * @param localSolrClient
   * @return
   */
  public  boolean addorUpdateIndex(SearchIndex searchIndex, ConsolidatedImage consolidatedImage, File file, boolean isSolrLocalServer, CloudSolrClient cloudSolrClient, SolrClient localSolrClient) {
    // Chooses between metadata-only indexing and content extraction. Folders, directories on disk
    // and files whose extension is in extList go through the private overload; everything else is
    // posted to /update/extract so its text is parsed server-side. Returns true once the metadata
    // path has run, or after a successful request and commit on the extract path.
    boolean isIndexed = false;
    int cloudId = searchIndex.getCloudId();
    String fileSysPath = searchIndex.getFsPath();
    String cloudName = searchIndex.getCloudName();
    boolean largeFile = isLargeFile(file);
    largeFile = false;
    logger.debug(consolidatedImage.getSize() + "....INSIDE ADDORUPDATEINDEX ......... " + consolidatedImage.getStatus() + " is large file ...." + largeFile + " file name ..."
        + consolidatedImage.getConsolidatedImageUQ().getFileName());
    if (consolidatedImage.isFolder() || file.isDirectory() || largeFile) {
      addorUpdateIndex(cloudId, consolidatedImage, fileSysPath, cloudName, searchIndex, isSolrLocalServer);
      isIndexed = true;
    }
    else {
      // getFileExtension returns the text after the last dot, or an empty string when there is
      // none, and the list check is case-sensitive. photo.png takes the metadata path, while
      // photo.PNG and a name without a dot go to extraction.
      String extension = Files.getFileExtension(consolidatedImage.getConsolidatedImageUQ().getFileName());
      List<String> extList = new ArrayList<>();
      extList.add("png");
      extList.add("jpg");
      extList.add("jpeg");
      extList.add("msi");
      extList.add("tiff");
      extList.add("epub");
      logger.debug("..ext type is...." + extension);
      if(!StringUtils.isEmpty(extension) && extList.contains(extension)) {
        addorUpdateIndex(cloudId, consolidatedImage, fileSysPath, cloudName, searchIndex, isSolrLocalServer);
        isIndexed = true;
      }else {
      try {
        // If the file is gone, no stream is attached, but the request is still sent with the
        // literal fields and commit action.
        ContentStreamUpdateRequest req = new ContentStreamUpdateRequest("/update/extract");
        if (file.exists()) {
          req.addFile(file, extension);
        }
        else {
          logger.debug("%%%%% FILE DOES NOT EXISTS............." + largeFile);
        }
        // Every literal value is sent as a String, hence the String.valueOf calls. The backup flag
        // on this path comes from the SearchIndex.
        req.setParam(ID_L, String.valueOf(consolidatedImage.getId()));
        req.setParam(FILE_NAME_L, consolidatedImage.getConsolidatedImageUQ().getFileName());
        req.setParam(STATUS_L, consolidatedImage.getStatus());
        req.setParam(IS_MC_L, String.valueOf(consolidatedImage.isMiniCloud()));
        req.setParam(DEVICE_PATH_L, consolidatedImage.getConsolidatedImageUQ().getDevicePath());
        logger.debug(consolidatedImage.getMD5() + "  USERNAME ADDED FOR index ...... " + consolidatedImage.getUserName());
        req.setParam(USER_NAME_L, consolidatedImage.getUserName());
        req.setParam(C_T_S_L, String.valueOf(consolidatedImage.getCrawlStartTimestamp()));
        req.setParam(L_M_T_L, consolidatedImage.getModifiedTime());
        req.setParam(MD5_L, consolidatedImage.getMD5());
        req.setParam(IS_PRES_L, String.valueOf(consolidatedImage.isPresent()));
        req.setParam(IS_FOL_L, String.valueOf(consolidatedImage.isFolder()));
        req.setParam(SIZE_L, String.valueOf(consolidatedImage.getSize()));
        req.setParam(SERVER_PATH_L, fileSysPath);
        req.setParam(IS_BACKUP_L, String.valueOf(searchIndex.isBackup()));
        req.setParam(IS_MAIL_L, String.valueOf(searchIndex.isMail()));
        req.setParam(IS_SYNC_L, String.valueOf(searchIndex.isSync()));
        req.setParam(IS_ONEDRIVE_L, String.valueOf(searchIndex.isOneDrive()));
        req.setParam(IS_SHAREPOINT_L, String.valueOf(searchIndex.isSharePoint()));

        // Device fields are sent only when non-empty, so such documents carry no deviceid or
        // deviceuuid and are not matched by the device filters that the query builders add.
        if(!StringUtils.isEmpty(consolidatedImage.getDeviceId())) {
          req.setParam(DEVICEID_L, String.valueOf(consolidatedImage.getDeviceId()));
        }
        if(!StringUtils.isEmpty(consolidatedImage.getDeviceUUID())) {
          req.setParam(DEVICEUUID_L, String.valueOf(consolidatedImage.getDeviceUUID()));
        }
        // Maps the extracted body into attr_content, which the file and mail queries search.
        // ignoreTikaException keeps the literal fields indexed when parsing the file fails.
        req.setParam("fmap.content", ATTR_CONTENT);
        req.setParam("ignoreTikaException", "true");
        // The request carries its own commit with waitFlush and waitSearcher true, and each branch
        // below commits again explicitly.
        req.setAction(AbstractUpdateRequest.ACTION.COMMIT, true, true);
        // Local branch: localSolrClient gets the lowercase collection name with each request, so
        // it has to point at the Solr base URL rather than at a core. Upload limits travel as
        // request parameters. Only this branch deletes the temporary file, and only after success;
        // url is used only for logging.
        if(isSolrLocalServer) {
          String url = PCHelperConstant.getSolrServerUrl();
          logger.debug(cloudName +"....solr local url latest ...." + url);
          req.setMethod(SolrRequest.METHOD.POST);
          req.setParam("multipartUploadLimitInKB","2048000");
          req.setParam("formdataUploadLimitInKB","2048000");
          req.setParam("jute.maxbuffer","50000000");
          req.setParam("ignoreTikaException","true");
          localSolrClient.request(req,cloudName.toLowerCase());
          localSolrClient.commit(cloudName.toLowerCase());
          isIndexed=true;
          logger.debug(".. indexed file name..."+consolidatedImage.getConsolidatedImageUQ().getFileName());
          if (file.exists()){
            file.delete();
          }
        }else {
          // The cloud branch returns false before sending when no client was passed, and it leaves
          // the file on disk.
          if (cloudSolrClient == null) {
            return false;
          }
          cloudSolrClient.request(req,cloudName.toLowerCase());
          cloudSolrClient.commit(cloudName.toLowerCase()); 
          isIndexed=true;
        }
        logger.debug("END solrServerCommit ......... " );

      }

      catch (BaseHttpSolrClient.RemoteSolrException ee) {
        ee.printStackTrace();
        logger.error(searchIndex.isMail()+"..mail or onedrive..." + searchIndex.isOneDrive()+"...failed index file...." + searchIndex.getUserName() + "..." + consolidatedImage.getConsolidatedImageUQ().getFileName() + "..." + consolidatedImage.getConsolidatedImageUQ().getDevicePath());
        return isIndexed;
      }

      catch (Exception e) {
        e.printStackTrace();
        logger.trace(EXCEPTION + e);
        logger.error(EXCEPTION + e.getMessage());
        logger.error(" Exception while trying to addorUpdateIndex with file param ...", e);
        return isIndexed;
      }
        }
    }
    return isIndexed;
  }

  /**
   * whether the file is larger than the allowed size
   * @param file
   * @return
   */
  private static boolean isLargeFile(File file) {
    // The comparison is strict, so a file of exactly 10,485,760 bytes is not large. File.length
    // returns 0 for a missing file, which counts as small.
    if(file.length() > MAX_FILE_SIZE_ALLOWED) {
      return true;
    }else {
      return false;
    }
  }


  /**
   * Search implemntation using query
   * @param cloudId
   * @param cloudName
   * @param query
   * @param start
   * @param rows
   * @return
   */
  public static List<FileElement> searchFilesGivenSolrQuery(int cloudId, String cloudName, String query, int start, int rows) {
    // Static search that returns only file names. Returns null when the base URL is not configured
    // or no connection is available, and an empty list when nothing matches. A failed query
    // surfaces as the SearchException from getDocuments.
    if(StringUtils.isEmpty(SOLR_URL)) {
      logger.error("... new solr server url not added....");
      return null;
    }
    // Goes through the singleton's solrUtil, so setSolrUtil must have run.
    SolrClient solrClient = getInstance().solrUtil.createConnectionForQuery(cloudName.toLowerCase());
    if (solrClient == null) {
      return null;
    }
    SolrQuery solrQuery = createSolrQuery(query);
    SolrDocumentList documents = getDocuments(solrClient, solrQuery, start, rows);
    // The connection is closed before the loop. The SolrDocumentList is already fully read, so
    // mapping needs no connection.
    getInstance().closeSolr(solrClient);
    List<FileElement> fileElements = new ArrayList<>();
    if (CollectionUtils.isEmpty(documents)) {
      logger.debug("@@@@no matching files in searchFilesGivenSolrQuery ..");
      return fileElements;
    }
    else {
      logger.debug("@@@@ matching files in searchFilesGivenSolrQuery.. " + documents.size());
    }
    for (SolrDocument document : documents) {
      FileElement element = new FileElement();
      // Cast directly, unlike getValue, which also handles multi-valued fields.
      String fileNameDB = (String) document.get(FILE_NAME);
      element.setFileName(fileNameDB);
      fileElements.add(element);
    }
    return fileElements;
  }

  
  /**
   * Solr query constructor with highlighting
   * @param queryString
   * @return
   */
  private static SolrQuery createSolrQuery(String queryString) {
    // Every search uses this builder. Matches are wrapped in <b class="solrHighlight">, with up to
    // 2 snippets of about 100 characters per listed field. requireFieldMatch limits highlighting
    // to fields the query actually hit. getFileElement concatenates these snippets into the
    // element's metaData. No start or rows are set here; callers set paging.
    SolrQuery solrQuery = new SolrQuery();
    solrQuery.setQuery(queryString);
    solrQuery.setHighlight(true);
    solrQuery.setHighlightSimplePre("<b class=\"solrHighlight\">");
    solrQuery.setHighlightSimplePost("</b>");
    solrQuery.setHighlightSnippets(2);
    solrQuery.setHighlightFragsize(100);
    solrQuery.setParam("hl.fl", "from,ccrecipients,bccrecipients,torecipients,bodycontent,subject,attr_content,attach_names");
    solrQuery.setParam("hl.requireFieldMatch", true);
    return solrQuery;
  }

  /**
   * Solr query constructor for filename
   * @param fileName
   * @return
   */
  public static String formSolrQueryForFileName(String fileName) {
    // Unescaped wildcard match on file_name, e.g. rep gives file_name:*rep*. Characters in
    // fileName that have query meaning pass through as syntax.
    return FILE_NAME+":" + new StringBuffer().append("*").append(fileName).append("*").toString();
  }
  
  /**for filename and content
   * @param fileName
   * @param userName
   * @param miniCloudElementList
   * @return
   */
  public static String formSolrQueryForFileNameOrContent(String fileName, String userName, MiniCloudElementList miniCloudElementList) {
    // The search text is escaped so it matches literally. It is then ORed as a contains-wildcard
    // over device path, file name and extracted content, and ANDed with an exact user name clause.
    // E.g. a b becomes a\ b, giving (device_path:*a\ b* OR file_name:*a\ b* OR attr_content:*a\
    // b*) AND (user_name:u1).
    fileName = ClientUtils.escapeQueryChars(fileName);
    String textAndPath = "(" + DEVICE_PATH + ":" + new StringBuffer().append("*").append(fileName).append("*").toString()
    + " OR " +FILE_NAME+":" + new StringBuffer().append("*").append(fileName).append("*").toString() + " OR " + ATTR_CONTENT + ":" + "*"+fileName+"*"
      + ")" + " AND (" + USER_NAME + ":" + ClientUtils.escapeQueryChars(userName)+") ";
    
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(textAndPath);
    // Appends one AND NOT clause per restricted mini cloud. The clause removes the mini cloud
    // folder itself (as a phrase) and everything below it (as a prefix wildcard). Mini cloud names
    // are not escaped here, unlike in constructMCQuery.
    for (MiniCloudElement miniCloudElement : miniCloudElementList.getMiniClouds()) {
      stringBuilder.append(AND_NOT + DEVICE_PATH + ":(\"" + ZALLAVIA + "/" + miniCloudElement.getMiniCloudName() + OR + ZALLAVIA + "/" + miniCloudElement.getMiniCloudName() + "/*)");
    }
    return stringBuilder.toString();
  }

  /** for filepath and filename
   * @param fileName
   * @param filePath
   * @param miniCloudElementList
   * @return
   */
  public static String formSolrQueryForFileNameAndFilePath(String fileName, String filePath, MiniCloudElementList miniCloudElementList) {
    StringBuilder stringBuilder = new StringBuilder();
    String devicePathAndFileName = DEVICE_PATH + ":" + "(\"" + filePath + OR + filePath + "/*" + ")" + " AND " + "(" + FILE_NAME + ":" + fileName + "* OR " + fileName + ")";
    stringBuilder.append(devicePathAndFileName);
    for (MiniCloudElement miniCloudElement : miniCloudElementList.getMiniClouds()) {
      stringBuilder.append(AND_NOT + DEVICE_PATH + ":(\"" + ZALLAVIA + "/" + miniCloudElement.getMiniCloudName() + OR + ZALLAVIA + "/" + miniCloudElement.getMiniCloudName() + "/*)");
    }
    return stringBuilder.toString();

  }

  /**
   * Form solar query for text search
   * @param text
   * @param filePath
   * @return
   */
  @Deprecated 
  public static String formSolrQueryForTextSearch(String text, String filePath) {
    return DEVICE_PATH + ":" + "(\"" + filePath + OR + filePath + "/*" + ")"+AND + text;
  }

  /**
   * Method for get the solr search results and pagination
   * @param solrClient
   * @param solrQuery
   * @param start
   * @param rows
   * @return
   */
  public static SolrDocumentList getDocuments(SolrClient solrClient, SolrQuery solrQuery,  int start, int rows) {
    QueryResponse searchResponse = null;
    try {
      // start is a 1-based page number: offset = max(start - 1, 0) * rows. start 0 and 1 both read
      // from offset 0, and start 3 with 20 rows reads from offset 40.
      solrQuery.setRows(rows);
      solrQuery.setStart(Math.max(start - 1, 0) * rows);
      searchResponse = solrClient.query(solrQuery);
      logger.debug("....refined results count ..." + searchResponse.getResults().size());
    }
    catch (Exception e) {
      logger.trace(EXCEPTION + e);
      logger.error(EXCEPTION + e.getMessage());
    }
    if (searchResponse == null) {
      throw new SearchException("searchResponse null", 500);
    }
    SolrDocumentList documents = searchResponse.getResults();
    // No hits yields null rather than an empty list, so callers must null-check.
    // CollectionUtils.isEmpty accepts null.
    if (CollectionUtils.isEmpty(documents)) {
      logger.debug("@@@@no matching files in getDocuments ...");
      return null;
    }
    return documents;
  }
/**
 * solr search with pagination
 * @param solrClient
 * @param solrQuery
 * @param start
 * @param rows
 * @return
 */
  public static QueryResponse getSearchResponse(SolrClient solrClient, SolrQuery solrQuery, int start, int rows) {
    // Runs two queries. The first, with whatever paging solrQuery already has, only supplies
    // numFound; the second fetches the requested page. start is a 1-based page number, and 0 is
    // treated as 1.
    QueryResponse searchResponse = null;
    try {
      searchResponse = solrClient.query(solrQuery);
      // total is the full match count across all pages, not the size of the page returned.
      long total = searchResponse.getResults().getNumFound();
      logger.debug(total+"....total countvv ..." + searchResponse.getResults().size());
      logger.debug(start+"....start and rows ...." + rows);
      if(start == 0) {
      start = start +1;
      }
        logger.debug(start+"....start1 ...." + (start-1) * rows);
        solrQuery.setStart((start-1) * rows);
        // Reset so that a failure in the second query leaves null, which searchForQuery turns into
        // a SearchException.
        searchResponse = null;
        try {
          int pars = (start - 1) * rows;
          logger.debug("...overall pars...."+pars+ "...rows ..."+rows);
          // When fewer than rows hits remain from the computed offset, paging is replaced by the
          // first rows hits sorted by id descending. E.g. with total 45, rows 20 and start 3, the
          // offset is 40 and 5 remain, so the query fetches from offset 0 by id desc. A total of
          // 10 on page 1 also triggers this and orders the single page by id.
          if((total - pars) < rows) {
            logger.debug("...overall reverse order...."+pars+ "...rows ..."+rows);
            start = 1;
            solrQuery.setStart((start-1) * rows);
            solrQuery.setSort(ID, SolrQuery.ORDER.desc);
          }
        }catch(Exception eee) {
          eee.printStackTrace();
          logger.error("..trying to get results..."+eee.getMessage());
        }
      logger.debug("...overall rows...."+rows);
      solrQuery.setRows(rows);
      searchResponse = solrClient.query(solrQuery);
      logger.debug("....refined results count ..." + searchResponse.getResults().size());
    }
    catch (Exception e) {
      logger.trace(EXCEPTION + e);
      logger.error(EXCEPTION + e.getMessage());
    }
    return searchResponse;
  }

  /**
   * Solr search results for download as pst
   * @param solrClient
   * @param solrQuery
   * @param start
   * @param rows
   * @return
   */
  public static String getSearchResponseForDownloadAsPst(SolrClient solrClient, SolrQuery solrQuery, int start, int rows) {
    // Walks all hits page by page and records each as a PstBatchDetail under one PstBatch saved
    // through searchIndexDao, then returns the batch id. If nothing is found, or something fails
    // before the first save, the initial batchId value is returned unchanged.
    QueryResponse searchResponse = null;
    String batchId = "TEST-BATCHID";
    boolean hasMoreResults = true;
    try {
      int i = 0;int totalCount = 0;
      // The start argument is ignored; the export always begins at page 1.
      start = 1;
      PstBatch pstBatch = new PstBatch();
      boolean totalCountCheck = true;
      do {
        SolrDocumentList documents  = new SolrDocumentList();
        // Runs only while totalCount is 0. It reads numFound from one query with the incoming
        // paging as the total number to process.
        if(totalCount == 0) {
          searchResponse = solrClient.query(solrQuery);
          logger.debug(start+"..rosw.."+rows+"....getSearchResponseForDownloadAsPst total count ..." + searchResponse.getResults().size());
          documents = searchResponse.getResults();
          totalCount = (int) searchResponse.getResults().getNumFound();
          totalCountCheck = false;
          logger.debug("...downloadaspstcount1..."+totalCount);
        }
        logger.debug(start+"....start1 ...." + (start-1) * rows);
        // Fetches page start at offset (start - 1) * rows. The documents from the counting query
        // above are replaced by this page.
        solrQuery.setStart((start-1) * rows);
        solrQuery.setRows(rows);
          searchResponse = solrClient.query(solrQuery);
          documents = searchResponse.getResults();
          // When multi-shard cloud names are configured, the same page is also read from each
          // listed collection and appended. In local mode each name gets a fresh core connection
          // that is assigned to solrClient; in cloud mode the original client is queried with the
          // collection name. Each collection's numFound is added to totalCount only on page 1, so
          // the total covers every collection.
          if (!StringUtils.isEmpty(PCHelperConstant.getSolrMultiShardCloudNames())) {
            String[] cloudNames = PCHelperConstant.getSolrMultiShardCloudNames().split(",");
            for (String cloudNameVal : cloudNames) {
              if (PCHelperConstant.isLocalSolr()) {
                String baseSolrUrl = SOLR_URL;
                if (!StringUtils.isEmpty(baseSolrUrl) && baseSolrUrl.endsWith("/")) {
                  baseSolrUrl = baseSolrUrl + cloudNameVal;
                }
                else {
                  baseSolrUrl = baseSolrUrl + "/" + cloudNameVal;
                }
                 solrClient = createLocalConnection(baseSolrUrl);
              }
              SolrDocumentList documentsList = new SolrDocumentList();
              logger.debug(start+"....start1 ...." + (start-1) * rows);
              solrQuery.setStart((start-1) * rows);
              solrQuery.setRows(rows);
                searchResponse = PCHelperConstant.isLocalSolr() ? solrClient.query(solrQuery) : solrClient.query(cloudNameVal, solrQuery);
                documentsList = searchResponse.getResults();
                totalCount = totalCount + (start == 1 ? (int) searchResponse.getResults().getNumFound() : 0);
                logger.debug(cloudNameVal+"...downloadaspstcount23..."+totalCount);
                documents.addAll(documentsList);
            }
          }
        if (totalCountCheck && CollectionUtils.isEmpty(documents)) {
          logger.debug("@@@@no matching files ... searchForQuery .... ");
          return batchId;
        }
        // Advanced before processing, so the next pass reads the following page.
        start=start+1;
        logger.debug(i+"@@@@ matched files countaa111 .... " + documents.size());
        for (SolrDocument document : documents) {
          i = i+1;
          FileElement element = getFileElementsAsPdf(searchResponse, document, true);
          logger.debug(i+"/"+totalCount+"..file to add..."+element.getBackupId()+"..revid.."+element.getFileRevisionId()+"..owner.."+element.getFileUserOwner());
          // The batch is created lazily on the first document and takes its device UUID and owner
          // from that hit. savePstBatch returns the id string that every detail row references,
          // and the same id is kept as the batch ObjectId.
          if(pstBatch.getId() == null) {
            pstBatch.setDeviceUUID(element.getDeviceUUID());
            pstBatch.setUserName(element.getFileUserOwner());
            batchId = searchIndexDao.savePstBatch(pstBatch);
            pstBatch.setId(new ObjectId(batchId));
          }
          // One detail row per hit, keyed by the hit's document id (its file revision id) and its
          // device UUID.
          PstBatchDetail pstBatchDetail = new PstBatchDetail();
          pstBatchDetail.setPstBatchId(batchId);
          pstBatchDetail.setBackupId(element.getFileRevisionId());
          pstBatchDetail.setDeviceUUID(element.getDeviceUUID());
          searchIndexDao.savePstBatchDetail(pstBatchDetail);
        }
        // Only the in-memory batch gets the running count; this method saves the batch just once.
        pstBatch.setTotalNoOfFiles(""+i);
        // The loop ends once the processed count equals the total exactly. E.g. 45 hits with 20
        // rows give pages of 20, 20 and 5, which bring i to 45. With zero hits, i and totalCount
        // are both 0 after the first pass.
        if(i==totalCount) {
          hasMoreResults= false;
        }
        logger.debug("@@@@ overall processed count .... " + i+"/"+totalCount);
      }while(hasMoreResults);
      logger.debug(batchId+"...batch..."+i+"....refined results count ..." + searchResponse.getResults().size());
    }
    catch (Exception e) {
      logger.trace(EXCEPTION + e);
      logger.error(EXCEPTION + e.getMessage());
    }
    return batchId;
  }

  /**
   * Existing mail search construction
   * @param queryString
   * @param userName
   * @param deviceId
   * @param isAdmin
   * @param productType
   * @return
   */
  private static String  constructMailQueryOld(String queryString, String userName, String deviceId, boolean isAdmin, String productType) {
    // Older mail query builder, kept alongside constructMailQuery. It splits the input on spaces,
    // turns key:value terms into field clauses, and treats leftover words as a content search
    // across all mail fields. Lucene syntax inside values passes through unescaped.
    queryString = queryString.trim();
    queryString = StringEscapeUtils.unescapeHtml(queryString);
    String orgQuery = queryString;
    StringBuilder stringBuilder = new StringBuilder();
    if(isAdmin) {
      // Order matters. Admins have userName cleared first, then an empty productType clears
      // isAdmin. The name is already empty, so no user clause is added, but the device filter
      // below becomes active.
      userName = "";
    }
    if(StringUtils.isEmpty(productType)) {
      isAdmin = false;
    }
    // Closes gaps around colons, so from : sales and from: sales both become from:sales before
    // splitting.
    queryString = queryString.replaceAll(" :", ":");
    queryString = queryString.replaceAll(": ", ":");
    logger.debug(isAdmin + "...query string ... " + queryString);
    // Splits on a space only when an even number of double quotes follow it, i.e. outside quotes.
    // from:sales subject:"q1 report" gives from:sales and subject:"q1 report".
    String[] terms = queryString.split(" (?=([^\"]*\"[^\"]*\")*[^\"]*$)");
    boolean fromExists = false;
    boolean toExists = false;
    boolean ccExists = false;
    boolean bccExists = false;
    boolean bodyExists = false;
    boolean subjectExists = false;
    boolean attachExists = false; 
    boolean isUserSearchEnabled = false; 
    // Whole-value address test: one or more characters, an @, then one or more characters.
    String regex = "^(.+)@(.+)$";
    Pattern pattern = Pattern.compile(regex); 
    String contentSearch = "";
    // remSearch starts as the full input. Key names, the first colon and values of keyed terms are
    // cut from it, and what remains becomes the free-text content search.
    String remSearch = queryString;
    for (String term : terms) {
      
      logger.debug("... vvv... " + term);
      term = term.trim();
      if (StringUtils.isEmpty(term)) {
        continue;
      }
      // Terms without a recognised key are free text. The checks are substring tests, so a word
      // that merely contains e.g. to: is treated as keyed.
      if (!term.toLowerCase().contains("from:") && !term.toLowerCase().contains("to:") && !term.toLowerCase().contains("cc:") && !term.toLowerCase().contains("bcc:")
          && !term.toLowerCase().contains("body:") && !term.toLowerCase().contains("subject:") && !term.toLowerCase().contains("attachment:") && !term.toLowerCase().contains("user:")) {
        String query = stringBuilder.toString();
        logger.debug(term+"..beforetrim else block..."+query);
        // Boolean words are uppercased and padded, and a pending AND is dropped first, so from:a
        // or to:b yields the two clauses joined by OR.
        if(term.equalsIgnoreCase("or") || term.equalsIgnoreCase("and") || term.equalsIgnoreCase("not")) {
          query = stringBuilder.toString();
          if(query.endsWith(AND)) {
            query = query.substring(0, query.length() - AND.length());
            stringBuilder = new StringBuilder(query);
          }
          term = term.trim();
          term = " "+term.toUpperCase()+" ";
        }
        // A plain word right after a keyed term only removes the pending AND and is not appended.
        // It stays in remSearch and reaches the query through the content search; words after it
        // are appended raw.
        if(query.endsWith(AND)) {
          query = query.substring(0, query.length() - AND.length());
          stringBuilder = new StringBuilder(query);
        }else {
        stringBuilder.append(term);
        }
      }
      else {
        // Splits on colons outside quotes. keyValarr[1] assumes a value follows the colon.
        String[] keyValarr = term.split(":(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
        String key = keyValarr[0].toLowerCase();
        // replaceAll treats the key and the value as regular expressions when removing them from
        // remSearch.
        remSearch = remSearch.replaceAll(keyValarr[0], "");
        remSearch = remSearch.replaceFirst(":", "");
        String value = keyValarr[1];
        remSearch = remSearch.replaceAll(value, "");
        Matcher matcher = pattern.matcher(value);
        boolean patternMatch = false;
        if (matcher.matches()) {
          patternMatch = true;
          if((!value.endsWith("*")) && (key.equalsIgnoreCase("from") || key.equalsIgnoreCase("to") || key.equalsIgnoreCase("cc") || key.equalsIgnoreCase("bcc"))){
              value = "\""+value+"*\"";
          }
          else {
            value = "\""+value+"\"";
          }
        }
        // Non-address sender values get a trailing * and are searched in both the display-name and
        // address fields, e.g. from:sales gives ((fromrec:sales*) OR (fromrecaddr:sales*)).
        if (key.equalsIgnoreCase("from")) {
          fromExists=true;
          if(!patternMatch) {
          if(!value.endsWith("*")) {
            value = value+"*";
          }
          }
          stringBuilder.append(" (("+MAIL_FROM+":" + value.trim()+")");
          stringBuilder.append(" OR ");
          stringBuilder.append(" ("+MAIL_FROM_ADDR+":" + value.trim()+"))");
        }
        if (key.equalsIgnoreCase("to")) {
          toExists=true;
          logger.debug(value+"...beforeto1..."+stringBuilder.toString());
          // Each comma-separated recipient produces its own name-or-address group, with a trailing
          // * unless the value is an address.
          String[] toArr = value.split(",");
          int i = 0;
          for (String valueObj : toArr) {
            i = i+1;
            value = valueObj.trim();
            if(!value.contains(",")&&!patternMatch) {
              if(!value.endsWith("*")) {
                value = value+"*";
              }
            }
            stringBuilder.append(" (("+MAIL_TO+":" + value.trim()+")");
            stringBuilder.append(" OR ");
            stringBuilder.append(" ("+MAIL_TO_ADDR+":" + value.trim()+"))");
            logger.debug(value+"...afterto..."+stringBuilder.toString());
            logger.debug(i+"...afterto111...");
            if(toArr.length < i) {
              if(!stringBuilder.toString().endsWith(" OR ")) {
                stringBuilder.append(" OR ");
              }
            }
          }
        }
        if (key.equalsIgnoreCase("cc")) {
          ccExists=true;
          if(!patternMatch) {
          if(!value.endsWith("*")) {
            value = value+"*";
          }
          }
          stringBuilder.append(" (("+MAIL_CC+":" + value.trim()+")");
          stringBuilder.append(" OR ");
          stringBuilder.append(" ("+MAIL_CC_ADDR+":" + value.trim()+"))");
        }
        if (key.equalsIgnoreCase("bcc")) {
          bccExists=true;
          if(!patternMatch) {
          if(!value.endsWith("*")) {
            value = value+"*";
          }
          }
          stringBuilder.append(" ("+MAIL_BCC+":" + value.trim()+")");
          stringBuilder.append(" OR ");
          stringBuilder.append(" ("+MAIL_BCC_ADDR+":" + value.trim()+")");
        }
        if (key.equalsIgnoreCase("body")) {
          bodyExists=true;
          stringBuilder.append(" ("+MAIL_BODY+":" + value.trim()+")");
        }
        if (key.equalsIgnoreCase("subject")) {
          subjectExists=true;
          stringBuilder.append(" ("+MAIL_SUBJECT+":" + value.trim()+")");
        }
        if (key.equalsIgnoreCase("attachment")) {
          attachExists=true;
          stringBuilder.append(" ("+MAIL_ATTCH_NAME+":" + value.trim()+")");
        }
        if (key.equalsIgnoreCase("user")) {
          isUserSearchEnabled = true;
          stringBuilder.append(" ("+USER_NAME+":" + value.trim()+")");
        }
        // Every keyed term is followed by AND. A later plain word or operator removes it;
        // otherwise it joins the next clause.
        stringBuilder.append(AND);
      }
    }

    logger.debug("..beforetrim latest 111..."+remSearch);
    logger.debug("..aftertrim..."+remSearch);
    // Strips boolean words from the leftover text so they are not searched as content. Each
    // pattern needs a space on both sides, except the " AND" variant, so a word at the very start
    // is not matched.
    if(remSearch.toLowerCase().contains(" and ") || remSearch.toLowerCase().contains(" or ") || remSearch.toLowerCase().contains(" not ")) {
      logger.debug("...inside replace ...."+remSearch);
     remSearch = remSearch.replaceAll(" and ", "");
     remSearch = remSearch.replaceAll(" AND ", "");
     remSearch = remSearch.replaceAll(" AND", "");
     remSearch = remSearch.replaceAll(" or ", "");
     remSearch = remSearch.replaceAll(" OR ", "");
     remSearch = remSearch.replaceAll(" not ", "");
     remSearch = remSearch.replaceAll(" NOT ", "");
    logger.debug("...after replace ...."+remSearch);
    }
      contentSearch = remSearch.trim();
      String fieldQuery = stringBuilder.toString();
    
    logger.debug(contentSearch+"... valquery before is latest.."+ fieldQuery);
    logger.debug("... valquery is .."+ fieldQuery);
    
    
    stringBuilder = new StringBuilder();
    String[] words = fieldQuery.split("\\s+");
    logger.debug("...search words length2 ...."+words.length);
    
    // Splitting an empty builder on whitespace gives one element, so the field clauses are kept
    // only when some were built.
    if(words.length > 1) {
     stringBuilder.append(fieldQuery);
    }
    
    boolean isMail = true;
    String orgSearch = queryString;
    if(isMail) {
      queryString = queryString.replaceAll("(?i)from:", "");
      queryString = queryString.replaceAll("(?i)to:", "");
      queryString = queryString.replaceAll("(?i)bcc:", "");
      queryString = queryString.replaceAll("(?i)cc:", "");
      queryString = queryString.replaceAll("(?i)body:", "");
      queryString = queryString.replaceAll("(?i)subject:", "");
      queryString = queryString.replaceAll("(?i)attachment:", "");
    }
      String tempQueryString = queryString.replaceAll(" and ", " AND ");
      tempQueryString = tempQueryString.replaceAll(" or ", " OR ");
      tempQueryString = tempQueryString.replaceAll(" not ", " NOT ");
      // escape lucene special characters in the user name
      String userNameStr = userName.replaceAll("(?=[]\\[+&|!(){}^\"~*?:\\\\-])", "\\\\");
      // Non-admin users are pinned to their own documents by an exact phrase on user_name.
      if((!isAdmin) && !StringUtils.isEmpty(userNameStr)) {
        stringBuilder.append(" ("+USER_NAME+":\"" + userNameStr + "\")  AND ");
      }
      String query = stringBuilder.toString();
      // is_mail:true is attached with the joiner the current end of the query needs: none when the
      // query is empty, a bare clause after a trailing AND, and AND otherwise.
      if(StringUtils.isEmpty(query)) {
        stringBuilder.append(" ("+IS_MAIL+":true)");
      }else if(query.endsWith(" AND ")) {
        stringBuilder.append("("+IS_MAIL+":true)");
      }else {
        stringBuilder.append(AND+"("+IS_MAIL+":true)");
      }
      if(StringUtils.isEmpty(productType)) {
        isAdmin = false;
      }
     // The device filter applies only to non-admins and is not escaped here.
     if((!isAdmin) && !StringUtils.isEmpty(deviceId)) {
        stringBuilder.append(" AND "+"("+DEVICEID+":"+deviceId+")");
      }
     stringBuilder .append(" AND "+"("+STATUS+":"+"ACTIVE)");
     // Free text is ORed across the sender, recipient, cc, body, attachment-name, subject and
     // extracted-content fields, skipping any field the user already constrained with a key. The
     // opening AND ( is closed by the " )" appended right after attr_content.
     if (!StringUtils.isEmpty(contentSearch)) {
       stringBuilder.append(AND+"(");
       
       boolean isORNeeded = false;
       if(!fromExists) {
       stringBuilder.append(" (("+MAIL_FROM+":" + contentSearch+")");
       stringBuilder.append(" OR ");
       stringBuilder.append(" ("+MAIL_FROM_ADDR+":"+contentSearch+"))");
       isORNeeded = true;
       }
       if(!toExists) {
         if(isORNeeded) {
           stringBuilder.append(" OR (");
         }
       stringBuilder.append(" (("+MAIL_TO+":" + contentSearch+")");
       stringBuilder.append(" OR ");
       stringBuilder.append(" ("+MAIL_TO_ADDR+":"+contentSearch+"))");
       if(isORNeeded) {
         stringBuilder.append(" )");
       }
       }
       if(!ccExists) {
         if(isORNeeded) {
           stringBuilder.append(" OR (");
         }
       stringBuilder.append(" (("+MAIL_CC+":" + contentSearch+")");
       stringBuilder.append(" OR ");
       stringBuilder.append(" ("+MAIL_CC_ADDR+":"+contentSearch+"))");
       if(isORNeeded) {
         stringBuilder.append(" )");
       }
       }
       if(!bodyExists) {
         bodyExists = true;
         if(isORNeeded) {
           stringBuilder.append(" OR (");
         }
         stringBuilder.append(" ("+MAIL_BODY+":" + contentSearch + ")");
         if(isORNeeded) {
           stringBuilder.append(" )");
         }
       }
       if(!attachExists) {
         attachExists = true;
         if(isORNeeded) {
           stringBuilder.append(" OR (");
         }
         stringBuilder.append(" ("+MAIL_ATTCH_NAME+":"+ contentSearch+")");
         if(isORNeeded) {
           stringBuilder.append(" )");
         }
       }
       if(!subjectExists) {
         subjectExists = true;
         if(isORNeeded) {
           stringBuilder.append(" OR (");
         }
         stringBuilder.append(" ("+MAIL_SUBJECT+":" + contentSearch+")");
         if(isORNeeded) {
           stringBuilder.append(" )");
         }
       }
         if(isORNeeded) {
           stringBuilder.append(" OR (");
         }
         stringBuilder.append(" ("+ATTR_CONTENT+":"+ contentSearch+")");
         stringBuilder.append(" )");
         if(isORNeeded) {
           stringBuilder.append(" )");
         }
       
       
     }
      query = stringBuilder.toString();
      logger.debug(userNameStr + " @@@@@@@@@@@@ ....... "+query);
      return query;
  }
  
  public static long getEndOfDayNew(String endDate) {
    // Parses MM/dd/yyyy in the default time zone and returns the last millisecond of that local
    // day as epoch ms, which is midnight plus 86,399,999 ms on a day without a clock change.
    // SimpleDateFormat is lenient by default, so month 13 rolls into the next year. Text that
    // cannot be parsed becomes SearchException 400.
    SimpleDateFormat sdf = new SimpleDateFormat(MM_DD_YYYY);
    Date date = null;
    try {
      date = sdf.parse(endDate);
    } catch (ParseException e) {
      throw new SearchException(e.getMessage(), 400);
    }
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    calendar.set(Calendar.HOUR_OF_DAY, 23);
    calendar.set(Calendar.MINUTE, 59);
    calendar.set(Calendar.SECOND, 59);
    calendar.set(Calendar.MILLISECOND, 999);
    return calendar.getTime().getTime();
  }
  
  public static long getStartDateNew(String startDate) {
    // Same parsing as getEndOfDayNew but returns local midnight, the inclusive lower bound of a
    // date range.
    SimpleDateFormat sdf = new SimpleDateFormat(MM_DD_YYYY);
    Date date = null;
    try {
      date = sdf.parse(startDate);
    } catch (ParseException e) {
      throw new SearchException(e.getMessage(), 400);
    }
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar.getTime().getTime();
  }

  
  /**
   * New Standard search query constructor which is enabled for adding filters donot use without test 
   * @param queryString
   * @param userName
   * @param deviceId
   * @param isAdmin
   * @param productType
   * @return
   */
  private static String constructMailQuery(String queryString, String userName, String deviceId, boolean isAdmin, String productType) {
    // Builds the mail search from '#'-separated criteria. Keyed terms become field clauses, date
    // keys become range filters, and keywords becomes a content search across all mail fields;
    // user, is_mail, device and ACTIVE status restrictions follow. The field part must parse as
    // Lucene syntax or SearchException 500 is thrown, whereas unparsable keywords are escaped
    // instead.
    queryString = queryString.trim();
    queryString = StringEscapeUtils.unescapeHtml(queryString);
    String orgQuery = queryString;
    StringBuilder stringBuilder = new StringBuilder();
    if (isAdmin) {
      userName = "";
    }
    if (StringUtils.isEmpty(productType)) {
      isAdmin = false;
    }
    queryString = queryString.replaceAll(" :", ":");
    queryString = queryString.replaceAll(": ", ":");
    logger.debug(isAdmin + "...query string ... " + queryString);
    // The regex #*# matches a run of one or more '#', so report##from:sales splits into report and
    // from:sales. Criteria are not split on spaces, unlike in the old builder.
    String[] terms = queryString.split("#*#");
    boolean fromExists = false; boolean toExists = false; boolean ccExists = false; boolean bccExists = false;
    boolean bodyExists = false;boolean subjectExists = false;boolean attachExists = false; 
    boolean isUserSearchEnabled = false;
    String regex = "^(.+)@(.+)$";
    Pattern pattern = Pattern.compile(regex); String contentSearch = ""; String remSearch = queryString; long sentStDate = 0l; long sentEndDate = Long.MAX_VALUE;
    String contentSearchValue = ""; long recToDate = Long.MAX_VALUE; long recFromDate = 0;List<String> querList = new ArrayList<>();
    boolean isContentSearch = true;
    // isContentSearch is never reset. Terms before the first keyed term become keywords:term, and
    // every term from the first keyed one onward is kept as is. E.g. report#from:sales#draft gives
    // keywords:report, from:sales and draft. A lone * is dropped.
    for (String term : terms) {
      if(!term.equalsIgnoreCase("*")) {
      logger.debug("... all values search... " + term);
      if (term.toLowerCase().contains("from:") || term.toLowerCase().contains("to:") || term.toLowerCase().contains("cc:") || term.toLowerCase().contains("bcc:")
          || term.toLowerCase().contains("body:") || term.toLowerCase().contains("subject:") || term.toLowerCase().contains("attachment:") || term.toLowerCase().contains("user:")
          || term.toLowerCase().contains("recFromDate:".toLowerCase()) || term.toLowerCase().contains("recToDate:".toLowerCase()) || term.toLowerCase().contains("sentFromDate:".toLowerCase())
          || term.toLowerCase().contains("sentToDate:".toLowerCase()) || term.toLowerCase().contains("hasAttachments:".toLowerCase()) || term.toLowerCase().contains("keywords:".toLowerCase())) {
        isContentSearch = false;
      }
      if(isContentSearch) {
        querList.add("keywords:"+term);
      }else {
        querList.add(term);
      }
      
      }
    }
    for (String term : querList) {
      logger.debug("... vvv... " + term);
      term = term.trim();
      if (StringUtils.isEmpty(term)) {
        continue;
      }
      if(term.equalsIgnoreCase("*")) {
        continue;
      }
      if (!term.toLowerCase().contains("from:") && !term.toLowerCase().contains("to:") && !term.toLowerCase().contains("cc:") && !term.toLowerCase().contains("bcc:")
          && !term.toLowerCase().contains("body:") && !term.toLowerCase().contains("subject:") && !term.toLowerCase().contains("attachment:") && !term.toLowerCase().contains("user:")
          && !term.toLowerCase().contains("recFromDate:".toLowerCase()) && !term.toLowerCase().contains("recToDate:".toLowerCase()) && !term.toLowerCase().contains("sentFromDate:".toLowerCase())
          && !term.toLowerCase().contains("sentToDate:".toLowerCase()) && !term.toLowerCase().contains("hasAttachments:".toLowerCase()) && !term.toLowerCase().contains("keywords:".toLowerCase())) {
        String query = stringBuilder.toString();
        logger.debug(term + "..beforetrim else block..." + query);
        if (term.equalsIgnoreCase("or") || term.equalsIgnoreCase("and") || term.equalsIgnoreCase("not")) {
          query = stringBuilder.toString();
          if (query.endsWith(AND)) {
            query = query.substring(0, query.length() - AND.length());
            stringBuilder = new StringBuilder(query);
          }
          term = term.trim();
          term = " " + term.toUpperCase() + " ";
        }
        if (query.endsWith(AND)) {
          query = query.substring(0, query.length() - AND.length());
          stringBuilder = new StringBuilder(query);
        } else {
          stringBuilder.append(term);
        }
      } else {
        String[] keyValarr = term.split(":(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
        logger.debug(term + "... values latest length... " + keyValarr.length);
        // A key with nothing after the colon, such as keywords:, splits into one element and is
        // skipped.
        if(keyValarr.length == 1) {
          continue;
        }
        String key = keyValarr[0].toLowerCase();
        remSearch = remSearch.replaceAll(keyValarr[0], "");
        remSearch = remSearch.replaceFirst(":", "");
        String value = keyValarr[1];
        // hasAttachments:false is skipped; only true adds a clause below.
        if(key.equalsIgnoreCase("hasAttachments")) {
          if(!Boolean.parseBoolean(value.trim())) {
            continue;
          }
        }
        // keywords and the four date keys are consumed here and add no field clause. A repeated
        // key overwrites the earlier value.
        if(key.equalsIgnoreCase("keywords")) {
          contentSearchValue = value.trim();
          continue;
        }
        // Sent and received bounds become local start-of-day and end-of-day epoch values. An
        // unparsable date throws SearchException 400 out of the builder.
        if(key.equalsIgnoreCase("sentFromDate")) {
          sentStDate = getStartDateNew(value.trim());
          continue;
        }
        if(key.equalsIgnoreCase("sentToDate")) {
          sentEndDate = getEndOfDayNew(value.trim());
          continue;
        }
        if(key.equalsIgnoreCase("recFromDate")) {
          recFromDate = getStartDateNew(value.trim());
          continue;
        }
        if(key.equalsIgnoreCase("recToDate")) {
          recToDate = getEndOfDayNew(value.trim());
          continue;
        }
        remSearch = remSearch.replaceAll(value, "");
        Matcher matcher = pattern.matcher(value);
        boolean patternMatch = false;
        if (matcher.matches()) {
          patternMatch = true;
          if((!value.contains(",")) && (!value.endsWith("*")) && (key.equalsIgnoreCase("from") || key.equalsIgnoreCase("to") || key.equalsIgnoreCase("cc") || key.equalsIgnoreCase("bcc"))){
              value = "\""+value+"*\"";
          }
          else {
            value = "\""+value+"\"";
          }
        }
        // Comma-separated senders are ORed inside one group, and each value gets a trailing *
        // unless it is an address or already ends in one. E.g. from:ops,hr gives ( ((fromrec:ops*)
        // OR (fromrecaddr:ops*)) OR ((fromrec:hr*) OR (fromrecaddr:hr*))).
        if (key.equalsIgnoreCase("from")) {
          fromExists=true;
          if(!patternMatch) {
          if(!value.endsWith("*")) {
            value = value+"*";
          }
          }
          String[] fromArr = value.split(",");
          int i = 0;stringBuilder.append("(");
          for (String valueObj : fromArr) {
            i = i+1;
            value = valueObj.trim();
            if(!value.contains(",")&&!patternMatch) {
              if(!value.endsWith("*")) {
                value = value+"*";
              }
            }
            stringBuilder.append(" (("+MAIL_FROM+":" + value.trim()+")");
            stringBuilder.append(" OR ");
            stringBuilder.append(" ("+MAIL_FROM_ADDR+":" + value.trim()+"))");
            logger.debug(value+"...fromrecaddr..."+stringBuilder.toString());
            logger.debug(i+"...fromrecaddr111..."+fromArr.length+"...."+(i < fromArr.length));
              if(i < fromArr.length && !stringBuilder.toString().endsWith(" OR ")) {
                stringBuilder.append(" OR ");
            }
          }
          stringBuilder.append(")");
        }
        // Recipients follow the same comma-list pattern as senders and are searched in torec and
        // torecaddr.
        if (key.equalsIgnoreCase("to")) {
          toExists=true;
          logger.debug(value+"...beforeto1..."+stringBuilder.toString());
          String[] toArr = value.split(",");
          int i = 0;stringBuilder.append("(");
          for (String valueObj : toArr) {
            i = i+1;
            value = valueObj.trim();
            if(!value.contains(",")&&!patternMatch) {
              if(!value.endsWith("*")) {
                value = value+"*";
              }
            }
            stringBuilder.append(" (("+MAIL_TO+":" + value.trim()+")");
            stringBuilder.append(" OR ");
            stringBuilder.append(" ("+MAIL_TO_ADDR+":" + value.trim()+"))");
            logger.debug(value+"...afterto..."+stringBuilder.toString());
            logger.debug(i+"...afterto111..."+toArr.length+"...."+(i < toArr.length));
              if(i < toArr.length && !stringBuilder.toString().endsWith(" OR ")) {
                stringBuilder.append(" OR ");
            }
          }
          stringBuilder.append(")");
        }
        // cc and bcc use the same pattern. The first-pass * is added only when the value has no
        // comma, and each piece can still get its own * in the loop.
        if (key.equalsIgnoreCase("cc")) {
          ccExists=true;
          if(!value.contains(",") && !patternMatch) {
          if(!value.endsWith("*")) {
            value = value+"*";
          }
          }
          String[] ccArr = value.split(",");
          int i = 0;
          stringBuilder.append("(");
          for (String valueObj : ccArr) {
            i = i+1;
            value = valueObj.trim();
            if(!value.contains(",")&&!patternMatch) {
              if(!value.endsWith("*")) {
                value = value+"*";
              }
            }
          stringBuilder.append(" (("+MAIL_CC+":" + value.trim()+")");
          stringBuilder.append(" OR ");
          stringBuilder.append(" ("+MAIL_CC_ADDR+":" + value.trim()+"))");
            logger.debug(value+"...ccrecaddr..."+stringBuilder.toString());
            logger.debug(i+"...ccrecaddr111..."+ccArr.length+"...."+(i < ccArr.length));
              if(i < ccArr.length && !stringBuilder.toString().endsWith(" OR ")) {
                stringBuilder.append(" OR ");
            }
          }
          stringBuilder.append(")");
        }
        if (key.equalsIgnoreCase("bcc")) {
          bccExists=true;
          if(!value.contains(",") && !patternMatch) {
          if(!value.endsWith("*")) {
            value = value+"*";
          }
          }
          String[] bccArr = value.split(",");
          int i = 0; stringBuilder.append("(");
          for (String valueObj : bccArr) {
            i = i+1;
            value = valueObj.trim();
            if(!value.contains(",")&&!patternMatch) {
              if(!value.endsWith("*")) {
                value = value+"*";
              }
            }
          stringBuilder.append(" (("+MAIL_BCC+":" + value.trim()+")");
          stringBuilder.append(" OR ");
          stringBuilder.append(" ("+MAIL_BCC_ADDR+":" + value.trim()+"))");
            logger.debug(value+"...bccrecaddr..."+stringBuilder.toString());
            logger.debug(i+"...bccrecaddr111..."+bccArr.length+"...."+(i < bccArr.length));
              if(i < bccArr.length && !stringBuilder.toString().endsWith(" OR ")) {
                stringBuilder.append(" OR ");
            }
          }
          stringBuilder.append(")");
        }
        if (key.equalsIgnoreCase("body")) {
          bodyExists=true;
          stringBuilder.append(" ("+MAIL_BODY+":" + value.trim()+")");
        }
        if (key.equalsIgnoreCase("subject")) {
          subjectExists=true;
          stringBuilder.append(" ("+MAIL_SUBJECT+":" + value.trim()+")");
        }
        if (key.equalsIgnoreCase("attachment")) {
          attachExists=true;
          stringBuilder.append(" ("+MAIL_ATTCH_NAME+":" + value.trim()+")");
        }
        // attach_names:[* TO *] matches any document that has a value in that field.
        if (key.equalsIgnoreCase("hasAttachments")) {
          attachExists=true;
          if(Boolean.parseBoolean(value.trim())) {
            stringBuilder.append("("+MAIL_ATTCH_NAME+":[* TO *])");
          }
        }
        // A user: criterion adds a user_name clause with the value as typed, in addition to the
        // caller's own user restriction added later for non-admins.
        if (key.equalsIgnoreCase("user")) {
          isUserSearchEnabled = true;
          if(stringBuilder.toString().endsWith(AND)) {
            stringBuilder.append(" ("+USER_NAME+":" + value.trim()+")");
          }else {
            stringBuilder.append(AND+"("+USER_NAME+":" + value.trim()+")");
          }
        }
        // Each keyed clause ends with AND so the next clause can be appended directly. Trailing
        // ANDs are trimmed before validation and again at the very end.
        if(!stringBuilder.toString().endsWith(AND)) {
          stringBuilder.append(AND);
        }
        logger.debug("$$$$$$$$query$$$$"+stringBuilder.toString());
      }
    }

    logger.debug(PCHelperConstant.getSearchStartDate()+"$$$$$$$$query1$$$$"+stringBuilder.toString());
    logger.debug("...recieved date before...."+recFromDate+".......");
    // With a configured search start date, a received-from date earlier than it clears both the
    // received and the sent lower bounds. Each filter is added only when its lower bound is above
    // 0, so both date filters disappear.
    if(PCHelperConstant.getSearchStartDate() != 0) {
      if(recFromDate > 0 && recFromDate < PCHelperConstant.getSearchStartDate()) {
        sentStDate = 0l;
        recFromDate = 0;
      }
    }
    logger.debug("...sent date ...."+sentStDate+"......."+sentEndDate);
      // A range is added only when a from date exists. A to date alone leaves the lower bound at 0
      // and adds nothing, and a from date alone runs to Long.MAX_VALUE.
      if(sentStDate > 0) {
        String query = stringBuilder.toString();
        if(query.endsWith(AND)) {
          stringBuilder.append(" (mailsentdate:["+sentStDate+" TO "+sentEndDate+"]) ");
        }else {
          stringBuilder.append("  AND  (mailsentdate:["+sentStDate+" TO "+sentEndDate+"])  ");
        }
      }
      
      // Received dates are matched under both mailrecdate and mailRecDate.
      if(recFromDate > 0) {
        String query = stringBuilder.toString();
        if(query.endsWith(AND)) {
          stringBuilder.append(" ((mailrecdate:["+recFromDate+" TO "+recToDate+"]) OR   ("+MAIL_REC_DATE+":["+recFromDate+" TO "+recToDate+"]))");
        }else {
        stringBuilder.append("  AND  ((mailrecdate:["+recFromDate+" TO "+recToDate+"]) OR ("+MAIL_REC_DATE+":["+recFromDate+" TO "+recToDate+"]))");
        }
      }
      logger.debug("$$$$$$$$query2$$$$ss"+stringBuilder.toString());
    logger.debug("..beforetrim latest 111..."+remSearch);
    logger.debug("..aftertrim..."+remSearch);
    if(remSearch.toLowerCase().contains(" and ") || remSearch.toLowerCase().contains(" or ") || remSearch.toLowerCase().contains(" not ")) {
      logger.debug("...inside replace ...."+remSearch);
     remSearch = remSearch.replaceAll(" and ", "");
     remSearch = remSearch.replaceAll(" AND ", "");
     remSearch = remSearch.replaceAll(" AND", "");
     remSearch = remSearch.replaceAll(" or ", "");
     remSearch = remSearch.replaceAll(" OR ", "");
     remSearch = remSearch.replaceAll(" not ", "");
     remSearch = remSearch.replaceAll(" NOT ", "");
    logger.debug("...after replace ...."+remSearch);
    }
      contentSearch = remSearch.trim();
      String fieldQuery = stringBuilder.toString();
    
    logger.debug(contentSearch+"... valquery before is latest.."+ fieldQuery);
    logger.debug("... valquery is .."+ fieldQuery);
    logger.debug("$$$$$$$$query4$$$$"+stringBuilder.toString());
    
    stringBuilder = new StringBuilder();
    String[] words = fieldQuery.split("\\s+");
    logger.debug("...search words length2 ...."+words.length);
    
    // Same rule as the old builder: the field clauses are kept only when the builder held some.
    if(words.length > 1) {
     stringBuilder.append(fieldQuery);
    }
    
    boolean isMail = true;
    String orgSearch = queryString;
    if(isMail) {
      queryString = queryString.replaceAll("(?i)from:", "");
      queryString = queryString.replaceAll("(?i)to:", "");
      queryString = queryString.replaceAll("(?i)bcc:", "");
      queryString = queryString.replaceAll("(?i)cc:", "");
      queryString = queryString.replaceAll("(?i)body:", "");
      queryString = queryString.replaceAll("(?i)subject:", "");
      queryString = queryString.replaceAll("(?i)attachment:", "");
    }
      String tempQueryString = queryString.replaceAll(" and ", " AND ");
      tempQueryString = tempQueryString.replaceAll(" or ", " OR ");
      tempQueryString = tempQueryString.replaceAll(" not ", " NOT ");
      // escape lucene special characters in the user name
      String userNameStr = userName.replaceAll("(?=[]\\[+&|!(){}^\"~*?:\\\\-])", "\\\\");
      // Validates the field clauses on their own. A leading "AND " and a trailing " AND" are
      // removed, so (subject:report) AND becomes (subject:report), and the rest must parse with
      // leading wildcards allowed. A failure aborts the whole search with SearchException 500.
      String userQuery = stringBuilder.toString().trim();
      if (userQuery.startsWith("AND ")) {
        userQuery = userQuery.substring(3).trim();
      }
      if (userQuery.endsWith(" AND")) {
        userQuery = userQuery.substring(0, userQuery.length() - 3).trim();
      }
      if (!StringUtils.isEmpty(userQuery) && !isParsableQuery(userQuery)) {
        logger.debug(" invalid mail query string .........." + userQuery);
        throw new SearchException("invalid search query", 500);
      }
      // Non-admin restriction by exact user name phrase, joined with AND unless the builder
      // already ends in one. When there are no field clauses this starts the query with AND, which
      // the final trim removes.
      if((!isAdmin) && !StringUtils.isEmpty(userNameStr)) {
          if(stringBuilder.toString().endsWith(" AND ")) {
            stringBuilder.append(" ("+USER_NAME+":\"" + userNameStr + "\")  AND ");
          }else {
            stringBuilder.append(" AND ("+USER_NAME+":\"" + userNameStr + "\")  AND ");
          }
      }
      String query = stringBuilder.toString();
      if(StringUtils.isEmpty(query)) {
        stringBuilder.append(" ("+IS_MAIL+":true)");
      }else if(query.endsWith(" AND ")) {
        stringBuilder.append("("+IS_MAIL+":true)");
      }else {
        stringBuilder.append(" AND ("+IS_MAIL+":true)");
      }
      if(StringUtils.isEmpty(productType)) {
        isAdmin = false;
      }
     // The device filter is escaped and skipped for the value all. Unlike in
     // constructMailQueryOld, it applies to admins too.
     if(!StringUtils.isEmpty(deviceId) && !"all".equalsIgnoreCase(deviceId)) {
        stringBuilder.append(" AND "+"("+DEVICEID+":"+ClientUtils.escapeQueryChars(deviceId)+")");
      }
     stringBuilder .append(" AND "+"("+STATUS+":"+"ACTIVE)");
     logger.debug(contentSearchValue+"...print string ..."+stringBuilder.toString());
     // Unparsable keywords are escaped whole so they match literally. escapeQueryChars also
     // escapes whitespace, so report (draft becomes report\ \(draft.
     contentSearch = contentSearchValue;
     if (!StringUtils.isEmpty(contentSearch) && !isParsableQuery(contentSearch)) {
       contentSearch = ClientUtils.escapeQueryChars(contentSearch);
     }
     // Same cross-field OR block as in the old builder, skipping fields already constrained by a
     // key.
     if (!StringUtils.isEmpty(contentSearch)) {
       stringBuilder.append(AND+"(");
       
       boolean isORNeeded = false;
       if(!fromExists) {
       stringBuilder.append(" (("+MAIL_FROM+":" + contentSearch+")");
       stringBuilder.append(" OR ");
       stringBuilder.append(" ("+MAIL_FROM_ADDR+":"+contentSearch+"))");
       isORNeeded = true;
       }
       if(!toExists) {
         if(isORNeeded) {
           stringBuilder.append(" OR (");
         }
       stringBuilder.append(" (("+MAIL_TO+":" + contentSearch+")");
       stringBuilder.append(" OR ");
       stringBuilder.append(" ("+MAIL_TO_ADDR+":"+contentSearch+"))");
       if(isORNeeded) {
         stringBuilder.append(" )");
       }
       }
       if(!ccExists) {
         if(isORNeeded) {
           stringBuilder.append(" OR (");
         }
       stringBuilder.append(" (("+MAIL_CC+":" + contentSearch+")");
       stringBuilder.append(" OR ");
       stringBuilder.append(" ("+MAIL_CC_ADDR+":"+contentSearch+"))");
       if(isORNeeded) {
         stringBuilder.append(" )");
       }
       }
       if(!bodyExists) {
         bodyExists = true;
         if(isORNeeded) {
           stringBuilder.append(" OR (");
         }
         stringBuilder.append(" ("+MAIL_BODY+":" + contentSearch + ")");
         if(isORNeeded) {
           stringBuilder.append(" )");
         }
       }
       if(!attachExists) {
         attachExists = true;
         if(isORNeeded) {
           stringBuilder.append(" OR (");
         }
         stringBuilder.append(" ("+MAIL_ATTCH_NAME+":"+ contentSearch+")");
         if(isORNeeded) {
           stringBuilder.append(" )");
         }
       }
       if(!subjectExists) {
         subjectExists = true;
         if(isORNeeded) {
           stringBuilder.append(" OR (");
         }
         stringBuilder.append(" ("+MAIL_SUBJECT+":" + contentSearch+")");
         if(isORNeeded) {
           stringBuilder.append(" )");
         }
       }
         if(isORNeeded) {
           stringBuilder.append(" OR (");
         }
         stringBuilder.append(" ("+ATTR_CONTENT+":"+ contentSearch+")");
         stringBuilder.append(" )");
         if(isORNeeded) {
           stringBuilder.append(" )");
         }
       
       
     }
     logger.debug("...print string1a ..."+stringBuilder.toString());
      String querylast = stringBuilder.toString();
      querylast = querylast.trim();
      // Removes a leading AND left by the user clause, e.g. AND (user_name:"u1")  AND
      // (is_mail:true) becomes (user_name:"u1")  AND (is_mail:true). After trimming, the first AND
      // that replaceFirst finds is the one at the start.
      if (querylast.startsWith("AND")) {
        logger.debug("...print AND exists ..."+querylast);
        querylast = querylast.replaceFirst("AND","");
      }
     
      logger.debug("...print string2a ..."+querylast);
      query = querylast;
      logger.debug(userNameStr + " @@@@@@@@@@@@ ....... "+query);
      return query;
  }
  
  
  
  /**
   * Searches the index for the given query with mini cloud restrictions, or starts a download as pst batch
   * @param cloudId
   * @param query
   * @param start
   * @param rows
   * @param restrictedMiniCloudElementList
   * @param userName
   * @param isMail
   * @param cloudName
   * @param deviceId
   * @param isAdmin
   * @param productType
   * @param downloadAsPst
   * @return
   */
  public FileListElement searchContentForGivenSolrQuery(int cloudId, String query, int start, int rows, MiniCloudElementList restrictedMiniCloudElementList, String userName, boolean isMail, String cloudName, String deviceId, boolean isAdmin, String productType, boolean downloadAsPst) {
    // Entry point for searches. It picks the file or mail query builder, then either starts a PST
    // batch or runs the search. For sync products it adds a second search over mini cloud files
    // and merges both result lists and counts.
    FileListElement fileListElement = new FileListElement();
    int totalCount = 0;
    logger.debug(userName+" Query value new lates......." + query);
    // A mail product type forces mail mode regardless of the isMail argument.
    if(!StringUtils.isEmpty(productType) && productType.equalsIgnoreCase("mail")) {
    	isMail = true;
    }
    query = query.trim();
    // HTML entities are unescaped before validation, e.g. &quot; becomes a double quote.
    query = StringEscapeUtils.unescapeHtml(query);
    logger.debug(productType+"...Inside solar search content1>>>>>>>>>" + isMail);
    if (!isMail) {
      // Non-mail input must parse with Lucene's classic parser, which by default rejects leading
      // wildcards. So *report is refused here and null is returned.
      boolean isCorrectSearchQuery = isCorrectQueryString("test", query);
      if (!isCorrectSearchQuery) {
        logger.debug("@@@@ Query String is invalid " + query);
        return null;
      }
    }
    String luceneParsedquery = "";
    if (!isMail) {
      luceneParsedquery = constructQuery(query, userName, restrictedMiniCloudElementList, deviceId, isAdmin, productType);
    }
    else {
      luceneParsedquery = constructMailQuery(query, userName, deviceId, isAdmin, productType);
    }
    List<FileElement> consolidatedList = new ArrayList<>();
    logger.debug(downloadAsPst+"Inside solar search content2>>>>>>>>>" + luceneParsedquery);
    // A PST download returns early with a zero count and the batch id; no search results are
    // included.
    if(downloadAsPst) {
    	String batchId = searchForQueryDownloadAsPst(cloudId, luceneParsedquery, isMail, cloudName, start, rows, productType);
    	FileListElement listElement = new FileListElement();
      listElement.setTotalNoofFiles("0");
      logger.debug("...download as pst batchId...."+batchId);
      listElement.setBatchId(batchId);
      return listElement;
    }
          FileListElement listElement = searchForQuery(cloudId, luceneParsedquery, isMail, cloudName, start, rows, productType);
          List<FileElement> fileElements = listElement.getFileElementList();
          logger.debug("...tototal files before.... "+listElement.getTotalNoofFiles());
         // An empty total from the search is treated as 0 before parsing.
         if(StringUtils.isEmpty(listElement.getTotalNoofFiles())) {
           listElement.setTotalNoofFiles("0");
         }
         totalCount += Integer.parseInt(listElement.getTotalNoofFiles());
          if (!CollectionUtils.isEmpty(fileElements)) {
            consolidatedList.addAll(fileElements);
            logger.debug("result found in luceneParsedquery" + luceneParsedquery);
          }
        
          boolean isSync = false;
          if(!StringUtils.isEmpty(productType) && productType.equalsIgnoreCase("sync")) {
          	isSync = true;
          }
      // Sync searches also query mini cloud documents with the same start and rows. The merged
      // list can hold up to twice rows entries, and the total is the sum of both counts. Any
      // RuntimeException in this second search, including a total that does not parse, is logged
      // and its results are dropped.
      if (isSync) {
        try {
          logger.debug("....before mc query...");
          String mcquery = constructMCQuery(query, userName, restrictedMiniCloudElementList);
          FileListElement mcListElement = searchForQuery(cloudId, mcquery, isMail,cloudName, start, rows, productType);
          List<FileElement> mcFileElements = mcListElement.getFileElementList();
          totalCount += Integer.parseInt(mcListElement.getTotalNoofFiles());
          if (!CollectionUtils.isEmpty(mcFileElements)) {
            consolidatedList.addAll(mcFileElements);
            logger.debug("result found in constructMCQuery" + mcquery);
          }
        }catch(RuntimeException e) {
          logger.error("... no restults for mc query.......");
        }
      }
      fileListElement.setFileElementList(consolidatedList);
      fileListElement.setTotalNoofFiles(""+totalCount);
    return fileListElement;
  }

  /**
   * Search for query : Searches on the backup and Mail data collections
   * @param testQuery
   * @return
   */
  private FileListElement searchForQuery(int cloudId, String testQuery, boolean isMail, String cloudName, int start, int rows, String productType) {
    // Opens a connection per call: local mode builds a core client from SOLR_URL and the lowercase
    // cloud name, and cloud mode asks solrUtil. Every exit after a connection is made closes it.
    // Returns null without a connection and an empty FileListElement when nothing matches. Throws
    // SearchException 500 when getSearchResponse returns null.
    cloudName = cloudName.toLowerCase();
	SolrClient solrClient = null;
	logger.debug("... solr isLocalSolr ..." + PCHelperConstant.isLocalSolr());
    if(PCHelperConstant.isLocalSolr()) {
      String baseSolrUrl = SOLR_URL;
      if (!StringUtils.isEmpty(baseSolrUrl) && baseSolrUrl.endsWith("/")) {
        baseSolrUrl = baseSolrUrl + cloudName;
      }
      else {
        baseSolrUrl = baseSolrUrl + "/" + cloudName;
      }
      solrClient =  createLocalConnection(baseSolrUrl);
    }else {
     solrClient = solrUtil.createConnectionForQuery(cloudName.toLowerCase());
    }
    
    if (solrClient == null) {
      return null;
    }
    FileListElement fileListElement = new FileListElement();
    List<FileElement> fileElements = new ArrayList<>();
    SolrQuery solrQuery = createSolrQuery(testQuery);
    QueryResponse searchResponse = getSearchResponse(solrClient, solrQuery, start, rows);
    if (searchResponse == null) {
      closeSolr(solrClient);
      throw new SearchException("searchResponse null", 500);
    }
    SolrDocumentList documents = searchResponse.getResults();
    // totalCount is numFound for the whole query, not the size of this page.
    int totalCount = (int) searchResponse.getResults().getNumFound();
    logger.debug(cloudName+"... latest after querry totatl count ..."+totalCount);
    if (CollectionUtils.isEmpty(documents)) {
      logger.debug("@@@@no matching files ... searchForQuery .... " + testQuery);
      closeSolr(solrClient);
      return new FileListElement();
    }
    logger.debug("@@@@ matched files countaa111 .... " + documents.size());
    for (SolrDocument document : documents) {
      FileElement element = getFileElement(testQuery, searchResponse, document, isMail);
      // Mail hits are all flagged as backup, regardless of their stored is_backup value.
      if(isMail) {
        element.setBackup(true);
         if(StringUtils.isEmpty(element.getFrom()) && StringUtils.isEmpty(element.getToRecipients()) && StringUtils.isEmpty(element.getBodyContent()) && StringUtils.isEmpty(element.getSubject())) {
           continue;
         }
         fileElements.add(element);
      }else {
      fileElements.add(element);
      }
    }
    fileListElement.setFileElementList(fileElements);
    fileListElement.setTotalNoofFiles(""+totalCount);
    closeSolr(solrClient);
    return fileListElement;
  }
  
  /**
   * download as pst for mails
   * @param testQuery
   * @param isMail
   * @param cloudName
   * @param start
   * @param rows
   * @param productType
   * @return
   */
  private String searchForQueryDownloadAsPst(int cloudId, String testQuery, boolean isMail, String cloudName, int start, int rows, String productType) {
	  // Opens a connection as searchForQuery does, except that local mode uses cloudName without
	  // lowercasing it. The query then goes to getSearchResponseForDownloadAsPst. Returns null
	  // when no connection is available.
	  SolrClient solrClient = null;
	  logger.debug("...searchForQueryDownloadAsPst  solr isLocalSolr ..." + PCHelperConstant.isLocalSolr());
    if(PCHelperConstant.isLocalSolr()) {
      String baseSolrUrl = SOLR_URL;
      if (!StringUtils.isEmpty(baseSolrUrl) && baseSolrUrl.endsWith("/")) {
        baseSolrUrl = baseSolrUrl + cloudName;
      }
      else {
        baseSolrUrl = baseSolrUrl + "/" + cloudName;
      }
      solrClient =  createLocalConnection(baseSolrUrl);
    }else {
     solrClient = solrUtil.createConnectionForQuery(cloudName.toLowerCase());
    }
    if (solrClient == null) {
      return null;
    }
    SolrQuery solrQuery = createSolrQuery(testQuery);
    String batchId = getSearchResponseForDownloadAsPst(solrClient, solrQuery, start, rows);
    logger.debug(batchId+"... latest after querry totatl count ...");
    closeSolr(solrClient);
    return batchId;
  }

  private void closeSolr(SolrClient solrClient) {
    // Null-safe close; errors are logged and swallowed. For clients from createLocalConnection,
    // close also releases their HTTP client.
    if(solrClient != null) {
      try {
        solrClient.close();
        logger.debug("..able to close connection..");
      }catch(Exception e) {
        logger.error("..unable to close connection..");
      }
    }
  }

  /**
   * Reads a field value from the document
   * @param document
   * @param field
   * @return String
   */
  private static String getValue(SolrDocument document, String field) {
    // Multi-valued fields yield their first element, single values their toString, and absent
    // fields an empty string. E.g. [a, b] gives a and 42 gives "42". An empty list throws
    // IndexOutOfBoundsException.
    String value = "";
    Object object = document.get(field);
    if (object != null) {
      if (object instanceof List) {
        List<String> list = (List<String>) object;
        value = list.get(0);
      }
      else {
        value = object.toString();
      }
    }
    return value;
  }

  /**
   * Reads a field value from the document
   * @param document
   * @param field
   * @return boolean
   */
  private static boolean getBooleanValue(SolrDocument document, String field) {
    // An absent field gives false. A Boolean or a list of Booleans yields the (first) value; any
    // other stored type, such as the string true, fails the cast with ClassCastException.
    boolean value = false;
    Object object = document.get(field);
    if (object != null) {
      if (object instanceof List) {
        List<Boolean> list = (List<Boolean>) object;
        value = list.get(0);
      }
      else {
        value = (Boolean) object;
      }
    }
    return value;
  }

  /**
   * Reads a field value from the document
   * @param document
   * @param field
   * @return double
   */
  private static double getDoubleValue(SolrDocument document, String field) {
    // Same shape for numbers. Only a Double or a list of Doubles is accepted, so a field returned
    // as Float or Long fails the cast. The caller turns 2048.0 into the size string "2048.0".
    double value = 0.0;
    Object object = document.get(field);
    if (object != null) {
      if (object instanceof List) {
        List<Double> list = (List<Double>) object;
        value = list.get(0);
      }
      else {
        value = (Double) object;
      }
    }

    return value;
  }

  /**
   * creates the file element with subject, body, to rec, from rec, cc rec, tags etc
   * @param testQuery
   * @param searchResponse
   * @param document
   * @param isMail
   * @return
   */
  private static FileElement getFileElement(String testQuery, QueryResponse searchResponse, SolrDocument document, boolean isMail) {
    // Maps one hit to a FileElement for search results: the common file fields, the mail fields
    // when isMail is set, and the highlight snippets as metaData.
    FileElement element = new FileElement();
    String fileNameDB = getValue(document, FILE_NAME);
    String devicePath = getValue(document, DEVICE_PATH);

    Long modifiedTime = null;
    if (document.get(L_M_T) != null) {
      // Assumes l_m_t comes back as a single String, and parses it to a long only when present.
      modifiedTime = Long.parseLong((String) document.get(L_M_T));
    }
    StringBuilder metaData = new StringBuilder();

    String id = (String) document.get(ID);

    // Highlighting is keyed by the document id string, and createSolrQuery always requests it. All
    // snippets of all fields are appended to metaData with no separator between them.
    Map<String, List<String>> map = searchResponse.getHighlighting().get(id);
    if (map != null) {
      for (Map.Entry<String, List<String>> entry : map.entrySet()) {
        List<String> list = map.get(entry.getKey());
        String searchString = testQuery;
        if (list != null) {
          for (String string : list) {
            searchString = searchString.replace("*", "");
            metaData.append(string);
          }
        }
      }
    }
    else {
      logger.debug(" ################ no content......... ");
    }
    boolean present = false;
    if (document.get(IS_PRES) != null) {
      present = getBooleanValue(document, IS_PRES);
    }
    boolean folder = false;
    if (document.get(IS_FOL) != null) {
      folder = getBooleanValue(document, IS_FOL);
    }
    String size = "";
    if (document.get(SIZE) != null) {
      size = getDoubleValue(document, SIZE) + "";
    }
    element.setExists(present);
    String devicePathSeparator = "/";
    // Windows-style separators are normalised, e.g. C:\docs\a.txt becomes C:/docs/a.txt.
    devicePath = devicePath.replace("\\", devicePathSeparator);
    element.setFileCompletePath(devicePath);
    element.setFileName(fileNameDB);
    if(isMail) {
      String subject = getValue(document, MAIL_SUBJECT);
      String bodyContent = getValue(document, MAIL_BODY);
      String from = getValue(document, MAIL_FROM);
      String ccRec = getValue(document, MAIL_CC);
      String toRec = getValue(document, MAIL_TO);
      String bccRec = getValue(document, MAIL_BCC);
      if(StringUtils.isEmpty(subject)) {
        // An empty subject is shown as (No subject), so mail elements never carry an empty
        // subject.
        subject = "(No subject)";
      }
      element.setSubject(subject);
      element.setBodyContent(bodyContent);
      element.setFrom(from);
      element.setCcRecipients(ccRec);
      element.setBccRecipients(bccRec);
      element.setToRecipients(toRec);
      String attachmentNames = getValue(document, MAIL_ATTCH_NAME);
      boolean hasAttachments = false;
      // hasAttachments is derived from a non-empty attach_names value. The mail indexer stores an
      // empty string when there are no attachments.
      if(!StringUtils.isEmpty(attachmentNames)) {
        hasAttachments = true;
      }
      element.setHasAttachments(hasAttachments);
      element.setSubject(subject);
      element.setBodyContent(bodyContent);
      Object deviceId = document.get(DEVICEID);
      logger.debug(element.getSubject() + "....name11...."+hasAttachments);
      logger.debug(document.get(DEVICEID)+"...deviceid11....."+getValue(document, DEVICEID));
      if(deviceId != null) {
        logger.debug(document.get(DEVICEID).toString()+"... next deviceid.....");
        String deviceIdVal = getValue(document, DEVICEID);
        logger.debug(deviceIdVal+"... next deviceid.....");
        if(!StringUtils.isEmpty(deviceIdVal)) {
          // Removes the SolrInputField toString prefix from stored device ids. replaceAll treats
          // the dots in the pattern as any character.
          deviceIdVal = deviceIdVal.replaceAll("org.apache.solr.common.SolrInputField:deviceid=", "");
        }
        logger.debug(deviceIdVal+"... next deviceid after.....");
        element.setDeviceId(deviceIdVal);
      }
    }
    element.setFolder(folder);
    if (modifiedTime != null) {
      element.setLastModifiedTimestamp(modifiedTime);
    }
    boolean backup = false;
    if (document.get(IS_BKP) != null) {
      backup = getBooleanValue(document, IS_BKP);
    }
    element.setMetaData(metaData.toString());
    // The document id doubles as the file revision id, which the PST export records as the backup
    // id.
    element.setFileRevisionId(document.get(ID).toString());
    element.setSize(size);
    element.setBackup(backup);
    String user = getValue(document, USER_NAME);
    element.setFileUserOwner(user);
    Object deviceId = document.get(DEVICEID);
    if(deviceId != null) {
      String deviceIdVal = getValue(document, DEVICEID);
      if(!StringUtils.isEmpty(deviceIdVal)) {
        deviceIdVal = deviceIdVal.replaceAll("org.apache.solr.common.SolrInputField:deviceid=", "");
      }
      element.setDeviceId(deviceIdVal);
    }
    Object deviceUUID = document.get(DEVICEUUID);
    if(deviceUUID != null) {
      element.setDeviceUUID(getValue(document, DEVICEUUID));
    }
    return element;
  }
  
  /**
   * creates the file element with subject, body, to rec, from rec, cc rec etc, without highlighting
   * @param searchResponse
   * @param document
   * @param isMail
   * @return
   */
  private static FileElement getFileElementsAsPdf(QueryResponse searchResponse, SolrDocument document, boolean isMail) {
    // Same mapping as getFileElement but without highlighting, so metaData stays empty. The PST
    // export uses it and reads only the revision id, device UUID and owner from each element.
    FileElement element = new FileElement();
    String fileNameDB = getValue(document, FILE_NAME);
    String devicePath = getValue(document, DEVICE_PATH);

    Long modifiedTime = null;
    if (document.get(L_M_T) != null) {
      modifiedTime = Long.parseLong((String) document.get(L_M_T));
    }
    StringBuilder metaData = new StringBuilder();

    String id = (String) document.get(ID);

    boolean present = false;
    if (document.get(IS_PRES) != null) {
      present = getBooleanValue(document, IS_PRES);
    }
    boolean folder = false;
    if (document.get(IS_FOL) != null) {
      folder = getBooleanValue(document, IS_FOL);
    }
    String size = "";
    if (document.get(SIZE) != null) {
      size = getDoubleValue(document, SIZE) + "";
    }
    element.setExists(present);
    String devicePathSeparator = "/";
    devicePath = devicePath.replace("\\", devicePathSeparator);
    element.setFileCompletePath(devicePath);
    element.setFileName(fileNameDB);
    if(isMail) {
      String subject = getValue(document, MAIL_SUBJECT);
      String bodyContent = getValue(document, MAIL_BODY);
      String from = getValue(document, MAIL_FROM);
      String ccRec = getValue(document, MAIL_CC);
      String toRec = getValue(document, MAIL_TO);
      String bccRec = getValue(document, MAIL_BCC);
      if(StringUtils.isEmpty(subject)) {
        subject = "(No subject)";
      }
      element.setSubject(subject);
      element.setBodyContent(bodyContent);
      element.setFrom(from);
      element.setCcRecipients(ccRec);
      element.setBccRecipients(bccRec);
      element.setToRecipients(toRec);
      String attachmentNames = getValue(document, MAIL_ATTCH_NAME);
      boolean hasAttachments = false;
      if(!StringUtils.isEmpty(attachmentNames)) {
        hasAttachments = true;
      }
      element.setHasAttachments(hasAttachments);
      element.setSubject(subject);
      element.setBodyContent(bodyContent);
      Object deviceId = document.get(DEVICEID);
      logger.debug(element.getSubject() + "....name11...."+hasAttachments);
      logger.debug(document.get(DEVICEID)+"...deviceid11....."+getValue(document, DEVICEID));
      if(deviceId != null) {
        logger.debug(document.get(DEVICEID).toString()+"... next deviceid.....");
        String deviceIdVal = getValue(document, DEVICEID);
        logger.debug(deviceIdVal+"... next deviceid.....");
        if(!StringUtils.isEmpty(deviceIdVal)) {
          deviceIdVal = deviceIdVal.replaceAll("org.apache.solr.common.SolrInputField:deviceid=", "");
        }
        logger.debug(deviceIdVal+"... next deviceid after.....");
        element.setDeviceId(deviceIdVal);
      }
    }
    element.setFolder(folder);
    if (modifiedTime != null) {
      element.setLastModifiedTimestamp(modifiedTime);
    }
    boolean backup = false;
    if (document.get(IS_BKP) != null) {
      backup = getBooleanValue(document, IS_BKP);
    }
    element.setMetaData(metaData.toString());
    element.setFileRevisionId(document.get(ID).toString());
    element.setSize(size);
    element.setBackup(backup);
    String user = getValue(document, USER_NAME);
    element.setFileUserOwner(user);
    Object deviceId = document.get(DEVICEID);
    if(deviceId != null) {
      String deviceIdVal = getValue(document, DEVICEID);
      if(!StringUtils.isEmpty(deviceIdVal)) {
        deviceIdVal = deviceIdVal.replaceAll("org.apache.solr.common.SolrInputField:deviceid=", "");
      }
      element.setDeviceId(deviceIdVal);
    }
    Object deviceUUID = document.get(DEVICEUUID);
    if(deviceUUID != null) {
      element.setDeviceUUID(getValue(document, DEVICEUUID));
    }
    return element;
  }

  /**
   * checks that the query string can be parsed by the lucene query parser
   * @param field
   * @param queryString
   * @return
   */
  private static boolean isCorrectQueryString(String field, String queryString) {
    // Parses with the classic parser, using field as the default field; any exception, including a
    // syntax error, gives false. Leading wildcards are not enabled here, unlike in
    // isParsableQuery.
    boolean isQueryStringCorrect = false;
    try {
      Analyzer analyzer = new StandardAnalyzer();
      QueryParser queryParser = new QueryParser(field, analyzer);
      queryParser.parse(queryString);
      isQueryStringCorrect = true;
    }
    catch (Exception e) {
      logger.trace(EXCEPTION + e);
      logger.debug(" invalid string query .........." + queryString);
    }
    return isQueryStringCorrect;
  }

  /**
   * checks that a query part is a complete lucene query on its own
   * @param queryString
   * @return
   */
  private static boolean isParsableQuery(String queryString) {
    // Parses with attr_content as the default field and leading wildcards allowed.
    // try-with-resources closes the analyzer. E.g. (a fails on the unbalanced parenthesis and
    // returns false.
    try (Analyzer analyzer = new StandardAnalyzer()) {
      QueryParser queryParser = new QueryParser(ATTR_CONTENT, analyzer);
      queryParser.setAllowLeadingWildcard(true);
      queryParser.parse(queryString);
      return true;
    }
    catch (Exception e) {
      logger.trace(EXCEPTION + e);
      return false;
    }
  }

  /**
   * constructs the file search query with user, product, device and mini cloud restrictions
   * @param queryString
   * @param userName
   * @param miniCloudElementList
   * @return
   */
  private static String constructQuery(String queryString, String userName, MiniCloudElementList miniCloudElementList, String deviceId, boolean isAdmin, String productType) {
    // Builds the file search: the user's query ORed across device_path, file_name and
    // attr_content, then ANDed with user, product, device, ACTIVE status and mini cloud exclusion
    // clauses.
    StringBuilder stringBuilder = new StringBuilder();
    String orgSearch = queryString;
    // Lowercase operators are uppercased because the classic parser only treats AND, OR and NOT as
    // operators, e.g. a and b becomes a AND b.
    String tempQueryString = queryString.replaceAll(" and ", " AND ");
    tempQueryString = tempQueryString.replaceAll(" or ", " OR ");
    tempQueryString = tempQueryString.replaceAll(" not ", " NOT ");
    // escape lucene special characters in the user name
    String userNameStr = userName.replaceAll("(?=[]\\[+&|!(){}^\"~*?:\\\\-])", "\\\\");
    try (Analyzer analyzer = new StandardAnalyzer()) {

      if(!StringUtils.isEmpty(stringBuilder.toString())) {
        stringBuilder.append(" AND  (");
      }else {
        stringBuilder.append(" (");
      }

      List<String> fieldColumns = new ArrayList<>();
      fieldColumns.add(DEVICE_PATH);
      fieldColumns.add(FILE_NAME);
      fieldColumns.add(ATTR_CONTENT);
      tempQueryString = StringEscapeUtils.unescapeHtml(tempQueryString);
      // Each field clause is validated by parsing before it is appended. The raw string follows
      // field:, so only its first term is bound to that field, and later terms of a multi-word
      // query fall to the query's default field. For report the group becomes ((
      // device_path:report ) OR ( file_name:report ) OR ( attr_content:report )).
      for (String field : fieldColumns) {
        QueryParser queryParser = new QueryParser(field, analyzer);
        queryParser.setAllowLeadingWildcard(true);
        logger.debug("....finalquery string ..." + tempQueryString);
        queryParser.parse(tempQueryString);
        stringBuilder.append("( " + field + ":" + tempQueryString +" )"+ " OR ");
      }
    }
    catch (Exception e) {
      logger.trace(EXCEPTION + e);
      logger.error(" invalid query string .........." + tempQueryString);
    }
    String queryVal = stringBuilder.toString();
    // Drops the last " OR " and closes the group opened before the loop. This relies on at least
    // one field clause having been appended.
    String trimLastOR = queryVal.substring(0, queryVal.lastIndexOf(" OR "));
    queryVal = trimLastOR + ")";
    stringBuilder = new StringBuilder();
    stringBuilder.append(queryVal);
    // Non-admins are restricted to their own documents by an exact user name phrase.
    if(!isAdmin) {
    stringBuilder.append("  AND  "+"("+USER_NAME+":\""+userNameStr+"\")  ");
    }     
    boolean isSync = false;
    boolean isOdb = false;
    boolean isSp = false;
    boolean isBackup = false;
    // An empty product type means SYNC. A matching type, compared case-insensitively, adds its one
    // flag clause; an unrecognised type adds no product clause.
    if(StringUtils.isEmpty(productType)) {
    	productType = "SYNC";
    }
    if(!StringUtils.isEmpty(productType)) {
    	if("BACKUP".equalsIgnoreCase(productType)) {
    		isBackup = true;
    		stringBuilder.append("  AND  "+"("+IS_BKP+":"+isBackup+") ");
    	}
    	if("ONEDRIVE".equalsIgnoreCase(productType)) {
    		isOdb = true;
    		stringBuilder.append("  AND  "+"("+IS_ONEDRIVE+":"+isOdb+")  ");
    	}
    	if("SHAREPOINT".equalsIgnoreCase(productType)) {
    		isSp = true;
    		stringBuilder.append("  AND  "+"("+IS_SHAREPOINT+":"+isSp+")  ");
    	}
    	if("SYNC".equalsIgnoreCase(productType)) {
    		isSync = true;
    		stringBuilder.append("  AND ("+IS_SYNC+":"+isSync+") ");
    	}
    	
    }
    logger.debug("...files for search flag ..."+productType+".."+isBackup+"..."+isSync+"...."+isOdb);
    // The device filter is escaped and skipped when the id is empty or all.
    if(!StringUtils.isEmpty(deviceId) && !"all".equalsIgnoreCase(deviceId)) {
      stringBuilder.append(" AND "+"("+DEVICEID+":"+ClientUtils.escapeQueryChars(deviceId)+")");
    }
    stringBuilder .append(" AND "+"("+STATUS+":"+"ACTIVE)");
    // Documents in restricted mini clouds are excluded by folder phrase and subfolder prefix. The
    // names are not escaped here.
    for (MiniCloudElement miniCloudElement : miniCloudElementList.getMiniClouds()) {
      stringBuilder.append(AND_NOT + DEVICE_PATH + ":(\"" + ZALLAVIA + "/" + miniCloudElement.getMiniCloudName() + OR + ZALLAVIA +"/" +  miniCloudElement.getMiniCloudName() + "/*)");
    }
    String query = stringBuilder.toString();
    logger.debug(userNameStr + " @@@@@@@@@@@@ ....... " + query);
    return query;
  }

  /**
   * constructs the query for mini cloud files separately
   * @param queryString
   * @param userName
   * @param miniCloudElementList
   * @return
   */
  private static String constructMCQuery(String queryString, String userName, MiniCloudElementList miniCloudElementList) {
    // Query for mini cloud documents: is_mc:true AND ACTIVE, minus the restricted mini clouds
    // (names escaped), AND the user's query ORed over the three file fields. It adds no user_name
    // or device clause.
    StringBuilder stringBuilder = new StringBuilder();
    String tempQueryString = queryString.replaceAll(" and ", " AND ");
    tempQueryString = tempQueryString.replaceAll(" or ", " OR ");
    tempQueryString = tempQueryString.replaceAll(" not ", " NOT ");
    stringBuilder.append(" (" + IS_MC + ":true)");
    stringBuilder .append(" AND "+"("+STATUS+":"+"ACTIVE)");
    for (MiniCloudElement miniCloudElement : miniCloudElementList.getMiniClouds()) {
      stringBuilder.append(AND_NOT + DEVICE_PATH + ":(\"" + ZALLAVIA + "/" + ClientUtils.escapeQueryChars( miniCloudElement.getMiniCloudName()) + OR + ZALLAVIA + "/" + ClientUtils.escapeQueryChars(miniCloudElement.getMiniCloudName()) + "/*)");
    }
    try (Analyzer analyzer = new StandardAnalyzer()) {
      stringBuilder.append(" AND (");
      List<String> fieldColumns = new ArrayList<>();
      fieldColumns.add(DEVICE_PATH);
      fieldColumns.add(FILE_NAME);
      fieldColumns.add(ATTR_CONTENT);
      for (String field : fieldColumns) {
        QueryParser queryParser = new QueryParser(field, analyzer);
        queryParser.setAllowLeadingWildcard(true);
        queryParser.parse(tempQueryString);
        stringBuilder.append("( " + field + ":" + tempQueryString +" )"+ " OR ");
      }
    }
    catch (Exception e) {
      logger.trace(EXCEPTION + e);
      logger.debug(" invalid query string .........." + tempQueryString);
    }
    String query = stringBuilder.toString();
    // Trims the last " OR " and closes the group. This assumes at least one field clause was
    // appended; the only caller wraps this call in a RuntimeException handler.
    String trimLastOR = query.substring(0, query.lastIndexOf(" OR "));
    query = trimLastOR + ")";
    logger.debug(" @@@@@@@@@@@@ " + query);
    return query;
  }

  /**
   * indexes the mail metadata without file content
   * @param cloudId
   * @param consolidatedImage
   * @param cloudName
   * @param isSolrLocalServer
   * @param solrClient
   * @param localsolrClient
   * @return
   */
  public boolean addorUpdateIndexMail(int cloudId, ConsolidatedImage consolidatedImage, String cloudName, boolean isSolrLocalServer, CloudSolrClient solrClient, SolrClient localsolrClient) {
    // Indexes a mail from its stored metadata alone, with no file stream. Returns true only after
    // the add and the commit succeed.
    logger.debug(" only metadata search addorUpdateIndexMail..........."+cloudName);
    boolean isIndexed = false;
    // Without either client nothing is written, and false is returned.
    if(solrClient == null && localsolrClient == null) {
      return isIndexed;
    }
    SolrInputDocument document = new SolrInputDocument();
    document.addField(ID, String.valueOf(consolidatedImage.getId()));
    document.addField(FILE_NAME, consolidatedImage.getConsolidatedImageUQ().getFileName());
    document.addField(STATUS, consolidatedImage.getStatus());
    document.addField(IS_MC, String.valueOf(consolidatedImage.isMiniCloud()));
    document.addField(DEVICE_PATH, consolidatedImage.getConsolidatedImageUQ().getDevicePath());
    logger.debug(consolidatedImage.getMD5()+"  USERNAME ADDED FOR index ...... "+consolidatedImage.getUserName());
    document.addField(USER_NAME, consolidatedImage.getUserName());
    document.addField(C_T_S, String.valueOf(consolidatedImage.getCrawlStartTimestamp()));
    document.addField(L_M_T, consolidatedImage.getModifiedTime());
    document.addField(MAIL_BODY, consolidatedImage.getBodyContent());
    document.addField(MAIL_TO, consolidatedImage.getToRecipients());
    document.addField(MAIL_CC, consolidatedImage.getCcRecipients());
    document.addField(MAIL_BCC, consolidatedImage.getBccRecipients());
    document.addField(MAIL_FROM, consolidatedImage.getFrom());
    document.addField(MAIL_TO_ADDR, consolidatedImage.getToRecipientsAddr());
    document.addField(MAIL_CC_ADDR, consolidatedImage.getCcRecipientsAddr());
    document.addField(MAIL_BCC_ADDR, consolidatedImage.getBccRecipientsAddr());
    document.addField(MAIL_FROM_ADDR, consolidatedImage.getFromAddr());
    // Sent and received times are stored as the getters return them, under mailSentDate and
    // mailRecDate.
    document.addField(MAIL_SENT_DATE, consolidatedImage.getSentDateTime());
    document.addField(MAIL_REC_DATE, consolidatedImage.getReceivedDateTime());
    document.addField(MAIL_SUBJECT, consolidatedImage.getSubject());
    document.addField(MD5, consolidatedImage.getMD5());
    document.addField(IS_PRES, String.valueOf(consolidatedImage.isPresent()));
    document.addField(IS_FOL, String.valueOf(consolidatedImage.isFolder()));
    document.addField(SIZE, String.valueOf(consolidatedImage.getSize()));
    document.addField(IS_MAIL, String.valueOf(consolidatedImage.isMail()));
    // Mail documents are always flagged as backup here, whatever the ConsolidatedImage says.
    document.addField(IS_BKP, String.valueOf(true));
    if(!StringUtils.isEmpty(consolidatedImage.getDeviceId())) {
      document.addField(DEVICEID, String.valueOf(consolidatedImage.getDeviceId()));
    }
    if(!StringUtils.isEmpty(consolidatedImage.getDeviceUUID())) {
      document.addField(DEVICEUUID, String.valueOf(consolidatedImage.getDeviceUUID()));
    }
    
    // Attachment names are joined with commas and the trailing comma is cut, so a.pdf and b.doc
    // give a.pdf,b.doc. Mails without attachments get an empty attach_names value.
    if(consolidatedImage.isHasAttachments()) {
      logger.debug("... has attachment ....");
      String attachments = "";
      for (MailAttachment attachment : consolidatedImage.getAttachments()) {
        logger.debug("....... "+attachment.getName()+"..."+attachment.getChunkFiles());
        attachments = attachments + attachment.getName() + ",";
        
      }
      if(!StringUtils.isEmpty(attachments)) {
        String trimLastAtta = attachments.substring(0, attachments.lastIndexOf(","));
        attachments = trimLastAtta;
      }
      document.addField(MAIL_ATTCH_NAME, attachments);
    }else {
      document.addField(MAIL_ATTCH_NAME, "");
    }
    try {
      // A cloud client takes precedence and is addressed by the lowercase collection name.
      // Otherwise, in local mode the passed local client is replaced by a fresh core connection
      // that is closed after the commit. Outside local mode the passed client is used with its own
      // base URL.
      if (solrClient != null) {
        solrClient.add(cloudName.toLowerCase(), document);
        solrClient.commit(cloudName.toLowerCase());
      } else {
        if (PCHelperConstant.isLocalSolr()) {
            String baseSolrUrl = SOLR_URL;
            if (!StringUtils.isEmpty(baseSolrUrl) && baseSolrUrl.endsWith("/")) {
              baseSolrUrl = baseSolrUrl + cloudName;
            }
            else {
              baseSolrUrl = baseSolrUrl + "/" + cloudName;
            }
            localsolrClient =  createLocalConnection(baseSolrUrl);
          }
        localsolrClient.add(document);
        localsolrClient.commit();
        if (PCHelperConstant.isLocalSolr()) {
          closeSolr(localsolrClient);
        }
      }
      isIndexed = true;
    } 
    catch (BaseCloudSolrClient.RouteException exception) {
      logger.error("... no live servers for solr check solr.... try after 2 mins... ");
      try {
        Thread.sleep(2 * 60 * 1000);
      } catch (InterruptedException e) {
        
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      logger.error("...unable to commit..."+e);
    }
    logger.debug("END solrServerCommit ......... " );
    return isIndexed;
  }
  
  /**
   * Indexes a mail file through /update/extract so its content is parsed, with every mail field
   * attached as a literal. A missing file falls back to the metadata-only addorUpdateIndexMail. On
   * success the file is deleted.
   */
  public boolean addorUpdateMailFileIndex(int cloudId, ConsolidatedImage consolidatedImage, String cloudName, String path,  boolean isSolrLocalServer, CloudSolrClient solrClient, SolrClient localSolrClient) {
    logger.debug("..... search addorUpdateMailFileIndex....");
    boolean isIndexed = false;
    if(solrClient == null && localSolrClient == null) {
      return false;
    }
    logger.debug("..... search inputfile1 content stream...."+path);
    try {
      File file = new File(path);
      if(file == null || !file.exists()) {
        logger.error("...file does not exist....");
        isIndexed = addorUpdateIndexMail(cloudId, consolidatedImage, cloudName, isSolrLocalServer, solrClient, localSolrClient);
        return isIndexed;
      }
      
      ContentStreamUpdateRequest req = new ContentStreamUpdateRequest("/update/extract");
      // type is the text after the first dot (x.y.z gives y), or text when there is no dot. It
      // only appears in logs.
      String[] parts = file.getName().split("\\.");
      String type = "text";
      if(parts.length > 1) {
        type = parts[1];
      }
      if (file.exists()) {
      req.addContentStream(new ContentStreamBase.FileStream(file));
      }else {
        logger.debug("%%%%% FILE DOES NOT EXISTS.............");
        isIndexed = addorUpdateIndexMail(cloudId, consolidatedImage, cloudName, isSolrLocalServer, solrClient, localSolrClient);
        return isIndexed;
      }
      logger.debug("filesizesi...... "+file.length());
      req.setParam(ID_L, String.valueOf(consolidatedImage.getId()));
      req.setParam(FILE_NAME_L, consolidatedImage.getConsolidatedImageUQ().getFileName());
      req.setParam(STATUS_L, consolidatedImage.getStatus());
      req.setParam(IS_MC_L, String.valueOf(consolidatedImage.isMiniCloud()));
      req.setParam(DEVICE_PATH_L, consolidatedImage.getConsolidatedImageUQ().getDevicePath());
      logger.debug(consolidatedImage.getMD5()+"  USERNAME ADDED FOR index ...... "+consolidatedImage.getUserName()+"..."+type);
      req.setParam(USER_NAME_L, consolidatedImage.getUserName());
      req.setParam(C_T_S_L, String.valueOf(consolidatedImage.getCrawlStartTimestamp()));
      req.setParam(L_M_T_L, consolidatedImage.getModifiedTime());
      req.setParam(MD5_L, consolidatedImage.getMD5());
      req.setParam(IS_PRES_L, String.valueOf(consolidatedImage.isPresent()));
      req.setParam(IS_FOL_L, String.valueOf(consolidatedImage.isFolder()));
      req.setParam(SIZE_L, String.valueOf(consolidatedImage.getSize()));
      // Unlike addorUpdateIndexMail, the backup flag here comes from the ConsolidatedImage.
      req.setParam(IS_BACKUP_L, String.valueOf(consolidatedImage.isBackup()));
      logger.debug("setParam fordates before...... "+consolidatedImage.getReceivedDateTime()+"...."+consolidatedImage.getSentDateTime());
      req.setParam(MAIL_REC_DATE_L, String.valueOf(consolidatedImage.getReceivedDateTime()));
      req.setParam(MAIL_SENT_DATE_L, String.valueOf(consolidatedImage.getSentDateTime()));
      logger.debug("setParam fordates...... "+consolidatedImage.getReceivedDateTime()+"...."+consolidatedImage.getSentDateTime());
      req.setParam(IS_MAIL_L, String.valueOf(consolidatedImage.isMail()));
      req.setParam(IS_ONEDRIVE_L, String.valueOf(consolidatedImage.isOneDrive()));
      req.setParam(IS_SHAREPOINT_L, String.valueOf(consolidatedImage.isSharePoint()));
      if(!StringUtils.isEmpty(consolidatedImage.getDeviceId())) {
        req.setParam(DEVICEID_L, String.valueOf(consolidatedImage.getDeviceId()));
      }
      if(!StringUtils.isEmpty(consolidatedImage.getDeviceUUID())) {
        req.setParam(DEVICEUUID_L, String.valueOf(consolidatedImage.getDeviceUUID()));
      }
      // totallen sums the lengths of the non-empty literal values and is only logged.
      int totallen = 0;
      if(!StringUtils.isEmpty(consolidatedImage.getBodyContent())) {
        totallen = totallen + consolidatedImage.getBodyContent().length();
      }
      
      req.setParam(MAIL_BODY_L, consolidatedImage.getBodyContent());
      if(!StringUtils.isEmpty(consolidatedImage.getToRecipients())) {
        totallen = totallen + consolidatedImage.getToRecipients().length();
      }
      req.setParam(MAIL_TO_L, consolidatedImage.getToRecipients());
      if(!StringUtils.isEmpty(consolidatedImage.getBodyContent())) {
        totallen = totallen + consolidatedImage.getBodyContent().length();
      }
      req.setParam(MAIL_CC_L, consolidatedImage.getCcRecipients());
      if(!StringUtils.isEmpty(consolidatedImage.getCcRecipients())) {
        totallen = totallen + consolidatedImage.getCcRecipients().length();
      }
      req.setParam(MAIL_BCC_L, consolidatedImage.getBccRecipients());
      if(!StringUtils.isEmpty(consolidatedImage.getBccRecipients())) {
        totallen = totallen + consolidatedImage.getBccRecipients().length();
      }
      req.setParam(MAIL_FROM_L, consolidatedImage.getFrom());
      if(!StringUtils.isEmpty(consolidatedImage.getFrom())) {
        totallen = totallen + consolidatedImage.getFrom().length();
      }
      req.setParam(MAIL_TO_ADDR_L, consolidatedImage.getToRecipientsAddr());
      if(!StringUtils.isEmpty(consolidatedImage.getToRecipientsAddr())) {
        totallen = totallen + consolidatedImage.getToRecipientsAddr().length();
      }
      req.setParam(MAIL_CC_ADDR_L, consolidatedImage.getCcRecipientsAddr());
      if(!StringUtils.isEmpty(consolidatedImage.getCcRecipientsAddr())) {
        totallen = totallen + consolidatedImage.getCcRecipientsAddr().length();
      }
      req.setParam(MAIL_BCC_ADDR_L, consolidatedImage.getBccRecipientsAddr());
      if(!StringUtils.isEmpty(consolidatedImage.getBccRecipientsAddr())) {
        totallen = totallen + consolidatedImage.getBccRecipientsAddr().length();
      }
      req.setParam(MAIL_FROM_ADDR_L, consolidatedImage.getFromAddr());
      if(!StringUtils.isEmpty(consolidatedImage.getFromAddr())) {
        totallen = totallen + consolidatedImage.getFromAddr().length();
      }
      req.setParam(MAIL_SUBJECT_L, consolidatedImage.getSubject());
      if(!StringUtils.isEmpty(consolidatedImage.getSubject())) {
        totallen = totallen + consolidatedImage.getSubject().length();
      }
      // Attachment names are joined with commas and no trailing comma. Without attachments the
      // value is an empty string.
      String attachments = "";
      if(consolidatedImage.isHasAttachments()) {
        logger.debug("... has attachment ....");
        for (MailAttachment attachment : consolidatedImage.getAttachments()) {
          logger.debug("....... "+attachment.getName()+"..."+attachment.getChunkFiles());
          if(StringUtils.isEmpty(attachments)) {
            attachments = attachment.getName();
          }else {
            attachments = attachments + "," +attachment.getName();
          }
        }
      }
      totallen = totallen + attachments.length();
      req.setParam(MAIL_ATTCH_NAME_L, attachments);
      req.setParam("fmap.content", ATTR_CONTENT);
      req.setMethod(SolrRequest.METHOD.POST);
      req.setParam("multipartUploadLimitInKB","2048000");
      req.setParam("formdataUploadLimitInKB","2048000");
      req.setParam("jute.maxbuffer","50000000");
      req.setParam("ignoreTikaException","true");
      logger.debug("...overallparam size...totallen.."+totallen);
      // A cloud client takes precedence. Both clients receive the lowercase collection name with
      // each request.
      if(solrClient != null) {
        solrClient.request(req,cloudName.toLowerCase());
        solrClient.commit(cloudName.toLowerCase());
      }else {
        localSolrClient.request(req,cloudName.toLowerCase());
        localSolrClient.commit(cloudName.toLowerCase()); 
      }
      isIndexed=true;
      logger.debug(consolidatedImage.getCcRecipients()+"..subject..."+consolidatedImage.getSubject());
      if (file.exists()){
        file.delete();
      }
      logger.debug("delete file and END solrServerCommit ......... "+type);
    }catch (SolrServerException ee) {
      ee.printStackTrace();
      logger.error(" solrserver exception "+ee.getMessage());
      logger.error(consolidatedImage.getConsolidatedImageUQ().getFileName()+" Exception while trying to addorUpdateIndex with file param ...");
      if(!StringUtils.isEmpty(ee.getMessage()) && ee.getMessage().contains("No live SolrServers available to handle this request")) {
        logger.debug("...no live server available wait for 1 hour and retry....");
        try {
          Thread.sleep(60*60*1000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        isIndexed = addorUpdateMailFileIndex(cloudId, consolidatedImage, cloudName, path, isSolrLocalServer, solrClient, localSolrClient);
        return isIndexed;
      }
      isIndexed = false;
    }
    catch (BaseCloudSolrClient.RouteException exception) {
      logger.error("... no live servers for solr check solr.... try after 2 mins... ");
      try {
        Thread.sleep(2 * 60 * 1000);
      } catch (InterruptedException e) {
        
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      logger.trace(EXCEPTION + e);
      logger.error(EXCEPTION + e.getMessage());
      if(e.getMessage() != null && e.getMessage().contains("msg=For input string:")) {
        logger.error("...need to fix this...."+consolidatedImage.getSubject());
        return true;
      } 
      return false;
    }
    return isIndexed;
  }
  
  /**
   * adding the index for calendar, contacts and tasks
   * @param cloudId
   * @param searchIndex
   * @param cloudName
   * @param path
   * @param isSolrLocalServer
   * @param solrClient
   * @param localSolrClient
   * @return
   */
  public boolean addIndexForContactTasksCalendar(int cloudId, SearchIndex searchIndex, String cloudName, String path,  boolean isSolrLocalServer, CloudSolrClient solrClient, SolrClient localSolrClient) {
    // Indexes a contact, task or calendar item through /update/extract from the file at path, with
    // type-specific literal fields. A missing file returns true, so the item counts as done
    // without a document being written.
    logger.debug("..... search addIndexForContactTasksCalendar....");
    boolean isIndexed = false;
    if(solrClient == null && localSolrClient == null) {
      return false;
    }
    logger.debug("..... search inputfile1 content stream...."+path);
    try {
      File file = new File(path);
      if(file == null || !file.exists()) {
        logger.error("...file does not exist....");
        return true;
      }
      
      ContentStreamUpdateRequest req = new ContentStreamUpdateRequest("/update/extract");
      String[] parts = file.getName().split("\\.");
      String type = "text";
      if(parts.length > 1) {
        type = parts[1];
      }
      if (file.exists()) {
      req.addContentStream(new ContentStreamBase.FileStream(file));
      logger.debug("filesizesi...... "+file.length());
      }
      // The document id is the consolidated image id as text.
      req.setParam(ID_L, String.valueOf(searchIndex.getConsolidatedImageId().toString()));
      req.setParam(IS_CONTACT_L, String.valueOf(searchIndex.isContacts()));
      req.setParam(IS_TASK_L, String.valueOf(searchIndex.isTask()));
      req.setParam(IS_CALENDAR_L, String.valueOf(searchIndex.isCalendar()));
      // Task fields take precedence over contact fields. An item that is neither is indexed as a
      // calendar entry, with its file name as subject, its sender as organizer and its
      // to-recipients as attendees.
      if(searchIndex.isTask()) {
        req.setParam(TASK_DUE_DATE_L, String.valueOf(searchIndex.getTaskDueDate()));
        req.setParam(TASK_REM_TIME_L, String.valueOf(searchIndex.getTaskReminderTime()));
        req.setParam(TASK_START_DATE_L, String.valueOf(searchIndex.getTaskStartDate()));
        req.setParam(TASK_SUBJECT_L, String.valueOf(searchIndex.getTaskSubject()));
      }else if(searchIndex.isContacts()) {
        req.setParam(CONT_ADDRCITY_L, searchIndex.getContactAddrCity());
        req.setParam(CONT_ADDRCOUN_L, searchIndex.getContactAddrCountry());
        req.setParam(CONT_ADDRPOSTALCODE_L, searchIndex.getContactAddrPostalCode());
        req.setParam(CONT_ADDRSTATE_L, searchIndex.getContactAddrState());
        req.setParam(CONT_ADDRSTREET_L, searchIndex.getContactAddrStreet());
        
        req.setParam(CONT_BUS_ADDRCITY_L, searchIndex.getContactBusiAddrCity());
        req.setParam(CONT_BUS_ADDRCOUN_L, searchIndex.getContactBusiAddrCountry());
        req.setParam(CONT_BUS_ADDRPOSTALCODE_L, searchIndex.getContactBusiAddrPostalCode());
        req.setParam(CONT_BUS_ADDRSTATE_L, searchIndex.getContactBusiAddrState());
        req.setParam(CONT_BUS_ADDRSTREET_L, searchIndex.getContactBusiAddrStreet());
        
        req.setParam(CONT_BIRTH_L, searchIndex.getContactBirthday());
        req.setParam(CONT_MOBILE_L, searchIndex.getContactMobile());
        req.setParam(CONT_HOMEPHONE_L, searchIndex.getContactHomePhones());
        req.setParam(CONT_BUSSPHONES_L, searchIndex.getContactBusinessPhones());
        req.setParam(CONT_COMPNAME_L, searchIndex.getContactCompanyName());
        req.setParam(CONT_JOB_TITLE_L, searchIndex.getContactJobTitle());
        req.setParam(CONT_DEPT_L, searchIndex.getContactDepartment());
        req.setParam(CONT_OFFLOC_L, searchIndex.getContactOfficeLocation());
        req.setParam(CONT_EMAIL_L, searchIndex.getContactEmail());
        
        req.setParam(CONT_FIRSTNAME_L, searchIndex.getContactFirstName());
        req.setParam(CONT_MIDNAME_L, searchIndex.getContactMiddleName());
        req.setParam(CONT_LASTNAME_L, searchIndex.getContactLastName());
        req.setParam(CONT_SUFFIX_L, searchIndex.getContactSuffix());
      }else {
        req.setParam(CALENDAR_SUBJECT_L, searchIndex.getFileName());
        req.setParam(CALENDAR_ORGANIZER_L, searchIndex.getFrom());
        req.setParam(CALENDAR_ORGANIZER_ADD_L, searchIndex.getFromAddr());
        req.setParam(CALENDAR_ATTENDEES_L, searchIndex.getToRecipients());
        req.setParam(CALENDAR_DURATION_L, searchIndex.getCalendarDuration());
      }
      // Only user name and presence are added for every type.
      req.setParam(USER_NAME_L, searchIndex.getUserName());
      
      req.setParam(IS_PRES_L, String.valueOf(searchIndex.isPresent()));
      req.setParam("fmap.content", ATTR_CONTENT);
      req.setMethod(SolrRequest.METHOD.POST);
      req.setParam("multipartUploadLimitInKB","2048000");
      req.setParam("formdataUploadLimitInKB","2048000");
      req.setParam("jute.maxbuffer","50000000");
      req.setParam("ignoreTikaException","true");
      // Same client choice and per-request collection name as in addorUpdateMailFileIndex. The
      // file is deleted only after success.
      if(solrClient != null) {
        solrClient.request(req,cloudName.toLowerCase());
        solrClient.commit(cloudName.toLowerCase());
      }else {
        localSolrClient.request(req,cloudName.toLowerCase());
        localSolrClient.commit(cloudName.toLowerCase()); 
      }
      isIndexed=true;
      logger.debug(searchIndex.getCcRecipients()+"..subject..."+searchIndex.getSubject());
      if (file.exists()){
        file.delete();
      }
      logger.debug("delete file and END solrServerCommit ......... "+type);
    }catch (SolrServerException ee) {
      ee.printStackTrace();
      logger.error(" solrserver exception "+ee.getMessage());
      isIndexed = false;
    }
    catch (BaseCloudSolrClient.RouteException exception) {
      logger.error("... no live servers for solr check solr.... try after 2 mins... ");
      try {
        Thread.sleep(2 * 60 * 1000);
      } catch (InterruptedException e) {
        
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      logger.trace(EXCEPTION + e);
      logger.error(EXCEPTION + e.getMessage());
      if(e.getMessage() != null && e.getMessage().contains("msg=For input string:")) {
        logger.error("...need to fix this...."+searchIndex.getSubject());
        return true;
      } 
      return false;
    }
    return isIndexed;
  }

  /** deletes index based on user name and file id  or userName and  device path and with device id
   * @param searchIndex
   * @param cloudSolrClient
   * @return
   */
  public boolean deleteIndex(DeletedSearchIndex searchIndex, CloudSolrClient cloudSolrClient) {
    // Deletes by query, scoped to the user and optionally to sync documents, then to a folder, a
    // device, the whole user or a single document id. Returns true once the delete and the commit
    // succeed.
    boolean isDeleted = false;
    SolrClient solrClient = null;
    // Local mode opens a core connection for the cloud name as given and closes it at the end.
    // Cloud mode uses the caller's client and leaves it open. deleteByQuery is called without a
    // collection name, so it goes to that client's default collection.
    if(PCHelperConstant.isLocalSolr()) {
    	String baseSolrUrl = SOLR_URL;
    	if (!StringUtils.isEmpty(baseSolrUrl) && baseSolrUrl.endsWith("/")) {
    		baseSolrUrl = baseSolrUrl + searchIndex.getCloudName();
    	}
    	else {
    		baseSolrUrl = baseSolrUrl + "/" + searchIndex.getCloudName();
    	}
    	solrClient = createLocalConnection(baseSolrUrl);
    	
    }else {
    	solrClient = cloudSolrClient;
    }
    
    if(solrClient == null) {
      logger.error("..unable to get solr instance.... ");
      return false;
    }
    try {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(" ("+USER_NAME+":\"" + searchIndex.getUserName() + "\")  AND ");
      if(searchIndex.isSync()) {
        String isSync = " (" + IS_SYNC + ":" + true + ")" + " " + AND;
        stringBuilder.append(isSync);
      }
      logger.debug("...starting delete query construction...");
      if(searchIndex.isFolderDelete()) {
        logger.debug("..it is folder delete ..."+searchIndex.getDevicePath());
        String path = " \""+searchIndex.getDevicePath()+"/*\" ";
        String devicePath = " ("+DEVICE_PATH+":" +path+")";
        stringBuilder.append(devicePath);
      }else if(searchIndex.isDeviceDelete()) {
        logger.debug("..it is device delete ...");
        String deviceuuid = " ("+DEVICEUUID+":" +searchIndex.getDeviceUUID()+")";
        stringBuilder.append(deviceuuid);
      }else if(searchIndex.isUserDelete()) {
        stringBuilder = new StringBuilder();
        stringBuilder.append(" ("+USER_NAME+":\"" + searchIndex.getUserName() + "\")  AND ");
        logger.debug("..it is user delete ...");
      }
      else {
        logger.debug("..it is file delete ...");
        String backupId = " ("+ID+":" + searchIndex.getId().toString() +")  ";
        stringBuilder.append(backupId);
      }
      String query = stringBuilder.toString();
      // Removes the trailing AND left by the user-only case, e.g. (user_name:"u1")  AND becomes
      // (user_name:"u1").
      if(query.endsWith(" AND ")) {
      query = query.substring(0, query.length() - " AND ".length());
      stringBuilder = new StringBuilder(query);
      }

      logger.debug(".....delete query la .... "+query);
      UpdateResponse deleteByQuery = solrClient.deleteByQuery(query);
      logger.debug(deleteByQuery.toString()+"...delete update....."+deleteByQuery.jsonStr());
      
      solrClient.commit();
      isDeleted = true;
      logger.debug(".....delete succeded .... ");
    }
    catch (BaseHttpSolrClient.RemoteSolrException ee) {
      logger.debug(".....trying to delete ..."+ee.getMessage());
    // A collection without a user_name field has nothing to delete for a user, so that error
    // counts as success.
    if(ee.getMessage().contains("undefined field user_name")) {
      isDeleted = true;
    }
    }
    catch (Exception e) {
      logger.error(" Exception while trying to deleteIndex ...", e);
    }
    // Only the locally opened client is closed; the cloud client belongs to the caller.
    if (PCHelperConstant.isLocalSolr()) {
      closeSolr(solrClient);
    }
    return isDeleted;
  }
  
  /**
   * Sends Basic credentials on the first request instead of waiting for a 401 challenge. When no
   * auth scheme is set yet for the target, it looks up credentials for the target host and port in
   * the context's provider and installs a BasicScheme with them.
   */
  static class PreemptiveAuthInterceptor implements HttpRequestInterceptor {
    public PreemptiveAuthInterceptor() {
    }
    public void process(final HttpRequest request, final HttpContext context) throws HttpException, IOException {
      final AuthState authState = (AuthState) 
          context.getAttribute(HttpClientContext.TARGET_AUTH_STATE);
      // Relies on the context attributes that clients built by HttpClientBuilder set.
      // createLocalConnection registers its credentials for AuthScope.ANY, so every host finds
      // them.
      if (authState.getAuthScheme() == null) {
        final CredentialsProvider credsProvider = (CredentialsProvider)  
            context.getAttribute(HttpClientContext.CREDS_PROVIDER);
        final HttpHost targetHost = (HttpHost)  
            context.getAttribute(HttpCoreContext.HTTP_TARGET_HOST);
        final AuthScope authScope = new AuthScope(targetHost.getHostName(),  
            targetHost.getPort());
        final Credentials creds = credsProvider.getCredentials(authScope);
        authState.update(new BasicScheme(), creds);
      }
    }
  }
  
  private static SolrClient createLocalConnection(String solrUrl) {
    // Builds a new HTTP client and Solr client on every call, authenticated with fixed Basic
    // credentials that are sent preemptively. The caller owns the result and must close it,
    // normally through closeSolr. It never returns null.
    String userName = "solr";
    String password = "<SOLR_PASSWORD>";
    final CredentialsProvider provider = new BasicCredentialsProvider();
    final UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(userName, password);
    provider.setCredentials(AuthScope.ANY, credentials);
    
    HttpClientBuilder builder = HttpClientBuilder.create();
    // Added first, so credentials are in place before other interceptors run.
    builder.addInterceptorFirst(new PreemptiveAuthInterceptor());
    builder.setDefaultCredentialsProvider(provider);
    
    final RequestConfig rc;
    // 40 seconds, applied in milliseconds (40,000) to waiting for a pooled connection, to
    // connecting, and to socket reads.
    int timeout = 40;
    rc =  RequestConfig.custom().setConnectionRequestTimeout(timeout * 1000)
        .setConnectTimeout(timeout * 1000).setSocketTimeout(timeout * 1000).build();
    builder.setDefaultRequestConfig(rc);
  

    CloseableHttpClient build = builder.build();
    // HttpSolrClient does not close an HTTP client it is handed, so its close here does.
    final SolrClient solrClient = new HttpSolrClient(new HttpSolrClient.Builder().withHttpClient(build).withBaseSolrUrl(solrUrl)) {
      @Override
      public void close() throws IOException {
        super.close();
        build.close();
      }
    };
    return solrClient;
    
  }
  
}

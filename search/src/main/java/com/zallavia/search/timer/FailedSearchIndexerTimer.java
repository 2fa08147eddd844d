/*
 * Runs as a Quartz job that re-queues failed search index records. Each run first leaves if
 * another job instance is already running on the same trigger. Otherwise it asks SearchService for
 * every failed SearchIndex and hands each one to moveFailedFilesToReIndex in list order.
 */
package com.zallavia.search.timer;

import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.search.service.SearchService;
import com.zallavia.search.to.SearchIndex;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;
import org.quartz.SchedulerException;
import org.springframework.scheduling.quartz.QuartzJobBean;
import org.springframework.util.CollectionUtils;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class FailedSearchIndexerTimer extends QuartzJobBean implements Job  {
	
	private static Logger logger = LogManager.getLogger(FailedSearchIndexerTimer.class);
	
	 private SearchService searchService;

	 
	 /**
	  * QuartzJobBean applies scheduler-context and merged job-data entries as bean properties
	  * before executeInternal runs, so searchService arrives through this setter and must be set
	  * before the first run.
	  */
	 public void setSearchService(SearchService searchService) {
			this.searchService = searchService;
		}

	 
	 
	 /**
	  * Read once from PCHelperConstant, when the class is initialised.
	  */
	 public static final String SOLR_URL = PCHelperConstant.getSolrServerUrl();
	 
	       
	 
	protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
		// Skip this run if another job instance is already executing for the same trigger
		try {
			List<JobExecutionContext> jobs = context.getScheduler().getCurrentlyExecutingJobs();
			if (jobs != null && !jobs.isEmpty()) {
				for (JobExecutionContext item : jobs) {
					// Matching is by trigger, not job key, and a context holding this same
					// instance is passed over, so a run never counts itself.
					if (item.getTrigger().equals(context.getTrigger())) {
						if (!item.getJobInstance().equals(this)) {
							logger.debug("There's another instance running,SO skipping>>>>>>>>>>>>> : " + this);
							return;
						}
					}
				}
			}
		} catch (SchedulerException e) {
			// A failed scheduler lookup is only logged, and the run goes on as if no other
			// instance were executing.
			logger.debug("" + e);
			logger.error("" + e.getCause());
		}

		logger.debug(PCHelperConstant.isLocalSolr()+" ....Start of  FailedSearchIndexerTimer  .............");
		List<SearchIndex> searchIndices = searchService.getAllFailedSearchIndexes();

		
		
		// A null list and an empty list both end the run here.
		if (CollectionUtils.isEmpty(searchIndices)) {
			logger.debug("....no files to process ....");
			return;
		}

		if (!CollectionUtils.isEmpty(searchIndices)) {
			try {
				logger.debug("...failed search files ...start...");
				// An exception on any record leaves the remaining records for a later run.
				for (SearchIndex searchIndex : searchIndices) {
					searchService.moveFailedFilesToReIndex(searchIndex);
				}
					
					logger.debug("....failed search processed and closed ....");
				}
			
			catch (Exception e) {
				logger.error("... error trying to index add sleep for 5 min..."+e.getMessage());
				try {
					// 1000 * 60 ms is 60000 ms, a one-minute pause on the scheduler worker thread
					// before the end log line.
					Thread.sleep(1000 * 60l);
				} catch (InterruptedException e1) {
				}
			}
		}
		logger.debug(" End of Search index timer .............");

	}
}

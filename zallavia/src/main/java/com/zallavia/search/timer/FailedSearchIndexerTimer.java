/*
 * Runs as a Quartz job that takes each search-index entry the search service reports as failed and
 * passes it back to the service to be moved for reindexing. Before any work it asks the scheduler
 * for the jobs executing now and returns early if a different job instance fired by the same
 * trigger is running. When the failed list is null or empty the run ends at once. A failure on one
 * entry is logged and the loop goes on to the next.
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
public class FailedSearchIndexerTimer extends QuartzJobBean implements Job {
	
	private static Logger logger = LogManager.getLogger(FailedSearchIndexerTimer.class);
 
	private SearchService searchService;	
	
	public void setSearchService(SearchService searchService) {
		this.searchService = searchService;
	}
	public static final String SOLR_URL = PCHelperConstant.getSolrServerUrl();

	@Override
	protected void executeInternal(JobExecutionContext context) throws JobExecutionException {

		try {
			List<JobExecutionContext> jobs = context.getScheduler().getCurrentlyExecutingJobs();
			if (null != jobs && !jobs.isEmpty()) {
				for (JobExecutionContext job : jobs) {
					// The list includes this run itself, so a matching trigger alone does not mean
					// a duplicate; only an instance other than this one causes the skip.
					if (job.getTrigger().equals(context.getTrigger())) {
						if (!job.getJobInstance().equals(this)) {
							logger.debug("There's another instance running,SO skipping>>>>>>>>>>>>> : " + this);
							return;
						}
					}
				}
			}
		} catch (SchedulerException e) {
			// If the scheduler cannot be queried, the error is logged and the run goes ahead
			// without the duplicate check.
			logger.debug(""+e);
			logger.error(""+ e.getCause());
		}
		logger.debug(PCHelperConstant.isLocalSolr()+" ....Start of  FailedSearchIndexerTimer  .............");
		List<SearchIndex> searchIndices = searchService.getAllFailedSearchIndexes();
		// A null or empty list ends the run here, so the check after it always passes.
		if (CollectionUtils.isEmpty(searchIndices)) {
			logger.debug("....no files to process ....");
			return;
		}		
		if (!CollectionUtils.isEmpty(searchIndices)) {
			try {
				logger.debug("...failed search files ...start...");
				// An exception from one row is logged and the remaining rows are still moved. Anything
				// else that escapes is followed by a 60,000 ms (one minute) pause.
				for (SearchIndex searchIndex : searchIndices) {
					try {
						searchService.moveFailedFilesToReIndex(searchIndex); 
					} catch (Exception e) {
						logger.error("... unable to move failed entry back ..." + searchIndex.getId() + "..." + e.getMessage());
					}
				}
				logger.debug("....failed search processed and closed ....");

			} catch (Exception e) {
				logger.error("... error trying to index add sleep for 5 min..." + e.getMessage());
				try {
					Thread.sleep(1000 * 60);
				} catch (InterruptedException e1) {
				}
			}
		}
		logger.debug(" End of Search index timer .............");
	}
}

/*
 * Exposes the search HTTP routes: a file-name search, a content search that can span extra Solr
 * shard clouds, two index-update routes, and a ping. The search routes take paging, query text and
 * flags from request headers, and the update routes take theirs from request parameters. Each
 * route hands these values to SearchService. File search answers through the xmlview view. Content
 * search returns the FileListElement as the body and also puts the total and batch id in response
 * headers. A failure sets status 500.
 */
package com.zallavia.search.controller;

import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.paracloud.element.FileElement;
import com.zallavia.paracloud.element.FileListElement;
import com.zallavia.paracloud.element.MiniCloudElementList;
import com.zallavia.search.exception.SearchException;
import com.zallavia.search.service.SearchService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class SearchController {

	private static Logger logger = LogManager.getLogger(SearchController.class);
	private static final String EXCEPTION = "Exception :";

	@Autowired
	private SearchService searchService;

	@RequestMapping(value = "/cloudId/{cloudId}/search/file", method = RequestMethod.POST)
	public ModelAndView searchForFiles(
			@PathVariable("cloudId") int cloudId,
			@RequestBody MiniCloudElementList restrictedMiniCloudElementList,
			HttpServletRequest request, HttpServletResponse response) {

		logger.debug("SearchController . searchForFiles.."
				+ request.getHeader("isMail"));
		String fileName = request.getHeader("file-name");
		// Unlike content search, these headers are parsed before the try block. A missing or
		// non-numeric start or rows header therefore throws NumberFormatException out of the
		// method instead of taking the 500 path below.
		int start = Integer.parseInt(request.getHeader("start"));
		int rows = Integer.parseInt(request.getHeader("rows"));
		String filePath = request.getHeader("file-path");
		logger.debug(filePath);
		// Stays null on failure, so no view is rendered and the status, plus any errorMessage
		// header, forms the answer.
		ModelAndView modelAndView = null;
		FileListElement fileList = new FileListElement();
		logger.debug(start + "$$$$$$$...  FilePath .... " + filePath);
		logger.debug(rows + "$$$$$$$...  fileName .... " + fileName);
		try {
			List<FileElement> searchResultList = searchService.searchForFiles(
					cloudId, fileName, filePath, start, rows,
					restrictedMiniCloudElementList);
			fileList.setFileElementList(searchResultList);
			modelAndView = new ModelAndView();
			modelAndView.setViewName("xmlview");
			modelAndView.addObject(fileList);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (SearchException e) {
			logger.trace(EXCEPTION + e);
			response.setHeader("errorMessage", e.getMessage());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch (Exception e) {
			logger.trace(EXCEPTION + e);
			logger.error(EXCEPTION + e.getMessage());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}

		return modelAndView;
	}

	@RequestMapping(value = "/cloudId/{cloudId}/search/content", method = RequestMethod.POST)
	@ResponseBody
	public FileListElement contentSearch(@PathVariable("cloudId") int cloudId,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug(request.getHeader("userName")
				+ "SearchController newwww$$$$$$$ . /search/content"
				+ request.getHeader("isMail"));
		logger.debug("SearchController newwww$$$$$$$  skip and recordcount....."+request.getHeader("skipValue")+"...."+request.getHeader("recordsCount"));
		FileElement[] searchResultList = {};
		String contentString = request.getHeader("file-name");
		// Both stay 0 unless the skipValue and recordsCount headers are present. They are parsed
		// inside the try block, so a bad value ends in status 500.
		int start = 0;
		int rows = 0;
		String filePath = request.getHeader("file-path");
		String userName = request.getHeader("userName");
		String cloudName = request.getHeader("cloudName");
		// Boolean.parseBoolean yields false for a missing header or for any value other than a
		// case-insensitive "true".
		boolean isMail = Boolean.parseBoolean(request.getHeader("isMail"));
		boolean downloadAsPst = Boolean.parseBoolean(request
				.getHeader("downloadAsPst"));
		String productType = request.getHeader("productType");
		boolean isAdmin = Boolean.parseBoolean(request.getHeader("isAdmin"));
		logger.debug(downloadAsPst + "...downaspst.." + isAdmin
				+ "....product type ...." + productType);
		// Without a productType header, the request is treated as non-admin with an empty user
		// name, whatever the isAdmin and userName headers said.
		if (StringUtils.isEmpty(productType)) {
			isAdmin = false;
			userName = "";
		}
		String deviceid = request.getHeader("deviceid");

		FileListElement fileList = new FileListElement();

		try {
			if (request.getHeader("skipValue") !=null) {
				start = Integer.parseInt(request.getHeader("skipValue"));
			}
			if (request.getHeader("recordsCount") !=null) {
				rows = Integer.parseInt(request.getHeader("recordsCount"));
			}
			logger.debug(start + ".."
					+ "pagination.."
					+ rows
					+ ".."
					+ "%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%% SearchController . /search/content.......... "
					+ contentString);
			// A new empty list is sent, so content search applies no mini-cloud restrictions taken
			// from the request.
			MiniCloudElementList restrictedMiniCloudElementList = new MiniCloudElementList();
			fileList = searchService.searchForContent(cloudId, contentString,
					filePath, start, rows, restrictedMiniCloudElementList,
					userName, isMail,cloudName, deviceid, isAdmin, productType,
					downloadAsPst);
			int totalNoOfFiles=0;
			try{
				logger.debug(cloudName+"...."+"queryListtotal...."+fileList.getTotalNoofFiles());
				// A missing or non-numeric first total prints its stack trace and counts as 0, so
				// the shard totals are still summed.
				totalNoOfFiles = Integer.parseInt(fileList.getTotalNoofFiles());
			}catch(Exception e)
			{
				e.printStackTrace();
			}

			// Merge results and totals from the additional Solr shard clouds
			if (!downloadAsPst && !StringUtils.isEmpty(PCHelperConstant.getSolrMultiShardCloudNames())) {
				// PST downloads skip this block and keep only the first cloud's hits and batch id.
				// Names are split on commas without trimming, so "a, b" asks for a cloud named "
				// b". Each cloud gets the same start and rows, so a single page merges one page
				// from every cloud.
				String[] cloudNames = PCHelperConstant.getSolrMultiShardCloudNames().split(",");
				for (String cloudNameVal : cloudNames) {
					FileListElement fileListCloudName = searchService.searchForContent(cloudId, contentString,
							filePath, start, rows, restrictedMiniCloudElementList,
							userName, isMail,cloudNameVal, deviceid, isAdmin, productType,
							downloadAsPst);
					// Hits are appended to the first cloud's list, in the order the cloud names
					// are listed.
					fileList.getFileElementList().addAll(fileListCloudName.getFileElementList());
					try{
						logger.debug(cloudNameVal+"...."+"queryListtotal...."+fileListCloudName.getTotalNoofFiles());
						// Example: a first total of 40 with shard totals 25 and 10 gives 65. A
						// shard total that fails to parse is skipped, and the header value is
						// rewritten after each shard that parses.
						totalNoOfFiles += Integer.parseInt(fileListCloudName.getTotalNoofFiles());
						fileList.setTotalNoofFiles(""+totalNoOfFiles);
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
						
			logger.debug(fileList.getBatchId()+".."+"batch..."+fileList.getFileElementList().size()+"...."+" total files control ...."+fileList.getTotalNoofFiles());
			response.setHeader("totalFilesCount", fileList.getTotalNoofFiles());
			response.setHeader("batchId", fileList.getBatchId());
			response.setStatus(HttpServletResponse.SC_OK);
			
		} catch (Exception e) {
			e.printStackTrace();
			logger.trace(EXCEPTION + e);
			logger.error(EXCEPTION + e.getMessage());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}

		// On failure, the body is whatever list was built before the exception, sent with status
		// 500.
		return fileList;
	}

	@RequestMapping(value = "/update/index/", method = RequestMethod.POST)
	public void updateIndex(HttpServletRequest request,
			HttpServletResponse response) {
		logger.debug("SearchController . /update/index/");
		// Read with getParameter, so the values may come from the query string or a form body.
		// isFile and isCopyPaste are false unless sent as "true".
		String newConsId = request.getParameter("newConsId");
		String newFileName = request.getParameter("newFileName");
		String oldConsId = request.getParameter("oldConsId");
		boolean isFile = Boolean.parseBoolean(request.getParameter("isFile"));
		boolean isCopyPaste = Boolean.parseBoolean(request.getParameter("isCopyPaste"));
		// There is no try block here, so an exception from the service leaves the method, and the
		// status is whatever Spring then sets.
		searchService.updateIndexForRenamedFile(newConsId, newFileName,
				oldConsId, isFile,
				isCopyPaste);
	}

	@RequestMapping(value = "/update/delete/index/", method = RequestMethod.POST)
	public void updateDeleteIndex(HttpServletRequest request,
			HttpServletResponse response) {
		logger.debug("SearchController ..... /update/delete/index/");
		String oldConsId = request.getParameter("oldConsId");
		String status = request.getParameter("status");
		// The given status is written onto each matching index entry; nothing is caught here
		// either.
		searchService.updateIndexForDeletedFile(oldConsId, status);
	}

	@RequestMapping(value = "/ping/", method = RequestMethod.GET)
	public void pingCloud(HttpServletRequest request,
			HttpServletResponse response) {
		logger.debug("Entering searchcontoller.pingCloud");
		// Always sets 200; the catch only guards the setStatus call itself.
		try {
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (Exception e) {
			logger.trace(EXCEPTION + e);
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		}
	}
}

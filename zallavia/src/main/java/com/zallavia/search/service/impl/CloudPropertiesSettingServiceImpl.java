/*
 * Loads a cloud's stored properties through CloudDao and returns them as a new
 * CloudPropertyElement, or null when nothing is stored. The DAO is injected through setCloudDao,
 * which must be called before the first lookup.
 */
package com.zallavia.search.service.impl;

import com.zallavia.search.dao.CloudDao;
import com.zallavia.search.service.CloudPropertiesSettingService;
import com.zallavia.search.to.CloudProperties;
import com.zallavia.search.to.CloudPropertyElement;

import org.springframework.beans.BeanUtils;

public class CloudPropertiesSettingServiceImpl implements CloudPropertiesSettingService {

	private CloudDao cloudDao;

	public void setCloudDao(CloudDao cloudDao) {
		this.cloudDao = cloudDao;
	}

	@Override
	public CloudPropertyElement getCloudPropertyElement(int cloudId) {
		// Each call reads from the DAO and builds a fresh element, so callers never share one
		// instance.
		CloudProperties cloudProperties = cloudDao.getCloudProperties(cloudId);
		if (cloudProperties == null) {
			return null;
		}
		// Copies every property the two classes share by name and type.
		CloudPropertyElement cloudPropertyElement = new CloudPropertyElement();
		BeanUtils.copyProperties(cloudProperties, cloudPropertyElement);
		return cloudPropertyElement;
	}

}

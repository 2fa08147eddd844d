package com.zallavia.search.service;

import com.zallavia.search.to.CloudPropertyElement;

/**
 * Service-level access to the stored cloud properties.
 */
public interface CloudPropertiesSettingService {

	/**
	 * @param cloudId
	 * @return the stored cloud properties as an element, or null when none is stored
	 */
	public CloudPropertyElement getCloudPropertyElement(int cloudId);

}

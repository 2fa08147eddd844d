package com.zallavia.search.dao;

import com.zallavia.search.constant.Components;

/**
 * Looks up one component's stored settings, matching name and ID together.
 */
public interface ComponentDao {

    /**
     * This method returns the component properties matching the given
     * component name and ID
     * 
     * @param componentName
     * @param componentID
     * @return the matching Components, or null if none is found
     */
    public Components getComponentProperties(String componentName, String componentID);

}

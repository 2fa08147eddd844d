package com.zallavia.search.service;

import com.zallavia.search.constant.Components;

/**
 * Service-level access to a component's search configuration, keyed by name and ID.
 */
public interface ComponentSettingService {
    
    /**
     * This service method returns the component search configuration
     * @param componenetName
     * @param compoenetID
     * @return Components
     */
    public Components getComponents(
            String componenetName, String compoenetID);
    
}

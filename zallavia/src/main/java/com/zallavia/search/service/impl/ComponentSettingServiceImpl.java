/*
 * Passes the component name and ID straight to the DAO and returns its result unchanged.
 */
package com.zallavia.search.service.impl;

import com.zallavia.search.constant.Components;
import com.zallavia.search.dao.ComponentDao;
import com.zallavia.search.service.ComponentSettingService;

import org.springframework.stereotype.Service;

@Service
public class ComponentSettingServiceImpl implements ComponentSettingService {
    
    private ComponentDao componentDao;
    
    /**
     * This setter is the only place the DAO is set, so it must be called before getComponents.
     */
    public void setComponentDao(ComponentDao componentDao) {
        this.componentDao = componentDao;
    }

    @Override
    public Components getComponents(String componenetName, String compoenetID) {
        return componentDao.getComponentProperties(componenetName, compoenetID);
    }

}

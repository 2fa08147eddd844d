/*
 * Looks up a single Components document in MongoDB by matching both its component name and its
 * component ID. It uses the MongoOperations instance given through the setter, which must be set
 * before any lookup.
 */
package com.zallavia.search.dao.impl;

import com.zallavia.search.constant.Components;
import com.zallavia.search.dao.ComponentDao;

import org.springframework.data.mongodb.core.MongoOperations;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

public class ComponentDaoImpl implements ComponentDao {

    private MongoOperations mongoOps;

    public MongoOperations getMongoOps() {
        return mongoOps;
    }

    public void setMongoOps(MongoOperations mongoOps) {
        this.mongoOps = mongoOps;
    }

    @Override
    public Components getComponentProperties(String componentName, String componentID) {

        // Both fields must match. findOne returns the first matching document, or null when none
        // matches.
        Criteria criteria = Criteria.where("componentName").is(componentName)
                .and("componentId").is(componentID);

        Query query = new Query(criteria);
        Components component = mongoOps.findOne(query, Components.class);

        return component;

    }

}

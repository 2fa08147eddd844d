/*
 * Maps a COMPONENTS record that holds a component name and component id. It has no setters, so its
 * values come from stored data through Spring Data's field mapping.
 */
package com.zallavia.search.constant;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

/**
 * A component's stored record, found by its name and id together.
 */
@Document(collection = "COMPONENTS")
public class Components {

	@Id
	@Field
	private ObjectId id;

	@Field
	private String componentName;

	@Field
	private String componentId;

	public String getComponentName() {
		return componentName;
	}

	public String getComponentId() {
		return componentId;
	}
}

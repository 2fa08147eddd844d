package com.zallavia.pcbd.domain;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Field;

/**
 * A stored record known by its id and name.
 */
public class IdNameDetails {

	@Id
	@Field
	private ObjectId id;

	@Field
	private String name;

}

/*
 * Stores an id and name record in the CLOUD_PLUGIN_DETAILS MongoDB collection, inheriting both
 * fields.
 */
package com.zallavia.pcbd.domain;

import java.io.Serializable;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection ="CLOUD_PLUGIN_DETAILS")
public class CloudPluginDetails extends IdNameDetails implements Serializable{

}

/*
 * Stores an id and name record in the CLOUD_CREDENTIALS MongoDB collection.
 */
package com.zallavia.pcbd.domain;

import java.io.Serializable;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection ="CLOUD_CREDENTIALS")
public class CloudCredentials extends IdNameDetails implements Serializable{

}

/*
 * Stores IdNameDetails' fields, unchanged, in the CLOUD_CUSTOMIZABLE_DETAILS collection, which
 * Cloud references by DBRef.
 */
package com.zallavia.pcbd.domain;

import java.io.Serializable;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection ="CLOUD_CUSTOMIZABLE_DETAILS")
public class CloudCustomisableDetails extends IdNameDetails implements Serializable{

}

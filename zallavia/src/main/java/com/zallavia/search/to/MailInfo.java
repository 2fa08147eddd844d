/*
 * Holds one entry's mail fields plus getter-only task, contact and calendar fields. Each is mapped
 * by Spring Data MongoDB's @Field to a document key of the same name, since no name is given. Mail
 * fields have setters and can be filled in code. The others have only getters, so only the mapper,
 * which writes fields directly, fills them. The class is Serializable, so every held value, the
 * MailAttachment list included, must serialize too.
 */
package com.zallavia.search.to;

import com.zallavia.pcbd.domain.MailAttachment;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.mongodb.core.mapping.Field;

/**
 * The mail fields of an entry, with the task, contact and calendar fields of those items.
 */
public class MailInfo implements Serializable {

	/**
	 * Fixed, so Java serialization does not derive an ID from the class shape. Adding or removing
	 * fields then keeps earlier serialized instances readable, with new fields left at their
	 * defaults.
	 */
	private static final long serialVersionUID = 1L;

	@Field
	private String subject;
	@Field
	private String from;
	@Field
	private String fromAddr;
	@Field
	private String bodyContent;
	/**
	 * Recipients are single Strings, not collections, so several recipients share one value in
	 * whatever joined form the writer used. Names and addresses sit in parallel fields.
	 */
	@Field
	private String toRecipients;
	@Field
	private String toRecipientsAddr;
	@Field
	private String ccRecipients;
	@Field
	private String ccRecipientsAddr;
	@Field
	private String bccRecipients;
	@Field
	private String bccRecipientsAddr;
	/**
	 * Kept apart from attachments: nothing here ties the flag to the list, so a true flag can come
	 * with a null or empty list. As a primitive it reads false when the key is absent.
	 */
	@Field
	private boolean hasAttachments;
	/**
	 * Null when the stored key is absent.
	 */
	@Field
	private List<MailAttachment> attachments;
	/**
	 * Primitive longs, so a missing sent or received time reads as 0 rather than null, and callers
	 * cannot tell an absent time from 0.
	 */
	@Field
	private long sentDateTime;
	@Field
	private long receivedDateTime;

	/**
	 * From here on there are no setters, so code can only read these values after the mapper has
	 * filled them. Dates and times stay unparsed Strings, in whatever format was stored.
	 */
	@Field
	private String taskDueDate;
	@Field
	private String taskReminderTime;
	@Field
	private String taskStartDate;
	@Field
	private String taskSubject;
	@Field
	private String contactAddrCity;
	@Field
	private String contactAddrCountry;
	@Field
	private String contactAddrPostalCode;
	@Field
	private String contactAddrState;
	@Field
	private String contactAddrStreet;
	@Field
	private String contactBusiAddrCity;
	@Field
	private String contactBusiAddrCountry;
	@Field
	private String contactBusiAddrPostalCode;
	@Field
	private String contactBusiAddrState;
	@Field
	private String contactBusiAddrStreet;
	@Field
	private String contactBirthday;
	@Field
	private String contactMobile;
	@Field
	private String contactHomePhones;
	@Field
	private String contactBusinessPhones;
	@Field
	private String contactCompanyName;
	@Field
	private String contactJobTitle;
	@Field
	private String contactDepartment;
	@Field
	private String contactOfficeLocation;
	@Field
	private String contactEmail;
	@Field
	private String contactFirstName;
	@Field
	private String contactMiddleName;
	@Field
	private String contactLastName;
	@Field
	private String contactSuffix;
	/**
	 * Also a String, so no unit or arithmetic is applied here.
	 */
	@Field
	private String calendarDuration;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFromAddr() {
		return fromAddr;
	}

	public void setFromAddr(String fromAddr) {
		this.fromAddr = fromAddr;
	}

	public String getBodyContent() {
		return bodyContent;
	}

	public void setBodyContent(String bodyContent) {
		this.bodyContent = bodyContent;
	}

	public String getToRecipients() {
		return toRecipients;
	}

	public void setToRecipients(String toRecipients) {
		this.toRecipients = toRecipients;
	}

	public String getToRecipientsAddr() {
		return toRecipientsAddr;
	}

	public void setToRecipientsAddr(String toRecipientsAddr) {
		this.toRecipientsAddr = toRecipientsAddr;
	}

	public String getCcRecipients() {
		return ccRecipients;
	}

	public void setCcRecipients(String ccRecipients) {
		this.ccRecipients = ccRecipients;
	}

	public String getCcRecipientsAddr() {
		return ccRecipientsAddr;
	}

	public void setCcRecipientsAddr(String ccRecipientsAddr) {
		this.ccRecipientsAddr = ccRecipientsAddr;
	}

	public String getBccRecipients() {
		return bccRecipients;
	}

	public void setBccRecipients(String bccRecipients) {
		this.bccRecipients = bccRecipients;
	}

	public String getBccRecipientsAddr() {
		return bccRecipientsAddr;
	}

	public void setBccRecipientsAddr(String bccRecipientsAddr) {
		this.bccRecipientsAddr = bccRecipientsAddr;
	}

	/**
	 * The is-prefix gives the JavaBeans property name hasAttachments for a boolean, which
	 * bean-based mappers use to find it.
	 */
	public boolean isHasAttachments() {
		return hasAttachments;
	}

	public void setHasAttachments(boolean hasAttachments) {
		this.hasAttachments = hasAttachments;
	}

	/**
	 * Returns the held list itself, so changes made through it alter this object.
	 */
	public List<MailAttachment> getAttachments() {
		return attachments;
	}

	/**
	 * Stores the caller's list by reference, without copying.
	 */
	public void setAttachments(List<MailAttachment> attachments) {
		this.attachments = attachments;
	}

	public long getSentDateTime() {
		return sentDateTime;
	}

	public void setSentDateTime(long sentDateTime) {
		this.sentDateTime = sentDateTime;
	}

	public long getReceivedDateTime() {
		return receivedDateTime;
	}

	public void setReceivedDateTime(long receivedDateTime) {
		this.receivedDateTime = receivedDateTime;
	}

	/**
	 * Each getter below returns the mapped field, or null when the document lacked that key.
	 */
	public String getTaskDueDate() {
		return taskDueDate;
	}

	public String getTaskReminderTime() {
		return taskReminderTime;
	}

	public String getTaskStartDate() {
		return taskStartDate;
	}

	public String getTaskSubject() {
		return taskSubject;
	}

	public String getContactAddrCity() {
		return contactAddrCity;
	}

	public String getContactAddrCountry() {
		return contactAddrCountry;
	}

	public String getContactAddrPostalCode() {
		return contactAddrPostalCode;
	}

	public String getContactAddrState() {
		return contactAddrState;
	}

	public String getContactAddrStreet() {
		return contactAddrStreet;
	}

	public String getContactBusiAddrCity() {
		return contactBusiAddrCity;
	}

	public String getContactBusiAddrCountry() {
		return contactBusiAddrCountry;
	}

	public String getContactBusiAddrPostalCode() {
		return contactBusiAddrPostalCode;
	}

	public String getContactBusiAddrState() {
		return contactBusiAddrState;
	}

	public String getContactBusiAddrStreet() {
		return contactBusiAddrStreet;
	}

	public String getContactBirthday() {
		return contactBirthday;
	}

	public String getContactMobile() {
		return contactMobile;
	}

	public String getContactHomePhones() {
		return contactHomePhones;
	}

	public String getContactBusinessPhones() {
		return contactBusinessPhones;
	}

	public String getContactCompanyName() {
		return contactCompanyName;
	}

	public String getContactJobTitle() {
		return contactJobTitle;
	}

	public String getContactDepartment() {
		return contactDepartment;
	}

	public String getContactOfficeLocation() {
		return contactOfficeLocation;
	}

	public String getContactEmail() {
		return contactEmail;
	}

	public String getContactFirstName() {
		return contactFirstName;
	}

	public String getContactMiddleName() {
		return contactMiddleName;
	}

	public String getContactLastName() {
		return contactLastName;
	}

	public String getContactSuffix() {
		return contactSuffix;
	}

	public String getCalendarDuration() {
		return calendarDuration;
	}
}

/*
 * Serializable record for one piece of gear: its name, thumbnail, purchase date, serial and model
 * numbers, comments and a list of service dates, all held as strings. Records sort by name,
 * ignoring case. The service-date list is created lazily by its getter, so the getter never hands
 * back null.
 */
package com.tordalin.scubabuddy.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to hold gear and related service records.
 * 
 */
public class ServiceRecord implements Serializable, Comparable<ServiceRecord> {

	private static final long serialVersionUID = -5328038619204678069L;

	private long id;
	private String name;
	private String thumbUrl;

	/**
	 * This stays null until getServiceDates or setServiceDates is called.
	 */
	private List<String> serviceDates;

	// Associated data
	private String purchaseDate;
	private String serialNbr;
	private String modelNbr;
	// additional comments
	private String comments;

	public ServiceRecord() {
	}

	/**
	 * Leaves serviceDates and comments null.
	 */
	public ServiceRecord(long id, String name, String thumbUrl,
			String purchaseDate, String serialNbr, String modelNbr) {
		this.id = id;
		this.name = name;
		this.thumbUrl = thumbUrl;
		this.purchaseDate = purchaseDate;
		this.serialNbr = serialNbr;
		this.modelNbr = modelNbr;
	}

	/**
	 * Names are ordered ignoring case, and names equal ignoring case compare as 0. A null name
	 * throws NullPointerException.
	 */
	@Override
	public int compareTo(ServiceRecord rhs) {

		if (!name.equalsIgnoreCase(rhs.name)) {
			return name.compareToIgnoreCase(rhs.name);
		}
		return 0;
	}

	public String getComments() {
		return comments;
	}

	public long getId() {
		return id;
	}

	public String getModelNbr() {
		return modelNbr;
	}

	public String getName() {
		return name;
	}

	public String getPurchaseDate() {
		return purchaseDate;
	}

	public String getSerialNbr() {
		return serialNbr;
	}

	/**
	 * Returns the stored list itself, not a copy, so dates a caller adds to it become part of this
	 * record.
	 */
	public List<String> getServiceDates() {
		if (serviceDates == null) {
			serviceDates = new ArrayList<String>();
		}
		return serviceDates;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setModelNbr(String modelNbr) {
		this.modelNbr = modelNbr;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPurchaseDate(String purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

	public void setSerialNbr(String serialNbr) {
		this.serialNbr = serialNbr;
	}

	/**
	 * The list is stored as given; setting null makes the next getServiceDates call create a new
	 * empty list.
	 */
	public void setServiceDates(List<String> serviceDates) {
		this.serviceDates = serviceDates;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	@Override
	public String toString() {
		// This reads the field directly, so it prints "null" for a list that was never created,
		// and it does not create one.
		return "ServiceRecord [id=" + id + ", name=" + name + ", thumbUrl="
				+ thumbUrl + ", serviceDates=" + serviceDates
				+ ", purchaseDate=" + purchaseDate + ", serialNbr=" + serialNbr
				+ ", modelNbr=" + modelNbr + ", comments=" + comments + "]";
	}
}

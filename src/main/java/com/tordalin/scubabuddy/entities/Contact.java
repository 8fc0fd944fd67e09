package com.tordalin.scubabuddy.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Emergency contact and its phone numbers.
 */
public class Contact implements Serializable, Comparable<Contact> {

	private static final long serialVersionUID = -3296474210588346519L;

	private long id;
	private String name;
	private String thumbUrl;

	/**
	 * Stays null until getPhones is first called.
	 */
	private List<Phone> phones;

	public Contact() {
	}

	public Contact(long id, String name, String thumbUrl) {
		this.id = id;
		this.name = name;
		this.thumbUrl = thumbUrl;
	}

	/**
	 * Names are ordered ignoring case, and names equal ignoring case compare as 0.
	 */
	@Override
	public int compareTo(Contact rhs) {
		if (!name.equalsIgnoreCase(rhs.name)) {
			return name.compareToIgnoreCase(rhs.name);
		}
		return 0;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Creates the list on first access and returns the live list itself.
	 */
	public List<Phone> getPhones() {
		if (phones == null) {
			phones = new ArrayList<Phone>();
		}
		return phones;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
}

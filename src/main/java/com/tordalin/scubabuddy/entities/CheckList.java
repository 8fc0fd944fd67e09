package com.tordalin.scubabuddy.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named check list and its items.
 */
public class CheckList implements Serializable, Comparable<CheckList> {

	private static final long serialVersionUID = 4610581734905276351L;

	private long id;
	private String name;
	private String thumbUrl;

	/**
	 * Stays null until getItems is first called.
	 */
	private List<String> items;

	public CheckList() {
	}

	public CheckList(long id, String name, String thumbUrl) {
		this.id = id;
		this.name = name;
		this.thumbUrl = thumbUrl;
	}

	/**
	 * Names are ordered ignoring case, and names equal ignoring case compare as 0.
	 */
	@Override
	public int compareTo(CheckList rhs) {
		if (!name.equalsIgnoreCase(rhs.name)) {
			return name.compareToIgnoreCase(rhs.name);
		}
		return 0;
	}

	public long getId() {
		return id;
	}

	/**
	 * Creates the list on first access and returns the live list itself.
	 */
	public List<String> getItems() {
		if (items == null) {
			items = new ArrayList<String>();
		}
		return items;
	}

	public String getName() {
		return name;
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

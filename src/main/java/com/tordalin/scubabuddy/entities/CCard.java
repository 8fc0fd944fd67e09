/*
 * Serializable value holder for a certificate card: an id, a name, a thumbnail and front and back
 * URI strings, local file paths for the two card images, and a certification date kept as a plain
 * string. Cards sort by name, ignoring case. Both constructors leave the two local file paths
 * null, so they only get a value through their setters.
 */
package com.tordalin.scubabuddy.entities;

import java.io.Serializable;

/**
 * Certificate Card
 * 
 */
public class CCard implements Serializable, Comparable<CCard> {

	/**
	 * Keeping this fixed lets cards serialized earlier still deserialize after compatible changes
	 * to the class.
	 */
	private static final long serialVersionUID = -5960715686222819081L;

	private long id;

	private String name;

	private String thumbUrl;

	private String cardFrontUri;
	private String cardBackUri;

	// local file Paths
	private String cardFrontFilePath;
	private String cardBackFilePath;

	private String certDate;

	public CCard() {

	}

	/**
	 * The frontUrl and backUrl arguments are stored as cardFrontUri and cardBackUri.
	 */
	public CCard(long id, String name, String frontUrl, String backUrl, String certDate, String thumbUrl) {

		this.id = id;
		this.name = name;
		cardFrontUri = frontUrl;
		cardBackUri = backUrl;
		this.certDate = certDate;
		this.thumbUrl = thumbUrl;
	}

	/**
	 * Names are ordered ignoring case, so "alpha" sorts before "Zed", and names equal ignoring
	 * case compare as 0. A null name on either side throws NullPointerException.
	 */
	@Override
	public int compareTo(CCard rhs) {
		if (!name.equalsIgnoreCase(rhs.name)) {
			return name.compareToIgnoreCase(rhs.name);
		}
		return 0;
	}

	/**
	 * The file path accessors are final, so subclasses cannot override them the way they can the
	 * other getters and setters.
	 */
	public final String getCardBackFilePath() {
		return cardBackFilePath;
	}

	public String getCardBackUri() {
		return cardBackUri;
	}

	public final String getCardFrontFilePath() {
		return cardFrontFilePath;
	}

	public String getCardFrontUri() {
		return cardFrontUri;
	}

	public String getCertDate() {
		return certDate;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public final void setCardBackFilePath(String cardBackFilePath) {
		this.cardBackFilePath = cardBackFilePath;
	}

	public void setCardBackUri(String cardBackUri) {
		this.cardBackUri = cardBackUri;
	}

	public final void setCardFrontFilePath(String cardFrontFilePath) {
		this.cardFrontFilePath = cardFrontFilePath;
	}

	public void setCardFrontUri(String cardFrontUri) {
		this.cardFrontUri = cardFrontUri;
	}

	public void setCertDate(String certDate) {
		this.certDate = certDate;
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


	@Override
	public String toString() {
		// The local file paths are not included in this text.
		return "CCard [id=" + id + ", name=" + name + ", cardFrontUri="
				+ cardFrontUri + ", cardBackUri=" + cardBackUri
				+ ", certDate=" + certDate + ", thumbUrl=" + thumbUrl + "]";
	}
}

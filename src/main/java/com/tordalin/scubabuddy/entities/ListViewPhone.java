/*
 * Adds list-row display data to a Phone: a message, a call flag and a thumbnail URL. The
 * constructor copies the label, name and number out of an existing Phone, so later changes to that
 * Phone do not reach this object.
 */
package com.tordalin.scubabuddy.entities;

public class ListViewPhone extends Phone {

	private static final long serialVersionUID = 9146456302917457827L;

	private String message;
	private boolean call;
	private String thumbUrl;

	public ListViewPhone(String msg, boolean c, Phone phone, String thumbUrl) {
		// A null phone throws NullPointerException here.
		super(phone.getLabel(), phone.getName(), phone.getNumber());
		message = msg;
		call = c;
		this.thumbUrl = thumbUrl;
	}

	public String getMessage() {
		return message;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public boolean isCall() {
		return call;
	}

	public void setCall(boolean call) {
		this.call = call;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	@Override
	public String toString() {
		// Only the added fields are printed, not the inherited number, label or name.
		return "ListViewPhone [message=" + message + ", call=" + call
				+ ", thumbUrl=" + thumbUrl + "]";
	}

}

/*
 * Serializable holder for a phone entry made of a number string, an int label and an optional
 * name. The label is stored as given and is not checked or interpreted here.
 */
package com.tordalin.scubabuddy.entities;

import java.io.Serializable;

public class Phone implements Serializable {
	private static final long serialVersionUID = -5521513036014658810L;

	private String number;
	private int label;
	private String name;

	public Phone() {
	}

	/**
	 * The name stays null with this constructor.
	 */
	public Phone(int label, String number) {
		this.label = label;
		this.number = number;
	}

	public Phone(int label, String name, String number) {
		this.label = label;
		this.name = name;
		this.number = number;
	}

	public int getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public void setLabel(int label) {
		this.label = label;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@Override
	public String toString() {
		return "Phone [number=" + number + ", label=" + label + ", name="
				+ name + "]";
	}
}

/*
 * Holds the id, title and icon of one popup entry; QuickAction shows the title and icon and hands
 * the id to its click listener.
 */
package com.tordalin.scubabuddy.activities;

import android.graphics.drawable.Drawable;

/**
 * One entry of the QuickAction popup.
 */
public class ActionItem {

	private final int actionId;
	private final String title;
	private final Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}
}

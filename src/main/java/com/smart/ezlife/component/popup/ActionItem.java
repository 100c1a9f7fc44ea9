package com.smart.ezlife.component.popup;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * drop down menu item
 */
public class ActionItem {
	/**
	 * Plain holder for one menu row, with every field null until set. ActionPopup puts only the
	 * title and click listener on screen.
	 */
	private Drawable icon;
	private String title;
	private String subtitle;
	private String summary;
	private View.OnClickListener clickListener;

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	/**
	 * An item built with no arguments has no icon, title or listener. A null title leaves the
	 * row's text at its layout default.
	 */
	public ActionItem() {
	}

	public ActionItem(Drawable icon) {
		this.icon = icon;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * @param icon
	 *            the icon to set
	 */
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	/**
	 * @return the icon
	 */
	public Drawable getIcon() {
		return this.icon;
	}


	/**
	 * Sets on click action listener
	 * 
	 * @param listener
	 *            Listener
	 */
	public void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}

	/**
	 * Gets on click action listener
	 * 
	 * @return Action listener
	 */
	public View.OnClickListener getClickListener() {
		return this.clickListener;
	}
}

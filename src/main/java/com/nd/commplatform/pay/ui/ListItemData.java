package com.nd.commplatform.pay.ui;

/**
 * Mutable record for one list row: position, title, subtitle, description and a double price. The
 * fields are public as well as having getters and setters, so they can be changed either way.
 */
public class ListItemData {
	public int position;
	public String title;
	public String subtitle;
	public String description;
	public double price;

	public int getPosition() {
		return position;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setPosition(int index) {
		this.position = index;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getPrice() {
		return price;
	}

	public String getDescription() {
		return description;
	}
}

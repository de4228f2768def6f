/*
 * Identifies an icon by id and size for use as a map key; two keys are equal when their sizes
 * match and their ids are equal or both null.
 */
package com.nd.commplatform.pay.ui;

/**
 * Which icon: its id (user, app, goods or platform) and its size type.
 */
public class IconKey {
	private String id;
	private int size;

	public void setId(String id) {
		this.id = id;
	}

	public void setSize(int size) {
		this.size = size;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof IconKey)) {
			return false;
		}
		IconKey other = (IconKey) o;
		return size == other.size && (id == null ? other.id == null : id.equals(other.id));
	}

	@Override
	public int hashCode() {
		return (id == null ? 0 : id.hashCode()) * 31 + size;
	}

	/** The cache file name of the icon with this check sum. */
	String fileName(String checkSum) {
		// E.g. id 123, size 2 and check sum ab give 123_2_ab.
		return id + "_" + size + "_" + checkSum;
	}
}

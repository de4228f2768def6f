/*
 * Holds lists of Shipin items grouped by category and lets callers read, replace or remove them
 * through a category string key instead of the field names. The three methods map the same keys to
 * fields with parallel if-else chains, so a new key must be added to each chain to behave
 * consistently. When getValues finds no stored list for a key, it falls back to SucaiManager for
 * the data.
 */
package com.nd.android.mtbb.model;

import java.util.List;

public class SucaiSet {
	
	/**
	 * Lists stay null until setValues stores one, and remove and getValues both check for null
	 * before using a list.
	 */
	public List<Shipin> border;
	public List<Shipin> shipin;
	public List<Shipin> background;
	public List<Shipin> frame_hor;
	public List<Shipin> frame_ver;
	public List<Shipin> motif;
	public List<Shipin> blush;
	public List<Shipin> qipao;
	public List<Shipin> meihua;
	public List<Shipin> role;
	public List<Shipin> textimg;
	public List<Shipin> joke;
	public List<Shipin> motif_en;
	
	/**
	 * Removes sp from the list mapped to cate with List.remove(Object), so only the first equal
	 * element goes. A null list or an unknown key does nothing, while a null cate throws
	 * NullPointerException.
	 */
	public void remove(String cate, Shipin sp) {
		if (cate.equals("beijing")) {
			if (background != null)
				background.remove(sp);
		} else if (cate.equals("border")) {
			if (border != null)
				border.remove(sp);
		} else if (cate.equals("egao")) {
			if (joke != null)
				joke.remove(sp);
		} else if (cate.equals("juese")) {
			if (role != null)
				role.remove(sp);
		} else if (cate.equals("lxiangkuang")) {
			if (frame_hor != null)
				frame_hor.remove(sp);
		} else if (cate.equals("meihua")) {
			if (meihua != null)
				meihua.remove(sp);
		} else if (cate.equals("pxiangkuang")) {
			if (frame_ver != null)
				frame_ver.remove(sp);
		} else if (cate.equals("qipao")) {
			if (qipao != null)
				qipao.remove(sp);
		} else if (cate.equals("saihong")) {
			if (blush != null)
				blush.remove(sp);
		} else if (cate.equals("shipin")) {
			if (shipin != null)
				shipin.remove(sp);
		} else if (cate.equals("wenben")) {
			if (textimg != null)
				textimg.remove(sp);
		} else if (cate.equals("overlay")) {
			if (motif != null)
				motif.remove(sp);
		}
	}
	
	/**
	 * Stores the given list reference itself, so later changes made by the caller show through
	 * getValues. Passing null sends that category back to the SucaiManager fallback in getValues,
	 * and unknown keys are ignored.
	 */
	public void setValues(String cate, List<Shipin> sps) {
		if (cate.equals("beijing")) {
			background = sps;
		} else if (cate.equals("border")) {
			border = sps;
		} else if (cate.equals("egao")) {
			joke = sps;
		} else if (cate.equals("juese")) {
			role = sps;
		} else if (cate.equals("lxiangkuang")) {
			frame_hor = sps;
		} else if (cate.equals("meihua")){
			meihua = sps;
		} else if (cate.equals("pxiangkuang")) {
			frame_ver = sps;
		} else if (cate.equals("qipao")) {
			qipao = sps;
		} else if (cate.equals("saihong")) {
			blush = sps;
		} else if (cate.equals("shipin")) {
			shipin = sps;
		} else if (cate.equals("wenben")) {
			textimg = sps;
		} else if (cate.equals("overlay")) {
			motif = sps;
		}
	}
	/**
	 * Returns the stored list for cate when it is non-null and otherwise asks SucaiManager by
	 * name. Example: with motif null, "overlay" skips its branch and is rewritten to "zhuti"
	 * before the lookup, while any other key, known or not, is passed on unchanged.
	 */
	public List<Shipin> getValues(String cate) {
		if (cate.equals("beijing") && background != null) {
			return background;
		} else if (cate.equals("border") && border != null) {
			return border;
		} else if (cate.equals("egao") && joke != null) {
			return joke;
		} else if (cate.equals("juese") && role != null) {
			return role;
		} else if (cate.equals("lxiangkuang") && frame_hor != null) {
			return frame_hor;
		} else if (cate.equals("meihua") && meihua != null) {
			return meihua;
		} else if (cate.equals("pxiangkuang") && frame_ver != null) {
			return frame_ver;
		} else if (cate.equals("lxiangkuang") && frame_hor != null) {
			return frame_hor;
		} else if (cate.equals("qipao") && qipao != null) {
			return qipao;
		} else if (cate.equals("saihong") && blush != null) {
			return blush;
		} else if (cate.equals("shipin") && shipin != null) {
			return shipin;
		} else if (cate.equals("wenben") && textimg != null) {
			return textimg;
		} else if (cate.equals("overlay") && motif != null) {
			return motif;
		} else if (cate.equals("overlay"))
			cate = "zhuti";

		return SucaiManager.inst().getShipinBayTableName(cate);
	}
	
}

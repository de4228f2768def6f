/*
 * Holds a puzzle template, made up of canvas size, name, thumbnail, capacity and an ordered list
 * of PuzzleRule placements, and builds one from comma-separated text. fromInputStream treats its
 * first line as an optional "width,height" header and then reads one six-number rule per line.
 * fromFile reads every line as a rule and has no header. Both use parseItem, and parseItem returns
 * null for a line that does not have exactly six fields.
 */
package com.nd.android.mtbb.model;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 拼图模板.
 * 
 */
public class PuzzleTemplate {
	/** 宽. */
	public float width = 480.0f;
	
	/** 高. */
	public float height = 640.0f;
	
	/** 名称. */
	public String name;
	
	/** 略图名称. */
	public String thumbnail;
	
	/** 容量. */
	public int capacity = 2;
	
	/** 规则表. */
	ArrayList<PuzzleRule> rules = new ArrayList<PuzzleRule>();
	
	/**
	 * 增加项目.
	 * 
	 * @param item the item
	 */
	public void addPuzzleItem(PuzzleRule item) {
		// Rules keep their insertion order, and a null from parseItem is added like any other
		// entry.
		rules.add(item);
	}
	
	/**
	 * Gets the puzzle rules.
	 * 
	 * @return the puzzle rules
	 */
	public ArrayList<PuzzleRule> getPuzzleRules() {
		// Returns the live list, so a caller's changes affect this template.
		return rules;
	}
	/**
	 * 从文件读取拼图缺省规则表.
	 * 
	 * @param file 文件名
	 * @return 模板对象
	 * @throws IOException IO异常
	 */
	public static PuzzleTemplate fromFile(String file) throws IOException {
		// Unlike fromInputStream, the first line here is parsed as a rule, so a "480,640" header
		// line becomes a null rule because it has two fields.
		BufferedReader br = new BufferedReader(new FileReader(file));
		PuzzleTemplate template = new PuzzleTemplate();
		String line;

		while (true) {
			line = br.readLine();
			if (line == null)
				break;
			PuzzleRule item = parseItem(line);
			template.addPuzzleItem(item);
		}
		return template;
	}
	
	/**
	 * 从文件流读取拼图缺省规则表.
	 * 
	 * @param is 文件流
	 * @return 模板对象
	 * @throws IOException IO异常
	 */
	public static PuzzleTemplate fromInputStream(InputStream is) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		PuzzleTemplate template = new PuzzleTemplate();
		String line = br.readLine();

		if (line != null) {
			float[] ret = parseHead(line);
			// A header that does not have exactly two fields keeps the defaults of 480 by 640;
			// that line is still consumed and is not reread as a rule.
			if (ret != null) {
				template.width = ret[0];
				template.height = ret[1];
			}
		}
		while (true) {
			line = br.readLine();
			if (line == null)
				break;
			PuzzleRule item = parseItem(line);
			template.addPuzzleItem(item);
		}
		return template;
	}
	
	/**
	 * 解析头.
	 *
	 * @param line 半角逗号分隔的数字
	 * @return 数字
	 */
	private static float[] parseHead(String line) {
		float[] ret = null;
		// Float.valueOf throws NumberFormatException on a non-numeric field, so "480,abc" aborts
		// the whole read.
		String[] values = line.split("\\,");
		if (values != null && values.length == 2) {
			ret = new float[2]; 
			ret[0] = Float.valueOf(values[0]);
			ret[1] = Float.valueOf(values[1]);
		}
		return ret;
	}
	
	/**
	 * 解析项目 
	 * @param line 半角逗号分隔的数字
	 * @return 规则项目
	 */
	private static PuzzleRule parseItem(String line) {
		PuzzleRule ret = null;
		String[] values = line.split("\\,");
		// Fields go in the order left, top, width, height, rotate, scale; "0,0,240,320,0,1" gives
		// a 240 by 320 rule at the origin with no rotation and scale 1.
		if (values != null && values.length == 6) {
			ret = new PuzzleRule();
			ret.left = Float.valueOf(values[0]);
			ret.top = Float.valueOf(values[1]);
			ret.width = Float.valueOf(values[2]);
			ret.height = Float.valueOf(values[3]);
			ret.rotate = Float.valueOf(values[4]);
			ret.scale = Float.valueOf(values[5]);
		}
		return ret;		
	}	
}

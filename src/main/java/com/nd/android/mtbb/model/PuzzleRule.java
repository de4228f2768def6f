package com.nd.android.mtbb.model;

/**
 * 拼图规则.
 * 
 */
public class PuzzleRule {

	/** 首位数. */
	public float left = 0f;
	
	/** 上位数. */
	public float top = 0f;
	
	/** 宽度. */
	public float width = 100f;
	
	/** 高度. */
	public float height = 100f;
	
	/** 旋转位数. */
	public float rotate = 0f;
	
	/** 比例. */
	public float scale = 1f;
}

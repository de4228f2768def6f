package com.nd.android.mtbb.model;

import android.graphics.Rect;

/**
 * 边框对象
 *
 */
public class Biankuang {

	/** 名称 */
	public String category;
	/** 略图名称*/
	public String thumbnail;
	/** 源文件名称 */
	public String source;
	/** 绘制边框所占矩形*/
	public Rect rect;
	
}

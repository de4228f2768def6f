/*
 * Draws text as a scene node: an optional background bitmap is scaled to the node's size and drawn
 * through the node matrix, and the text is laid out with a StaticLayout half the node's width wide
 * and centred inside the node. The node stays square, and its side grows with the text height (see
 * resizeWH), so any change to size or content resizes the node and rebuilds the scaled background.
 */
package com.nd.android.mtbb.graphics.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * 支持文字的sceneNode，包含颜色，字大小和类型，矩阵等
 *
 */
public class TextAndroidBitmap extends AndroidBitmap {

	private static final int DEFAULT_WH = 100;

	// 字号
	private int txtSize = 20;

	// 字色
	private int txtColor = Color.BLACK;

	// 字型
	private int txtType = 1;

	// 内容
	private String content;

	/**
	 * Background scaled to the node's current width and height; rebuilt whenever those change.
	 */
	private Bitmap tempBit = null;

	public void setSkewX(float skewX) {
		this.skewX = skewX;
	}

	private float skewX = 0;

	public void setBoldText(boolean boldText) {
		this.boldText = boldText;
	}

	private boolean boldText = false;

	public TextAndroidBitmap(Bitmap bmp, String text) {
		super(bmp);

		this.content = text;
		resizeWH();
	}

	@Override
	public void render(Canvas canvas) {

		TextPaint textPaint = new TextPaint();
		textPaint.setTextSkewX(skewX);
		textPaint.setFakeBoldText(boldText);
		textPaint.setTextSize(txtSize);
		textPaint.setColor(txtColor);

		// Text wraps at half the node width, and the translation below adds a quarter width, which
		// leaves equal margins on both sides.
		StaticLayout layout = new StaticLayout(content, textPaint,
				(int) (width / 2), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);

		int textHei = layout.getHeight();

		Matrix mat = getMatrix();

		// 重新布局画背景
		if (tempBit != null) {
			canvas.drawBitmap(tempBit, mat, null);
		}

		// 将文字移到可使用的宽度的中间
		float[] pos = new float[] { 0, 1 };
		// Maps the point (0,1) through the node matrix to find where this frame's drawing should
		// start.
		mat.mapPoints(pos);
		canvas.save();

		// 重新计算文字的位置,每次重画重新计算中心点，然后加上偏移量来绘制
		// 偏移量为 pos[x],pos[y]

		canvas.translate(
				pos[0] + width / 4,
				pos[1]
						+ (height - textHei) / 2);

		// 以下语句，将当前画布的X和Y乘以节点的缩放系数
		canvas.scale(getScale().x, getScale().y, -width / 4f,
				-(height - textHei) / 2f);

		canvas.rotate(this.getRotation().z, -width / 4f,
				-(height - textHei) / 2f);

		// 画文本
		layout.draw(canvas);

		canvas.restore();
	}

	public void setTxtSize(int txtSize) {
		this.txtSize = txtSize;
		resizeWH();

		if (bitmap != null) {
			tempBit = Bitmap.createScaledBitmap(bitmap, (int) getWidth(),
					(int) getHeight(), false);
		}
	}

	/**
	 * @return the txtSize
	 */
	public int getTxtSize() {
		return txtSize;
	}

	/**
	 * @param txtColor
	 *            the txtColor to set
	 */
	public void setTxtColor(int txtColor) {
		this.txtColor = txtColor;
	}

	/**
	 * @return the txtColor
	 */
	public int getTxtColor() {
		return txtColor;
	}

	/**
	 * @return the txtType
	 */
	public int getTxtType() {
		return txtType;
	}

	/**
	 * @param txtType the txtType to set
	 */
	public void setTxtType(int txtType) {
		this.txtType = txtType;
	}

	public void setContent(String content) {
		this.content = content;
		resizeWH();

		if (bitmap != null) {
			tempBit = Bitmap.createScaledBitmap(bitmap, (int) getWidth(),
					(int) getHeight(), false);
		}
	}

	public String getContent() {
		return content;
	}

	@Override
	public void setBitmap(Bitmap bitmap) {
		super.setBitmap(bitmap);

		if (null == bitmap) {
			tempBit = bitmap;
		} else {
			tempBit = Bitmap.createScaledBitmap(bitmap, (int) getWidth(),
					(int) getHeight(), false);
		}

	}

	/**
	 * Keeps the node square: the side is twice the average of the text height and half the current
	 * height, with 100 as the minimum. For a height of 100 and 40 px of text, (40+50)/2=45, below
	 * 50, so it stays 100x100; for 80 px of text, (80+50)/2=65, so it becomes 130x130.
	 */
	private void resizeWH() {

		// 比较文字的长度
		int nowHeight = getTextHeight();

		int textHei = (int) ((nowHeight + getHeight() / 2) / 2);

		if (textHei > (DEFAULT_WH / 2)) {
			setHeight(textHei * 2);
			setWidth(textHei * 2);
		} else {
			setHeight(DEFAULT_WH);
			setWidth(DEFAULT_WH);
		}
	}

	/**
	 * Uses the same paint settings and layout width as render, so the measured height matches what
	 * gets drawn.
	 */
	public int getTextHeight() {

		TextPaint textPaint = new TextPaint();
		textPaint.setTextSkewX(skewX);
		textPaint.setFakeBoldText(boldText);
		textPaint.setTextSize(txtSize);
		textPaint.setColor(txtColor);

		StaticLayout layout = new StaticLayout(content, textPaint,
				(int) (width / 2), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);

		int textHei = layout.getHeight();

		return textHei;
	}
}

/*
 * Frames a picture for display: the background is scaled to fit the view with its aspect ratio
 * kept, cut down to a multiple of 25, and used as the size of a Border. The picture is then drawn
 * 25 pixels inside that border, with every child node drawn over it. setBorder cuts the frame
 * tiles from one material image. render rebuilds the whole frame in a fresh offscreen bitmap each
 * call, so a background must already be set.
 */
package com.nd.android.mtbb.graphics.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.nd.android.mtbb.app.MtbbApplication;
import com.nd.android.mtbb.files.FileManager;
import com.nd.android.mtbb.model.Shipin;
import com.nd.android.mtbb.utils.SucaiUtil;
import com.callatro.sgs.graphics.scene.SceneNode;
import com.callatro.sgs.graphics.scene.skia.SkiaSceneManager;

import java.util.LinkedList;

public class BorderScene extends SkiaSceneManager {
	/**
	 * Replaced in size by setBorderWH on every render; the starting 480×650 only lasts until the
	 * first frame.
	 */
	private Border   border = new Border(480, 650);
	private Bitmap   bm;
	private float    bmWidth;
	private float    bmHeigth;
	
	public BorderScene() {
		border.setPosition(0, 0, 0);
	}
	
	public void setBorderWH(int w, int h) {
		if (border != null) {
			border.setWidth(w);
			border.setHeight(h);
		}
	}
	
	public void setBorderBitmap(Bitmap lt, Bitmap rt, 
			                    Bitmap rb, Bitmap lb,
			                    Bitmap upBorder, Bitmap rightBorder,
			                    Bitmap bottomBorder, Bitmap leftBorder,
			                    Bitmap bg) {
		border.setLt(lt);
		border.setRt(rt);
		border.setRb(rb);
		border.setLb(lb);
		border.setUpBorder(upBorder);
		border.setRightBorder(rightBorder);
		border.setBottomBorder(bottomBorder);
		border.setLeftBorder(leftBorder);
	}
	
	public void setBorder(Shipin shipin, int size) {
		String path =SucaiUtil.getAssertMaterialPath(shipin.category)+FileManager.getFilename(shipin.source);
		Bitmap bmp =    SucaiUtil.loadBitmap(shipin.category, shipin.source, path,MtbbApplication.getInstance(),MtbbApplication.getInstance().getResources());
		// Cuts eight size×size tiles: the four corners, and for each edge the tile next to a
		// corner. With size 25 on a 100×100 image, upBorder comes from (25,0) and rightBorder from
		// (75,25). The material must be at least 2×size on each side, or createBitmap throws.
		Bitmap lt = Bitmap.createBitmap(bmp, 0, 0, size, size);
		Bitmap rt = Bitmap.createBitmap(bmp, bmp.getWidth()-size, 0, size, size);
		Bitmap rb = Bitmap.createBitmap(bmp, bmp.getWidth()-size, bmp.getHeight()-size, size, size);
		Bitmap lb = Bitmap.createBitmap(bmp, 0, bmp.getHeight()-size, size, size);
		Bitmap upBorder = Bitmap.createBitmap(bmp, size, 0, size, size);
		Bitmap rightBorder = Bitmap.createBitmap(bmp, bmp.getWidth()-size, size, size, size);
		Bitmap bottomBorder = Bitmap.createBitmap(bmp, size, bmp.getHeight()-size, size, size);
		Bitmap leftBorder = Bitmap.createBitmap(bmp, 0, size, size, size);
		setBorderBitmap(lt, rt, rb, lb, upBorder, rightBorder, bottomBorder, leftBorder, null);
	}

	@Override
	public void render(Canvas canvas) {
		fixAndCenter();
		backBmp = Bitmap.createBitmap((int)bmWidth, (int)bmHeigth, Bitmap.Config.ARGB_8888);
		backCanvas = new Canvas(backBmp);
		
		if (border != null) {
			border.render(backCanvas);
		}
		if (bm != null) {
			backCanvas.drawBitmap(bm, 25, 25, null);
		}
		LinkedList<SceneNode> nodes = copyChildren(root);
		for (SceneNode node : nodes) {
			// Every child of root is cast here, so adding any node that is not an AndroidBitmap
			// makes render throw ClassCastException.
			AndroidBitmap bmp = (AndroidBitmap)node;
			bmp.render(backCanvas);
		}
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawColor(Color.argb(0, 0, 0, 0));
		canvas.drawBitmap(backBmp, camera, paint);
	}
	
	public void fixAndCenter() {
		bmWidth = background.getWidth();
		bmHeigth = background.getHeight();
		float vWid = getWidth();
		float vHei = getHeight();
		// Uses the smaller of the two scales so the whole picture fits. For example, an 800×600
		// background in a 480×800 view gives 0.6 and a size of 480×360.
		float scaleX = vWid/bmWidth;
		float scaleY = vHei/bmHeigth;
		if (scaleX < scaleY) { 
			scaleY = scaleX;
		} else {
			scaleX = scaleY;
		}
		bmWidth *= scaleX;
		bmHeigth *= scaleY;
		
		// Rounds each side down to a multiple of 25, so 480×360 becomes 475×350.
		bmWidth -= bmWidth%25;
		bmHeigth -= bmHeigth%25;
		
		if (border != null) {
			setBorderWH((int)bmWidth, (int)bmHeigth);
		}
		
		// The picture is shrunk by 50 so it sits 25 pixels inside the border on each side,
		// matching the offset used in render. When either side is 50 or less, bm keeps its earlier
		// bitmap, which may be null.
		if (bmWidth > 50 && bmHeigth > 50) {
			bm = Bitmap.createScaledBitmap(background, (int)(bmWidth-50), (int)(bmHeigth-50), true);
		}
		// Centres the frame: for 475×350 in a 480×800 view the camera moves by (2.5, 225).
		float x = (vWid-bmWidth)/2;
		float y = (vHei-bmHeigth)/2;
		camera.setTranslate(x, y);
	}

}

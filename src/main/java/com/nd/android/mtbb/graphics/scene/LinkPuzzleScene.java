/*
 * Stacks a column of bitmaps inside a tiled frame on a fixed 500x650 background, lets a drag
 * scroll the column, and renders it to the view or exports it as one image. initLayout places the
 * root's children top to bottom and records the total height in lastYPos; setBorder cuts a
 * material image into 25-pixel tiles for the Border. render composes background, border and
 * bitmaps off screen and draws the result through the camera matrix that fixAndCenter rebuilds.
 * Touch events pass through MultiTouchProc to LinkSceneTouch, which moves the nodes in the bitmaps
 * list and the border together. saveBitmap halves the output size repeatedly while the column is
 * taller than 2000 pixels.
 */
package com.nd.android.mtbb.graphics.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.nd.android.mtbb.app.MtbbApplication;
import com.nd.android.mtbb.files.FileManager;
import com.nd.android.mtbb.model.Shipin;
import com.nd.android.mtbb.utils.SucaiUtil;
import com.callatro.sgs.graphics.math.Vector2;
import com.callatro.sgs.graphics.math.Vector3;
import com.callatro.sgs.graphics.scene.SceneNode;
import com.callatro.sgs.graphics.scene.skia.SkiaSceneManager;
import com.callatro.sgs.input.Touchable;

import java.util.ArrayList;
import java.util.LinkedList;

public class LinkPuzzleScene extends SkiaSceneManager implements
        View.OnTouchListener {
    protected static final int EMPTY_POINTER = -1;

    public LinkPuzzleScene() {
        // The drag limits in LinkSceneTouch use 650 and 25 as literals, so they match this height
        // and the tile size only while both stay unchanged.
        background = Bitmap.createBitmap(500, 650, Bitmap.Config.ARGB_8888);

    }

    private Border border;

    public Border getBorder() {
        return border;
    }

    /**
     * Total column height: the spacing above, between and below the bitmaps plus their heights.
     * initLayout sets it, and saveBitmap uses it for the output height and the 2000-pixel cutoff.
     */
    private int lastYPos = 0;
    /**
     * Only nodes in this list are scrolled by LinkSceneTouch, while layout and rendering walk the
     * root's children, so the two must hold the same nodes in the same order.
     */
    private ArrayList<AndroidBitmap> bitmaps = new ArrayList<AndroidBitmap>();
    private Shipin borderShipin = null;
    /**
     * This point is reset after every drag event, so the drag deltas measure movement since the
     * previous event, not since the finger went down.
     */
    protected Vector2 firstTouchDownPoint = new Vector2();// 第一个手指按下的点
    
    protected float dDragX = 0f;
    protected float dDragY = 0f;

    public Shipin getBorderShipin() {
        return borderShipin;
    }

    /**
     * Replaces the list without touching the root, unlike addBitmap, which adds to both.
     */
    public void setBitmaps(ArrayList<AndroidBitmap> bmps) {
        bitmaps.clear();
        bitmaps.addAll(bmps);
    }

    public void addBitmap(AndroidBitmap bmp) {
        bitmaps.add(bmp);
        root.addChild(bmp);
    }

    public int getBitmapCount() {
        return bitmaps.size();
    }

    /**
     * Every root child must be an AndroidBitmap, or the cast throws. For example, with space 10
     * and heights 100 and 200, the centres land at y 60 and 220 and lastYPos ends at 330. The x
     * value 250 comes from integer division of the width. The border is created only once, so
     * later calls keep the first height.
     */
    public void initLayout(int space) {
        float x = background.getWidth() / 2;
        lastYPos = 0;
        for (SceneNode node : root.getChildren()) {
            lastYPos += space;
            AndroidBitmap pn = (AndroidBitmap) node;
            int hei = pn.getBitmap().getHeight();
            pn.setPosition(x, lastYPos + hei / 2, 0);
            lastYPos += hei;
        }
        lastYPos += space;
        if (border == null) {
            border = new Border(background.getWidth(), lastYPos);
            border.setPosition(0, 0, 0);

        }
    }

    /**
     * The material image must be larger than 50 pixels on each side, because the centre piece is
     * its size minus 50. Corners come from its four 25x25 corner cells, and each edge tile from
     * the cell just after a corner. A tile is rescaled only when size differs from 25; tiles are
     * square, so checking the width is enough. The centre piece is never rescaled.
     */
    public void setBorder(Border border, Shipin shipin, int size) {
        Bitmap background = SucaiUtil
                .loadBitmap(shipin.category, shipin.source,
                        SucaiUtil.getAssertMaterialPath(shipin.category)
                                + FileManager.getFilename(shipin.source),
                        MtbbApplication.getInstance(), MtbbApplication
                                .getInstance().getResources());
        Bitmap lt = Bitmap.createBitmap(background, 0, 0, 25, 25);
        if (lt.getWidth() != size) {
            lt = Bitmap.createScaledBitmap(lt, size, size, false);
        }
        Bitmap rt = Bitmap.createBitmap(background, background.getWidth() - 25,
                0, 25, 25);
        if (rt.getWidth() != size) {
            rt = Bitmap.createScaledBitmap(rt, size, size, false);
        }

        Bitmap rb = Bitmap.createBitmap(background,
                background.getWidth() - 25, background.getHeight() - 25, 25, 25);
        if (rb.getWidth() != size) {
            rb = Bitmap.createScaledBitmap(rb, size, size, false);
        }

        Bitmap lb = Bitmap.createBitmap(background, 0,
                background.getHeight() - 25, 25, 25);
        if (lb.getWidth() != size) {
            lb = Bitmap.createScaledBitmap(lb, size, size, false);
        }

        Bitmap upBorder = Bitmap.createBitmap(background, 25, 0, 25, 25);
        if (upBorder.getWidth() != size) {
            upBorder = Bitmap.createScaledBitmap(upBorder, size, size, false);
        }

        Bitmap rightBorder = Bitmap.createBitmap(background,
                background.getWidth() - 25, 25, 25, 25);
        if (rightBorder.getWidth() != size) {
            rightBorder = Bitmap
                    .createScaledBitmap(rightBorder, size, size, false);
        }

        Bitmap bottomBorder = Bitmap.createBitmap(background, 25,
                background.getHeight() - 25, 25, 25);
        if (bottomBorder.getWidth() != size) {
            bottomBorder = Bitmap
                    .createScaledBitmap(bottomBorder, size, size, false);
        }

        Bitmap leftBorder = Bitmap.createBitmap(background, 0, 25, 25, 25);
        if (leftBorder.getWidth() != size) {
            leftBorder = Bitmap.createScaledBitmap(leftBorder, size, size,
                    false);
        }

        Bitmap centerBg = Bitmap.createBitmap(background, 25, 25,
                background.getWidth() - 50, background.getHeight() - 50);
        setBorderBitmap(border, shipin, lt, rt, rb, lb, upBorder, rightBorder,
                bottomBorder, leftBorder, centerBg);
    }

    /**
     * Storing the shipin lets saveBitmap rebuild the same frame at a smaller tile size.
     */
    public void setBorderBitmap(Border border, Shipin shipin, Bitmap lt,
            Bitmap rt, Bitmap rb, Bitmap lb, Bitmap upBorder,
            Bitmap rightBorder, Bitmap bottomBorder, Bitmap leftBorder,
            Bitmap centerBg) {
        this.borderShipin = shipin;
        border.setLt(lt);
        border.setRt(rt);
        border.setRb(rb);
        border.setLb(lb);
        border.setUpBorder(upBorder);
        border.setRightBorder(rightBorder);
        border.setBottomBorder(bottomBorder);
        border.setLeftBorder(leftBorder);
        border.setCenterBg(centerBg);

    }

    @Override
    public Bitmap saveBitmap() {
        // Iterates a snapshot of the children.
        LinkedList<SceneNode> nodes = copyChildren(root);
        
		Bitmap bm = null;
		if (lastYPos > 2000) {
			// 计算缩小比率
			int i_ratio = 1;
			int temp = lastYPos;
			// Example: lastYPos 4500 gives temp 2250 then 1125, so i_ratio is 4 and t_change is
			// 0.25.
			while (temp > 2000) {
				temp /= 2;
				i_ratio *= 2;
			}
			// t_change将把所有图片的大小都变为一样来得到等比缩减，这样就不会导致边框的尺寸不一致的情况。。
			float t_change = 1 / ((float) i_ratio);
			//算出新的边框尺寸
			int unit = (int)(25*t_change);
			// Continuing the example, unit is 6 and mod is 125 % 6 = 5. Because 5 exceeds 3 (the
			// integer unit / 2), width rounds up to 126. Height rounds down to a multiple of unit:
			// 1125 - 3 = 1122.
			float mod = 500* t_change%unit;
			float width = (500*t_change + (mod>unit/2 ? unit-mod :-mod));
			float height = lastYPos*t_change-lastYPos*t_change%unit;
			//new一个边框咯
			Border border = new Border((int)width,(int) height);
			border.setPosition(0, 0, 0);
			// This rebuilds the border tiles at the reduced unit size, but it never touches the
			// scene's own border field. With no border chosen yet, the image has none.
			if (borderShipin != null) this.setBorder(border, borderShipin, unit); //初始化边框咯
			//创建bitmap
			bm = Bitmap.createBitmap((int) width, (int) height,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);  
			canvas.drawBitmap(this.background, 0, 0, new Paint());
			if (border != null) {
				border.render(canvas);
			}
			// The bitmaps are laid out again with a gap of one tile unit rather than the
			// initLayout spacing, and each is centred on the reduced width.
			int pos = 0;
			for (SceneNode node : nodes) {
				if (node instanceof AndroidBitmap) {
					pos += unit;
					AndroidBitmap bmp = ((AndroidBitmap) node);
					Vector3 p = bmp.getPosition();

					AndroidBitmap ab = new AndroidBitmap(Bitmap.createScaledBitmap(bmp.getBitmap(), 
									(int)(bmp.getWidth()*t_change), 
									(int)(bmp.getHeight()*t_change), false));
					int hei = ab.getBitmap().getHeight();
					ab.setPosition((width) / 2, hei / 2 + pos, p.z*t_change);
					ab.render(canvas);
					pos += hei;

				}
			}
		} else {
			// At full size the output is 500 wide and lastYPos tall. Translating by minus the
			// border's y undoes the scroll offset, because dragging moves the border and the
			// bitmaps by the same amounts.
			bm = Bitmap.createBitmap(500, lastYPos,
					Bitmap.Config.ARGB_8888);
			float y = border.getPosition().y;
			Canvas canvas = new Canvas(bm);
			canvas.translate(0, -y);
			canvas.drawBitmap(this.background, 0, 0, new Paint());
			if (this.border != null) {
				border.render(canvas);
			}
			for (SceneNode node : nodes) {
				if (node instanceof AndroidBitmap) {
					AndroidBitmap bmp = ((AndroidBitmap) node);
					bmp.render(canvas);
				}

			}
		}
        return bm;
    }

    @Override
    public void render(Canvas canvas) {
        // Runs each frame. Matrix.setScale replaces the whole camera matrix, so repeated calls do
        // not pile up.
        fixAndCenter();
        // A fresh mutable copy of the background is made each frame, so earlier frames leave
        // nothing behind.
        backBmp = background.copy(Bitmap.Config.ARGB_8888, true);
        backCanvas = new Canvas(backBmp);
        backCanvas.drawColor(Color.argb(0, 0, 0, 0));
        if (border != null) {
            border.render(backCanvas);
        }

        LinkedList<SceneNode> nodes = copyChildren(root);
        for (SceneNode node : nodes) {
            if (node instanceof AndroidBitmap) {
                AndroidBitmap bmp = ((AndroidBitmap) node);
                bmp.render(backCanvas);
            }
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawColor(Color.argb(0, 0, 0, 0));
        canvas.drawBitmap(backBmp, camera, paint);
    }

    public void fixAndCenter() {
        float bw = background.getWidth();
        float bh = background.getHeight();
        float vWid = this.getWidth();
        float vHei = this.getHeight();

        // 计算真实的显示尺寸,以及需要的缩放值
        float scaleX = (float) vWid / bw;
        float scaleY = (float) vHei / bh;
        // Uses the smaller of the two ratios so the whole background fits the view. Example: a
        // 1000x1950 view gives scales 2 and 3, so max is 2; at zoom 1 the offsets are x 0 and y
        // 325.
        float max = scaleX < scaleY ? scaleX : scaleY;
        float wid = this.getWidth();
        float hei = this.getHeight();

        // 使图片居于核心
        float x = (wid - bw * max * zoom) / 2;
        float y = (hei - bh * max * zoom) / 2;
        camera.setScale(zoom * max, zoom * max);
        camera.postTranslate(x, y);

    }

    private Touchable touch = new LinkSceneTouch();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always returns true, so the view consumes every touch event.
        MultiTouchProc.process(event, camera, touch);
        return true;
    }

    /**
     * Adds the node to the root only, centred on the background.
     */
    public AndroidBitmap createBitmap(Bitmap bmp, Bitmap acc) {
        AndroidBitmap bn = new AndroidBitmap(bmp);
        this.root.addChild(bn);
        float x = background.getWidth() / 2;
        float y = background.getHeight() / 2;
        bn.setPosition(new Vector3(x, y, 0f));
        return bn;
    }

    public class LinkSceneTouch implements Touchable {

        @Override
        public void touchDown(float tx, float ty, int pointer) {

            firstTouchDownPoint.set(tx, ty);

        }

        @Override
        public void touchDragged(float tx, float ty, int pointer) {
            dDragX = tx - firstTouchDownPoint.x;
            dDragY = ty - firstTouchDownPoint.y;

            // Upward drag. The column moves only while the last bitmap's bottom is below the
            // frame's inner bottom edge at 625. Any overshoot is then pushed back. Example: height
            // 200 gives a limit of 525; a centre at 540 dragged by -30 reaches 510, so wc is -15
            // and the column moves back to 525. This branch and the downward one need a non-empty
            // list and a border.
            if (dDragY < 0) {// 往上滑动
                AndroidBitmap last = bitmaps.get(bitmaps.size() - 1);
                Vector3 v3 = last.getPosition();
                boolean moved = false;
                // 检测玩具的底部是否在边框下侧
                if (v3.y > 650 - (last.getHeight() / 2f + (float) 25)) {
                    moved = true;
                    // 玩具底部在边框之下，往上滑动
                    for (AndroidBitmap bm : bitmaps) {
                        bm.translate(0, dDragY, 0);
                    }
                    border.translate(0, dDragY, 0);
                }

                // 判断底部是否往上滑过头
                float wc = last.getPosition().y
                        - (650 - (last.getHeight() / 2f + (float) 25));
                if (moved && wc < 0) {// 往上滑过头了
                    for (AndroidBitmap bm : bitmaps) {
                        bm.translate(0, -wc, 0);
                    }
                    border.translate(0, -wc, 0);
                }

            } else {// 往下滑动
                // Downward drag, mirrored: the column moves while the first bitmap's top is above
                // 25, and is then clamped so the top sits at 25.
                AndroidBitmap first = bitmaps.get(0);
                Vector3 v3 = first.getPosition();
                // 检测玩具的顶部是否在边框上侧
                if (v3.y < first.getHeight() / 2f + (float) 25) {
                    // 玩具顶部在边框之上，往下滑动
                    for (AndroidBitmap bm : bitmaps) {
                        bm.translate(0, dDragY, 0);
                    }
                    border.translate(0, dDragY, 0);
                }
                float wc = first.getPosition().y
                        - (first.getHeight() / 2f + (float) 25);
                // Unlike the upward branch, this correction also runs when nothing moved, so a
                // first bitmap whose top lies below 25 is pulled up to it.
                if (wc > 0) {
                    for (AndroidBitmap bm : bitmaps) {
                        bm.translate(0, -wc, 0);
                    }
                    border.translate(0, -wc, 0);
                }

            }
            firstTouchDownPoint.set(tx, ty);
        }

        @Override
        public void touchUp(float tx, float ty, int pointer) {

            firstTouchDownPoint.set(0, 0);

        }

    }
    
    @Override
    public void setSceneSize(float width, float height) {
    	super.setSceneSize(width, height);
    }
    
    @Override
    public void zoom(float z) {
    	super.zoom(z);
    }
}

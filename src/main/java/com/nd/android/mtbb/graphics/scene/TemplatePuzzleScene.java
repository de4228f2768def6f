/*
 * Builds a photo-collage scene in which each cell of a puzzle template shows one bitmap, and the
 * user can select cells and swap their images by dragging. Bitmaps are collected first through
 * setBitmaps or addBitmap, then loadTemplate creates one TemplatePuzzleNode per template rule
 * under root and sets ready. render draws every frame into an off-screen copy of the background
 * (border, then nodes, then selection outlines) and blits it through the camera matrix that
 * fixAndCenter computes. Touches from onTouch reach the inner PuzzleSceneTouch, which updates
 * selectNode and dstNode; render reads both.
 */
package com.nd.android.mtbb.graphics.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.nd.android.mtbb.app.MtbbApplication;
import com.nd.android.mtbb.files.FileManager;
import com.nd.android.mtbb.image.core.ImageProcessor;
import com.nd.android.mtbb.model.PuzzleRule;
import com.nd.android.mtbb.model.PuzzleTemplate;
import com.nd.android.mtbb.model.Shipin;
import com.nd.android.mtbb.utils.SucaiUtil;
import com.callatro.sgs.graphics.math.Vector2;
import com.callatro.sgs.graphics.scene.SceneNode;
import com.callatro.sgs.graphics.scene.skia.SkiaSceneManager;
import com.callatro.sgs.input.Touchable;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Scene manager for template collages; it is also the View's touch listener, so attaching it to a
 * view routes that view's events into the scene.
 */
public class TemplatePuzzleScene extends SkiaSceneManager implements View.OnTouchListener {

	// 展示节点的位图数组
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private PuzzleTemplate template;// 要展示的模板
	// 当前选中的节点
	private TemplatePuzzleNode selectNode;
	// 交换的目标节点
	private TemplatePuzzleNode dstNode;
	/**
	 * Gate for render: while false nothing is drawn, so a frame never shows a half-built node
	 * tree.
	 */
	private boolean ready = false; // 场景是否准备好
	
	public PuzzleTemplate getTemplate() {
		return template;
	}
	
	public static final int MODE_FREE = 0;
	public static final int MODE_TEMPLATE = 1; // default
	/**
	 * Static, so the mode is shared by every scene instance rather than held per scene.
	 */
	private static int mode = MODE_TEMPLATE;

	/** 边框 */
	private Border border;

	/**
	 * Decoration that the current border was cut from, kept so callers can ask which one is
	 * applied.
	 */
	private Shipin borderShipin = null;

	public void setDstNode(final TemplatePuzzleNode dstNode) {
		this.dstNode = dstNode;
	}

	public Shipin getBorderShipin() {
		return borderShipin;
	}

	public void setBorderWH(int w, int h) {
		if (border != null) {
			border.setWidth(w);
			border.setHeight(h);
		}
	}
	
	/**
	 * Replaces the selected cell's image by building a new node with the old node's rule, so the
	 * cell keeps its place and size. The new node is appended at the end of root's children, which
	 * puts it on top for drawing and first in hit tests. It becomes the selection. With no
	 * selection nothing happens; a null bitmap only shows a toast.
	 */
	public void changeSelectBitmap(Bitmap bm){
		if (selectNode != null) {
			if(bm == null){
				Toast.makeText(MtbbApplication.getInstance(), "图片不存在", Toast.LENGTH_SHORT).show();
			}else{
				ready=false;
				
				PuzzleRule rule = selectNode.getRule();
				TemplatePuzzleNode bmpNode = new TemplatePuzzleNode(bm);
				bmpNode.setRule(rule);
				root.removeChild(selectNode);
				root.addChild(bmpNode);
	
				setSelected(bmpNode);
				ready=true;
			}
			
		}
	}
	
	public TemplatePuzzleNode rotateNode(TemplatePuzzleNode node,float degree){
		if(null != node){
			// The node keeps its identity and rule; only its bitmap is replaced by the rotated
			// result.
			node.setBitmap(ImageProcessor.edit.rotate(node.getBitmap(), degree));
		}
	
		return node;
	}
	
	/**
	 * flag 0 and flag 1 are passed straight through to the reverse operation; any other flag
	 * leaves the node unchanged. A null node is returned as-is.
	 */
	public TemplatePuzzleNode reverseNode(TemplatePuzzleNode node, int flag){
		
		if(null != node){
			if(flag == 0){
				node.setBitmap(ImageProcessor.edit.reverse(node.getBitmap(), 0));
			}else if(flag == 1){
				node.setBitmap(ImageProcessor.edit.reverse(node.getBitmap(), 1));
			}
		}
		return node;
	}
	

	public void setBorderBitmap(Shipin shipin, Bitmap lt, Bitmap rt,
			Bitmap rb, Bitmap lb, Bitmap upBorder, Bitmap rightBorder,
			Bitmap bottomBorder, Bitmap leftBorder, Bitmap centerBg) {

		// Relies on border, which the constructor always creates.
		borderShipin = shipin;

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

	/**
	 * Cuts the decoration into nine pieces: four borderWidth squares at the corners, four
	 * borderWidth squares taken just past each corner along the edges, and the centre area inside
	 * the margin. For a 100x100 source and borderWidth 10 the centre is 80x80 at (10,10). The
	 * source must be larger than 2*borderWidth on each side, or createBitmap rejects the region.
	 */
	public void setBorder(Shipin shipin, int borderWidth) {

		// 默认是正方形的边框
		Bitmap bitmap = SucaiUtil.loadBitmap(shipin.category, shipin.source,
				SucaiUtil.getAssertMaterialPath(shipin.category)
						+ FileManager.getFilename(shipin.source),
				MtbbApplication.getInstance(),
				MtbbApplication.getInstance().getResources());

		Bitmap lt = Bitmap.createBitmap(bitmap, 0, 0, borderWidth, borderWidth);
		Bitmap rt = Bitmap.createBitmap(bitmap, bitmap.getWidth()
				- borderWidth, 0, borderWidth, borderWidth);
		Bitmap rb = Bitmap.createBitmap(bitmap, bitmap.getWidth()
				- borderWidth, bitmap.getHeight() - borderWidth, borderWidth,
				borderWidth);
		Bitmap lb = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight()
				- borderWidth, borderWidth, borderWidth);

		Bitmap upBorder = Bitmap.createBitmap(bitmap, borderWidth, 0,
				borderWidth, borderWidth);
		Bitmap rightBorder = Bitmap.createBitmap(bitmap, bitmap.getWidth()
				- borderWidth, borderWidth, borderWidth, borderWidth);
		Bitmap bottomBorder = Bitmap.createBitmap(bitmap, borderWidth,
				bitmap.getHeight() - borderWidth, borderWidth, borderWidth);
		Bitmap leftBorder = Bitmap.createBitmap(bitmap, 0, borderWidth,
				borderWidth, borderWidth);

		Bitmap centerBg = Bitmap.createBitmap(bitmap, borderWidth, borderWidth,
				bitmap.getWidth() - borderWidth * 2, bitmap.getHeight()
						- borderWidth * 2);

		setBorderBitmap(shipin, lt, rt, rb, lb, upBorder, rightBorder,bottomBorder, leftBorder, centerBg);
	}

	@Override
	public void render(Canvas canvas) {

		if (ready) {
			fixAndCenter();

			// A fresh mutable copy each frame, so the border and nodes never paint into the
			// template background itself.
			backBmp = background.copy(Bitmap.Config.ARGB_8888, true);
			backCanvas = new Canvas(backBmp);
			if (border != null) {
				border.render(backCanvas);
			} else {
				backCanvas.drawColor(Color.WHITE);
			}

			// Iterates over a copy so that touch handling, which swaps nodes in root, cannot
			// disturb this loop. Children are drawn in list order, so later nodes cover earlier
			// ones.
			LinkedList<SceneNode> nodes = copyChildren(root);

			for (SceneNode node : nodes) {
				if (node instanceof TemplatePuzzleNode) {

					TemplatePuzzleNode bmp = (TemplatePuzzleNode) node;
					bmp.render(backCanvas);

				}
			}

			// 被选中的是淡蓝色
			if (selectNode != null) {
				Paint paint = new Paint();
				// Light blue at about 80% opacity (alpha 204 of 255), 4 px stroke, drawn on the
				// selected cell's rule rectangle.
				paint.setColor(Color.argb(204, 0, 191, 255));
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(4);

				Path selectPath = new Path();
				PuzzleRule rule = (selectNode).getRule();
				selectPath.addRect(rule.left, rule.top, rule.left
						+ rule.width, rule.top + rule.height, Path.Direction.CW);

				backCanvas.drawPath(selectPath, paint);

				// 交换对象是红色
				if (dstNode != null) {
					paint.setColor(Color.RED);

					Path dstPath = new Path();
					PuzzleRule dstRule = (dstNode).getRule();
					dstPath.addRect(dstRule.left, dstRule.top, dstRule.left
							+ dstRule.width, dstRule.top + dstRule.height,
							Path.Direction.CW);

					backCanvas.drawPath(dstPath, paint);
				}
			}

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			canvas.drawColor(Color.argb(0, 0, 0, 0));

			// The camera matrix set by fixAndCenter maps template coordinates to the view.
			canvas.drawBitmap(backBmp, camera, paint);

		}

	}

	// 计算并居中显示
	public void fixAndCenter() {

		float bw = background.getWidth();
		float bh = background.getHeight();

		float vWid = getWidth();
		float vHei = getHeight();

		float tempXScale = vWid / bw;
		float tempYScale = vHei / bh;
		float scale = tempXScale < tempYScale ? tempXScale : tempYScale;

		float x = (getWidth() - bw * scale * zoom) / 2;
		float y = (getHeight() - bh * scale * zoom) / 2;

		camera.setScale(zoom * scale, zoom * scale);
		camera.postTranslate(x, y);
	}

	public TemplatePuzzleScene(ItemOnClick onclick) {
		this.onClick = onclick;

		// 初始化边框
		border = new Border(480, 650);
		border.setPosition(0, 0, 0);
	}

	public void setBitmaps(ArrayList<Bitmap> bmps) {
		this.bitmaps.clear();
		this.bitmaps.addAll(bmps);
	}

	public void addBitmap(Bitmap bmp) {
		bitmaps.add(bmp);
	}

	public int getBitmapCount() {
		return bitmaps.size();
	}

	/**
	 * Does nothing unless the number of collected bitmaps equals template.capacity, so bitmaps
	 * must be supplied before this call. Any previous nodes are cleared and a blank background of
	 * the template size is created. If no bitmaps were collected, every rule gets the same default
	 * bitmap.
	 */
	public void loadTemplate(PuzzleTemplate template, Bitmap defualt) {

		// 模板容量和拼图节点数目不一致时不加载
		if (bitmaps.size() == template.capacity) {
		
			this.template = template;

			background = Bitmap.createBitmap((int) template.width,
					(int) template.height, Bitmap.Config.ARGB_8888);

			clearAllSceneNode();

			ArrayList<PuzzleRule> rules = template.getPuzzleRules();
			int i = 0;
			if(bitmaps.size() > 0){
				for (PuzzleRule rule : rules) {
					TemplatePuzzleNode puzzle = new TemplatePuzzleNode(
							bitmaps.get(i));
					puzzle.setRule(rule);
					root.addChild(puzzle);
					i++;
				}
			}else{
				for (PuzzleRule rule : rules) {
					TemplatePuzzleNode puzzle = new TemplatePuzzleNode(
							defualt);
					puzzle.setRule(rule);
					root.addChild(puzzle);
				}
			}


			ready = true;
		}
	}

	public static void setMode(int mode) {
		TemplatePuzzleScene.mode = mode;
	}

	public static int getMode() {
		return mode;
	}

	public interface ItemOnClick {
		public void onClick(TemplatePuzzleNode sceneNode);
	}

	private ItemOnClick onClick;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Always returns true so the view keeps receiving the rest of the gesture.
		MultiTouchProc.process(event, camera, touch);
		return true;
	}

	private Touchable touch = new PuzzleSceneTouch();

	public class PuzzleSceneTouch implements Touchable {

		/**
		 * Set once a swap has happened in the current gesture, so a single drag swaps at most
		 * once; touchDown resets it.
		 */
		boolean hasChange = false;

		public void touchDown(float tx, float ty, int pointer) {

			LinkedList<SceneNode> copy = copyChildren(getRootSceneNode());

			boolean hasSelected = false;
			hasChange = false;

			// Walks from last child to first, the reverse of drawing order, so the topmost cell
			// under the finger wins. Only the first hit gets the touch and becomes the selection,
			// and onClick reports it.
			for (int i = copy.size() - 1; i >= 0; --i) {

				SceneNode node = copy.get(i);
				if (node instanceof TemplatePuzzleNode) {

					TemplatePuzzleNode bmp = (TemplatePuzzleNode) node;
					Vector2 sxy = mapPointsFromViewToScene(tx, ty);
					if ((bmp != null)
							&& (bmp.contains(new Vector2(sxy.x, sxy.y)))) {

						bmp.getTouch().touchDown(sxy.x, sxy.y, pointer);

						setSelected(bmp);

						hasSelected = true;

						if (onClick != null) {
							onClick.onClick(bmp);
						}

						break;
					}

				}

			}// end for

			// A tap on empty space clears the selection and reports null to the listener.
			if (!hasSelected) {
				setSelected(null);
				if (onClick != null) {
					onClick.onClick(null);
				}
			}

		}

		public void touchDragged(final float tx, final float ty, int pointer) {

			LinkedList<SceneNode> copy = copyChildren(getRootSceneNode());

			// Cleared on every move, so the red target outline follows the finger and disappears
			// once it leaves another cell.
			setDstNode(null);

			for (int i = copy.size() - 1; i >= 0; --i) {

				SceneNode node = copy.get(i);

				// Moves from a second or later pointer are ignored here.
				if (pointer >= 2) {
					return;
				}

				if (node instanceof TemplatePuzzleNode) {

					TemplatePuzzleNode bmp = (TemplatePuzzleNode) node;
					Vector2 sxy = mapPointsFromViewToScene(tx, ty);

					TemplatePuzzleNode select = getSelected();

					// A cell becomes the swap target only when something is selected, the cell
					// differs from the selection and no swap has yet happened in this gesture.
					if (select != null && null != bmp && (select != bmp)
							&& !hasChange) {

						if (bmp.contains(sxy)) {
							setDstNode(bmp);
						}
					}

					if (null != bmp) {
						bmp.getTouch().touchDragged(sxy.x, sxy.y, pointer);
					}

				}

			}// end for

		}

		public void touchUp(float tx, float ty, int pointer) {
			System.out.println("touchUp");

			LinkedList<SceneNode> copy = copyChildren(getRootSceneNode());

			for (int i = copy.size() - 1; i >= 0; --i) {

				SceneNode node = copy.get(i);

				if (pointer >= 2) {
					return;
				}

				if (node instanceof TemplatePuzzleNode) {

					TemplatePuzzleNode bmp = (TemplatePuzzleNode) node;
					Vector2 sxy = mapPointsFromViewToScene(tx, ty);

					TemplatePuzzleNode select = getSelected();

					// 进行交换
					if (select != null && null != bmp && (select != bmp)
							&& !hasChange) {

						if (bmp.contains(sxy)) {
							Bitmap bm = bmp.getBitmap();
							PuzzleRule rule = bmp.getRule();

							TemplatePuzzleNode bmpNode = new TemplatePuzzleNode(
									select.getBitmap());
							bmpNode.setRule(rule);
							root.removeChild(bmp);
							root.addChild(bmpNode);

							TemplatePuzzleNode selectNode = new TemplatePuzzleNode(
									bm);
							selectNode.setRule(select.getRule());

							root.removeChild(select);
							root.addChild(selectNode);

							setSelected(selectNode);

							hasChange = true;
							setDstNode(null);

						}

					}

					if (null != bmp) {
						bmp.getTouch().touchUp(sxy.x, sxy.y, pointer);
					}

				}

			}// end for

		}

	}

	/**
	 * @return the selectNode
	 */
	public TemplatePuzzleNode getSelected() {
		return selectNode;
	}

	/**
	 * @param selected
	 *            the selectNode to set
	 */
	public void setSelected(TemplatePuzzleNode selected) {
		this.selectNode = selected;
	}

}

/*
 * Text-dressing scene that holds at most one TextAndroidBitmap, placed at the centre of the back
 * bitmap with an accessory handle and a delete handle bound to it. Once deleted through the touch
 * handler, the reference is cleared so a new text node can be created.
 */
package com.nd.android.mtbb.graphics.scene;

import android.graphics.Bitmap;

import com.callatro.sgs.graphics.math.Vector3;
import com.callatro.sgs.graphics.scene.SceneNode;

/**
 * 文字装扮场景类
 *
 */
public class WenziScene extends DressupScene implements DressupSceneTouch.HasDeleteSceneNode {

	protected TextAndroidBitmap bn = null;

	public WenziScene() {
		super();
		touch = new DressupSceneTouch(this, this);
	}

	public AndroidBitmap createTextBitmap(Bitmap bmp, String txt,
			Bitmap accessoryBmp, Bitmap deleteHandleBitmap) {

		// Only the first call creates the node; later calls return the existing one and ignore
		// their arguments.
		if (bn == null) {
			// 初始化的时候没有背景位图
			bn = new TextAndroidBitmap(null, txt);
			root.addChild(bn);

			float x = backBmp.getWidth() / 2;
			float y = backBmp.getHeight() / 2;
			bn.setPosition(new Vector3(x, y, 0));

			accessory = new Accessory(accessoryBmp, this);
			accessory.bind(bn);

			deleteHandle = new DeleteHandle(deleteHandleBitmap, this);
			deleteHandle.bind(bn);

			updateAccessoryPosition();
			updateDeleteHandlePosition();

		}

		return bn;

	}

	/**
	 * @return the bn
	 */
	public TextAndroidBitmap getBn() {
		return bn;
	}

	public void refreshAccessory() {
		updateAccessoryPosition();
		updateDeleteHandlePosition();
	}

	@Override
	public void deleteSceneNode(SceneNode sceneNode) {
		// Clears the single-node reference so the next createTextBitmap builds a new node.
		bn = null;
	}

}

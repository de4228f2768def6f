/*
 * Renders a SkiaSceneManager into a 100 by 100 bitmap and checks single pixels after changes to a
 * node's z, rotation, scale and position. The pixels show that a node's position is its centre. A
 * second test checks AndroidBitmap.contains against the node's rotated bounds.
 */
package com.callatro.sgs.graphics.scene.skia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.callatro.sgs.graphics.math.Vector2;
import com.nd.android.mtbb.graphics.scene.AndroidBitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkiaSceneManagerTest {

	private static Bitmap solid(int w, int h, int color) {
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		return bmp;
	}

	private static Bitmap draw(SkiaSceneManager scene) {
		Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		scene.render(new Canvas(out));
		return out;
	}

	@Test
	public void rendersNodesByPositionScaleRotationAndZOrder() {
		SkiaSceneManager scene = new SkiaSceneManager();
		scene.setBackground(solid(100, 100, Color.WHITE));
		AndroidBitmap red = new AndroidBitmap(solid(20, 10, Color.RED));
		red.setPosition(30, 30, 1);
		AndroidBitmap blue = new AndroidBitmap(solid(20, 20, Color.BLUE));
		blue.setPosition(30, 30, 0);
		scene.getRootSceneNode().addChild(red);
		scene.getRootSceneNode().addChild(blue);

		Bitmap out = draw(scene);
		// red has the higher z, so it is drawn over blue although it was added first
		assertEquals(Color.RED, out.getPixel(30, 30));
		// With positions as centres, blue spans 20..40 on both axes and red spans x 20..40 by y
		// 25..35. So (30,38) is below red but inside blue.
		assertEquals(Color.BLUE, out.getPixel(30, 38));
		assertEquals(Color.WHITE, out.getPixel(60, 60));

		// rotated a quarter turn about its centre, red now stands upright
		red.setRotation(0, 0, 90);
		out = draw(scene);
		// Turned about its centre (30,30), red spans x 25..35 and y 20..40. (30,38) is now red,
		// and (38,30), right of red, is blue.
		assertEquals(Color.RED, out.getPixel(30, 38));
		assertEquals(Color.BLUE, out.getPixel(38, 30));

		// scale() adds to the scale: blue doubles and reaches further out
		blue.scale(1, 1, 0);
		blue.translate(40, 40, 0);
		out = draw(scene);
		// Scale 2 makes blue 40 by 40, and the translate moves its centre to (70,70), so it spans
		// 50..90. (88,88) is inside it; (48,48) is outside both nodes.
		assertEquals(Color.BLUE, out.getPixel(88, 88));
		assertEquals(Color.WHITE, out.getPixel(48, 48));
	}

	@Test
	public void touchHitsOnlyTheNodeUnderIt() {
		AndroidBitmap node = new AndroidBitmap(solid(40, 20, Color.RED));
		node.setPosition(50, 50, 0);
		// A 40 by 20 node centred at (50,50) spans x 30..70 and y 40..60.
		assertTrue(node.contains(new Vector2(65, 55)));
		node.setRotation(0, 0, 90);
		// Turned a quarter, it spans x 40..60 and y 30..70, so the first point falls out and its
		// mirror (55,65) falls in.
		assertFalse(node.contains(new Vector2(65, 55)));
		assertTrue(node.contains(new Vector2(55, 65)));
	}
}

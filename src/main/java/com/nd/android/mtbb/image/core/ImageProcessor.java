/*
 * Holds the image being edited in static fields, plus one shared instance of each helper, so every
 * screen works on the same tempBmp and the same undo list. History keeps whole bitmaps by index,
 * with a cursor into them. Edit and Filters leave their input as it is and return their result,
 * most filters through colorMatrix, which draws the source once through a ColorMatrixColorFilter.
 * Puzzle only holds a list of bitmaps.
 */
package com.nd.android.mtbb.image.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * The image being edited, shared by the editor and its tools, with its undo history and the
 * image operations they use.
 */
public class ImageProcessor {

	/** The image as it was loaded. */
	public static Bitmap origBmp;
	/** The working image: every tool reads it and writes its result back. */
	public static Bitmap tempBmp;
	/** File name the working image is saved under. */
	public static String filename;

	public static final History history = new History();
	public static final Edit edit = new Edit();
	public static final Filters filters = new Filters();
	public static final Puzzle puzzle = new Puzzle();

	/**
	 * Undo history. Steps are numbered from 0; getStep() is the one shown and getSavedSteps() the
	 * last one saved, both -1 while the history is empty.
	 */
	public static class History {
		private final ArrayList<Bitmap> steps = new ArrayList<Bitmap>();
		/**
		 * Cursor into steps: -1 when the history is empty, else from 0 to steps.size() - 1.
		 */
		private int step = -1;

		public void clearAll() {
			steps.clear();
			step = -1;
		}

		/**
		 * Adds bmp after the current step; steps that were undone are dropped.
		 */
		public void saveStep(Bitmap bmp) {
			// Drops the redo tail. With five steps and step 2 after two undos, steps 4 and 3 are
			// removed, the new bitmap becomes step 3 and redo is no longer possible.
			while (steps.size() > step + 1) {
				steps.remove(steps.size() - 1);
			}
			steps.add(bmp);
			step = steps.size() - 1;
		}

		/** The step before the current one, or null at the first. */
		public Bitmap prevStep() {
			// At step 0, or on an empty history, the cursor stays where it is.
			if (step <= 0) {
				return null;
			}
			// The cursor moves before the read, so the returned bitmap is the new current step.
			return steps.get(--step);
		}

		/** The step after the current one, or null at the last. */
		public Bitmap nextStep() {
			if (step >= steps.size() - 1) {
				return null;
			}
			return steps.get(++step);
		}

		public int getStep() {
			return step;
		}

		/**
		 * This is the last index, not a count: three kept bitmaps give 2.
		 */
		public int getSavedSteps() {
			return steps.size() - 1;
		}
	}

	/**
	 * Geometric edits; each returns a new bitmap.
	 */
	public static class Edit {

		/** The part of src inside rect, given in src's pixels. */
		public Bitmap crop(Bitmap src, RectF rect) {
			// Float edges are cut toward zero, so left 10.7 and width 50.9 take columns 10 to 59.
			// The rectangle has to lie inside src or createBitmap throws.
			return Bitmap.createBitmap(src, (int) rect.left, (int) rect.top,
					(int) rect.width(), (int) rect.height());
		}

		/** src turned clockwise by degrees. */
		public Bitmap rotate(Bitmap src, float degrees) {
			Matrix m = new Matrix();
			// For angles that are not multiples of 90, the result is the bounding box of the
			// turned image and is larger than src; true asks for filtered sampling.
			m.postRotate(degrees);
			return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
		}

		/** src mirrored: flag 0 left to right, 1 top to bottom. */
		public Bitmap reverse(Bitmap src, int flag) {
			Matrix m = new Matrix();
			if (flag == 0) {
				// Any flag but 0 flips vertically. createBitmap moves the mirrored image back into
				// positive coordinates, so the result keeps src's size.
				m.postScale(-1, 1);
			} else {
				m.postScale(1, -1);
			}
			return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
		}
	}

	/**
	 * Named effects; each returns a new bitmap, or null for a name it does not know.
	 */
	public static class Filters {

		public Bitmap process(String filter, Bitmap src) {
			return process(filter, src, null);
		}

		/**
		 * "overlay" draws the second image, stretched to src's size, over src. "black_white", "old_rem"
		 * (sepia), "film" (negative) and "sunshine" (warm) are the effects of TexiaoFilterActivity.
		 * "meifu" (skin) smooths src by blending half of a blurred copy over it, then whitens it.
		 */
		public Bitmap process(String filter, Bitmap src, Bitmap overlay) {
			if ("overlay".equals(filter)) {
				// A mutable copy, since a Canvas can only draw into a mutable bitmap; src itself
				// is left as it is.
				Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
				new Canvas(out).drawBitmap(overlay, null,
						new Rect(0, 0, out.getWidth(), out.getHeight()), null);
				return out;
			} else if ("black_white".equals(filter)) {
				ColorMatrix cm = new ColorMatrix();
				// Saturation 0 leaves only the luminance of each pixel.
				cm.setSaturation(0);
				return colorMatrix(src, cm);
			} else if ("old_rem".equals(filter)) {
				// sepia: each channel a warm mix of the three
				return colorMatrix(src, new ColorMatrix(new float[] {
						0.393f, 0.769f, 0.189f, 0, 0,
						0.349f, 0.686f, 0.168f, 0, 0,
						0.272f, 0.534f, 0.131f, 0, 0,
						0, 0, 0, 1, 0 }));
			} else if ("film".equals(filter)) {
				// the negative: v' = 255 - v
				return colorMatrix(src, new ColorMatrix(new float[] {
						-1, 0, 0, 0, 255,
						0, -1, 0, 0, 255,
						0, 0, -1, 0, 255,
						0, 0, 0, 1, 0 }));
			} else if ("sunshine".equals(filter)) {
				// warmer and brighter: red and green lifted, blue lowered
				return colorMatrix(src, new ColorMatrix(new float[] {
						1.1f, 0, 0, 0, 30,
						0, 1.05f, 0, 0, 20,
						0, 0, 0.9f, 0, 0,
						0, 0, 0, 1, 0 }));
			} else if ("meifu".equals(filter)) {
				int w = src.getWidth();
				int h = src.getHeight();
				// A quarter-size copy drawn back at full size with filtering is the blurred copy.
				Bitmap blur = Bitmap.createScaledBitmap(src, Math.max(1, w / 4), Math.max(1, h / 4), true);
				Bitmap smooth = src.copy(Bitmap.Config.ARGB_8888, true);
				Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
				// Alpha 128 of 255 puts the blurred copy at about half strength.
				paint.setAlpha(128);
				// Drawn with filtering into the full w by h rectangle, the small copy is stretched
				// back to full size. The whitening that follows maps 0 to 40, 100 to 125, and 255
				// to 256.75, which is clamped to 255.
				new Canvas(smooth).drawBitmap(blur, null, new Rect(0, 0, w, h), paint);
				// Whitening lifts every channel towards white, the dark ones most: v' = 0.85v + 40.
				return colorMatrix(smooth, new ColorMatrix(new float[] {
						0.85f, 0, 0, 0, 40,
						0, 0.85f, 0, 0, 40,
						0, 0, 0.85f, 0, 40,
						0, 0, 0, 1, 0 }));
			}
			// An unknown name ends here, and so does null, since equals is called on each literal
			// and a null filter just misses every branch.
			return null;
		}

		/**
		 * src sharpened by amount, from 0 (unchanged) to 1: each channel moves away from the
		 * mean of its four neighbours by amount times four times the difference.
		 */
		public Bitmap sharpen(Bitmap src, float amount) {
			int w = src.getWidth();
			int h = src.getHeight();
			int[] in = new int[w * h];
			int[] out = new int[w * h];
			src.getPixels(in, 0, w, 0, 0, w, h);
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					int i = y * w + x;
					// At an edge the missing neighbour is the pixel itself. That adds v to sum,
					// which weakens sharpening on that side.
					int up = in[y > 0 ? i - w : i];
					int down = in[y < h - 1 ? i + w : i];
					int left = in[x > 0 ? i - 1 : i];
					int right = in[x < w - 1 ? i + 1 : i];
					// Alpha is copied unchanged; only blue, green and red, at shifts 0, 8 and 16,
					// are sharpened.
					out[i] = (in[i] & 0xff000000);
					for (int shift = 0; shift <= 16; shift += 8) {
						int v = (in[i] >> shift) & 0xff;
						int sum = ((up >> shift) & 0xff) + ((down >> shift) & 0xff)
								+ ((left >> shift) & 0xff) + ((right >> shift) & 0xff);
						// Example: v = 100, neighbours summing to 360 and amount 0.5 give 100 +
						// 0.5 * (400 - 360) = 120. The next line clamps the result to 0..255.
						int s = Math.round(v + amount * (4 * v - sum));
						out[i] |= Math.max(0, Math.min(255, s)) << shift;
					}
				}
			}
			Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bmp.setPixels(out, 0, w, 0, 0, w, h);
			return bmp;
		}

		/**
		 * src with its lightness moved by lum (-1..1, a 128 step at each end), its contrast
		 * scaled by contrast about mid grey and its saturation by saturation (0 grey).
		 */
		public Bitmap tone(Bitmap src, float lum, float contrast, float saturation) {
			ColorMatrix cm = new ColorMatrix();
			// Saturation is set first and the contrast matrix is concatenated after it, so colours
			// are desaturated before contrast and lightness act.
			cm.setSaturation(saturation);
			// An offset that keeps mid grey fixed: contrast 0.5 and lum 0 give t = 64, so 128
			// stays 128, 0 becomes 64 and 255 becomes 191.5. A lum of 1 adds 128 more.
			float t = 128 * (1 - contrast) + 128 * lum;
			cm.postConcat(new ColorMatrix(new float[] {
					contrast, 0, 0, 0, t,
					0, contrast, 0, 0, t,
					0, 0, contrast, 0, t,
					0, 0, 0, 1, 0 }));
			return colorMatrix(src, cm);
		}

		private Bitmap colorMatrix(Bitmap src, ColorMatrix cm) {
			// Always a fresh ARGB_8888 bitmap of src's size; the filter clamps every channel to
			// 0..255.
			Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
			Paint paint = new Paint();
			paint.setColorFilter(new ColorMatrixColorFilter(cm));
			new Canvas(out).drawBitmap(src, 0, 0, paint);
			return out;
		}
	}

	/**
	 * The images picked for a collage.
	 */
	public static class Puzzle {
		public ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	}
}

/*
 * Stand-in for com.jabistudio.androidjhlabs.filter.SphereFilter (an Android port of the JH Labs
 * image filters; no registry serves it). Own code with only the members DayanjingActivity calls:
 * a glass half-ellipsoid lens laid on the image, each pixel of the lens showing the point that the
 * refracted vertical ray reaches on the image plane (Snell's law), sampled bilinearly.
 */
package com.jabistudio.androidjhlabs.filter;

public class SphereFilter {

	/** Lens radii in pixels along x and y; 0 means half the image's shorter side. */
	private float a = 0, b = 0;
	private float refractionIndex = 1.5f;
	/** Lens centre as fractions of the image width and height. */
	private float centreX = 0.5f, centreY = 0.5f;

	public void setRadius(float a, float b) {
		this.a = a;
		this.b = b;
	}

	public void setRefractionIndex(float refractionIndex) {
		this.refractionIndex = refractionIndex;
	}

	public void setCentreX(float centreX) {
		this.centreX = centreX;
	}

	public void setCentreY(float centreY) {
		this.centreY = centreY;
	}

	/** Returns a new ARGB array of the same size; pixels outside the lens are copied as they are. */
	public int[] filter(int[] src, int width, int height) {
		float ra = a > 0 ? a : Math.min(width, height) / 2f;
		float rb = b > 0 ? b : Math.min(width, height) / 2f;
		float cx = centreX * width, cy = centreY * height;
		int[] dst = src.clone();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// position on the unit lens; r = sine of the angle between the ray and the normal
				float u = (x - cx) / ra, v = (y - cy) / rb;
				float r2 = u * u + v * v;
				if (r2 >= 1 || r2 == 0) {
					continue;
				}
				double r = Math.sqrt(r2);
				double z = Math.sqrt(1 - r2);
				double incident = Math.asin(r);
				double refracted = Math.asin(r / refractionIndex);
				// the refracted ray bends towards the centre and meets the image plane below
				double shift = z * Math.tan(incident - refracted) / r;
				float sx = (float) (x - u * shift * ra);
				float sy = (float) (y - v * shift * rb);
				dst[y * width + x] = sample(src, width, height, sx, sy);
			}
		}
		return dst;
	}

	private static int sample(int[] src, int width, int height, float x, float y) {
		x = Math.max(0, Math.min(width - 1, x));
		y = Math.max(0, Math.min(height - 1, y));
		int x0 = (int) x, y0 = (int) y;
		int x1 = Math.min(x0 + 1, width - 1), y1 = Math.min(y0 + 1, height - 1);
		float fx = x - x0, fy = y - y0;
		int p00 = src[y0 * width + x0], p10 = src[y0 * width + x1];
		int p01 = src[y1 * width + x0], p11 = src[y1 * width + x1];
		int out = 0;
		for (int shift = 0; shift < 32; shift += 8) {
			float top = ((p00 >>> shift) & 0xff) * (1 - fx) + ((p10 >>> shift) & 0xff) * fx;
			float bottom = ((p01 >>> shift) & 0xff) * (1 - fx) + ((p11 >>> shift) & 0xff) * fx;
			out |= Math.round(top * (1 - fy) + bottom * fy) << shift;
		}
		return out;
	}
}

/*
 * Stand-in for the Bitmap/Mat conversion of OpenCV's Android Utils: the desktop OpenCV package
 * (org.bytedeco:opencv) has the class but not its native half. Done here from the Bitmap's pixels.
 * See README.md, "Stand-ins".
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

	// Copie le bitmap dans mat, en RGBA sur 8 bits par canal (CV_8UC4)
	public static void bitmapToMat(Bitmap bmp, Mat mat) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] pixels = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		byte[] rgba = new byte[w * h * 4];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			rgba[i * 4] = (byte) (p >> 16);
			rgba[i * 4 + 1] = (byte) (p >> 8);
			rgba[i * 4 + 2] = (byte) p;
			rgba[i * 4 + 3] = (byte) (p >>> 24);
		}
		mat.create(h, w, CvType.CV_8UC4);
		mat.put(0, 0, rgba);
	}

	// Copie un Mat RGBA (CV_8UC4) de même taille dans le bitmap
	public static void matToBitmap(Mat mat, Bitmap bmp) {
		int w = mat.cols(), h = mat.rows();
		// Only CV_8UC4 Mats pass this check in this stub, unlike OpenCV's Utils.matToBitmap, which
		// also accepts CV_8UC1 and CV_8UC3 Mats.
		if (mat.type() != CvType.CV_8UC4 || w != bmp.getWidth() || h != bmp.getHeight())
			throw new IllegalArgumentException("Mat CV_8UC4 de la taille du bitmap attendu");
		byte[] rgba = new byte[w * h * 4];
		mat.get(0, 0, rgba);
		int[] pixels = new int[w * h];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = ((rgba[i * 4 + 3] & 0xFF) << 24) | ((rgba[i * 4] & 0xFF) << 16)
					| ((rgba[i * 4 + 1] & 0xFF) << 8) | (rgba[i * 4 + 2] & 0xFF);
		}
		bmp.setPixels(pixels, 0, w, 0, 0, w, h);
	}
}

/*
 * Stand-in for OpenCV's Android loader, absent from the desktop OpenCV package (org.bytedeco:opencv)
 * that the build uses: it loads that package's native library. See README.md, "Stand-ins".
 */
package org.opencv.android;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;

public class OpenCVLoader {

	// Charge la bibliothèque native d'OpenCV ; false si elle ne peut l'être
	public static boolean initDebug() {
		try {
			Loader.load(opencv_java.class);
			return true;
		} catch (Throwable t) {
			return false;
		}
	}
}

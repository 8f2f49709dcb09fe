/*
 * Stand-in for the maker's native recognition engine (libraries ocvnf and sns_psa_smp_jni), which
 * can't be had: a Robolectric shadow of SMPRecognitionService's native methods. init loads the
 * reference pictures of a package's triggers/ folder; recognition returns the result named by the
 * closest one ("eq_30.png" gives "eq|30"), or "" when none is close enough. Uses the real OpenCV.
 * See README.md, "Stand-ins".
 */
package com.wellavan.psa.smp.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.wellavan.psa.smp.SMPRecognitionService;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Implements(SMPRecognitionService.class)
public class ShadowSMPRecognitionService {

	// Écart moyen par canal (0-255) au-delà duquel rien n'est reconnu
	static final double MAX_DISTANCE = 30;

	// Dernière base chargée, pour qui veut la connaître
	public static String lastBasePath;
	public static int lastDbId = -1;

	private static final Map<String, Mat> references = new LinkedHashMap<>();
	private static final List<Mat> wrappers = new ArrayList<>();

	@Implementation
	protected static void __staticInitializer__() {
		OpenCVLoader.initDebug();
	}

	@Implementation
	protected int psa_smp_android_init(String basePath, int dbId) {
		File[] files = new File(basePath).listFiles();
		if (files == null || files.length == 0)
			return 1;
		references.clear();
		for (File f : files) {
			Bitmap b = BitmapFactory.decodeFile(f.getPath());
			if (b == null)
				continue;
			Mat m = new Mat();
			Utils.bitmapToMat(b, m);
			references.put(f.getName().replaceFirst("\\.[^.]*$", "").replaceFirst("_", "|"), thumbnail(m));
		}
		lastBasePath = basePath;
		lastDbId = dbId;
		return references.isEmpty() ? 2 : 0;
	}

	@Implementation
	protected String psa_smp_recognition(long img) {
		// cette enveloppe ne possède pas le Mat natif : gardée pour ne jamais être finalisée
		Mat wrapper = new Mat(img);
		wrappers.add(wrapper);
		Mat picture = thumbnail(wrapper);
		String best = "";
		double bestDistance = MAX_DISTANCE;
		for (Map.Entry<String, Mat> e : references.entrySet()) {
			Mat diff = new Mat();
			Core.absdiff(picture, e.getValue(), diff);
			Scalar mean = Core.mean(diff);
			double d = (mean.val[0] + mean.val[1] + mean.val[2]) / 3;
			if (d < bestDistance) {
				bestDistance = d;
				best = e.getKey();
			}
		}
		return best;
	}

	private static Mat thumbnail(Mat m) {
		Mat small = new Mat();
		Imgproc.resize(m, small, new Size(32, 32), 0, 0, Imgproc.INTER_AREA);
		return small;
	}
}

package com.wellavan.psa.smp;

import android.graphics.Bitmap;
import android.util.Log;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;

/**
 * This class is used to propose methods to use recognition services of the
 * system.<br/>
 * Methods of this class calls native methods who implements real recognition
 * service.
 * 
 */
public class SMPRecognitionService {

	// LOG TAG
	private static final String TAG = "SMP::RecognitionWrapper";
	
	/**
	 * Database ids, passed unchanged as db_id to init and to the native initialisation.
	 */
	public static final int PSA_SMP_308_DB   = 0;
	public static final int PSA_SMP_308SW_DB = 1;
	public static final int PSA_SMP_108_DB   = 2;
	public static final int PSA_SMP_508_DB 	 = 3;
	public static final int PSA_SMP_508SW_DB = 4;
	
	static {
		// Runs once, when the class is first used, so the native methods below are bound before
		// any instance can call them.
		OpenCVLoader.initDebug();
		System.loadLibrary("ocvnf");
		System.loadLibrary("sns_psa_smp_jni");
	}

	/**
	 * Helper method to return the result of the recognition of the bitmap given in parameter.
	 * 
	 * @param bmp
	 *            image to recognize, converted to the opencv's Mat format.
	 * @return result of search.
	 */
	public String recognition(Bitmap bmp) {
		Mat img = new Mat();
		// The bitmap is copied into a new Mat whose native address is what the native search
		// receives.
		Utils.bitmapToMat(bmp, img);
		String result = psa_smp_recognition(img.nativeObj);
		// Frees the native pixel buffer right after the search instead of waiting for garbage
		// collection.
		img.release();
		return result;
	}

	/**
	 * initialize the reco libraries
	 * 
	 * @param base_path
	 *            : base path to libraries
	 * @param db_id
	 *            : id of the recognition base to load
	 * @return return code of the native initialization
	 */
	
	public int init(String base_path, int db_id) {
		int code = psa_smp_android_init(base_path, db_id);
		Log.d("psa", "LAST RECO BASE LOADED :" + db_id + " , with path : " + base_path + " , with return code :" + code);
		return code;
	}

	/**
	 * Native binding of recognition from reco_lib.
	 * 
	 * @param img
	 *            native address of the opencv's Mat.
	 * @return result of search.
	 */
	private native String psa_smp_recognition(long img);

	/**
	 * Native binding of init from reco_lib.
	 * 
	 * @param basePath
	 *            : base path to libraries
	 * @return return code of the initialization
	 */
	private native int psa_smp_android_init(String basePath , int db_id);
}

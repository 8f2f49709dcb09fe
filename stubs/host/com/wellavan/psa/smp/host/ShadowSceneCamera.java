/*
 * Camera stand-in for the host: Robolectric's camera hands the picture callback an empty array.
 * This shadow delivers a JPEG of what the camera "sees" (scene, a picture file chosen by the start
 * or a test; a missing scene makes the picture fail), offers picture sizes, and lets the host
 * fire the focus the app asks for.
 * See README.md, "Stand-ins".
 */
package com.wellavan.psa.smp.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;

import static org.robolectric.Shadows.shadowOf;

@Implements(Camera.class)
public class ShadowSceneCamera extends ShadowCamera {

	// Ce que « voit » la caméra
	public static File scene;

	private static volatile ShadowSceneCamera focusing;

	@RealObject
	private Camera camera;

	// Une caméra arrière (et une frontale si front) sur l'appareil
	public static void addCameras(boolean front) {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		if (front) {
			Camera.CameraInfo f = new Camera.CameraInfo();
			f.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
			ShadowCamera.addCameraInfo(1, f);
		}
	}

	// La surface de l'aperçu est prête : l'hôte prévient ses rappels, comme le ferait le système
	public static void surfaceReady(SurfaceView view, int w, int h) {
		SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(holder);
			cb.surfaceChanged(holder, PixelFormat.RGBA_8888, w, h);
		}
	}

	// Attend que l'application demande la mise au point (au plus timeoutMs) et la termine
	public static boolean focus(boolean success, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (focusing == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Host.sleep(20);
		}
		ShadowSceneCamera s = focusing;
		if (s == null)
			return false;
		focusing = null;
		s.invokeAutoFocusCallback(success, s.camera);
		return true;
	}

	@Override
	@Implementation
	protected Camera.Parameters getParameters() {
		Camera.Parameters p = super.getParameters();
		if (p.get("picture-size-values") == null)
			p.set("picture-size-values", "480x640,240x320");
		return p;
	}

	@Override
	@Implementation
	protected void autoFocus(Camera.AutoFocusCallback callback) {
		super.autoFocus(callback);
		focusing = this;
	}

	@Override
	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		// une scène absente : la prise de vue échoue, comme sur un appareil
		if (!scene.isFile())
			throw new RuntimeException("takePicture failed");
		// The callbacks run at once on the caller's thread, and raw is never called. A device's
		// Camera posts them later, calls raw too, and stops the preview after the shot.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BitmapFactory.decodeFile(scene.getPath()).compress(Bitmap.CompressFormat.JPEG, 95, out);
		if (shutter != null)
			shutter.onShutter();
		if (jpeg != null)
			jpeg.onPictureTaken(out.toByteArray(), camera);
	}
}

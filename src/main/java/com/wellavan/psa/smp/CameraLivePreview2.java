/*
 * Runs a camera preview inside a SurfaceView and drives a repeated focus, capture and recognition
 * cycle through the single state machine in applyState. The surface callbacks open the camera in
 * setUpCamera, which sizes the view and enters STATE_INIT_DONE. From there each round waits 6
 * seconds in waitLongAndFocus, autofocuses, takes a JPEG, and hands a 650-pixel-wide bitmap to
 * DataPackage.SMPRS.recognition on a worker thread. The result returns through gotResultFromReco
 * into STATE_FOUND, which vibrates and opens a display activity, or STATE_NOTFOUND, which retries
 * and then shows an alert. States are set from the main thread, camera callbacks and worker
 * threads, and the static currentTicket lets only the latest wait go on to scan.
 */
package com.wellavan.psa.smp;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.wellavan.psa.smp.data.DataPackage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Camera.getNumberOfCameras, CameraInfo and Camera.open(int), used below, need API level 9.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public final class CameraLivePreview2 extends SurfaceView implements
		SurfaceHolder.Callback {

	/**
	 * States of the scan cycle. applyState stores the value before acting, so a state that chains
	 * into another leaves the last one stored: STATE_INIT_DONE ends as STATE_WAITING_BEFORE_FOCUS.
	 */
	public enum STATE {
		STATE_OFF,
		STATE_INIT,
		STATE_SWITCH_CAM,
		STATE_INIT_DONE,
		STATE_SCAN,
		STATE_FOCUS_SUCCESS,
		STATE_FOCUS_FAILED,
		STATE_WAITING_RESULT,
		STATE_FOUND,
		STATE_NOTFOUND,
		STATE_WAITING_BEFORE_FOCUS,
		DOC_NOT_FOUND
	}
	
	/**
	 * Static, so every instance shares it. Each STATE_WAITING_BEFORE_FOCUS increments it, and a
	 * waiting thread goes on to STATE_SCAN only if its ticket still equals it, so a newer wait
	 * cancels any older one.
	 */
	public static int currentTicket = 0 ;
	
	
	private SurfaceHolder holder;
	private Camera camera;
	/**
	 * -1 means no surface size is stored yet; setUpCamera then records the size it is given, and a
	 * camera switch later reopens with these values.
	 */
	int lastW = -1 ;
	int lastH = -1 ;
	
	/**
	 * Read by the autofocus callback and written from the main thread, camera callbacks and worker
	 * threads.
	 */
	AtomicReference<Enum<STATE>> currentState;
	public ImageView viseur ;
	/**
	 * Preview size chosen for the current camera; null makes setUpCamera choose it and the margins
	 * again.
	 */
	Size optimalSize ; 
	Context ctx;
	Animation animation;
	boolean frontCam = false;
	/**
	 * Failed recognitions in the current scan: STATE_NOTFOUND retries while it is below 2, so the
	 * alert comes on the third empty result.
	 */
	private int recoCount = 0;
	
	private PictureCallback rawCallback = new PictureCallback() {
		public void onPictureTaken(byte[] data, Camera cam) {
		}
	};

	private PictureCallback jpegCallback = new PictureCallback() {
		public void onPictureTaken(final byte[] data, Camera cam) {
			// takePicture stops the preview, so it is restarted on the main thread while
			// recognition runs.
			Handler mainHandler = new Handler(ctx.getMainLooper());

			Runnable myRunnable = new Runnable() {
				public void run() {
					// not once the surface is gone and the camera released
					if (camera != null)
						startPreview();
				}
			};
			mainHandler.post(myRunnable);

			// Read here, while the camera is still open: a pause may release it during recognition.
			final Parameters parameters = camera.getParameters();
			new Thread(new Runnable() {
				String result = "";

				public void run() {
					applyState(STATE.STATE_WAITING_RESULT, null);
					// The ratio comes from the configured picture size, not the decoded bitmap:
					// for a 1280x960 picture it is 0.75, giving 650x487.
					int w = parameters.getPictureSize().width;
					int h = parameters.getPictureSize().height;
					float ratio = (float) h / w;
					Bitmap sbm = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					// A landscape JPEG is scaled and then rotated 90 degrees, so 650x487 becomes
					// 487x650; a portrait one is only scaled to the same 650-wide size.
					if (sbm.getHeight() < sbm.getWidth()) {
						sbm = Bitmap.createScaledBitmap(sbm, 650,
								(int) (650.0f * ratio), true);
						int orientation = 90;  
						Matrix matrix = new Matrix();
						matrix.postRotate(orientation);
						sbm = Bitmap.createBitmap(sbm, 0,0,sbm.getWidth(),sbm.getHeight(), matrix, true);
					} else {
						sbm = Bitmap.createScaledBitmap(sbm, 650,
								(int) (650.0f * ratio), true);
					}
					Log.d("PSA-ratio", "image scalled to : (" + 650 + " , "
							+ (int) (650.0f * ratio) + ")");
					result = DataPackage.SMPRS.recognition(sbm);
					// Frees the bitmap's pixels once recognition has returned; only the result
					// string is kept.
					sbm.recycle();
					gotResultFromReco(result);
				}
			}).start();

		}
	};

	private ShutterCallback shutterCallback = new ShutterCallback() {
		public void onShutter() {

		}
	};

	int count = 0;
	/**
	 * Acts only while the state is still STATE_SCAN, so a focus result arriving after a switch, a
	 * pause or a new wait is dropped. count lets the second try through: the first failure sets it
	 * to 1 and waits again; if the next focus also fails, count == 1 sends it to
	 * STATE_FOCUS_SUCCESS anyway and resets count.
	 */
	private AutoFocusCallback autoFocusCallback = new AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {

			if (currentState.get() == STATE.STATE_SCAN) {
				if (success || count == 1) {
					count = 0;
					applyState(STATE.STATE_FOCUS_SUCCESS, null);
				} else {
					count += 1;
					applyState(STATE.STATE_FOCUS_FAILED, null);
				}
			}
		}
	};
	boolean isAnimated = false;

	/**
	 * Each constructor stores the context and calls init, which only registers the surface
	 * callback; the camera is opened later from surfaceChanged.
	 */
	public CameraLivePreview2(Context context) {
		super(context);
		ctx = context;
		init();
	}

	public CameraLivePreview2(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		init();
	}

	public CameraLivePreview2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
		init();
	}

	/**
	 * Sets the new state, then performs its actions, which may call applyState again. It runs on
	 * whichever thread calls it, so the animation and alert changes are posted to the main looper.
	 */
	public void applyState(STATE state, Object stateObject) {
		
		currentState.set(state);
		Log.d("ARGUS","ETAT CHANGE A : "+state.name()) ; 
		switch (state) {
		case STATE_OFF: {
			stopAnim();
			if (camera != null) {
				camera.stopPreview();
				camera.setPreviewCallback(null);
				camera.lock();
				camera.release();
				camera = null;
			}
			break;
		}
		case STATE_INIT: {
			// instantiate Holder
			holder = getHolder();
			// Before Honeycomb a camera preview surface needs the push-buffer type; later versions
			// set it automatically.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
			holder.addCallback(this);
			break;
		}
		case STATE_SWITCH_CAM: {
			stopAnim();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				// Flips the wanted facing, releases the current camera, and reopens at the stored
				// lastW x lastH.
				frontCam = !frontCam;
				applyState(STATE.STATE_OFF, null);
				// the other camera gets a preview size among its own
				optimalSize = null;
				setUpCamera(lastW, lastH);
			}
			break;
		}
		case STATE_INIT_DONE: {
			startPreview();
			applyState(STATE.STATE_WAITING_BEFORE_FOCUS, null);
			break;
		}
		case STATE_SCAN: {

			if (camera != null) {
				Handler mainHandler = new Handler(ctx.getMainLooper());
				Runnable myRunnable = new Runnable() {
					public void run() {
						if (camera != null ) {
							startAnim();
							camera.autoFocus(autoFocusCallback);
						}
					}
				};
				mainHandler.post(myRunnable);
			}
			break;
		}
		case STATE_FOCUS_SUCCESS: {
			try {
				// take picture
				// getParameters hands a copy: the size and quality apply once it is set back
				Parameters pictureParams = camera.getParameters();
				// The local optimalSize shadows the field, so the preview size is untouched.
				// Asking for 960x720 picks the 4:3 picture size whose height is closest to 720;
				// with 1280x960 and 640x480 both 240 away, the first listed wins because the
				// comparison is strict.
				Size optimalSize = getOptimalPreviewSize(pictureParams
						.getSupportedPictureSizes(), 960, 720);
				pictureParams.setPictureSize(optimalSize.width,
						optimalSize.height);
				pictureParams.setJpegQuality(100);
				camera.setParameters(pictureParams);
				camera.takePicture(shutterCallback, rawCallback, jpegCallback);
			} catch (Exception e1) {
				Log.e("ARGUS", "Prise de vue impossible", e1);
				// pas de photo : nouvelle mise au point après l'attente
				applyState(STATE.STATE_WAITING_BEFORE_FOCUS, null);
			}
			// Runs after takePicture or after the failure path, ending the focus lock either way.
			camera.cancelAutoFocus();
			break;
		}
		case STATE_FOCUS_FAILED: {
			// Ends this focus attempt before the next 6-second wait starts another.
			camera.cancelAutoFocus();
			applyState(STATE.STATE_WAITING_BEFORE_FOCUS, null);
			break;
		}
		case STATE_WAITING_RESULT: {
			Log.d("PSA", "taille w =" + this.getWidth() + " , h=" + this.getHeight()) ;
			break;
		}
		case STATE_FOUND:
			// No new focus is scheduled after a find; scanning resumes only when STATE_INIT_DONE
			// is reached again.
			String res = (String) stateObject;
			// Un document trouvé remet à zéro les essais du scan suivant
			recoCount = 0;
			// Vibration is on unless the stored option is exactly the string false. The pattern
			// waits 400 ms, vibrates 400 ms and pauses 400 ms, and -1 stops it repeating.
			if (!DataPackage.dal.getOptionValue("vibreur").equals("false")) {
				Vibrator v = (Vibrator) ctx
						.getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(new long[] { 400, 400, 400 }, -1);
			}
			// The result has the form "type|id". For "eq" the id must parse as an int. "im" opens the
			// image, stored as "do|id"; "it" opens the item, stored as "it|id". Any other type does
			// nothing.
			String[] result = res.split("\\|");
			if (result[0].equals("eq")) {

				Intent i = new Intent(getContext(), ItemDisplayActivity.class);
				// Unlike the other two types, eq results are not added to the scan history.
				i.putExtra("eqid", Integer.parseInt(result[1]));
				i.putExtra("selectID", 2);
				getContext().startActivity(i);
			} else if (result[0].equals("im")) {
				Intent i = new Intent(getContext(), ImageClickable.class);
				i.putExtra("idequip", result[1]);
				i.putExtra("selectID", 2);
				DataPackage.dal.addToScans("do|" + result[1]);
				getContext().startActivity(i);
			} else if (result[0].equals("it")) {
				Intent i = new Intent(getContext(), ItemDisplayActivity.class);
				i.putExtra("itemid", result[1]);
				i.putExtra("selectID", 2);
				DataPackage.dal.addToScans("it|" + result[1]);
				getContext().startActivity(i);
			}
			break;
		case STATE_NOTFOUND: {
			// Trace: recoCount 0 and 1 each lead to another wait and become 1 and 2. At 2 the scan
			// ends in DOC_NOT_FOUND, which resets it.
			if ( recoCount < 2 ) {
				recoCount = recoCount + 1 ; 
				applyState(STATE.STATE_WAITING_BEFORE_FOCUS, null);
			} else {
				applyState(STATE.DOC_NOT_FOUND, null);
			} 
			break;
		}
		case STATE_WAITING_BEFORE_FOCUS: {
			// Bumping the ticket first voids any wait already pending; the next autofocus comes
			// 6000 ms later.
			currentTicket++;
			stopAnim();
			waitLongAndFocus(6000, currentTicket);
			break;
		}

		case DOC_NOT_FOUND: {
			// The camera may have been released meanwhile by a pause on the main thread.
			if (camera != null)
				camera.stopPreview() ;
			recoCount = 0 ;
			
			stopAnim();
			// The alert builds a dialog, so it must run on the main thread, yet this state can be
			// reached from the recognition thread.
			Handler mainHandler = new Handler(ctx.getMainLooper());

			Runnable myRunnable = new Runnable() {
				public void run() {
					displayDocNotFoundAlert() ;
				}
			};
			mainHandler.post(myRunnable);
			break;
		}
		default: {
			break;
		}
		}
	}

	private void init() {
		currentState = new AtomicReference<Enum<STATE>>();		
		applyState(STATE.STATE_INIT, null);
	}

	/**
	 * Releases any open camera and opens the first camera whose facing matches frontCam, skipping
	 * ones that throw on open. It attaches that camera to the surface at 90 degrees, applies focus
	 * and preview settings, then starts the cycle with STATE_INIT_DONE. scW and scH are the
	 * surface width and height.
	 */
	public void setUpCamera(int scW, int scH) {
		boolean firstLoad = false ; 
		// The first size after a surface change is stored. A camera switch reopens with it.
		if ( lastW == -1 ) {
			firstLoad = true ; 
			lastH = scH ;
			lastW = scW ; 
		}
		
		// Only logs; setup goes on regardless and replaces any camera already open.
		if ( !(currentState.get() == STATE.STATE_INIT || currentState.get() == STATE.STATE_OFF) ){
			Log.d("PSA_SCAN","CAMERA IS ALREADY INITIALIZED") ;
		}
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		CameraInfo cameraInfo = new CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
					&& frontCam) {
				try {
					camera = Camera.open(camIdx);
					break;
				} catch (RuntimeException e) {
					Log.e("PSA",
							"Camera failed to open: " + e.getLocalizedMessage());
				}
			} else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK
					&& !frontCam) {
				try {
					camera = Camera.open(camIdx);
					break;
				} catch (RuntimeException e) {
					Log.e("PSA",
							"Camera failed to open: " + e.getLocalizedMessage());
				}
			}
		}

		// No camera with the wanted facing could be opened: no preview then.
		if (camera == null)
			return;
		try {

			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
		} catch (IOException exception) {
			// Without a display the camera is released and STATE_INIT_DONE is never entered, so no
			// preview or scan starts.
			camera.release();
			camera = null;
			return;
		}

		try {

			Parameters parameters = camera.getParameters();
			
			
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes
					.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				parameters
						.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
			 // Focus areas exist from API 14. The rectangle is in the camera's -1000..1000
			 // coordinate space, so it covers the central tenth of each axis, with weight 800 of
			 // the allowed 1..1000.
			 if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
			 {
			 List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
			 focusAreas.add(new Camera.Area(new Rect(-100, -100, 100, 100), 800));
			 
			 parameters.setFocusAreas(focusAreas);
			 }
			// Size and margins are computed again after each surface change and camera switch.
			if ( firstLoad || optimalSize == null ) {
				List<Size> sizes = parameters.getSupportedPreviewSizes();
				// Height and width are passed swapped because the preview is rotated 90 degrees,
				// so the camera's width runs along the screen's height.
				optimalSize = getOptimalPreviewSize(sizes, scH, scW);
				RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT) ; 
				// Centers the rotated preview, then shrinks the margins along one axis in
				// proportion to the size's aspect. Trace for an 800x1280 surface and a 960x720
				// size: left = 40 and top = 160; left < top, so top = round(160 - 40 * 720/960) =
				// 130 and left = 0, giving margins 0,130,0,130.
				int left = (scW - optimalSize.height) / 2 ; 
				int top = (scH - optimalSize.width) / 2 ;  
				if ( left < top ) {
					top = Math.round(top - left * ((float)optimalSize.height / (float)optimalSize.width)) ;
					left = 0 ; 
				} else if ( left > top ){
					left = Math.round(left - top * ((float)optimalSize.width / (float)optimalSize.height)) ;
					top = 0 ; 
				} 
				rllp.setMargins(left, top, left, top) ; 
				// The hosting context is expected to be a CameraActivity, which places its
				// flip-camera control from the same margins. Any exception in this block is only
				// logged, and setup still reaches STATE_INIT_DONE.
				CameraActivity ca = (CameraActivity) ctx;

				ca.updateFlipCamWithMargins(left,top) ; 
				
				rllp.addRule(RelativeLayout.CENTER_IN_PARENT) ;
				this.setLayoutParams(rllp) ;
			}
			parameters.setPreviewSize(optimalSize.width, optimalSize.height);
			camera.setParameters(parameters);
		} catch (Exception e) {
			Log.e("PSA", "Paramètres de la caméra refusés", e);
		}
		applyState(STATE.STATE_INIT_DONE, null);
	}
	/**
	 * True as soon as one camera reports front facing; false when none does or below API 9.
	 */
	public boolean hasFrontCam(){
		boolean res = false; 
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			CameraInfo cameraInfo = new CameraInfo();
		    int cameraCount = Camera.getNumberOfCameras();
		    for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
		        Camera.getCameraInfo( camIdx, cameraInfo );
		        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) {
		           return true ;
		        }
		    }
			return res ; 
		} 
		 return res ; 
		
	}

	/**
	 * Empty: the camera needs the surface size, which first arrives in surfaceChanged.
	 */
	public void surfaceCreated(SurfaceHolder holder) {

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Surface will be destroyed when we return, so stop the preview.
		// Because the CameraDevice object is not a shared resource, it's very
		// important to release it when the activity is paused.
		applyState(STATE.STATE_OFF, null);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Now that the size is known, set up the camera parameters and begin
		// the preview.
		applyState(STATE.STATE_OFF, null);
		// the new size is recorded anew
		lastW = -1;
		// STATE_OFF above released the old camera, so setUpCamera opens a fresh one for this size.
		Log.d("PSA", "surfaceChanged: " + format + " , w=" + w + " , h=" + h);
		setUpCamera(w, h);
	}

	/**
	 * Among sizes whose width/height ratio is within 0.05 of w/h, picks the one whose height is
	 * nearest h. If none fits, it picks the one whose width is nearest w among those no taller
	 * than h. Ties keep the earlier entry, and a null list returns null.
	 */
	private Size getOptimalPreviewSize(List<Size> sizes, int w, int h) {
		final double ASPECT_TOLERANCE = 0.05;
		Log.d("PSA-ratio", "taille a matcher : (" + w + " , " + h + ")");
		double targetRatio = (double) w / h;
		if (sizes == null)
			return null;
		Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		int targetHeight = h;
		int targetWidth = w;

		// Try to find an size match aspect ratio and size
		for (Size size : sizes) {
			Log.d("PSA-ratio",
					"taille possible : (" + size.width + " , " + size.height
							+ ")");
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Size size : sizes) {
				if (Math.abs(size.width - targetWidth) < minDiff && size.height <= targetHeight) {
					optimalSize = size;
					minDiff = Math.abs(size.width - targetWidth);
				}
			}
		}
		Log.d("PSA-ratio",
				"taille trouvée : (" + optimalSize.width + " , "
						+ optimalSize.height + ")");
		return optimalSize;
	}

	/**
	 * Expects an open camera; the posted restart after a picture checks for null before calling
	 * it.
	 */
	public void startPreview() {
		camera.startPreview();
		Log.d("PSA_SCAN", "Starting PREVIEW");
	}

	/**
	 * An empty string means no match; anything else is passed on as the type|id result.
	 */
	public void gotResultFromReco(String res) {
		if (res.equals("")) {
			applyState(STATE.STATE_NOTFOUND, null);
		} else {
			applyState(STATE.STATE_FOUND, res);
		}
	}

	/**
	 * Releases the camera. onResume does nothing, so reopening is left to surfaceChanged.
	 */
	public void onPause() {
		applyState(STATE.STATE_OFF, null);
	}

	public void onResume() {
	}

	/**
	 * wait needs the monitor of the object it is called on, here the runnable itself. Nothing
	 * notifies it, so the thread sleeps for time milliseconds before checking the ticket.
	 */
	public void waitLongAndFocus(final int time, final int ticket) {
		new Thread(new Runnable() {
			public void run() {
				{
					try {
						synchronized (this) {
							wait(time);
							if ( ticket == currentTicket ) {
								applyState(STATE.STATE_SCAN, null);
							} else {
								Log.d("PSA","this focus was cancelled") ; 
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Both animation methods post to the main thread because viseur is a view. isAnimated is only
	 * read and written inside the posted runnables, so repeated calls start or stop the animation
	 * once. viseur must be assigned by the host before the first scan.
	 */
	public void startAnim() {
		Handler mainHandler = new Handler(ctx.getMainLooper());

		Runnable myRunnable = new Runnable() {
			public void run() {
				if (!isAnimated) {
					isAnimated = true;
					viseur.setImageResource(R.drawable.cercle1);
					animation = AnimationUtils.loadAnimation(ctx,
							R.anim.rotateanim);
					viseur.startAnimation(animation);
				}
			}
		};
		mainHandler.post(myRunnable);

	}

	public void stopAnim() {

		Handler mainHandler = new Handler(ctx.getMainLooper());

		Runnable myRunnable = new Runnable() {
			public void run() {
				if (isAnimated) {
					viseur.clearAnimation();
					viseur.setImageResource(R.drawable.viseur);
					isAnimated = false;
				}
			}
		};
		mainHandler.post(myRunnable);
	}
	public void switchCam(){
		applyState(STATE.STATE_SWITCH_CAM, null) ; 
	}
	
	/**
	 * Each way out, either button or cancel, goes to STATE_INIT_DONE, which restarts the preview
	 * stopped by DOC_NOT_FOUND and schedules a new focus.
	 */
	private void displayDocNotFoundAlert() {
		stopAnim();
		DialogInterface.OnClickListener fichepapListener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				applyState(STATE.STATE_INIT_DONE, null); 
			}
		};
		DialogInterface.OnClickListener retry = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				applyState(STATE.STATE_INIT_DONE, null); 
			}
		};
		AlertDialog.Builder alertbDialog = new AlertDialog.Builder(ctx);
		alertbDialog.setTitle(R.string.scanner);
		alertbDialog
				.setMessage(ctx.getString(R.string.nous_n_avons_pas_reussi_a_identifier_l_element_sca));
		alertbDialog.setPositiveButton(R.string.fiche_pret_a_partir,
				fichepapListener);
		alertbDialog.setNegativeButton(R.string.reessayer,
				retry);
		alertbDialog.setIcon(R.drawable.info_icon_alert);
		alertbDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				applyState(STATE.STATE_INIT_DONE, null); 
			}

		});
		alertbDialog.show();
	}

}

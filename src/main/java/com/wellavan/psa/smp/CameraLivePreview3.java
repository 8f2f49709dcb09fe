package com.wellavan.psa.smp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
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

import com.wellavan.psa.smp.data.DataPackage;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
@SuppressWarnings("deprecation")
public final class CameraLivePreview3 extends SurfaceView implements
		SurfaceHolder.Callback {

	public static enum STATE {
		STATE_OFF, STATE_INIT, STATE_SWITCH_CAM, STATE_INIT_DONE, STATE_SCAN, STATE_FOCUS_SUCCESS, STATE_FOCUS_FAILED, STATE_WAITING_RESULT, STATE_FOUND, STATE_NOTFOUND, STATE_WAITING_BEFORE_FOCUS, DOC_NOT_FOUND
	};

	public static int currentTicket = 0;

	AtomicReference<Enum<STATE>> currentState;

	int lastW = -1;
	int lastH = -1;

	boolean frontCam = false;
	Camera.Size optimalSize = null;

	private int recoCount = 0;

	// Container actuel
	Context ctx;

	// Initialisation
	public CameraLivePreview3(Context context) {
		super(context); // Always necessary
		ctx = context;
		init();
	}

	public CameraLivePreview3(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		init();
	}

	public CameraLivePreview3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
		init();
	}

	/**
	 * Initialisation de la classe
	 */
	private void init() {
		currentState = new AtomicReference<Enum<STATE>>();
		applyState(STATE.STATE_INIT, null);
	}

	public ImageView viseur;
	Animation animation;
	boolean isAnimated = false;

	private SurfaceHolder holder;
	private Camera camera;

	/**
	 * Changements d'etats possibles
	 * 
	 * @param state
	 */
	public void applyState(STATE state, Object stateObject) {

		// The state is stored before the switch, so nested applyState calls overwrite it. For
		// example, STATE_INIT_DONE ends stored as STATE_WAITING_BEFORE_FOCUS.
		currentState.set(state);
		Log.d("PSA", "ETAT CHANGE A : " + state.name());
		switch (state) {

		/**
		 * ETAT FERME
		 */
		case STATE_OFF:
			stopAnim();
			if (camera != null) {
				camera.stopPreview();
				camera.setPreviewCallback(null);
				camera.lock();
				camera.release();
				camera = null;
			}
			break;
		/**
		 * PHASE D'INITIALISATION
		 */
		case STATE_INIT:

			holder = getHolder();

			// avant Android 3.0
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				@SuppressWarnings("deprecation")
				int surfaceType = SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS;
				getHolder().setType(surfaceType);
			}

			holder.addCallback(this);

			break;
		/**
		 * SWITCH CAM
		 */
		case STATE_SWITCH_CAM:

			stopAnim();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

				frontCam = !frontCam;
				// The current camera is released before the other facing is opened at the stored
				// size, with a preview size picked among its own.
				applyState(STATE.STATE_OFF, null);
				optimalSize = null;
				setUpCamera(lastW, lastH);
			}

			break;

		/**
		 * INITIALISATION TERMINEE
		 */
		case STATE_INIT_DONE:

			startPreview();

			// Attendre 6 secondes puis lancer le focus
			applyState(STATE.STATE_WAITING_BEFORE_FOCUS, null);

			break;
		/**
		 * LANCEMENT DU SCAN
		 */
		case STATE_SCAN:
			if (camera != null) {
				// The focus start is posted to the main looper, and camera is checked again inside
				// because it may be released before the post runs.
				Handler mainHandler = new Handler(ctx.getMainLooper());
				Runnable myRunnable = new Runnable() {
					public void run() {

						if (camera != null) {

							startAnim();

							camera.autoFocus(autoFocusCallback);
						}

					}
				};
				mainHandler.post(myRunnable);

			}

			break;
		/**
		 * FOCUS REUSSI
		 */
		case STATE_FOCUS_SUCCESS:

			try {
				// Plus grande taille de photo
				Camera.Parameters camParams = camera.getParameters();
				// This local optimalSize hides the field, so the kept preview size is not touched.
				Camera.Size optimalSize = getPictureSize(camParams
						.getSupportedPictureSizes());
				camParams.setPictureSize(optimalSize.width, optimalSize.height);
				camParams.setJpegQuality(100);
				camera.setParameters(camParams);

				// Prendre la photo du viseur
				camera.takePicture(shutterCallback, rawCallback, jpegCallback);
			} catch (Exception err) {
				Log.e("PSA", "Prise de vue impossible", err);
				// pas de photo : nouvelle mise au point après l'attente
				applyState(STATE.STATE_WAITING_BEFORE_FOCUS, null);
			}

			// Autofocus is cancelled right after the picture is requested, even when the request
			// threw.
			camera.cancelAutoFocus();

			break;
		/**
		 * FOCUS RATE
		 */
		case STATE_FOCUS_FAILED:
			camera.cancelAutoFocus();
			// Relancer le scan apres l'attente
			applyState(STATE.STATE_WAITING_BEFORE_FOCUS, null);
			break;
		/**
		 * ATTENTE DU RESULTAT
		 */
		case STATE_WAITING_RESULT:

			Log.d("PSA", "taille w =" + getWidth() + " , h=" + getHeight());

			break;
		/**
		 * RESULTAT DE LA RECO TROUVE
		 */
		case STATE_FOUND:

			String res = (String) stateObject;
			// Un document trouvé remet à zéro les essais du scan suivant
			recoCount = 0;
			// Vibration is skipped only when the option is exactly "false".
			if (!DataPackage.dal.getOptionValue("vibreur").equals("false")) {
				Vibrator v = (Vibrator) ctx
						.getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(new long[] { 400, 400, 400 }, -1);
			}
			// The result has the form "type|id". "eq" opens equipment with an integer id; "im" opens
			// the image and records "do|id"; "it" opens the item and records "it|id". Any other type
			// does nothing.
			String[] result = res.split("\\|");
			if (result[0].equals("eq")) {
				// le resultat est un equipement
				Intent i = new Intent(getContext(), ItemDisplayActivity.class);
				i.putExtra("eqid", Integer.parseInt(result[1]));
				i.putExtra("selectID", 2);
				getContext().startActivity(i);
			} else if (result[0].equals("im")) {
				// voir l'image
				// C'est une image
				Intent i = new Intent(getContext(), ImageClickable.class);
				i.putExtra("idequip", result[1]);

				i.putExtra("selectID", 2);
				DataPackage.dal.addToScans("do|" + result[1]);

				getContext().startActivity(i);
			} else if (result[0].equals("it")) {
				// voir l'item
				// C'est un item
				Intent i = new Intent(getContext(), ItemDisplayActivity.class);
				i.putExtra("itemid", result[1]);

				i.putExtra("selectID", 2);
				DataPackage.dal.addToScans("it|" + result[1]);

				getContext().startActivity(i);
			}

			break;
		/**
		 * RESULTAT DE LA RECO NON TROUVE
		 */
		case STATE_NOTFOUND:

			// reessayer deux fois avant d'abandonner
			if (recoCount < 2) {
				recoCount++;
				applyState(STATE.STATE_WAITING_BEFORE_FOCUS, null);
			} else {
				applyState(STATE.DOC_NOT_FOUND, null);
			}
			break;
		/**
		 * LE DOCUMENT N'EST PAS DANS LA DB
		 */
		case DOC_NOT_FOUND:

			// The camera may have been released meanwhile by a pause on the main thread.
			if (camera != null)
				camera.stopPreview();

			recoCount = 0;

			stopAnim();

			Handler mainHandler = new Handler(ctx.getMainLooper());
			Runnable myRunnable = new Runnable() {
				public void run() {

					displayDocNotFoundAlert();

				}
			};
			mainHandler.post(myRunnable);

			break;
		/**
		 * LANCEMENT DU FOCUS APRES 6 secondes
		 */
		case STATE_WAITING_BEFORE_FOCUS:

			// Each wait gets a new ticket, so an earlier wait still sleeping sees a mismatch when
			// it wakes and does not start a scan; only the latest wait leads to a focus.
			currentTicket++;
			stopAnim();
			waitLongAndFocus(6000, currentTicket);

			break;
		default:
			break;
		}
	}

	/**
	 * Creation et parametrage camera
	 */
	@SuppressLint("NewApi")
	public void setUpCamera(int scW, int scH) {

		boolean firstLoad = false;

		// Only the first call after a surface change records the size; a camera switch reuses
		// lastW and lastH.
		if (lastW == -1) {
			firstLoad = true;
			lastW = scW;
			lastH = scH;
			
		}

		if(currentState.get() != STATE.STATE_INIT && currentState.get() != STATE.STATE_OFF)
		{
			Log.d("PSA_SCAN", "CAMERA IS ALREADY INITIALIZED");
		}
		
		// Tuer la camera
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}

		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		Camera cam = null;

		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo);
			
			// The first camera whose facing matches frontCam and that opens is used; if one fails
			// to open, the loop tries the next index.
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
					&& frontCam) {
				try {
					cam = Camera.open(camIdx);
					break;
				} catch (RuntimeException e) {
					Log.e("PSA", "Camera failed to open: "  + e.getLocalizedMessage());
				}
			} else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK
					&& !frontCam) {
				try {
					cam = Camera.open(camIdx);
					break;
				} catch (RuntimeException e) {
					Log.e("PSA", "Camera failed to open: " + e.getLocalizedMessage());
				}
			}

		}

		// cam stays null when no camera with the wanted facing could be opened: no preview then.
		camera = cam;
		if (camera == null)
			return;

		try {
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);

		} catch (IOException exception) {
			camera.release();
			camera = null;
			return;
		}

		try {
			Camera.Parameters parameters = camera.getParameters();

			// Focalisation permanente
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes
					.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				parameters
						.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}

			// PreviewSize
			if (firstLoad || optimalSize == null) {
				List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
				// Height and width are swapped to match the 90-degree display orientation. A
				// 720x1280 surface targets 1280/720, about 1.78.
				optimalSize = getPreviewSize(sizes, scH, scW);
			}

			parameters.setPreviewSize(optimalSize.width, optimalSize.height);
			camera.setParameters(parameters);
		} catch (Exception err) {
			Log.e("PSA", "Paramètres de la caméra refusés", err);
		}

		applyState(STATE.STATE_INIT_DONE, null);
	}

	/**
	 * parcours la liste des peripheriques et indique si une camera frontale
	 * existe
	 * 
	 * @return
	 */
	public boolean hasFrontCam() {

		boolean res = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			int cameraCount = 0;

			cameraCount = Camera.getNumberOfCameras();
			for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
				Camera.getCameraInfo(camIdx, cameraInfo);

				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
					return true;
			}
		}

		return res;

	}

	/**********************
	 * SurfaceCallback
	 ******************************************/
	public void surfaceCreated(SurfaceHolder holder) {

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		applyState(STATE.STATE_OFF, null);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

		// Every surface change closes the camera and reopens it at the new size, recorded anew.
		applyState(STATE.STATE_OFF, null);
		lastW = -1;

		Log.d("PSA", "surfaceChanged: " + format + " , w=" + w + " , h=" + h);

		setUpCamera(w, h);

	}

	/**********************************
	 * Tailles
	 *********************************************/
	private Camera.Size getPreviewSize(List<Camera.Size> sizes, int w, int h) {
		Log.d("PSA-ratio", "taille a matcher : (" + w + " , " + h + ")");

		double ASPECT_TOLERANCE = 0.05;
		double targetRatio = (double) w / h;
		if (sizes == null)
			return null;

		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		int targetHeight = h;

		int targetWidth = w;

		// Try to find an size match aspect ratio and size
		for (Camera.Size size : sizes) {
			Log.d("PSA-ratio", "taille possible : (" + size.width + " , " + size.height + ")");
			double ratio = (double) size.width / size.height;

			// Sizes more than 0.05 off the target ratio are skipped. With a target of 1.78,
			// 1920x1080 is kept and 640x480 (1.33) is skipped. Among the kept sizes, the closest
			// height wins.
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
			for (Camera.Size size : sizes) {
				if (Math.abs(size.width - targetWidth) < minDiff && size.height <= targetHeight) {
					optimalSize = size;
					minDiff = Math.abs(size.width - targetWidth);
				}
			}
		}
		Log.d("PSA-ratio", "taille trouvée : (" + optimalSize.width + " , " + optimalSize.height + ")");
		return optimalSize;
	}

	private Camera.Size getPictureSize(List<Camera.Size> sizes) {
		if (sizes == null)
			return null;

		Camera.Size optimalSize = null;
		double maxSize = 0.0;

		// Garder la taille la plus large
		for (Camera.Size size : sizes) {
			Log.d("PSA-ratio", "taille possible : (" + size.width + " , " + size.height + ")");

			// The widest picture size wins, and on a tie the first one seen is kept.
			if (size.width > maxSize) {
				maxSize = size.width;
				optimalSize = size;
			}
		}
		Log.d("PSA-ratio", "taille trouvée : (" + optimalSize.width + " , " + optimalSize.height + ")");
		return optimalSize;
	}

	/*************************
	 * PREVIEW HANDLERS
	 ***********************/
	/**
	 * Starting preview
	 * */
	public void startPreview() {
		camera.startPreview();
		Log.d("PSA_SCAN", "Starting PREVIEW");
	}

	/*******************************
	 * Analyse de l'image
	 **********************************************/

	public void gotResultFromReco(String res) {
		// An empty result goes through retry counting; any other string is parsed by STATE_FOUND.
		if (res.equals("")) {
			// on n'a pas trouvé le document
			applyState(STATE.STATE_NOTFOUND, null);
		} else {
			// on a trouvé le document
			applyState(STATE.STATE_FOUND, res);
		}
	}

	/**
	 * LifeCycle
	 */
	public void onPause() {

		applyState(STATE.STATE_OFF, null);

	}

	public void onResume() {

	}

	/**
	 * Lance le scan apres l'attente, sauf si un autre ticket a ete emis entre temps
	 */

	public void waitLongAndFocus(final int time, final int ticket) {
		new Thread(new Runnable() {
			public void run() {

				try {
					// wait() needs the monitor of the object it is called on, here the Runnable
					// itself; nothing notifies it, so it just sleeps for time milliseconds.
					synchronized (this) {

						wait(time);
						// A later STATE_WAITING_BEFORE_FOCUS increments currentTicket, which
						// cancels this wait.
						if (ticket == currentTicket) {
							applyState(STATE.STATE_SCAN, null);
						} else {
							Log.d("PSA", "this focus was cancelled");
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Callbacks et handlers
	 */

	// echecs de focus consecutifs
	int count = 0;

	private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			// do nothing
		}
	};
	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		// Preview is restarted on the main thread because takePicture stops it. Decoding and
		// recognition run on a separate thread.
		public void onPictureTaken(final byte[] data, Camera camera) {
			Handler mainHandler = new Handler(ctx.getMainLooper());
			Runnable myRunnable = new Runnable() {
				public void run() {
					// not once the surface is gone and the camera released
					if (CameraLivePreview3.this.camera != null)
						startPreview();

				}
			};
			mainHandler.post(myRunnable);

			new Thread(new Runnable() {
				public void run() {

					// Leaving STATE_SCAN first makes any late autofocus callback return without
					// effect while recognition runs.
					applyState(STATE.STATE_WAITING_RESULT, null);

					Bitmap sbm = BitmapFactory.decodeByteArray(data, 0,
							data.length);

					int w = sbm.getWidth();
					int h = sbm.getHeight();
					float ratio = (float) w / h;
					Mat tempsbm = new Mat(
							new Size(sbm.getWidth(), sbm.getHeight()),
							CvType.CV_8UC4);
					Utils.bitmapToMat(sbm, tempsbm);

					// The output is 360 pixels wide and 360 * ratio high. Example: a 4000x3000
					// photo has ratio 1.333; it is turned to 3000x4000 and then resized to
					// 360x480.
					float ftargetSize = 360.0f;
					int itargetSize = (int) ftargetSize;
					Mat dest = new Mat(
							new Size(itargetSize, ftargetSize * ratio),
							CvType.CV_8UC4);

					if (sbm.getHeight() < sbm.getWidth()) {

						Mat temp = new Mat(
								new Size(sbm.getHeight(), sbm.getWidth()),
								CvType.CV_8UC4);
						// A transpose followed by a flip around the vertical axis rotates the
						// image 90 degrees clockwise.
						Core.flip(tempsbm.t(), temp, 1);
						Imgproc.resize(temp, dest, new Size(itargetSize,
								ftargetSize * ratio), 0, 0, Imgproc.INTER_AREA);
						
						temp.release();
						

					} else {
						Imgproc.resize(tempsbm, dest, new Size(itargetSize,
								ftargetSize * ratio), 0, 0, Imgproc.INTER_AREA);
					}
					
					// Native Mats and the full-size bitmap are freed as soon as they are no longer
					// needed, because a full-resolution capture holds a lot of memory.
					tempsbm.release();
					sbm.recycle();

					int itargetHeight = (int) (ftargetSize * ratio);

					try
					{
					sbm = Bitmap.createBitmap(itargetSize, itargetHeight,
							Bitmap.Config.ARGB_8888);
					
					Utils.matToBitmap(dest, sbm);
					dest.release();
					}
					catch (CvException e) {
						Log.d("Exception during bitmap creation" , e.getMessage());
					}
					
					Log.d("PSA-ratio", "image scalled to : (" + itargetSize + " , " + (int)(ftargetSize * ratio) +")" );

					String res = DataPackage.SMPRS.recognition(sbm);

					gotResultFromReco(res);
					sbm.recycle();

				}

			}).start();
		}
	};

	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {
		}
	};

	private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

		public void onAutoFocus(boolean success, Camera camera) {

			// Focus results that arrive once the state has left STATE_SCAN are ignored, so they
			// cannot take a picture or change count.
			if (currentState.get() != STATE.STATE_SCAN)
				return;

			// count holds consecutive focus failures: the first failure waits and retries, and the
			// second is accepted as a success. Example: fail gives count 0 to 1 and a wait, then
			// fail again with count 1 takes the picture and resets count to 0.
			if (success || count == 1) {
				count = 0;
				applyState(STATE.STATE_FOCUS_SUCCESS, null);
			} else {
				count++;
				applyState(STATE.STATE_FOCUS_FAILED, null);
			}
		}
	};

	public void startAnim() {
		Handler mainHandler = new Handler(ctx.getMainLooper());
		Runnable myRunnable = new Runnable() {
			public void run() {
				// isAnimated is only read and written on the main thread, so posted starts and
				// stops apply in order.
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

	public void switchCam() {
		applyState(STATE.STATE_SWITCH_CAM, null);
	}

	private void displayDocNotFoundAlert() {

		// ctx must be a CameraActivity3, or the cast below throws.
		stopAnim();

		((CameraActivity3) ctx).showLayerNoReco();

	}
}

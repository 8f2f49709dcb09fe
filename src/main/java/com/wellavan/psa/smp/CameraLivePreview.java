/*
 * Shows a camera preview and runs a scan loop. Each cycle waits on a background thread, posts an
 * autofocus to the main looper and, once focus reports, takes a muted picture. The JPEG is scaled,
 * rotated and saved, then passed to DataPackage.SMPRS.recognition. gotResultFromReco either opens
 * a detail activity, retries, or after repeated misses shows an alert whose buttons restart the
 * loop. isWaitingState lets only one wait run at a time, and each cycle's cancelCapture flag stops
 * its waits and capture. The host must set viseur, and the activity forwards onPause/onResume;
 * surfaceChanged opens the camera.
 */
package com.wellavan.psa.smp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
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

/**
 * android.hardware.Camera and its callbacks are deprecated APIs, hence the suppression for the
 * whole class.
 */
@SuppressWarnings("deprecation")
public final class CameraLivePreview extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceHolder holder;
	private Camera camera;

	private Handler callhandler;

	/**
	 * True from the moment a wait is claimed until a result, a failure or an alert handler clears
	 * it; while true, waitAndFocus and waitLongAndFocus start nothing.
	 */
	AtomicReference<Boolean> isWaitingState;
	/**
	 * Once true, pending focus waits post no autofocus and a finished capture is neither saved nor
	 * recognised. Each setup makes a new one; waits and captures keep the one of their cycle.
	 */
	AtomicReference<Boolean> cancelCapture;

	/**
	 * Consecutive empty or "0" recognitions; at 2 the next miss shows the alert instead of
	 * retrying.
	 */
	private int recoCount;

	/**
	 * Must be assigned by the host before startAnim or stopAnim posts run, since both dereference
	 * it on the main thread.
	 */
	public ImageView viseur;
	Animation animation;

	boolean working = false;
	/**
	 * Read by onPause to decide whether stopPreview is needed before releasing the camera.
	 */
	boolean inpreview = false;

	//Camera Callbacks
	private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera cam) {}
	};

	
	/**
	 * Receives the JPEG from takePicture, restarts the preview, unmutes, then does decoding and
	 * recognition on a new thread so the callback returns quickly.
	 */
	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() 
	{
		@Override
		public void onPictureTaken(final byte[] data, Camera cam)
		{
			
			// The camera stops its preview when it takes a picture, so it is restarted here to
			// keep the view live during recognition.
			camera.startPreview();
			
			// ================================ RETABLISSEMENT DU SON ================================
			final AudioManager mgr = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
			// Undoes the mute set in autoFocusCallback just before takePicture.
			mgr.setStreamMute(AudioManager.STREAM_SYSTEM, false);
			//=======================================================================================
			
			// Read while the camera is open; a pause may release it during recognition. The cancel
			// flag is this capture's own, so a later setup cannot revive it.
			final Camera.Parameters cameraParam = camera.getParameters();
			final AtomicReference<Boolean> cancel = cancelCapture;
			new Thread(new Runnable() {
				
				@Override
				public void run() {

					int w = cameraParam.getPreviewSize().width;
					int h = cameraParam.getPreviewSize().height;
					// Preview size, not picture size, sets the output shape; for a 1280x720
					// preview the ratio is about 1.78.
					float ratio  =  (float)w/h;
					
					Bitmap sbm = BitmapFactory.decodeByteArray(data, 0, data.length);
					
					int toRotate=0;
					// A landscape decode (width greater than height) gets a 90 degree turn so the
					// result stands upright.
					if(sbm.getHeight()<sbm.getWidth()){
						toRotate = 90;
					}
					
					// With ratio 1.78 this gives (int)(335*1.78) = 595 by 335, whatever the
					// decoded size was.
					sbm = Bitmap.createScaledBitmap(sbm, (int) (335*ratio), 335, true);
										
					if(toRotate!=0){
			            Matrix mt = new Matrix();
			            mt.postRotate(toRotate);
						// Rotating the 595x335 bitmap by 90 yields 335x595.
						sbm =  Bitmap.createBitmap(sbm,0,0,(int) (335*ratio),335, mt, true);
					}else{
						sbm = Bitmap.createScaledBitmap(sbm, (int) (335*ratio), 335, true);
					}

					// Checked after the slow decode so a pause or camera switch during decoding
					// still drops the picture.
					if(!cancel.get()){
						
						MediaStore.Images.Media.insertImage(ctx.getContentResolver(), sbm, "SCANMY", "");
						
						// The result string drives gotResultFromReco on this worker thread, not
						// the main thread.
						String res = DataPackage.SMPRS.recognition(sbm);
						sbm.recycle();
						
						gotResultFromReco(res);
					}
					
				}
			}).start();
			
		}
	};
	
	private Camera.PreviewCallback frameCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {}
	};
	
	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {}
	};
	
	/**
	 * Takes the picture whether or not focus succeeded; isWaitingState stays true through the
	 * capture so no second wait can start.
	 */
	private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			isWaitingState.set(true);
			
			try{
				// Mute the shutter sound while taking the picture
				final AudioManager mgr = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
				// Muting the system stream silences the shutter sound; jpegCallback or the catch
				// below unmutes.
				mgr.setStreamMute(AudioManager.STREAM_SYSTEM, true);
				camera.takePicture(shutterCallback, rawCallback, jpegCallback);
			}catch(Exception ex){
				System.out.println(ex);
				// pas de photo : le son revient et une nouvelle mise au point suit l'attente
				((AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, false);
				// On a failed capture the wait claim is released so the short 2 second wait can be
				// claimed again.
				isWaitingState.set(false);
				waitAndFocus();
			}
			// Clears the focus lock after each attempt.
			camera.cancelAutoFocus();
		}
	};

	//--------------------------------------------------------------------------------------------------------------
	
	Context ctx;
	
	/**
	 * Lets onResume skip opening the camera on the first resume, when surfaceChanged will do it.
	 */
	boolean firstlunch = true;
	/**
	 * Guards startAnim and stopAnim so repeated posts neither restart nor re-clear the animation;
	 * only touched on the main thread.
	 */
	boolean isAnimated = false;
	
	
	public CameraLivePreview(Context context) {
		super(context);
		this.ctx = context;
		init();
	}
	
	public CameraLivePreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx = context;
		init();
	}
	
	public CameraLivePreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.ctx = context;
		init();
	}
	
	public void setHandler(Handler h){
		this.callhandler = h;
	}
	
	/**
	 * Gives the flags their first objects; setUpCamera and onResume later replace cancelCapture
	 * with fresh ones.
	 */
	private void init(){
		this.isWaitingState = new AtomicReference<Boolean>(false);
		this.cancelCapture = new AtomicReference<Boolean>(false);
		this.frontCam = false;
	}
	
	/**
	 * Selects which facing setUpCamera opens; init starts with the back camera.
	 */
	boolean frontCam;
	
	/**
	 * True if any camera reports front facing; below API 9 it always answers false.
	 */
	public boolean hasFrontCam() {
		boolean toRet =  false;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
			Camera.CameraInfo info = new Camera.CameraInfo();
			int numCameras = Camera.getNumberOfCameras();
			for (int i = 0; i < numCameras; i++) {
				Camera.getCameraInfo(i, info);
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					toRet = true;
					break;
				}
			}
		}
		return toRet;
	}

	/**
	 * Cancels the running cycle, flips facing and reopens through setUpCamera. Expects an open
	 * camera; below API 9 it only stops the animation and cancels.
	 */
	public void switchCam(){
		stopAnim();
		cancelCapture.set(true);
		isWaitingState.set(false);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
			if(frontCam){
				frontCam = false;
		    }else{
		    	frontCam = true;
		    }
		    camera.stopPreview();
		    camera.release();
		    camera = null;
		    setUpCamera();
		}
	}
	
	/**
	 * Opens the first camera with the wanted facing, binds it to the holder, sets portrait
	 * orientation and a preview size, starts the preview and begins a new cycle with a 5 second
	 * wait.
	 */
	public void setUpCamera(){
		
		holder=getHolder();
		holder.addCallback(this);
		
		Camera.CameraInfo info = new Camera.CameraInfo();
		int numCameras = Camera.getNumberOfCameras();
		// A camera whose open throws is skipped and the loop tries the next one with the same
		// facing.
		for (int i = 0; i < numCameras; i++) {
			Camera.getCameraInfo(i, info);
			// On failure, keep looking for another matching camera
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
					&& frontCam) {
				try {
					camera = Camera.open(i);
					break;
				} catch (RuntimeException e) {
					Log.e("PSA", "Camera failed to open: " + e.getLocalizedMessage());
				}
			} else if ((info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
					&& !frontCam) {
				try {
					camera = Camera.open(i);
					break;
				} catch (RuntimeException e) {
					Log.e("PSA", "Camera failed to open: " + e.getLocalizedMessage());
				}
			}
		}
		
		// No camera with the wanted facing could be opened: no preview then.
		if (camera == null)
			return;
		try
		{
			camera.setPreviewDisplay(holder);
		} catch (IOException exception) {
			camera.release();
			camera = null;
			return;
		}
		// Turns the preview 90 degrees to match a portrait view.
		camera.setDisplayOrientation(90);
		
		// Any exception here, such as an unsupported focus mode or a null size, leaves default
		// parameters and the preview still starts.
		try{
			Rect rect = holder.getSurfaceFrame();
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
			Camera.Size size = getOptimalPreviewSize(sizes, rect.width(), rect.height());
			parameters.setPreviewSize(size.width, size.height);
			camera.setParameters(parameters);
		}catch(Exception ex){
			
		}
		
		startPreview();
		inpreview = true;
		
		//Start: the waits and captures of an earlier setup stay cancelled, this cycle has its own flag
		cancelCapture.set(true);
		cancelCapture = new AtomicReference<Boolean>(false);
		isWaitingState.set(false);
		// Clearing isWaitingState first is required, or the compareAndSet in the wait would fail
		// and no cycle would start.
		waitLongAndFocus();
		
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}
	
	/**
	 * Releases the camera when the surface goes; a later surfaceChanged reopens it.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
	        camera.stopPreview();
	        camera.setPreviewCallback(null);
	        camera.release();
	        camera = null;
	    }
	}
	
	/**
	 * Each surface change runs a full setup, so a size change reopens the camera and restarts the
	 * cycle.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		setUpCamera();
	}
	
	/**
	 * Prefers sizes whose aspect is within 0.05 of w/h, picking the height nearest h; returns null
	 * only for a null list.
	 */
	private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w,int h) {
		double ASPECT_TOLERANCE = 0.05;
		double targetRatio = (double) w / h;
		if (sizes == null)
			return null;
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		int targetHeight = h;
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}
		// Fallback ignores aspect: for a 720x1280 surface with sizes 1280x720 and 640x480, neither
		// aspect (1.78, 1.33) is near 0.5625, so height distance picks 1280x720 (560 against 800).
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}
	
	public void takePhoto(){
	}

	
	/**
	 * Expects an open camera.
	 */
	public void startPreview(){
		working = false;
		camera.startPreview();
		inpreview = true;
	}
	
	
	//appel à une nouvelle activité
	public void gotResultFromReco(String res){
		
		// Empty and "0" count as misses: with recoCount 0 the first two misses retry after 2
		// seconds, the third shows the alert and resets the count.
		if(res.equals("")){
			//PAS DE RESULTAT
			if(recoCount<2){
				recoCount++;
				isWaitingState.set(false);
				stopAnim();
				waitAndFocus();
			}else{
				// The camera may have been released meanwhile by a pause on the main thread.
				if (camera != null)
					camera.stopPreview();
				// Left true so no wait can start while the alert is shown; its buttons clear it.
				isWaitingState.set(true);
				recoCount=0;
				stopAnim();
				Handler mainHandler = new Handler(ctx.getMainLooper());
				Runnable myRunnable = new Runnable() {
					@Override
					public void run() {
				        displayDocNotFoundAlert();
					}
				};
	            mainHandler.post(myRunnable);
			}

		}else if(res.equals("0")){
			//PAS DE RESULTAT
			if(recoCount<2){
				recoCount++;
				isWaitingState.set(false);
				stopAnim();
				waitAndFocus();
			}else{
				if (camera != null)
					camera.stopPreview();
				isWaitingState.set(true);
				recoCount=0;
				stopAnim();
				Handler mainHandler = new Handler(ctx.getMainLooper());
				Runnable myRunnable = new Runnable() {
					@Override
					public void run() {
				        displayDocNotFoundAlert();
					}
				};
	            mainHandler.post(myRunnable);
			}
		}else{
		
			// Any option value except "false" vibrates.
			if(!DataPackage.dal.getOptionValue("vibreur").equals("false"))
			{
				Vibrator v = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
				// Pattern starts after 400 ms, vibrates 400 ms, pauses 400 ms; repeat index -1
				// plays it once.
				long[] vibrerChaine = {400,400,400};
				v.vibrate(vibrerChaine, -1);
			}
			
			//Pas deux fois à la suite
			recoCount = 0;
			// Results take the form "prefix|id"; the prefix picks the screen.
			String[] result = res.split("\\|");
	
			if(result[0].equals("eq")){
				Intent i = new Intent(getContext(), ItemDisplayActivity.class);
				// The id after "eq" must parse as an int.
				i.putExtra("eqid", Integer.parseInt(result[1]));
				i.putExtra("selectID", 2);
				getContext().startActivity(i);
				isWaitingState.set(false);
				
				
			}else if(result[0].equals("im")){
				
				Intent i = new Intent(getContext(), ImageClickable.class);
				i.putExtra("idequip", result[1]);
				i.putExtra("selectID", 2);
				// "im" results are stored in scans with the prefix "do", unlike "it" below.
				DataPackage.dal.addToScans("do|"+result[1]);
				getContext().startActivity(i);
				isWaitingState.set(false);
			}else if(result[0].equals("it")){
				Intent i = new Intent(getContext(), ImageClickable.class);
				i.putExtra("idequip", result[1]);
				i.putExtra("selectID", 2);
				DataPackage.dal.addToScans("it|"+result[1]);
				getContext().startActivity(i);
				isWaitingState.set(false);
			}else{
				// An unknown prefix retries without counting as a miss.
				isWaitingState.set(false);
				stopAnim();
				waitAndFocus();
			}
		}
	}

	/**
	 * Cancels the current cycle and releases the camera; requires an open camera.
	 */
	public void onPause() {
		cancelCapture.set(true);
		if(inpreview){
			camera.stopPreview();
		}
		camera.setPreviewCallback(null);
		camera.release();
		camera = null;
		inpreview = false;
		stopAnim();
	}
	
	public void onResume() {
		stopAnim();
		// New flag objects for the new session; waits from before the pause keep the old, already
		// cancelled flag.
		isWaitingState = new AtomicReference<Boolean>(false);
		cancelCapture = new AtomicReference<Boolean>(false);
		if(firstlunch){
			firstlunch = false;
		}else{
			setUpCamera();
		}
		// On the first resume the camera is opened later, by surfaceChanged.
		if (camera != null)
			startPreview();
	}
	
	/**
	 * Runs on the main thread; every way out restarts the preview and clears the flags so a new
	 * wait can be claimed.
	 */
	private void displayDocNotFoundAlert(){
		stopAnim();
		
		// Both buttons do the same steps and wait 5 seconds before refocusing.
		DialogInterface.OnClickListener fichepapListener = 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						camera.startPreview();
						cancelCapture.set(false);
						isWaitingState.set(false);

						waitLongAndFocus();
						
					}
				};

				DialogInterface.OnClickListener retry = 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								camera.startPreview();
								cancelCapture.set(false);
								isWaitingState.set(false);
								waitLongAndFocus();
							}
						};
				AlertDialog.Builder alertbDialog = new AlertDialog.Builder(ctx);
				alertbDialog.setTitle(R.string.nous_n_avons_pas_reussi_a_identifier_l_element_sca);
				alertbDialog.setMessage(ctx.getString(R.string.pour_obtenir_les_informations_dont_vous_avez_besoi));
				alertbDialog.setPositiveButton(R.string.consulter_la_fiche_pret_a_partir, fichepapListener);
				alertbDialog.setNegativeButton(R.string.reessayer, retry);
				alertbDialog.setIcon(R.drawable.info_icon_alert);
				// Dismissing with back waits only 2 seconds.
				alertbDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						camera.startPreview();
						cancelCapture.set(false);
						isWaitingState.set(false);
						waitAndFocus();
					}
				});
				alertbDialog.show();
	}

	
	@SuppressWarnings("unused")
	private void displayScanNotFoundAlert(){
	}
	
	
	/**
	 * Waits 5 seconds off the main thread, then posts autofocus and the spinner to the main looper
	 * unless this cycle was cancelled or the camera released.
	 */
	public void waitLongAndFocus(){
		// Claimed at once, so a second call before the thread starts starts nothing.
		if(isWaitingState.compareAndSet(false, true)){
			final AtomicReference<Boolean> cancel = cancelCapture;
			new Thread(new Runnable(){
				@Override
				public void run(){
					isWaitingState.set(true);
					try{
						// Nothing notifies this Runnable's monitor, so this is a plain timed wait;
						// an interrupt only prints and continues.
						synchronized (this){
						    wait(5000);
						}
					}catch (InterruptedException e){
						e.printStackTrace();
					}
					// Uses the flag captured at claim time, so replacing cancelCapture later does
					// not revive this wait.
					if(!cancel.get() && camera != null){
						Handler mainHandler = new Handler(ctx.getMainLooper());
	
						Runnable myRunnable = new Runnable() {
							@Override
							public void run() {
								camera.autoFocus(autoFocusCallback);
								startAnim();
							}
						};
						mainHandler.post(myRunnable);
					}
				}
			}).start();
		}
	}
	
	
	/**
	 * Same as waitLongAndFocus but with a 2 second wait; used for retries after a miss or failed
	 * capture.
	 */
	public void waitAndFocus(){
		if(isWaitingState.compareAndSet(false, true)){
			final AtomicReference<Boolean> cancel = cancelCapture;
			new Thread(){
				public void run(){
					isWaitingState.set(true);
					try{
						synchronized (this){
						    wait(2000);
						}
					}catch (InterruptedException e){
						e.printStackTrace();
					}
					if(!cancel.get() && camera != null){
						Handler mainHandler = new Handler(ctx.getMainLooper());
						Runnable myRunnable = new Runnable() {
							@Override
							public void run() {
								camera.autoFocus(autoFocusCallback);
								startAnim();
							}
						};
						mainHandler.post(myRunnable);
					}
				}
			}.start();
		}
	}
	
	/**
	 * Posts to the main looper so it can be called from any thread; shows the rotating cercle1
	 * image in viseur.
	 */
	public void startAnim(){
		Handler mainHandler = new Handler(ctx.getMainLooper());
		Runnable myRunnable = new Runnable() {
			@Override
			public void run() {
				if(!isAnimated){
					isAnimated = true;
					viseur.setImageResource(R.drawable.cercle1);
					animation = AnimationUtils.loadAnimation(ctx, R.anim.rotateanim);
					viseur.startAnimation(animation);
				}
			}
		};
		mainHandler.post(myRunnable);
	}
	
	/**
	 * Posts to the main looper; restores the static viseur image only if an animation is running.
	 */
	public void stopAnim(){
		Handler mainHandler = new Handler(ctx.getMainLooper());
		Runnable myRunnable = new Runnable() {
			@Override
			public void run() {
				if(isAnimated){
					viseur.clearAnimation();
					viseur.setImageResource(R.drawable.viseur);
					isAnimated = false;
				}
			}
		};
		mainHandler.post(myRunnable);
		
	}
}

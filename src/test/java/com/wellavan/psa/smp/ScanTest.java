/*
 * Tests the scan tab with shadowed camera and recognition services. openScan clicks the scan tab
 * on the given screen and reports a 480×640 preview surface. shoot sets the picture the camera
 * sees, requires a successful focus, then waits with host.settle. Each test registers a model
 * first and checks the screen on top, the vibration and the recorded scans.
 */
package com.wellavan.psa.smp;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import com.wellavan.psa.smp.data.DataPackage;
import com.wellavan.psa.smp.data.model.ModelMesScans;
import com.wellavan.psa.smp.host.ShadowSMPRecognitionService;
import com.wellavan.psa.smp.host.ShadowSceneCamera;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Le scan : aperçu, mise au point, photo, reconnaissance et suites.
 */
public class ScanTest extends AppTest {

	// Onglet Scanner depuis l'écran donné, la surface de l'aperçu prête
	private CameraActivity3 openScan(TabBarActivity from) {
		from.rl3.performClick();
		CameraActivity3 cam = (CameraActivity3) host.settle();
		ShadowSceneCamera.surfaceReady(cam.clp, 480, 640);
		return cam;
	}

	// La caméra voit picture ; la mise au point réussit et l'application se pose
	private void shoot(String picture) {
		// The scene path is relative to DataPackage.path; a file that does not exist gives no
		// photo.
		ShadowSceneCamera.scene = new File(DataPackage.path, picture);
		assertTrue(ShadowSceneCamera.focus(true, 10000));
		host.settle(4000, 30000);
	}

	private Vibrator vibrator() {
		return (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Test
	public void equipmentPictureOpensItsItemWithVibrationAndFlipSwitchesCamera() {
		// With addCameras(true) the flip button is visible, and flipping moves from camera 0 to
		// camera 1.
		ShadowSceneCamera.addCameras(true);
		CameraActivity3 cam = openScan(register308());
		assertEquals(View.VISIBLE, cam.flipcam.getVisibility());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		cam.flipcam.performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		shoot("package_308/triggers/eq_30.png");
		ItemDisplayActivity item = (ItemDisplayActivity) host.top();
		assertEquals("30", item.eq.equipement_id);
		// A recognised equipment vibrates with the pattern 400, 400, 400.
		assertArrayEquals(new long[]{400, 400, 400}, shadowOf(vibrator()).getPattern());
	}

	@Test
	public void failedPictureIsFocusedAgainAndScanningGoesOn() {
		ShadowSceneCamera.addCameras(false);
		openScan(register308());
		// la caméra ne rend pas de photo
		shoot("absente.png");
		// After the failed shot, focusing again still recognises the next picture.
		shoot("package_308/triggers/eq_30.png");
		assertEquals("30", ((ItemDisplayActivity) host.top()).eq.equipement_id);
	}

	@Test
	public void scanScreensWithoutCameraOpenWithNoPreview() {
		// Without addCameras the scan screen stays on top with no preview. The earlier
		// CameraActivity also stays in front after its surface is ready.
		CameraActivity3 cam = openScan(register308());
		assertSame(cam, host.top());
		CameraActivity earlier = host.start(CameraActivity.class, null);
		ShadowSceneCamera.surfaceReady(earlier.clp, 480, 640);
		assertSame(earlier, host.settle());
	}

	@Test
	public void imagePictureOpensClickableImageAndIsRecordedWithoutVibrationWhenOff() {
		ShadowSceneCamera.addCameras(false);
		MesVehicules mv = register308();
		// With the "vibreur" option off, the recognised image opens ImageClickable 501 without
		// vibrating, and MesScans then shows its title.
		DataPackage.dal.saveOptionValue("vibreur", "false");
		openScan(mv);
		shoot("package_308/triggers/im_501.png");
		assertEquals("501", ((ImageClickable) host.top()).mic.id);
		assertFalse(shadowOf(vibrator()).isVibrating());
		MesScans scans = host.start(MesScans.class, null);
		host.settle();
		assertShows(scans, "Avant du véhicule");
	}

	@Test
	public void unknownPictureThreeTimesShowsOverlayWithRetryAndSummary() {
		ShadowSceneCamera.addCameras(false);
		CameraActivity3 cam = openScan(register308());
		shoot("package_308/images/temoin_huile.png");
		shoot("package_308/images/temoin_huile.png");
		// Two unrecognised shots are not enough; the overlay appears only on the third.
		assertFalse(visible(cam.nonrecoview));
		shoot("package_308/images/temoin_huile.png");
		assertTrue(visible(cam.nonrecoview));
		cam.findViewById(R.id.btnretry).performClick();
		assertFalse(visible(cam.nonrecoview));
		// After retry the overlay is gone and focusing works again. showLayerNoReco is then called
		// directly so the summary button can be clicked.
		assertTrue(ShadowSceneCamera.focus(false, 10000));
		cam.showLayerNoReco();
		cam.findViewById(R.id.btnsommaire).performClick();
		assertTrue(host.settle() instanceof SommaireActivity);
	}

	@Test
	public void newFavourite508LoadsItsBaseWhoseItemPictureOpensTheItemReopenedFromMesScans() {
		ShadowSceneCamera.addCameras(false);
		MesVehicules mv = register308();
		// A second model is downloaded and saved from MesVehicules. The recognition shadow then
		// records its trigger folder and database id 3.
		mv.nouveauVehicule.performClick();
		downloadAndOpen((ListVoiture) host.settle(), 1).btnsuivant.performClick();
		mv = (MesVehicules) host.settle();
		assertEquals(DataPackage.path + "package_508/triggers/", ShadowSMPRecognitionService.lastBasePath);
		assertEquals(3, ShadowSMPRecognitionService.lastDbId);
		openScan(mv);
		shoot("package_508/triggers/it_303.png");
		assertEquals("303", shownItem());
		// The scan is stored as "it|303" for the current vehicle.
		assertEquals("it|303", DataPackage.dal.getMesScans(new ModelMesScans(mv), DataPackage.voitureCourrante).get(0).itemid);
		((ItemDisplayActivity) host.top()).rl1.performClick();
		MesScans scans = (MesScans) host.settle();
		scans.spinner.setSelection(1);
		host.settle();
		assertShows(scans, "Climatisation");
		scans.arrVignette.get(0).iv.performClick();
		assertEquals("303", shownItem());
	}
}

/*
 * Tests startup and content packages against the PackageServer: the version check and model list,
 * restarts with an up-to-date version, an unreachable server, truncated archives, downloads from
 * the confirmation panel, an outdated package, and the mobile-network option. servedTruncated
 * rewrites the served archive on disk and restores it in finally, so later steps and tests see the
 * full file.
 */
package com.wellavan.psa.smp;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wellavan.psa.smp.data.DataPackage;
import com.wellavan.psa.smp.data.model.Version;
import com.wellavan.psa.smp.host.Host;
import com.wellavan.psa.smp.host.PackageServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Démarrage, vérification de version et téléchargement des paquets de contenu.
 */
public class PackagesTest extends AppTest {

	// Le serveur sert la moitié de l'archive name le temps de run (archive abîmée), puis l'archive entière
	private static void servedTruncated(String name, Runnable run) throws Exception {
		File f = new File(PackageServer.PACKAGES, "data/packages_test/" + name);
		byte[] whole = Files.readAllBytes(f.toPath());
		// Keeps the first half of the bytes: 1001 bytes become 500.
		Files.write(f.toPath(), Arrays.copyOf(whole, whole.length / 2));
		try {
			run.run();
		} finally {
			// Restores the archive even when run throws or an assertion inside it fails.
			Files.write(f.toPath(), whole);
		}
	}

	// Dialogue d'erreur de la vérification de version : Réessayer et Continuer
	private static AlertDialog errorDialog() {
		AlertDialog d = (AlertDialog) Host.dialog();
		// The error dialog is identified by its two button labels.
		assertEquals("Réessayer", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Continuer", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		return d;
	}

	@Test
	public void firstStartDownloadsVersionAndListsServedModels() {
		ListVoiture list = firstStart();
		assertEquals(2, list.listvoiture.getAdapter().getCount());
		assertEquals("308", list.listvoitures.get(0).libele.getText().toString());
		assertEquals("508", list.listvoitures.get(1).libele.getText().toString());
		assertNotNull(list.listvoitures.get(0).vignette.getDrawable());
		assertTrue(new File(DataPackage.versionFolder, "version.xml").exists());
	}

	@Test
	public void startWithUpToDateVersionDownloadsNothingAgain() {
		firstStart();
		File zip = new File(DataPackage.path, "version.zip");
		// A known modification time: if a restart in a new process leaves it at 1000, the archive
		// was not written again.
		zip.setLastModified(1000);
		host = Host.newProcess();
		assertTrue(firstStart() instanceof ListVoiture);
		assertEquals(1000, zip.lastModified());
	}

	@Test
	public void unreachableServerOffersRetryAndContinue() {
		firstStart();
		// The first start has already saved the version locally; with the server stopped, Continue
		// still reaches the list.
		server.stop();
		host = Host.newProcess();
		host.start(SplashActivity.class, null);
		host.settle();
		errorDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(host.settle() instanceof ListVoiture);
	}

	@Test
	public void firstStartWithoutServerOffersRetryThenContinueListsNoModel() {
		server.stop();
		host.start(SplashActivity.class, null);
		host.settle();
		errorDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// With no earlier start and no server, continuing lists no model.
		assertEquals(0, ((ListVoiture) host.settle()).listvoiture.getAdapter().getCount());
	}

	@Test
	public void damagedVersionArchiveIsNotTakenAsUpdated() throws Exception {
		servedTruncated("version.zip", () -> {
			host.start(SplashActivity.class, null);
			host.settle();
			errorDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			host.settle();
		});
		// A truncated version archive must not stay in DataPackage.path.
		assertFalse(new File(DataPackage.path, "version.zip").exists());
	}

	@Test
	public void modelDownloadedFromConfirmationPanelThenOpensNewOption() {
		ListVoiture list = firstStart();
		click(list.listvoiture, 1);
		assertTrue(visible(list.confirmdialog));
		list.findViewById(R.id.btn1).performClick();
		list = (ListVoiture) host.settle();
		// Row 1 becomes the only installed version. Its database is extracted and its zip removed,
		// and clicking the row again opens NewOption directly.
		assertEquals("508", Version.installedVersion.get(0).model);
		assertTrue(new File(DataPackage.path, "package_508/db/psa508berline.sqlite").exists());
		assertFalse(new File(DataPackage.path, "package_508.zip").exists());
		click(list.listvoiture, 1);
		assertTrue(host.settle() instanceof NewOption);
	}

	@Test
	public void outdatedPackageIsDownloadedAgainAndScansDeleted() {
		register308();
		// A saved scan and a stored md5 that no longer matches make the package count as outdated
		// on the next start.
		DataPackage.dal.addToScans("it|301");
		DataPackage.prefs.edit().putString("308_md5", "ancien").commit();
		host = Host.newProcess();
		host.start(SplashActivity.class, null);
		host.settle();
		AlertDialog d = (AlertDialog) Host.dialog();
		assertTrue(Host.texts(d.getWindow().getDecorView()).contains("À savoir"));
		// Accepting the "À savoir" dialog leads to MesScans with no scan dates. The md5 is
		// replaced, and exactly one up-to-date version remains.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(host.settle() instanceof MesScans);
		assertTrue(((MesScans) host.top()).mms.dates.isEmpty());
		assertFalse(DataPackage.prefs.getString("308_md5", "").equals("ancien"));
		assertEquals(1, Version.installedVersion.size());
		assertTrue(Version.installedVersion.get(0).isUpToDate && Version.getVersionFromModel("308").isUpToDate);
	}

	// Le premier modèle de la liste téléchargé depuis le panneau de confirmation
	private DownloadPackage downloadFirst(ListVoiture list) {
		click(list.listvoiture, 0);
		list.findViewById(R.id.btn1).performClick();
		return (DownloadPackage) host.settle();
	}

	private static void assertShowsError(DownloadPackage dl) {
		assertEquals(dl.getString(R.string.une_erreur_est_survenue_merci_de_reessayer_ulterie), dl.progressMessage.getText().toString());
	}

	@Test
	public void damagedArchiveOrFailedDownloadShowsTheErrorAndInstallsNothing() throws Exception {
		ListVoiture list = firstStart();
		// First attempt: a half archive. After host.back, the server is stopped and a second
		// attempt fails the download itself; both show the error message.
		servedTruncated("package_308.zip", () -> assertShowsError(downloadFirst(list)));
		host.back();
		server.stop();
		assertShowsError(downloadFirst(list));
		// Neither attempt installs a version.
		assertTrue(Version.installedVersion.isEmpty());
	}

	@Test
	public void downloadWaitsOnMobileNetworkWhenUpdatesOverItAreOff() {
		ListVoiture list = firstStart();
		// Updates over mobile network turned off, with the active connection set to a connected
		// mobile network.
		DataPackage.dal.saveOptionValue("mobilenet", "false");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		DownloadPackage dl = downloadFirst(list);
		assertEquals(dl.getString(R.string.merci_de_verifier_votre_connexion_internet_si_l_er), dl.progressMessage.getText().toString());
		// The download only shows the connection message and creates no package folder.
		assertFalse(new File(DataPackage.path, "package_308").exists());
	}
}

/*
 * Base for the Robolectric app tests. Before each test it starts a PackageServer and creates a
 * fresh Host, and after each test it stops the server. The helpers chain: firstStart reaches the
 * model list, downloadAndOpen downloads a row's package and opens its option screen, and
 * register308 saves it to reach MesVehicules. Each step casts whatever host.settle returns to the
 * screen it expects.
 */
package com.wellavan.psa.smp;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.wellavan.psa.smp.host.Host;
import com.wellavan.psa.smp.host.PackageServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * Base des tests : le serveur de paquets de remplacement tourne et un hôte neuf démarre l'application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected PackageServer server;
	protected Host host;

	@Before
	public void startServer() throws Exception {
		server = PackageServer.start();
		host = Host.newProcess();
	}

	@After
	public void stopServer() {
		// Only the server is stopped here; the test reassigns host itself when it needs a fresh
		// one.
		server.stop();
	}

	// Premier démarrage : la liste des modèles
	protected ListVoiture firstStart() {
		host.start(SplashActivity.class, null);
		return (ListVoiture) host.settle();
	}

	// Depuis la liste : le modèle de la ligne row téléchargé par le panneau de confirmation, puis son ajout
	protected NewOption downloadAndOpen(ListVoiture list, int row) {
		// The first click on a row shows the confirmation panel, and btn1 starts the download.
		// Once the list has settled again, clicking the same row opens NewOption.
		click(list.listvoiture, row);
		list.findViewById(R.id.btn1).performClick();
		click(((ListVoiture) host.settle()).listvoiture, row);
		return (NewOption) host.settle();
	}

	// Le 308 téléchargé depuis la liste, puis enregistré avec les options par défaut : MesVehicules
	protected MesVehicules register308() {
		// Uses row 0 and saves with btnsuivant, leaving the options as they were shown.
		downloadAndOpen(firstStart(), 0).btnsuivant.performClick();
		return (MesVehicules) host.settle();
	}

	// Id de l'item affiché par la page d'item ouverte
	protected String shownItem() {
		ItemDisplayActivity item = (ItemDisplayActivity) host.settle();
		return item.eq.items.get(item.currentitem).itemid;
	}

	protected static void click(ListView lv, int position) {
		// Builds a fresh row view from the adapter and passes the position as both the position
		// and the id.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	protected static void assertShows(Activity a, String text) {
		// The failure message lists every text found in the window.
		assertTrue(text + " absent de " + Host.texts(a.getWindow().getDecorView()),
				Host.texts(a.getWindow().getDecorView()).contains(text));
	}

	protected static boolean visible(View v) {
		// A null view counts as not visible, and isShown also needs every ancestor to be visible.
		return v != null && v.isShown();
	}
}

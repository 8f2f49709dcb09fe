/*
 * Drives the tab-bar screens through a Host, which stands in for the device. Each test starts an
 * activity with host.start and clicks views directly. It then calls host.settle, which runs the
 * looper and launches whatever the app asked for, and checks the activity left on top. AppTest's
 * firstStart and register308 give a starting state without or with a registered vehicle, and the
 * tab test shows that this changes what the tabs do. host.back finishes the top screen so the next
 * step starts from the screen below.
 */
package com.wellavan.psa.smp;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Écrans de la barre d'onglets : préférences, tutoriel, crédits, vidéo, lien MyPeugeot, onglets.
 */
public class ScreensTest extends AppTest {

	@Test
	public void preferenceRowsOpenTheirScreens() {
		register308();
		// Listed in the row order of menu.lv: row i must open screens[i], so reordering the menu
		// means reordering this array.
		Class<?>[] screens = {MesVehicules.class, Reglages.class, TutorielActivity.class, CreditsActivity.class};
		PreferenceMenu menu = host.start(PreferenceMenu.class, null);
		for (int i = 0; i < screens.length; i++) {
			click(menu.lv, i);
			assertEquals(screens[i], host.settle().getClass());
			// Finishing the opened screen brings the menu back on top, so each row is clicked from
			// the menu and settle reports the screen that row opened.
			host.back();
		}
	}

	@Test
	public void tutorialTapsWalkTheTabsAndCrossLeadsToVehicleListOnFirstLaunch() {
		firstStart();
		// The extra key is spelled firstlunch as the app reads it; with it set, the cross leads to
		// ListVoiture rather than just closing.
		TutorielActivity tuto = host.start(TutorielActivity.class, new Intent().putExtra("firstlunch", true));
		// The selectedIndex expected after each successive tap on fl: the five images are each
		// visited once, and the one at that index must then be visible.
		int[] walk = {1, 0, 3, 4, 2};
		for (int index : walk) {
			tuto.fl.performClick();
			assertEquals(index, tuto.selectedIndex);
			assertEquals(View.VISIBLE, tuto.imgvarr[index].getVisibility());
		}
		tuto.croix.performClick();
		assertTrue(host.settle() instanceof ListVoiture);
		// Started again without the extra, the cross only finishes the tutorial and opens nothing.
		tuto = host.start(TutorielActivity.class, null);
		tuto.croix.performClick();
		assertTrue(tuto.isFinishing());
	}

	@Test
	public void creditsLoadTheirHtml() {
		firstStart();
		CreditsActivity credits = host.start(CreditsActivity.class, null);
		WebView wv = (WebView) credits.findViewById(R.id.webview1);
		// The page is set through loadDataWithBaseURL, so the shadow's last call holds the HTML;
		// checking one heading keeps the test independent of the rest of the text.
		assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("<h2>Crédits</h2>"));
	}

	@Test
	public void videoPlaysTheGivenUrl() {
		VideoDisplay video = host.start(VideoDisplay.class, new Intent().putExtra("url", "http://media.example/v.mp4"));
		VideoView vv = (VideoView) video.findViewById(R.id.video);
		assertEquals("http://media.example/v.mp4", shadowOf(vv).getVideoURIString());
		// START means the activity called start on the view after setting the URI taken unchanged
		// from the url extra.
		assertEquals(ShadowVideoView.START, shadowOf(vv).getCurrentVideoState());
	}

	@Test
	public void companionLinkOpensTheAppWhenInstalledElseItsStorePage() {
		ListVoiture list = firstStart();
		list.btnLink.performClick();
		// Without the companion app, the click starts a market: URI. Host.launch drops intents
		// that name no component, so the shadow's record is read instead of settling.
		assertEquals(Uri.parse("market://details?id=com.mypeugeot.peugeot"), shadowOf(list).getNextStartedActivity().getData());
		ComponentName app = new ComponentName("com.mypeugeot.peugeot", "com.mypeugeot.peugeot.Main");
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Adding the activity with a MAIN/LAUNCHER filter makes the package appear installed and
		// launchable, so the second click targets this component instead of the store page.
		shadowOf(pm).addActivityIfNotPresent(app);
		shadowOf(pm).addIntentFilterForActivity(app, new android.content.IntentFilter(Intent.ACTION_MAIN) {{
			addCategory(Intent.CATEGORY_LAUNCHER);
		}});
		list.btnLink.performClick();
		assertEquals(app, shadowOf(list).getNextStartedActivity().getComponent());
	}

	/**
	 * Runs under the ja locale qualifier; the link button is GONE there, so Japanese is not among
	 * the languages that show it.
	 */
	@Test
	@Config(qualifiers = "ja")
	public void companionLinkHiddenForUnlistedLanguage() {
		ListVoiture list = firstStart();
		assertEquals(View.GONE, list.btnLink.getVisibility());
	}

	@Test
	public void tabsDoNothingWithoutVehicleAndOpenTheirScreensWithOne() {
		ListVoiture list = firstStart();
		list.rl1.performClick();
		// With no vehicle, a tab click starts nothing, so settle hands back the very same
		// ListVoiture instance.
		assertSame(list, host.settle());
		register308();
		// Tab order in rlarr: index i must open screens[i]. Each click is made on whatever
		// TabBarActivity is on top, so every one of these screens must carry the tab bar itself.
		Class<?>[] screens = {MesScans.class, DocTreeRoot.class, CameraActivity3.class, TemoinsActivity.class, PreferenceMenu.class};
		for (int i = 0; i < screens.length; i++) {
			((TabBarActivity) host.top()).rlarr[i].performClick();
			// un onglet ramène son écran s'il est déjà ouvert
			int flags = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getFlags();
			// peek leaves the intent queued so the following settle still launches it;
			// getNextStartedActivity here would consume it. Host ignores this flag and always
			// builds a new instance, so only the flag itself is checked.
			assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			assertEquals(screens[i], host.settle().getClass());
		}
	}
}

/*
 * The start (host's part): starts the app as a phone would, from the manifest's launcher activity,
 * with the package-server stand-in on 127.0.0.1, lets it settle and prints the screen reached.
 * Run by the README's start command; not a test. See README.md, "Stand-ins".
 */
package com.wellavan.psa.smp.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		System.exit(JUnitCore.runClasses(AppStart.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		PackageServer server = PackageServer.start();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
		Class<? extends Activity> c = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		Host host = Host.newProcess();
		host.start(c, launcher);
		Activity screen = host.settle();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (String t : Host.texts(screen.getWindow().getDecorView()))
			System.out.println("  " + t);
		Dialog d = Host.dialog();
		if (d != null)
			for (String t : Host.texts(d.getWindow().getDecorView()))
				System.out.println("  [dialogue] " + t);
		server.stop();
	}
}

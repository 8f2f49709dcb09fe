/*
 * The host's part (Android here is Robolectric): starts the activities that the app asks for,
 * one stack as a phone keeps it, and runs the main looper until the app settles.
 * Used by AppStart and by the tests. See README.md, "Stand-ins".
 */
package com.wellavan.psa.smp.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellavan.psa.smp.data.DataPackage;
import com.wellavan.psa.smp.data.model.PackageLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class Host {

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

	// Une nouvelle « mise en marche » : l'état statique de l'application est vidé, comme au
	// lancement d'un nouveau processus ; les données enregistrées restent
	public static Host newProcess() {
		PackageLoader.singleton = null;
		DataPackage.dal = null;
		DataPackage.voitureCourrante = null;
		DataPackage.currentSelected = null;
		return new Host();
	}

	public <T extends Activity> T start(Class<T> c, Intent i) {
		launch(i == null ? new Intent(RuntimeEnvironment.getApplication(), c) : i.setClass(RuntimeEnvironment.getApplication(), c));
		return c.cast(top());
	}

	// Fait tourner l'application jusqu'à ce que rien ne se passe pendant quietMs (au plus maxMs)
	public Activity settle(long quietMs, long maxMs) {
		long end = System.currentTimeMillis() + maxMs, quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < quietMs) {
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			// toutes les activités lancées passent par la même instrumentation
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				launch(next);
				busy = true;
			} else if (top() != null && top().isFinishing()) {
				// The finished activity is stopped and destroyed before the one below resumes; on
				// Android the one below resumes first.
				stack.remove(stack.size() - 1).pause().stop().destroy();
				if (!stack.isEmpty())
					stack.get(stack.size() - 1).restart().resume().visible();
				busy = true;
			}
			if (busy)
				quietSince = System.currentTimeMillis();
			else
				sleep(20);
		}
		return top();
	}

	public Activity settle() {
		return settle(1500, 30000);
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	// Retour arrière : l'activité du dessus se termine et la précédente revient
	public Activity back() {
		top().finish();
		return settle();
	}

	// Seules les activités de l'application sont lancées ; une autre intention (boutique…) reste sans suite
	private void launch(Intent i) {
		if (i.getComponent() == null)
			return;
		try {
			Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
			// Here the previous activity stops before the new one is created, whereas Android
			// resumes the new one first.
			if (!stack.isEmpty())
				stack.get(stack.size() - 1).pause().stop();
			// Launch flags such as FLAG_ACTIVITY_REORDER_TO_FRONT are ignored: a new instance is
			// always built, where Android would bring an existing one forward.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, i);
			stack.add(controller);
			controller.setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	// Textes visibles d'une vue et de ses enfants
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v.getVisibility() != View.VISIBLE)
			return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	// Dialogue affiché en ce moment, ou null
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}

/*
 * Static helpers that convert dip and sp sizes to pixels through the context's display metrics,
 * and that delete a file or a whole directory tree.
 */
package com.wellavan.psa.smp.tool;

import android.content.Context;
import android.util.TypedValue;

import java.io.File;

/**
 * Outils communs : conversions d'unités d'affichage et suppression de dossiers.
 */
public class Tool {

	// Convertit une taille en dip vers des pixels suivant la densité de l'écran
	public static float dipToPixels(Context ctx, float dip) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, ctx.getResources().getDisplayMetrics());
	}

	// Convertit une taille en sp vers des pixels suivant la densité et l'échelle du texte
	public static float spToPixels(Context ctx, float sp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, ctx.getResources().getDisplayMetrics());
	}

	// Supprime un fichier ou un dossier avec tout son contenu
	public static void DeleteRecursive(File f) {
		// listFiles returns null for a plain file (or a directory that cannot be listed), which
		// ends the recursion at that point.
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				DeleteRecursive(child);
			}
		}
		// Children are deleted first because a directory that still has entries cannot be removed;
		// the result is ignored, so a failed deletion goes unnoticed.
		f.delete();
	}
}

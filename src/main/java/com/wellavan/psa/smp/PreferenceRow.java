/*
 * Builds one menu row as a coloured linear layout holding an inflated row layout with its icon and
 * text set. getView returns that same container on every call.
 */
package com.wellavan.psa.smp;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PreferenceRow {
	ImageView iicon;
	LinearLayout ll;
	TextView tv;
	
	public PreferenceRow(Activity ctx, int icon, int text, int color) {
		ll = new LinearLayout(ctx);
		ll.setBackgroundColor(color);
		// Because the attach flag is true, inflate returns ll itself, so the lookups below search
		// inside it.
		View v = ctx.getLayoutInflater().inflate(R.layout.preference_row, ll, true);
		tv = ((TextView) v.findViewById(R.id.prefRowTv));
		iicon = (ImageView) v.findViewById(R.id.prefRowIcon);
		
		iicon.setImageResource(icon);
		tv.setText(ctx.getText(text));
	}
	
	public View getView() {
		return ll;
	}

}

/*
 * Shrinks the text of a TextView one pixel at a time until it fits within the view's line limit
 * and its longest word fits the width. onLayout runs the fit only when the bounds change and
 * passes the width inside the compound paddings; resizeText can also be called directly. The size
 * only goes down here, never back up, and the loop stops at MIN_TEXT_SIZE.
 */
package com.wellavan.psa.smp.tool;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView qui réduit la taille de son texte jusqu'à ce qu'il tienne dans sa largeur et son nombre
 * de lignes.
 */
public class AutoResizeTextView extends TextView {

	// Taille minimale du texte, en pixels
	private static final float MIN_TEXT_SIZE = 8f;

	public AutoResizeTextView(Context context) {
		super(context);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The fit runs only on a change of bounds, so later layout passes with the same bounds
		// keep whatever size was last set.
		if (changed)
			resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight());
	}

	/**
	 * Diminue la taille du texte d'un pixel à la fois tant que le texte dépasse le nombre de lignes
	 * maximal ou qu'un mot dépasse la largeur.
	 */
	public void resizeText(int width) {
		CharSequence text = getText();
		if (width <= 0 || text == null || text.length() == 0)
			return;
		// A maxLines value that is not positive counts as no limit, which leaves only the
		// longest-word test able to shrink the text.
		int maxLines = getMaxLines() > 0 ? getMaxLines() : Integer.MAX_VALUE;
		// Measuring uses a copy, so the view's own paint keeps its size until the single
		// setTextSize at the end.
		TextPaint paint = new TextPaint(getPaint());
		float size = getTextSize();
		// Example: starting at 10px with a width that never fits, 10 and 9 are tried, then the
		// loop ends at 8 and 8 is applied without being measured.
		while (size > MIN_TEXT_SIZE) {
			paint.setTextSize(size);
			StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
			if (layout.getLineCount() <= maxLines && paint.measureText(longestWord(text)) <= width)
				break;
			size -= 1f;
		}
		// setTextSize is called only when the size actually dropped, so an unchanged size triggers
		// no extra work.
		if (size != getTextSize())
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	private static String longestWord(CharSequence text) {
		String longest = "";
		// Splits on runs of whitespace, and the first of several equally long words is kept; blank
		// text gives an empty string.
		for (String word : text.toString().split("\\s+")) {
			if (word.length() > longest.length())
				longest = word;
		}
		return longest;
	}
}

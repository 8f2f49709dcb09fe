/*
 * Shows a scrollable page for one or more Temoin objects, which arrive as parcelable extras
 * "temoin0" to "temoin" + (count − 1), selecting tab 3. initLayout must run before
 * selectItemAsContent, because the latter fills the ScrollView that initLayout creates. The page
 * shows the first Temoin's image, then one TextView for each element of the item each Temoin
 * refers to, sized by the element's type.
 */
package com.wellavan.psa.smp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellavan.psa.smp.data.DataPackage;
import com.wellavan.psa.smp.data.model.Element;
import com.wellavan.psa.smp.data.model.Item;
import com.wellavan.psa.smp.data.model.Temoin;

import java.util.ArrayList;

public class ItemTemoinDisplayActivity extends TabBarActivity {
	ScrollView sv;
	FrameLayout parent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parent = fl;
		super.setSelectedIndex(3);
		ArrayList<Temoin> temoins = new ArrayList<Temoin>();
		// With a count of 2, the extras "temoin0" and "temoin1" are read, in order.
		int count = getIntent().getIntExtra("count", 0);
		for (int i = 0; i < count; i++) {
			Temoin t = getIntent().getParcelableExtra("temoin" + String.valueOf(i));
			temoins.add(t);
		}
		initLayout();
		selectItemAsContent(temoins);
	}

	public void initLayout() {
		LayoutParams llll = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, 0.0f);
		sv = new ScrollView(this);
		sv.setLayoutParams(llll);
		parent.addView(sv);
	}

	public void selectItemAsContent(ArrayList<Temoin> temoins) {
		sv.removeAllViews();
		LayoutParams llll = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, 0.0f);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		llll.setMargins(0, 0, 0, 0);
		ll.setLayoutParams(llll);
		sv.addView(ll);

		// image
		LayoutParams imglp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 1.0f);
		imglp.setMargins(0, 0, 0, 20);
		imglp.gravity = Gravity.CENTER;
		ImageView im = new ImageView(this);
		// Only the first Temoin supplies the picture; the others add only their text.
		Bitmap b = BitmapFactory.decodeFile(temoins.get(0).imageName);

		im.setImageBitmap(b);
		im.setLayoutParams(imglp);
		ll.addView(im);
		im.setScaleType(ScaleType.FIT_START);

		for (Temoin tem : temoins) {

			LayoutParams lllp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, 0.0f);

			// Each Temoin's item is read through DataPackage.dal by itemID, and its elements are
			// added in list order.
			Item i = DataPackage.dal.getItemById(tem.itemID);

			for (Element el : i.elements) {

				lllp = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT, 0.0f);
				TextView txv = new TextView(this);
				txv.setText(Html.fromHtml(el.value));
				txv.setLayoutParams(lllp);
				ll.addView(txv);
				// Type names are compared in lowercase and case-sensitively, so any other spelling
				// keeps the default text size. The margins change the params object already set on
				// txv, so they apply at the next layout.
				if (el.type.equals("title")) {

					txv.setTextSize(18);
					lllp.setMargins(10, 10, 0, 30);
				} else if (el.type.equals("subtitle")) {

					txv.setTextSize(14);
					lllp.setMargins(10, 10, 0, 15);
				} else if (el.type.equals("text")) {

					txv.setTextSize(12);
				} else if (el.type.equals("accroche")) {

					txv.setTextSize(13);
				} else if (el.type.equals("item")) {

					txv.setTextSize(12);
				} else if (el.type.equals("bonusage")) {

					txv.setTextSize(12);
				}

			}
		}

	}
}

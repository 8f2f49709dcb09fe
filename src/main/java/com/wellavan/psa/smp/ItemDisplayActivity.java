/*
 * Builds a detail screen that pages through the items of one Equipement, showing for the current
 * item either a picture with its styled text elements and related-content thumbnails, or a video
 * button. onCreate picks the equipment and the starting item from the intent extras, then calls
 * initLayout and updateContent in that order, because updateContent needs the views that
 * initLayout finds. The arrow buttons change currentitem and call updateContent again, which
 * rebuilds the scroll view from nothing. The current bitmap and the thumbnail list are shared with
 * onStop and onResume, which release them and then reload them.
 */
package com.wellavan.psa.smp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellavan.psa.smp.data.DataPackage;
import com.wellavan.psa.smp.data.model.ContenuConnex;
import com.wellavan.psa.smp.data.model.Element;
import com.wellavan.psa.smp.data.model.Equipement;
import com.wellavan.psa.smp.data.model.Item;
import com.wellavan.psa.smp.tool.GifDecoderView;
import com.wellavan.psa.smp.tool.Tool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ItemDisplayActivity extends TabBarActivity {
	ScrollView sv;
	/**
	 * Index into eq.items of the item on screen; the arrow handlers wrap it so it stays in range.
	 */
	int currentitem = 0;
	Equipement eq;
	FrameLayout parent;
	GifDecoderView im;
	View btnRight;
	View btnLeft;
	ImageView rightArrow;
	ImageView leftArrow;
	TextView centerText;
	TextView titreview;
	TextView nbpage;
	/**
	 * Trimmed image path of the current item, kept so that onResume can reload the picture that
	 * onStop released.
	 */
	String curimagePath;
	Bitmap currentBitmap;
	ArrayList<VignetteDoc> vignettes;
	int tabbaridx;
	HashMap<String, String> unicodeArr = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parent = fl;
		vignettes = new ArrayList<VignetteDoc>();
		tabbaridx = getIntent().getIntExtra("selectID", 1);
		super.setSelectedIndex(tabbaridx);

		int eqid = getIntent().getIntExtra("id", 0);
		String itid = getIntent().getStringExtra("itemid");
		int eqidFromScan = getIntent().getIntExtra("eqid", 0);
		currentitem = 0;
		// The extras are checked in a fixed order: a nonzero "id" wins over "itemid", and "itemid"
		// wins over a nonzero "eqid".
		if (eqid != 0)// default mode
			eq = new Equipement(eqid);
		else if (itid != null && itid.length() > 0)// from related contents
		{// make sure the real content will be displayed and not the content
			// id(2)
			eq = new Equipement(itid);
			// The Equipement is built from an item id, so this search finds that item's position
			// and the page opens on it; if no item matches, currentitem stays 0.
			int i = 0;
			for (Item it : eq.items) {
				if (it.itemid.equals(itid)) {
					currentitem = i;
					break;
				}
				i++;
			}
		} else if (eqidFromScan != 0)// from scans
		{
			eq = new Equipement(eqidFromScan);
			// The scan is recorded under "it|" plus the first item's id, and any exception is
			// dropped so that display still goes ahead.
			try {
				// Register scan in db
				DataPackage.dal.addToScans("it|" + eq.items.get(0).itemid);
			} catch (Exception e) {

			}
		}
		initLayout();
		updateContent();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onStop releases the decoded picture and hides the thumbnails; onResume below shows them
		// again and decodes the picture once more.
		if (currentBitmap != null) {
			currentBitmap.recycle();
			currentBitmap = null;
		}
		for (VignetteDoc vd : vignettes) {
			vd.hide();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		super.setSelectedIndex(tabbaridx);
		for (VignetteDoc vd : vignettes) {
			vd.show();
		}
		// remote media are shown as a video button, there is no image to reload
		if (curimagePath.contains("http://")) {
			return;
		}
		if (curimagePath.contains(".gif")) {
			try {
				im.playGif(new File(curimagePath));
			} catch (IOException e) {

				e.printStackTrace();
			}
		} else if (curimagePath.length() > 5) {
			if(currentBitmap!=null)
			currentBitmap.recycle();
			currentBitmap = BitmapFactory.decodeFile(curimagePath);
			im.setImageBitmap(currentBitmap);
		}

	}

	/**
	 * Full the activity with a Scrollview which contains one item description.
	 */
	public void initLayout() {
		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.itemdetail, parent);

		sv = (ScrollView) parent.findViewById(R.id.scrollviewdetail);
		leftArrow = (ImageView) parent.findViewById(R.id.leftarrow);
		rightArrow = (ImageView) parent.findViewById(R.id.rightarrow);
		btnLeft = parent.findViewById(R.id.leftarrowbtn);
		btnRight = parent.findViewById(R.id.rightarrowbtn);
		centerText = (TextView) parent.findViewById(R.id.titreleftright);
		titreview = (TextView) parent.findViewById(R.id.tvtitre);
		nbpage = (TextView) parent.findViewById(R.id.nbpage);
		titreview.setText(eq.name.toUpperCase());
		titreview.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);

		// prev item

		btnLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With 3 items, pressing left on index 0 goes to index 2.
				currentitem--;
				if (currentitem < 0)
					currentitem = eq.items.size() - 1;
				updateContent();
			}
		});

		// next item
		btnRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With 3 items, pressing right on index 2 goes back to index 0.
				currentitem++;
				if (currentitem == eq.items.size())
					currentitem = 0;
				updateContent();
			}
		});

	}

	/**
	 * set the content of the scroll view to show the information about the
	 * current item of the equipment.
	 */
	public void updateContent() {
		// The previous item's bitmap and thumbnails are released before their views are removed,
		// so nothing from the old page is kept.
		if(currentBitmap!=null)
		{
			currentBitmap.recycle();
			currentBitmap=null;
		}
		for(VignetteDoc doc:vignettes)
		{
			doc.recycle();
		}
		vignettes.clear();
		sv.removeAllViews();
		sv.setFillViewport(true);

		// Shows a 1-based position, for example "2/5" when currentitem is 1 out of 5 items.
		nbpage.setText((currentitem + 1) + "/" + eq.items.size());
		Item curitem = eq.items.get(currentitem);
		centerText.setText(curitem.text);
		LinearLayout ll = new LinearLayout(this);
		LayoutParams llll = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, 0.0f);
		ll.setOrientation(LinearLayout.VERTICAL);
		llll.setMargins(0, 0, 0, 0);
		sv.addView(ll, llll);
		// image
		LayoutParams imglp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 0.0f);
		imglp.setMargins((int) Tool.dipToPixels(this, 20), 0,
				(int) Tool.dipToPixels(this, 20),
				(int) Tool.dipToPixels(this, 20));
		imglp.gravity = Gravity.CENTER;

		curimagePath = curitem.getImage().trim();
		if (!curimagePath.contains("http://")) {
			// A new view on every call lets the decoding thread below detect that another item was
			// shown in the meantime.
			im = new GifDecoderView(this);

			if (curimagePath.contains(".gif")) {
				try {
					im.playGif(new File(curimagePath));
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (curimagePath.length() > 5) {
				// Asynchronous decoding of bitmaps is important for smooth real
				// time display
				final GifDecoderView imgv = im;
				final String path = curimagePath;
				new Thread(new Runnable() {
					public void run() {
						// The worker decodes into its own bitmap; only the main thread sets
						// currentBitmap, which updateContent and onStop recycle.
						final Bitmap bitmap = BitmapFactory
								.decodeFile(path);
						Handler mainHandler = new Handler(getMainLooper());

					Runnable myRunnable = new Runnable() {
					public void run() {
						// Another item shown meanwhile: this picture is no longer wanted.
						if (imgv != im) {
							if (bitmap != null)
								bitmap.recycle();
							return;
						}
						if (currentBitmap != null)
							currentBitmap.recycle();
						currentBitmap = bitmap;
						im.setImageBitmap(currentBitmap);
							}
							};
							mainHandler.post(myRunnable);
					}
				}).start();
			}

			im.setLayoutParams(imglp);
			ll.addView(im);
			im.setScaleType(ScaleType.FIT_START);
			final int marginSize = (int) Tool.dipToPixels(this, 20);
			// firstBonUsage is true when the next BONSUSAGES element must open a new grey box. Any
			// other element added to the page sets it back to true, so each run of consecutive
			// BONSUSAGES elements gets its own box.
			boolean firstBonUsage = true;
			LinearLayout bul = new LinearLayout(this);
			boolean firstElem = true;
			// elements
			for (Element el : curitem.elements) {

				// The icon is added before the element's text and also for TITLE elements that are
				// skipped below.
				if (el.icon != null && el.icon.length() > 3) {
					// Create an ImageView
					ImageView imgv = new ImageView(this);
					LayoutParams iconlp = new LayoutParams(
							(int) Tool.dipToPixels(this, 25),
							(int) Tool.dipToPixels(this, 25), 1);
					iconlp.leftMargin = marginSize;
					imgv.setImageBitmap(BitmapFactory
							.decodeFile(DataPackage.pathIcon + el.icon));
					ll.addView(imgv, iconlp);
				}

				// Create a TextView
				LayoutParams lllp = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, 1.0f);
				TextView txv = new TextView(this);
				txv.setText(Html.fromHtml(el.value));
				// In a BONSUSAGES box, child 0 is the header row and child 1 is the separator. The
				// texts start at index 2 and are hidden at first, and clicking the box toggles
				// only the children after index 1.
				if (el.type.equals("BONSUSAGES")) {
					if (firstBonUsage) {
						bul = new LinearLayout(this);
						bul.setOrientation(LinearLayout.VERTICAL);
						bul.setBackgroundColor(Color.parseColor("#ebebeb"));
						// toggles the texts below the header and the separator
						bul.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								LinearLayout tempLL = (LinearLayout) v;
								for (int i = 0; i < tempLL.getChildCount(); i++) {
									if (i > 1) {
										View mv = tempLL.getChildAt(i);
										if (mv.getVisibility() == View.GONE) {
											mv.setVisibility(View.VISIBLE);

										} else {
											mv.setVisibility(View.GONE);
										}
									}

								}

							}
						});

						LinearLayout bonusagelayout = new LinearLayout(this);
						bonusagelayout.setOrientation(LinearLayout.HORIZONTAL);
						bonusagelayout.setGravity(Gravity.BOTTOM);
						bonusagelayout.setPadding(marginSize, 16, 10, 10);

						ImageView icv = new ImageView(this);
						icv.setImageResource(R.drawable.bon_a_savoir_icon);
						bonusagelayout.addView(icv, new LayoutParams(
								(int) Tool.dipToPixels(this, 40),
								LayoutParams.WRAP_CONTENT));

						TextView tvasavoir = new TextView(this);
						tvasavoir.setTypeface(Typeface.createFromAsset(
								getAssets(), "Peugeot_Bold.otf"));
						tvasavoir.setTextSize(18);
						tvasavoir.setText(getString(R.string.a_savoir));
						tvasavoir.setTextColor(Color.BLACK);
						tvasavoir.setGravity(Gravity.CENTER_VERTICAL);
						bonusagelayout.addView(tvasavoir, new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.MATCH_PARENT));

						LayoutParams bulllayout = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT, 1);
						bul.addView(bonusagelayout, bulllayout);

						View v = new View(this);
						v.setBackgroundColor(Color.WHITE);
						bul.addView(v, new LayoutParams(
								LayoutParams.MATCH_PARENT,
								(int) Tool.dipToPixels(this, 1)));

						LayoutParams bllp = new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT, 1);
						bllp.setMargins(marginSize, 0, marginSize, 0);
						ll.addView(bul, bllp);
						firstBonUsage = false;

						txv.setTypeface(Typeface.createFromAsset(getAssets(),
								"Peugeot_Normal.otf"));
						txv.setTextColor(Color.parseColor("#3b3a48"));
						txv.setPadding(marginSize, 0, marginSize, marginSize);
						txv.setTextSize(12);
						txv.setVisibility(View.GONE);
						bul.addView(txv);
					} else {
						txv.setTypeface(Typeface.createFromAsset(getAssets(),
								"Peugeot_Normal.otf"));
						txv.setTextColor(Color.parseColor("#3b3a48"));
						txv.setPadding(marginSize, 0, marginSize, marginSize);
						txv.setTextSize(12);
						txv.setVisibility(View.GONE);

						bul.addView(txv);
					}
				} else {
					if (el.type.equals("TITLE")) {
						// A TITLE is dropped while no other non-BONSUSAGES element has been added
						// yet, so leading titles are not shown. This is because firstElem stays
						// true until one is added.
						if (firstElem) {
							continue;
						}

						txv.setTextSize(18);
						txv.setTypeface(Typeface.createFromAsset(getAssets(),
								"Peugeot_Bold.otf"));
						txv.setTextColor(Color.parseColor("#3b3a48"));

						txv.setPadding(marginSize, 0, marginSize, marginSize);
					} else if (el.type.equals("SUBTITLE")) {
						txv.setTextSize(14);
						txv.setPadding(marginSize, 0, marginSize, marginSize);
						txv.setTypeface(Typeface.createFromAsset(getAssets(),
								"Peugeot_Italic.otf"));
						txv.setTextColor(Color.parseColor("#3b3a48"));
					} else if (el.type.equals("TEXT")) {
						txv.setTypeface(Typeface.createFromAsset(getAssets(),
								"Peugeot_Normal.otf"));
						txv.setTextColor(Color.parseColor("#666666"));
						txv.setPadding(marginSize, 0, marginSize, marginSize);
						txv.setTextSize(12);
					}

					else if (el.type.equals("ACCROCHE")) {
						txv.setTextSize(13);
						txv.setTypeface(Typeface.createFromAsset(getAssets(),
								"Peugeot_Italic.otf"));
						txv.setTextColor(Color.parseColor("#3b3a48"));
						txv.setPadding(marginSize, 0, marginSize, marginSize);
					}
					else if (el.type.equals("ANNOTATION")) {
						txv.setTextSize(13);
						txv.setTypeface(Typeface.createFromAsset(getAssets(),
								"Peugeot_Italic.otf"));
						txv.setTextColor(Color.parseColor("#3b3a48"));
						txv.setPadding(marginSize, 0, marginSize, marginSize);
					}

					else if (el.type.equals("ITEM")) {
						txv.setTextSize(12);
						txv.setTypeface(Typeface.createFromAsset(getAssets(),
								"Peugeot_Light.otf"));
						txv.setTextColor(Color.parseColor("#3b3a48"));
						txv.setPadding(marginSize, 0, marginSize, marginSize);
					}

					firstElem = false;

					if (!firstBonUsage) {
						firstBonUsage = true;
					}

					ll.addView(txv, lllp);
				}

			}
			// Each related content becomes a 120×72 dp thumbnail in a horizontal strip; tapping
			// one opens this activity again in item-id mode on the same tab.
			if (curitem.getConnex().size() > 0) {
				vignettes = new ArrayList<VignetteDoc>();
				TextView tv = new TextView(this);
				tv.setText(getString(R.string.a_voir_aussi));
				tv.setTypeface(Typeface.createFromAsset(getAssets(),
						"Peugeot_Bold.otf"));
				tv.setTextColor(Color.parseColor("#3b3a48"));
				ll.addView(tv);
				LayoutParams tllp = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				tllp.setMargins(10, 20, 10, 20);
				tv.setLayoutParams(tllp);
				HorizontalScrollView ccsv = new HorizontalScrollView(this);
				ccsv.setLayoutParams(new LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
				LinearLayout linlay = new LinearLayout(this);
				linlay.setOrientation(LinearLayout.HORIZONTAL);
				linlay.setLayoutParams(new LinearLayout.LayoutParams(
						HorizontalScrollView.LayoutParams.WRAP_CONTENT,
						HorizontalScrollView.LayoutParams.WRAP_CONTENT));

				ccsv.addView(linlay);
				ccsv.setVerticalScrollBarEnabled(false);
				ccsv.setHorizontalScrollBarEnabled(false);

				for (ContenuConnex cc : curitem.getConnex()) {
					String pth = "";
					// An empty path stays empty and is not prefixed with pathImage.
					if (!cc.path.equals("")) {
						pth = DataPackage.pathImage + cc.path;
					}
					VignetteDoc v = new VignetteDoc(cc.text, pth,
							this.getApplicationContext());
					v.setTextSize(12);
					v.setVignetteMode(true);
					v.setTagobj(cc);
					v.setListener(new IClickListener() {

						@Override
						public void itemWasClicked(Object view, Object tag) {
							ContenuConnex tagedcc = (ContenuConnex) tag;
							Intent i = new Intent(getApplicationContext(),
									ItemDisplayActivity.class);
							i.putExtra("itemid", tagedcc.itemid);
							i.putExtra("selectID", tabbaridx);
							startActivity(i);
						}
					});
					v.iv.getLayoutParams().width = (int) Tool.dipToPixels(this,
							120);
					v.iv.getLayoutParams().height = (int) Tool.dipToPixels(
							this, 72);
					linlay.addView(v.getLayout());
					vignettes.add(v);
				}
				ll.addView(ccsv);
				// A 10 dp empty view adds space below the thumbnail strip.
				View v = new View(this);
				LayoutParams llv = new LayoutParams(
						LayoutParams.MATCH_PARENT,
						(int) Tool.dipToPixels(this, 10));

				ll.addView(v, llv);
			}
		} else {

			ImageButton ibn = new ImageButton(this);
			ibn.setImageResource(R.drawable.menu_support_video);
			LayoutParams vidlp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, 0.0f);
			vidlp.gravity = Gravity.CENTER_HORIZONTAL;
			ll.addView(ibn, vidlp);
			ibn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(ItemDisplayActivity.this,
							VideoDisplay.class);
					// The url extra is a fixed address, not taken from curimagePath or from the
					// item.
					i.putExtra("url",
							"http://cdn3.streamlike.com/secure/Medias/150/0f67e7aca701f8d3/mp4low/0f67e7aca701f8d3_208_176_32_192_144_25_baseline_1.mp4");
					startActivity(i);
				}
			});

		}

	}

}

/*
 * Shows a tutorial over a mock five-tab bar, where each tab has an icon, a label, a pointer arrow,
 * and a title and text. Everything is driven by selectedIndex: setSelectedIndex stores it, and
 * updateTabbar redraws the icons, texts, colours and arrows from it. Tapping a tab row selects
 * that tab directly. Tapping the central frame calls nextState, which walks the tabs in a fixed
 * order tracked by state. The close icon either opens the car list or finishes this screen,
 * depending on the "firstlunch" extra.
 */
package com.wellavan.psa.smp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TutorielActivity extends Activity {
	/**
	 * Read from the launching intent; decides whether the close icon opens the car list or just
	 * finishes.
	 */
	boolean firstlunch;
	
	
	ImageView fleche1;
	ImageView fleche2;
	ImageView fleche3;
	ImageView fleche4;
	ImageView fleche5;
	
	/**
	 * Tab position from 0 to 4, used to index the parallel arrays built in initTabbar, so any
	 * other value makes updateTabbar throw ArrayIndexOutOfBoundsException.
	 */
	int selectedIndex = 0;
	
	public final int text_unsel_color = Color.parseColor("#05A2D2");
	public final int text_sel_color = Color.parseColor("#FFFFFF");
	
	protected RelativeLayout rl1;
	protected RelativeLayout rl2;
	protected RelativeLayout rl3;
	protected RelativeLayout rl4;
	protected RelativeLayout rl5;
	
	protected TextView tx1;
	protected TextView tx2;
	protected TextView tx3;
	protected TextView tx4;
	protected TextView tx5;

	protected ImageView iv1;
	protected ImageView iv2;
	protected ImageView iv3;
	protected ImageView iv4;
	protected ImageView iv5;

	protected FrameLayout fl;
	
	TextView txtTitre;
	TextView txtText;
	
	protected ImageView croix;
	
	protected RelativeLayout[] rlarr;
	protected TextView[] tvarr;
	protected ImageView[] ivarr;
	ImageView[] imgvarr;

	
	/**
	 * Tutorial step from 1 to 5, used only by nextState to choose the next tab; tab taps do not
	 * change it.
	 */
	int state = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent i = getIntent();
		// Defaults to false when the extra is absent, so closing then simply finishes.
		firstlunch = i.getBooleanExtra("firstlunch", false);
		setContentView(R.layout.tutotabbar);
		// Must follow setContentView because every findViewById in initTabbar searches the layout
		// inflated there.
		initTabbar();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void initTabbar() {
		tx1 = (TextView) findViewById(R.id.txt1);
		tx2 = (TextView) findViewById(R.id.txt2);
		tx3 = (TextView) findViewById(R.id.txt3);
		tx4 = (TextView) findViewById(R.id.txt4);
		tx5 = (TextView) findViewById(R.id.txt5);
		
		iv1 = (ImageView) findViewById(R.id.imageView1);
		iv2 = (ImageView) findViewById(R.id.imageView2);
		iv3 = (ImageView) findViewById(R.id.imageView3);
		iv4 = (ImageView) findViewById(R.id.imageView4);
		iv5 = (ImageView) findViewById(R.id.imageView5);
		
		rl1 = (RelativeLayout) findViewById(R.id.rel1);
		rl2 = (RelativeLayout) findViewById(R.id.rel2);
		rl3 = (RelativeLayout) findViewById(R.id.rel3);
		rl4 = (RelativeLayout) findViewById(R.id.rel4);
		rl5 = (RelativeLayout) findViewById(R.id.rel5);
		
		fleche1 = (ImageView) findViewById(R.id.fleche1);
		fleche2 = (ImageView) findViewById(R.id.fleche2);
		fleche3 = (ImageView) findViewById(R.id.fleche3);
		fleche4 = (ImageView) findViewById(R.id.fleche4);
		fleche5 = (ImageView) findViewById(R.id.fleche5);
		
		txtTitre = (TextView) findViewById(R.id.txttitre);
		txtTitre.setTextSize(18);
		txtTitre.setTypeface(Typeface.createFromAsset(getAssets(), "Peugeot_Bold.otf"));
		txtTitre.setTextColor(Color.WHITE);

		txtText = (TextView) findViewById(R.id.txttext);
		txtText.setTextSize(12);
		txtText.setTypeface(Typeface.createFromAsset(getAssets(), "Peugeot_Normal.otf"));
		txtText.setTextColor(Color.WHITE); 
		
		croix = (ImageView) findViewById(R.id.imgcroix);
		// On first launch this only starts the car list and leaves this activity on the back
		// stack; otherwise finish returns to the caller.
		croix.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (firstlunch)
				{
					Intent i = new Intent(TutorielActivity.this, ListVoiture.class);
					startActivity(i);
				}
				else
				{
					finish();
				}
			}
		});
		
		// Each row selects its own index without touching state, so the next frame tap continues
		// the step sequence from where it was.
		rl1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSelectedIndex(0);
			}
		});

		rl2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSelectedIndex(1);
			}
		});

		rl3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSelectedIndex(2);
			}
		});

		rl4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSelectedIndex(3);
			}
		});

		rl5.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSelectedIndex(4);
			}
		});
		
		// Position i in each array belongs to tab i; the arrays must exist before updateTabbar,
		// which loops over them and indexes them.
		tvarr = new TextView[]{tx1,tx2,tx3,tx4,tx5};
		ivarr = new ImageView[]{iv1,iv2,iv3,iv4,iv5};
		rlarr = new RelativeLayout[]{rl1,rl2,rl3,rl4,rl5};
		imgvarr = new ImageView[]{fleche1,fleche2,fleche3,fleche4,fleche5};
		
		// This first render uses the default index 0 and is replaced at once by the
		// setSelectedIndex(2) call below.
		updateTabbar();
		fl = (FrameLayout) findViewById(R.id.tbarFrameLayout);
		fl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nextState();
			}
		});
		// The tutorial opens on the middle tab, matching step 1 in nextState; with state reset to
		// 1, the first frame tap moves to step 2, which is tab 1.
		setSelectedIndex(2);
		state = 1;
	}
	
	public void nextState()
	{
		// Wraps 5 back to 1; for example, step 5 becomes 6, is reset to 1 and selects tab 2.
		// Successive taps therefore visit tabs 2, 1, 0, 3, 4 and then 2 again.
		state++;
		if (state == 6)
			state = 1;
		
		switch (state) {
		case 1:
			setSelectedIndex(2);
			break;
		case 2:
			setSelectedIndex(1);
			break;
		case 3:
			setSelectedIndex(0);
			break;
		case 4:
			setSelectedIndex(3);
			break;
		case 5:
			setSelectedIndex(4);
			break;
		}
	}
	
	/**
	 * Appends the inflated layout as a new child of fl without removing existing children; it
	 * needs initTabbar to have run so fl is set.
	 */
	public void inflateThis(int resid)
	{
		View.inflate(this, resid, fl);
	}
	
	/**
	 * Every icon is first reset to its unselected art, so only the case below changes one. Tabs
	 * without a heading clear the title to an empty string so a previous heading does not linger.
	 */
	protected void updateTabbar()
	{
		iv1.setImageResource(R.drawable.icon_mes_scans_unsel);
		iv2.setImageResource(R.drawable.icon_doc_unsel);
		iv3.setImageResource(R.drawable.icon_scan_unsel);
		iv4.setImageResource(R.drawable.icon_temoins_unsel);
		iv5.setImageResource(R.drawable.icon_preferences_unsel);
		
		setSelectedFleche(selectedIndex);
		
		switch (selectedIndex) {
		case 0:
			iv1.setImageResource(R.drawable.icon_mes_scans_sel);
			txtTitre.setText("");
			txtText.setText(getResources().getText(R.string.un_clic_ouvre_l_historique_des_scans_du_vehicule_s));
			break;
		case 1:
			iv2.setImageResource(R.drawable.icon_doc_sel);
			txtTitre.setText("");
			txtText.setText(getResources().getText(R.string.un_clic_ouvre_la_version_digitale_de_la_documentat));
			break;
		case 2:
			iv3.setImageResource(R.drawable.icon_scan_unsel);
			txtTitre.setText(getResources().getText(R.string.vous_voulez_savoir));
			txtText.setText(getResources().getText(R.string.scannez_votre_vehicule_les_elements_renseignes_ser));
			break;
		case 3:
			iv4.setImageResource(R.drawable.icon_temoins_sel);
			txtTitre.setText(getResources().getText(R.string.vous_voulez_connaitre_la_signification_d_un_temoin));
			txtText.setText(getResources().getText(R.string.le_tableau_des_temoins_s_affiche_a_l_ecran_un_clic));
			break;
		case 4:
			iv5.setImageResource(R.drawable.icon_preferences_sel);
			txtTitre.setText("");
			txtText.setText(getResources().getText(R.string.et_ici_vos_vehicules_et_preferences));
			break;
		
		}
		
		// Clears all rows to the unselected text colour and a transparent background before
		// highlighting the one at selectedIndex.
		for (int i = 0; i < tvarr.length; i++)
		{
			tvarr[i].setTextColor(text_unsel_color);
			rlarr[i].setBackgroundColor(Color.parseColor("#00000000"));
		}
		tvarr[selectedIndex].setTextColor(text_sel_color);
		rlarr[selectedIndex].setBackgroundResource(R.drawable.gradient_bar_sel);
	}
	
	/**
	 * The fixed bound of 5 matches imgvarr. INVISIBLE keeps each arrow's space, so the bar does
	 * not shift. An index outside 0 to 4 hides every arrow.
	 */
	public void setSelectedFleche(int index)
	{
		for (int i = 0; i < 5; i++)
		{
			if(i==index)
				imgvarr[i].setVisibility(ImageView.VISIBLE);
			else
				imgvarr[i].setVisibility(ImageView.INVISIBLE);
		}
	}
	
	/**
	 * There is no range check here; every selection change, whether from a tap or from nextState,
	 * goes through this method and triggers a full redraw.
	 */
	protected void setSelectedIndex(int val)
	{
		selectedIndex = val;
		updateTabbar();
	}
}

/*
 * Base screen for the app's tabbed activities: it shows the shared tabbar layout, a content frame
 * that subclasses fill, five tab cells and an optional button that opens an external app. onCreate
 * calls initTabbar, which finds the views, wires the link button and the five tab listeners,
 * groups each tab's label, icon and cell into three parallel arrays, paints the bar through
 * updateTabbar and only then finds the content frame fl. A tab tap hides fl, marks that tab
 * selected on this activity's bar and brings the tab's activity to the front without animation.
 * onResume shows fl again when the user comes back.
 */
package com.wellavan.psa.smp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellavan.psa.smp.data.DataPackage;
import com.wellavan.psa.smp.data.model.Version;
import com.wellavan.psa.smp.tool.AutoResizeTextView;

/**
 * Subclasses read fl after super.onCreate returns and put their content into it, directly or
 * through inflateThis.
 */
public class TabBarActivity extends Activity {
    protected RelativeLayout parentRl;
    protected Button btnLink;
    protected TextView tx1, tx2, tx3, tx4, tx5;
    protected ImageView iv1, iv2, iv3, iv4, iv5;
    /**
     * Parallel arrays: index i in tvarr, ivarr and rlarr refers to the same tab, from
     * txt1/imageView1/rel1 at 0 to txt5/imageView5/rel5 at 4.
     */
    protected ImageView[] ivarr;
    protected RelativeLayout rl1, rl2, rl3, rl4, rl5;
    protected TextView[] tvarr;
    protected RelativeLayout[] rlarr;
    /**
     * Index of the highlighted tab; updateTabbar uses it as an array index, so it must stay in
     * 0..4 or that call throws ArrayIndexOutOfBoundsException.
     */
    int selectedIndex = 0;

    public final int text_unsel_color = Color.parseColor("#05A2D2");
    public final int text_sel_color = Color.parseColor("#FFFFFF");
    /**
     * Content area for the subclass screen; it is assigned only at the end of initTabbar, so it is
     * still null while updateTabbar first runs.
     */
    protected FrameLayout fl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tabbar);
        // initTabbar looks up views that setContentView has just created, so it must come after
        // it.
        initTabbar();
    }

    public void initTabbar() {
        parentRl = (RelativeLayout) findViewById(R.id.tbRelative);
        AutoResizeTextView linkMyPeugeotText = (AutoResizeTextView) findViewById(R.id.linkMyPeugeotText);
        btnLink = (Button) findViewById(R.id.btnLinkMyPeugeot);
        // The link is hidden only when the data layer exists and says not to show it; while
        // DataPackage.dal is still null the link stays visible.
        if (DataPackage.dal != null && !DataPackage.dal.showMyPeugeot()) {
            linkMyPeugeotText.setVisibility(View.GONE);
            btnLink.setVisibility(View.GONE);
        } else {
            String myPeugeotText;
            if (DataPackage.returnToMyPeugeot) {
                myPeugeotText = getResources().getString(R.string.retour_a_mypeugeot);
            } else {
                myPeugeotText = getResources().getString(R.string.decouvrir_mypeugeot);
            }
            linkMyPeugeotText.setText(myPeugeotText);
            btnLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PackageManager packageManager = getPackageManager();
                    try {
                        // getLaunchIntentForPackage returns null when the package has no
                        // launchable activity, so that case is turned into NameNotFoundException
                        // to share the store fallback below.
                        Intent i = packageManager.getLaunchIntentForPackage("com.mypeugeot.peugeot");
                        if (i == null) {
                            throw new PackageManager.NameNotFoundException();
                        }
                        i.addCategory(Intent.CATEGORY_LAUNCHER);
                        startActivity(i);
                    } catch (PackageManager.NameNotFoundException e) {
                        // Not installed so open store
                        Intent iMarket = new Intent();
                        // Opens the app's store page through a market: URI; if no app can handle
                        // it, the exception is caught and the tap does nothing.
                        iMarket.setData(Uri.parse("market://details?id=com.mypeugeot.peugeot"));
                        try {
                            startActivity(iMarket);
                        } catch (Exception e1) {

                        }
                    }
                }
            });
        }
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

        // All five tab listeners follow the same steps: nothing happens in restricted mode or when
        // DataPackage.voitureCourrante is null; otherwise fl is hidden, the tab's own index is
        // highlighted, and its activity starts with REORDER_TO_FRONT, which brings an existing
        // instance in the task forward instead of stacking a new one.
        rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Version.IsRestrictedMode() && DataPackage.voitureCourrante != null) {

                    // The content stays hidden while this activity is in the background; onResume
                    // makes it visible again on return.
                    fl.setVisibility(View.INVISIBLE);
                    setSelectedIndex(0);
                    Intent i = new Intent(TabBarActivity.this, MesScans.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                }
            }
        });
        rl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Version.IsRestrictedMode() && DataPackage.voitureCourrante != null) {

                    setSelectedIndex(1);

                    fl.setVisibility(View.INVISIBLE);
                    Intent i = new Intent(TabBarActivity.this, DocTreeRoot.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                }
            }
        });
        rl3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Version.IsRestrictedMode() && DataPackage.voitureCourrante != null) {
                    setSelectedIndex(2);

                    fl.setVisibility(View.INVISIBLE);
                    Intent i = new Intent(TabBarActivity.this, CameraActivity3.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                }
            }
        });
        rl4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Version.IsRestrictedMode() && DataPackage.voitureCourrante != null) {
                    setSelectedIndex(3);

                    fl.setVisibility(View.INVISIBLE);
                    Intent i = new Intent(TabBarActivity.this, TemoinsActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                }
            }
        });
        rl5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Version.IsRestrictedMode() && DataPackage.voitureCourrante != null) {
                    setSelectedIndex(4);

                    fl.setVisibility(View.INVISIBLE);
                    Intent i = new Intent(TabBarActivity.this, PreferenceMenu.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                }
            }
        });


        // Filled after every view is found, because updateTabbar walks these arrays by index.
        tvarr = new TextView[]{tx1, tx2, tx3, tx4, tx5};
        ivarr = new ImageView[]{iv1, iv2, iv3, iv4, iv5};
        rlarr = new RelativeLayout[]{rl1, rl2, rl3, rl4, rl5};

        updateTabbar();

        // Looked up after updateTabbar, which does not touch fl; the tab listeners and onResume
        // run later and depend on it being set.
        fl = (FrameLayout) findViewById(R.id.tbarFrameLayout);
    }

    /**
     * Adds the given layout as children of fl; call it only after initTabbar has run, since fl is
     * null before then.
     */
    public void inflateThis(int resid) {
        View.inflate(this, resid, fl);
    }

    /**
     * Repaints from selectedIndex: every icon is first reset to its unselected drawable and then
     * only the selected tab's icon is swapped, so an earlier highlight never lingers. Example:
     * selectedIndex 3 leaves four unselected icons and shows icon_temoins_sel on the fourth tab.
     */
    protected void updateTabbar() {
        iv1.setImageResource(R.drawable.icon_mes_scans_unsel);
        iv2.setImageResource(R.drawable.icon_doc_unsel);
        iv3.setImageResource(R.drawable.icon_scan_unsel);
        iv4.setImageResource(R.drawable.icon_temoins_unsel);
        iv5.setImageResource(R.drawable.icon_preferences_unsel);

        switch (selectedIndex) {
            case 0:
                iv1.setImageResource(R.drawable.icon_mes_scans_sel);
                break;
            case 1:
                iv2.setImageResource(R.drawable.icon_doc_sel);
                break;
            case 2:
                iv3.setImageResource(R.drawable.icon_scan_unsel);
                break;
            case 3:
                iv4.setImageResource(R.drawable.icon_temoins_sel);
                break;
            case 4:
                iv5.setImageResource(R.drawable.icon_preferences_sel);
                break;
        }

        // Every label goes back to the unselected blue and every cell to a fully transparent
        // background before the highlight is applied.
        for (int i = 0; i < tvarr.length; i++) {
            tvarr[i].setTextColor(text_unsel_color);
            rlarr[i].setBackgroundColor(Color.parseColor("#00000000"));
        }
        // The third label is set white whatever the selection; the next line then whitens the
        // selected one, which may be that same label.
        tvarr[2].setTextColor(text_sel_color);
        tvarr[selectedIndex].setTextColor(text_sel_color);
        rlarr[selectedIndex].setBackgroundResource(R.drawable.gradient_bar_sel);
    }

    /**
     * The only setter that also repaints; assigning selectedIndex directly would leave the bar
     * showing the previous tab.
     */
    protected void setSelectedIndex(int val) {
        this.selectedIndex = val;
        updateTabbar();
    }

    @Override
    protected void onResume() {
        // Undoes the hiding that a tab tap did before this activity left the screen.
        fl.setVisibility(View.VISIBLE);
        super.onResume();
    }

}

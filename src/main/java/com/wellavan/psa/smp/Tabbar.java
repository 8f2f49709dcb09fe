/*
 * Custom RelativeLayout form of the same five-tab bar: it inflates the tabbar layout into itself,
 * takes its starting tab from an optional selected XML attribute, and repaints icons, label
 * colours and cell backgrounds whenever a tab is tapped. All three constructors end in initTabbar,
 * which finds the views, gives each cell a listener that calls setSelectedIndex with its own
 * index, fills the parallel arrays and paints once. Taps here only move the highlight; no activity
 * is started.
 */
package com.wellavan.psa.smp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Tabbar extends RelativeLayout {
    TextView tx1, tx2, tx3, tx4, tx5;
    ImageView iv1, iv2, iv3, iv4, iv5;
    ImageView[] ivarr;
    RelativeLayout rl1, rl2, rl3, rl4, rl5;
    TextView[] tvarr;
    RelativeLayout[] rlarr;
    /**
     * Starting tab, 0 through 4; the XML attribute can replace it before the first paint.
     */
    int selectedIndex = 0;

    public final int text_unsel_color = Color.parseColor("#05A2D2");
    public final int text_sel_color = Color.parseColor("#FFFFFF");

    public Tabbar(Context ctx) {
        super(ctx);
        initTabbar(null);
    }

    public Tabbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTabbar(attrs);
    }

    public Tabbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTabbar(attrs);
    }

    /**
     * The layout inflater is taken from the context cast to Activity, so this view must be created
     * with an Activity context or the cast throws ClassCastException.
     */
    public void initTabbar(AttributeSet attrs) {
        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.tabbar, this, true);

        if (attrs != null) {
            // Read with a null namespace, so only an unprefixed selected attribute is seen;
            // Integer.valueOf throws NumberFormatException on text that is not a whole number, and
            // a value outside 0..4 makes updateTabbar throw.
            String att = attrs.getAttributeValue(null, "selected");
            if (att != null) {
                // Views are not found yet; updateTabbar() below applies the selection
                selectedIndex = Integer.valueOf(att);
            }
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

        // Each cell's listener only records its index and repaints.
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

        // Filled before updateTabbar, which loops over these arrays.
        tvarr = new TextView[]{tx1, tx2, tx3, tx4, tx5};
        ivarr = new ImageView[]{iv1, iv2, iv3, iv4, iv5};
        rlarr = new RelativeLayout[]{rl1, rl2, rl3, rl4, rl5};

        updateTabbar();
    }

    /**
     * Same repaint steps as in TabBarActivity: reset every icon, label and background, then
     * highlight selectedIndex; here the fifth tab shows icon_doc_unsel and icon_doc_sel.
     */
    private void updateTabbar() {
        iv1.setImageResource(R.drawable.icon_mes_scans_unsel);
        iv2.setImageResource(R.drawable.icon_doc_unsel);
        iv3.setImageResource(R.drawable.icon_scan_unsel);
        iv4.setImageResource(R.drawable.icon_temoins_unsel);
        iv5.setImageResource(R.drawable.icon_doc_unsel);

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
                iv5.setImageResource(R.drawable.icon_doc_sel);
                break;
        }

        for (int i = 0; i < tvarr.length; i++) {
            tvarr[i].setTextColor(text_unsel_color);
            rlarr[i].setBackgroundColor(Color.parseColor("#00000000"));
        }
        // The third label is white whatever the selection, as in TabBarActivity.
        tvarr[2].setTextColor(text_sel_color);
        tvarr[selectedIndex].setTextColor(text_sel_color);
        rlarr[selectedIndex].setBackgroundResource(R.drawable.gradient_bar_sel);

    }

    /**
     * Setting the index through this method keeps the painted bar in step with selectedIndex.
     */
    private void setSelectedIndex(int val) {
        this.selectedIndex = val;
        updateTabbar();
    }
}

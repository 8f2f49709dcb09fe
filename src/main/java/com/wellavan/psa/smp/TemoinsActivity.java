/*
 * Témoins tab screen: it takes the témoin list from DataPackage.dal, keeps the first témoin seen
 * for each image path, and shows their pictures two per row in a ListView it builds inside the tab
 * bar's content frame. The activity is its own ListAdapter; getView fills a RowView, showing a
 * shared half-size placeholder bitmap until a background thread decodes each picture and posts it
 * back to the main thread. Tapping a picture finds its témoin through the image path stored in the
 * view's tag and opens ItemDisplayActivity with that témoin's itemid. The placeholder is dropped
 * in onPause and decoded again on resume or on the next getView.
 */
package com.wellavan.psa.smp;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellavan.psa.smp.data.DataPackage;
import com.wellavan.psa.smp.data.model.TemoinInfo;
import com.wellavan.psa.smp.tool.Tool;

import java.util.ArrayList;
import java.util.HashMap;

public class TemoinsActivity extends TabBarActivity implements ListAdapter {
    /**
     * Full list from the data layer, témoins sharing an image included.
     */
    ArrayList<TemoinInfo> temoins;
    /**
     * Témoins actually shown, one per image path, in list order; the adapter reads only this list.
     */
    ArrayList<TemoinInfo> temoinsVisible;

    FrameLayout parent;
    ListView lv;
    /**
     * True between onResume and onPause.
     */
    boolean isdisplayed = false;
    /**
     * Image path to the first témoin using it; row binding and picture taps both resolve témoins
     * through this map.
     */
    HashMap<String, TemoinInfo> icos = new HashMap<String, TemoinInfo>();
    /**
     * Placeholder shown while pictures decode; null after onPause until reloaded.
     */
    Bitmap defaultBm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Highlights the fourth tab, index 3, on this screen's own bar.
        super.setSelectedIndex(3);
        // fl is set only once super.onCreate has run initTabbar, so this must follow it;
        // initLayout adds its views to parent.
        parent = fl;
        initLayout();
    }

    @Override
    protected void onResume() {
        if (defaultBm == null) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // inSampleSize 2 halves width and height, so a 400x300 image decodes to 200x150, a
            // quarter of the pixels.
            opt.inSampleSize = 2;
            defaultBm = BitmapFactory.decodeResource(getResources(), R.drawable.defaut, opt);
        }
        // A tab tap here highlighted another index before leaving; with REORDER_TO_FRONT the same
        // instance comes back, so the témoins tab is highlighted again.
        super.setSelectedIndex(3);
        super.onResume();
        if (isdisplayed == false) {
            isdisplayed = true;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        isdisplayed = false;
        // Releases the placeholder while hidden; onResume or getView decodes it again.
        defaultBm = null;
    }

    public void initLayout() {
        // DataPackage.dal must already be set; it is not checked for null here.
        temoins = DataPackage.dal.getTemoinsList();
        temoinsVisible = new ArrayList<>();
        // Keep only one témoin per image
        for (TemoinInfo t : temoins) {
            // A later témoin whose path is already in the map is skipped, so the first one in list
            // order wins.
            TemoinInfo ti = icos.get(t.imagepath);

            if (ti == null) {
                icos.put(t.imagepath, t);
                temoinsVisible.add(t);
            }
        }

        lv = new ListView(this);
        // Pixel sizes for the 10 dp gaps and the 1 dp divider height.
        int pix = (int) Tool.dipToPixels(this, 10);
        int pixone = (int) Tool.dipToPixels(this, 1);

        LinearLayout.LayoutParams llll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0);
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);

        llll.setMargins(0, 0, 0, 0);
        ll.setLayoutParams(llll);
        this.parent.addView(ll);

        TextView tv = new TextView(this);
        tv.setText(getString(R.string.temoins));

        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextColor(Color.parseColor("#3b3a48"));
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextSize(Tool.spToPixels(this, 8));

        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        lllp.setMargins(0, (int) Tool.dipToPixels(this, 8), 0, pix);
        ll.addView(tv, lllp);

        // Grey divider one dp high between the title and the list, followed by a 10 dp gap.
        View barregrise = new View(this);
        barregrise.setBackgroundColor(Color.parseColor("#d0d0d0"));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pixone);
        lp.setMargins(0, 0, 0, pix);
        barregrise.setLayoutParams(lp);

        ll.addView(barregrise);

        ll.addView(lv);

        // With the activity as adapter, getCount and getView below feed the list.
        lv.setAdapter(this);

        lv.setCacheColorHint(Color.TRANSPARENT);

    }

    @Override
    public int getCount() {
        // Two témoins per row
        return (int) Math.ceil(temoinsVisible.size() / 2.0);
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The rows never change once initLayout has run, so the position is a stable id.
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // onPause may have released the placeholder; it is reloaded before any row uses it.
        if (this.defaultBm == null) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = 2;
            defaultBm = BitmapFactory.decodeResource(getResources(), R.drawable.defaut, opt);
        }
        Log.d("PSA", " getview : " + i);
        RowView rview;

        // With a single view type, any recycled view is a RowView created here, which the cast
        // relies on.
        if (convertView == null) {
            rview = new RowView(viewGroup.getContext());
        } else {
            rview = (RowView) convertView;
        }
        // Row i shows visible témoins 2i and 2i + 1; row 2 shows indexes 4 and 5.
        int tempos = i * 2;

        // Both slots get the placeholder first, so a recycled row does not keep its previous
        // pictures while the new ones decode.
        rview.imgvLeft.setImageBitmap(defaultBm);
        rview.imgvRight.setImageBitmap(defaultBm);

        TemoinInfo t = temoinsVisible.get(tempos);
        // temoinsVisible holds the first témoin for each path, so this lookup returns t itself.
        TemoinInfo ti = icos.get(t.imagepath);


        rview.setImgvLeft(ti);
        // With 5 visible témoins, row 2 has tempos 4 and 4 + 1 = 5 is not below 5, so the right
        // slot is hidden.
        if ((tempos + 1) < temoinsVisible.size()) {
            TemoinInfo t1 = temoinsVisible.get(tempos + 1);
            TemoinInfo ti1 = icos.get(t1.imagepath);
            rview.setImgvRight(ti1);


        } else {
            rview.setImgvRight(null);
        }

        return rview;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int i) {
        // No row is selectable as a list item; taps are handled by the image views' own listeners.
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }


    public class temoinico {
        String imgname;
        String item;
    }

    /**
     * Horizontal row of two image slots with weight 1 each out of a weight sum of 2, so each takes
     * half the width; both share one LayoutParams with 10 dp margins at left, right and bottom.
     */
    public class RowView extends LinearLayout {
        ImageView imgvLeft;
        ImageView imgvRight;

        public RowView(Context ctx) {
            super(ctx);
            int pix = (int) Tool.dipToPixels(ctx, 10);
            this.setOrientation(HORIZONTAL);
            this.setWeightSum(2);
            LayoutParams imglp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f);
            imglp.setMargins(pix, 0, pix, pix);
            imgvLeft = new ImageView(ctx);
            imgvLeft.setLayoutParams(imglp);
            this.addView(imgvLeft);
            // FIT_START with adjusted bounds keeps the picture's aspect ratio, aligns it to the
            // top left and lets the view's height follow the picture.
            imgvLeft.setScaleType(ImageView.ScaleType.FIT_START);
            imgvLeft.setAdjustViewBounds(true);
            imgvLeft.setBackgroundColor(Color.parseColor("#FFFFFF"));

            imgvLeft.setImageBitmap(defaultBm);

            imgvLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag holds an image path, so the map yields the first témoin with that
                    // picture, whose itemid is sent with selectID 3.
                    TemoinInfo t = icos.get(view.getTag(R.id.viTag));
                    Intent i = new Intent(TemoinsActivity.this, ItemDisplayActivity.class);
                    i.putExtra("itemid", t.itemid);
                    i.putExtra("selectID", 3);
                    startActivity(i);
                }
            });

            imgvRight = new ImageView(ctx);
            imgvRight.setLayoutParams(imglp);
            this.addView(imgvRight);
            imgvRight.setScaleType(ImageView.ScaleType.FIT_START);
            imgvRight.setAdjustViewBounds(true);
            imgvRight.setImageBitmap(defaultBm);
            imgvRight.setBackgroundColor(Color.parseColor("#FFFFFF"));
            imgvRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    TemoinInfo t = icos.get(view.getTag(R.id.viTag));
                    Intent i = new Intent(TemoinsActivity.this, ItemDisplayActivity.class);
                    i.putExtra("itemid", t.itemid);
                    i.putExtra("selectID", 3);
                    startActivity(i);
                }
            });


        }

        public void setImgvLeft(TemoinInfo ti) {
            // The tag is set at once, so a tap finds this row's témoin before its picture loads.
            imgvLeft.setTag(R.id.viTag, ti.imagepath);
            // Each bind starts a new thread that decodes the file at half size off the main
            // thread, then posts the bitmap to the main looper, where views may be changed; if
            // decodeFile cannot read the file it returns null and the slot is cleared.
            Thread t = new Thread() {
                public void run() {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inSampleSize = 2;
                    final Bitmap b = BitmapFactory.decodeFile(DataPackage.pathImage + ti.imagepath, opt);
                    Handler mainHandler = new Handler(TemoinsActivity.this.getMainLooper());

                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {

                            // A row rebound meanwhile keeps its new témoin's picture.
                            if (ti.imagepath.equals(imgvLeft.getTag(R.id.viTag)))
                                imgvLeft.setImageBitmap(b);
                        }
                    };
                    mainHandler.post(myRunnable);

                }
            };
            t.start();
        }

        public void setImgvRight(TemoinInfo ti) {
            if (ti == null) {
                // INVISIBLE rather than GONE keeps the empty slot's half of the width, so the left
                // picture does not widen across the row.
                imgvRight.setVisibility(View.INVISIBLE);
            } else {

                imgvRight.setVisibility(View.VISIBLE);
                // Tagged before the decode starts, so the posted result can check it still belongs
                // to this slot.
                imgvRight.setTag(R.id.viTag, ti.imagepath);
                Thread t = new Thread() {
                    public void run() {
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        opt.inSampleSize = 2;
                        final Bitmap b = BitmapFactory.decodeFile(DataPackage.pathImage + ti.imagepath, opt);
                        Handler mainHandler = new Handler(TemoinsActivity.this.getMainLooper());

                        Runnable myRunnable = new Runnable() {
                            public void run() {
                                if (ti.imagepath.equals(imgvRight.getTag(R.id.viTag)))
                                    imgvRight.setImageBitmap(b);
                            }
                        };
                        mainHandler.post(myRunnable);
                    }
                };
                t.start();
            }
        }


    }


}

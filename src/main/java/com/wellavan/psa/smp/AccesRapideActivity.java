/*
 * Shows tab 1 as a scrolling list of document categories, each a header followed by rows of two
 * tappable document images. onCreate loads the categories from DataPackage.dal and flattens them
 * into alrt, and the activity then serves alrt as its own ListAdapter. getView turns header rows
 * into a TextView and document rows into a DocRowUi. The list UI is built in onResume and removed
 * in onPause, guarded by isdisplayed, while alrt is built once per activity instance.
 */
package com.wellavan.psa.smp;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellavan.psa.smp.data.DataPackage;
import com.wellavan.psa.smp.data.model.Docs;
import com.wellavan.psa.smp.data.model.Docs.docitem;
import com.wellavan.psa.smp.tool.Tool;

import java.io.File;
import java.util.ArrayList;

public class AccesRapideActivity extends TabBarActivity implements ListAdapter {

	/**
	 * Base of every list row; type is 0 for a header and 1 for a document pair, matching
	 * getItemViewType and the two view types from getViewTypeCount.
	 */
	public class rowTyped
	{
		public int type;
		public int id = rowid;
		/**
		 * The constructor overrides the field initializer with ++rowid, so ids come from the
		 * shared static counter: the first row created in the process gets 1, the next 2, and so
		 * on.
		 */
		public rowTyped(){id = ++rowid;}
	}
	
	public class DocRowData extends rowTyped
	{
		public DocRowData() {
			super();
			this.type =1;
		}
		/**
		 * d2 stays null for the last row of a category with an odd number of items.
		 */
		public docitem d1;
		public docitem d2;
		
		
	}
	
	public class HeaderRowData extends rowTyped
	{
		public HeaderRowData(String txt)
		{
			super();
			this.type = 0;
			this.text = txt;
		}
		public String text;	
	}
	
	
	/**
	 * Two equal image columns: with weight sum 2, width 0 and weight 1 each, every image takes
	 * half the row minus its 10dp side margins.
	 */
	public class DocRowUi extends LinearLayout
	{

		public DocRowUi()
		{
			super(AccesRapideActivity.this);
			
			int pix = (int)Tool.dipToPixels(AccesRapideActivity.this, 10);
			
			LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,0);
			lllp.setMargins(0, 0, 0, pix);
			setOrientation(LinearLayout.HORIZONTAL);
			setWeightSum(2);
			setLayoutParams(lllp);
			setBackgroundColor(Color.TRANSPARENT);
			LinearLayout.LayoutParams lllpImg = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,1);
			lllpImg.setMargins(pix, 0, pix, pix);
			
			imgvLeft = new ImageView(AccesRapideActivity.this);
			imgvLeft.setBackgroundColor(Color.WHITE);
			imgvLeft.setLayoutParams(lllpImg);
			addView(imgvLeft);
			// With adjustViewBounds and a wrap_content height, the view's height follows the
			// bitmap's aspect ratio, and the image is pinned to the top-left.
			imgvLeft.setScaleType(ScaleType.FIT_START);
			imgvLeft.setAdjustViewBounds(true);
			
			imgvLeft.setBackgroundColor(Color.parseColor("#666666"));
			
			imgvRight = new ImageView(AccesRapideActivity.this);
			imgvRight.setLayoutParams(lllpImg);
			addView(imgvRight);
			imgvRight.setScaleType(ScaleType.FIT_START);
			imgvRight.setAdjustViewBounds(true);
			imgvRight.setBackgroundColor(Color.parseColor("#666666"));

			
			// One listener serves both images and reads the document from the view's tag under key
			// R.id.viTag, set by setImgvLeft and setImgvRight.
			OnClickListener ocl = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// An eq document sends typeid as the int extra id, and an it document sends it
					// unchanged as the string extra itemid; other types do nothing. parseInt
					// throws NumberFormatException if an eq typeid is not a decimal integer.
					docitem di = (docitem)v.getTag(R.id.viTag);
					if (di.type.equals("eq"))
					{
						Intent i = new Intent(AccesRapideActivity.this, ItemDisplayActivity.class);
						i.putExtra("id", Integer.parseInt(di.typeid));
						startActivity(i);
					}
					else if (di.type.equals("it"))
					{
						Intent i = new Intent(AccesRapideActivity.this, ItemDisplayActivity.class);
						i.putExtra("itemid", di.typeid);
						startActivity(i);
					}
				}
			};
			
			
			
			imgvRight.setOnClickListener(ocl);
			imgvLeft.setOnClickListener(ocl);

		}

		/**
		 * Stores the document in the tag that the click listener reads. It loads the image from
		 * DataPackage.pathImage if the file exists there, otherwise from DataPackage.pathDocImage;
		 * setImgvRight works the same way.
		 */
		public void setImgvLeft(String imagepath, docitem dc) {
			imgvLeft.setTag(R.id.viTag, dc);
			if((new File(DataPackage.pathImage+imagepath)).exists())
				imgvLeft.setImageBitmap(BitmapFactory.decodeFile(DataPackage.pathImage+imagepath));
			else
				imgvLeft.setImageBitmap(BitmapFactory.decodeFile(DataPackage.pathDocImage+imagepath));
			
		}
		public void setImgvRight(String imagepath, docitem dc) {
			imgvRight.setTag(R.id.viTag, dc);
			if((new File(DataPackage.pathImage+imagepath)).exists())
				imgvRight.setImageBitmap(BitmapFactory.decodeFile(DataPackage.pathImage+imagepath));
			else
				imgvRight.setImageBitmap(BitmapFactory.decodeFile(DataPackage.pathDocImage+imagepath));
			
		}
		ImageView imgvLeft;
		ImageView imgvRight;


		
	}
	
	ArrayList<rowTyped> alrt;
	

	//contient des listes de documents
	ArrayList<Docs> docs;
	ListView lv;
	FrameLayout parent;
	
	
	/**
	 * Static and never reset, so ids keep rising across every instance of the activity; getItemId
	 * returns them and hasStableIds reports them as stable.
	 */
	public static int rowid =0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setSelectedIndex(1);
		
		parent = fl;
		
		docs = DataPackage.dal.getAllFonctionsPrincipalesCat(); 
		alrt = new ArrayList<rowTyped>();
		
		
		
		// For items a, b, c this yields a header, then a row {a, b} and a row {c, null}. With only
		// a and b, the fresh row created after b is never added.
		for (Docs d : docs)
		{
			
			alrt.add(new HeaderRowData(d.text));
			
			// two documents per row
			DocRowData cur = new DocRowData();
			int nb=0;
			for (docitem di : d.items)
			{
				
				// A row is appended as soon as it gets its first item, so a category with no items
				// adds only its header.
				if (nb==0)
				{
					alrt.add(cur);
					cur.d1 = di;
					nb++;
				}
				else if (nb==1)
				{
					cur.d2 = di;	
					cur = new DocRowData();
					nb=0;
				}
				
				
				
			}
			
		}
		

		
	}

	boolean isdisplayed =false;
	 
	@Override
	protected void onResume() {
		super.onResume();
		// Only one layout is attached at a time: onPause empties fl and resets the flag, so each
		// resume after a pause builds a fresh ListView.
		if (!isdisplayed)
		{
			initLayout();
			isdisplayed= true;
			super.setSelectedIndex(1);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		fl.removeAllViews();
		isdisplayed= false;
	}

	/**
	 * Builds a vertical column in parent, which is fl: a centred title TextView with no text set,
	 * a 1dp grey bar, then the ListView, with this activity as its adapter.
	 */
	public void initLayout()
	{
		lv = new ListView(this);
		lv.setDivider(null);
		lv.setDividerHeight(0);
		
		int pix = (int) Tool.dipToPixels(this, 10);
		int pixone = (int) Tool.dipToPixels(this, 1);
		
		LinearLayout.LayoutParams llll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,0);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		llll.setMargins(0,0,0,0);
		ll.setLayoutParams(llll);
		
		
		parent.addView(ll);
		
		
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setTypeface(Typeface.createFromAsset(getAssets(), "Peugeot_Bold.otf"));
		tv.setTextColor(Color.parseColor("#3b3a48"));
		
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,0);
		lllp.setMargins(0,0,0,pix);
		tv.setLayoutParams(lllp);
	
		
		ll.addView(tv);
		
		View barregrise = new View(this);
		barregrise.setBackgroundColor(Color.parseColor("#d0d0d0"));
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,pixone);
		lp.setMargins(0, 0, 0, pix);
		barregrise.setLayoutParams(lp);
		
		ll.addView(barregrise);
		ll.addView(lv);
		
		lv.setAdapter(this);

		
		
	}
	
	
	
	
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int i) {
		return true;
	}

	/**
	 * Observers are ignored; alrt doesn't change after onCreate, so the list is never told to
	 * refresh.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		
	}

	@Override
	public int getCount() {
		return alrt.size();
	}

	@Override
	public Object getItem(int i) {
		return alrt.get(i);
	}

	@Override
	public long getItemId(int i) {
		return alrt.get(i).id;
	}

	@Override
	public int getItemViewType(int i) {
		return alrt.get(i).type;
	}

	/**
	 * ListView passes a convertView only from a row of the same view type, so the casts below
	 * match the row kind. New views are built only when there is nothing to recycle.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View view = null;
		
		if (alrt.get(position).type ==0)
		{
			TextView v = null;
			
			
			if (convertView ==null)
			{
				v =new TextView(this);
				view = v;
				// Three fixed lines give every header the same height, with the text centred
				// vertically and indented 10dp.
				v.setLines(3);
				v.setTypeface(Typeface.createFromAsset(getAssets(), "Peugeot_Bold.otf"));
				v.setTextColor(Color.parseColor("#3b3a48"));
				v.setGravity(Gravity.CENTER_VERTICAL);
				v.setPadding((int)Tool.dipToPixels(this, 10), 0, 0, 0);
			}
			else
			{
				v = (TextView)convertView ;
				view = v;
			}
			
			HeaderRowData hrd = (HeaderRowData) alrt.get(position);
			v.setText(hrd.text);
			
			
			
		}
		
		else if (alrt.get(position).type ==1)
		{
			DocRowUi dru = null;
			
			if (convertView==null)
			{
				dru = new DocRowUi();
				view = dru;
			}
			else
			{
				dru = (DocRowUi) convertView;
				view = dru;
			}
				
			

			
			DocRowData drd = (DocRowData) alrt.get(position);
			
			if (drd.d1!=null && drd.d1.image!=null)
			{
				dru.setImgvLeft(drd.d1.image,drd.d1);
			}
			// With no second document, the right slot gets an empty image name and d1 as its tag,
			// so tapping it opens the left document.
			if (drd.d2!=null && drd.d2.image!=null)
			{
				dru.setImgvRight(drd.d2.image,drd.d2);
			}
			else
				dru.setImgvRight("",drd.d1);
			
		}
		
		
		
		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		// Reports non-empty even when alrt has no rows.
		return false;
	}

}

/*
 * Builds a scan tile: a FrameLayout inflated from a layout, with a two-line auto-resizing label
 * and an image view that plays a GIF file or shows a bitmap decoded off the UI thread. Tapping the
 * image toggles the highlight and then notifies the parent listener. pause releases the image, and
 * restart reloads it and applies the grey overlay for grayed items.
 */
package com.wellavan.psa.smp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.wellavan.psa.smp.data.model.OptionSubElem;
import com.wellavan.psa.smp.tool.AutoResizeTextView;
import com.wellavan.psa.smp.tool.GifDecoderView;
import com.wellavan.psa.smp.tool.Tool;

import java.io.File;
import java.io.IOException;

public class Vignette {
	
	private RelativeLayout container;
	
	
	AutoResizeTextView tv;
	GifDecoderView iv;	
	private String text;
	private String pathImage;
	Context ctx ;
	RelativeLayout top;
	RelativeLayout bottom;
	
	public FrameLayout fl;
	public OptionSubElem subelem;
	public IClickListener parent;
	public boolean selected;
	
	public boolean isGrayed;
	View greyview;

	
	public Vignette(OptionSubElem elem, Context context)
	{
		// The delegating constructor builds the whole tile and starts loading the image before
		// subelem and isGrayed are assigned here.
		this(elem.name, elem.imagename, context);
		subelem = elem;
		if(elem.itemname.contains("!"))
		{
			// Grayed only affects the view when restart is called, which is the only place
			// greyview's alpha is set.
			isGrayed = true;
		}
		else
		{
			isGrayed = false;	
		}
	}
	public Vignette( String text, String pathImage, Context context, ImageView.ScaleType resizeMode)
	{
		this(text, pathImage, context);
		
		// Runs after the base constructor, so this scale type replaces the CENTER_CROP set there.
		iv.setScaleType(resizeMode);
		
	}
	public Vignette( String text, String pathImage, Context context) {
		
		ctx = context;
		fl = new FrameLayout(ctx);
		
		
		// inflating layout
		LayoutInflater pf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pf.inflate(R.layout.vignetteandlabel_messcan, fl);
		
		greyview = fl.findViewById(R.id.greyview);
		//getting texviews
		container = (RelativeLayout) fl.findViewById(R.id.container);
		tv = (AutoResizeTextView) fl.findViewById(R.id.textvignette);
		// Equal minimum and maximum lines keep every label two lines tall, whatever the text
		// length.
		tv.setMaxLines(2);
		tv.setMinLines(2);
		
		// image view (GIF or bitmap)
		iv =(GifDecoderView) fl.findViewById(R.id.imagevignette);
		// Fixes the image width at 100 dp, converted to pixels for the current screen density.
		iv.getLayoutParams().width = (int) Tool.dipToPixels(ctx, 100);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		
		//and the setting the various things
			
		top = (RelativeLayout) fl.findViewById(R.id.laytop);
		bottom = (RelativeLayout) fl.findViewById(R.id.rlVignetteBas);
		
		selected = false;
		iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The selection is toggled before the listener runs, so the listener sees the new
				// value; with no parent set, the tap only changes the highlight.
				setSelected(!selected);
				if (parent != null)
					parent.itemWasClicked(this, subelem);
			}
		});
		
		
		
		// set the params
		setText(text);
		setPathImage(pathImage);	
	}
	
	public void setParent(IClickListener parent)
	{
		this.parent = parent;
	}
	
	public FrameLayout getLayout() {
		return fl;
	}
	

	public String getPathImage() {
		return pathImage;
	}
	
	public void setContainerColor(int color)
	{
		container.setBackgroundColor(color);
	}

	/**
	 * Handles three cases: an empty path shows the default drawable; a path containing ".gif"
	 * anywhere plays through the GIF view, where an IOException is only printed; any other path is
	 * decoded on a new thread. A null path throws NullPointerException at the length check.
	 */
	public void setPathImage(String path) {
		
		this.pathImage = path;
		if (pathImage.length() == 0)
		{
			iv.setImageResource(R.drawable.defaut);
		}
		else if (pathImage.contains(".gif"))
		{
			try {
				iv.playGif(new File(pathImage));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else {
			new Thread(new Runnable() {
				
				public void run() {
					
					BitmapFactory.Options opt = new BitmapFactory.Options();
					// Sample size 2 halves each dimension, so an 800x600 file decodes to 400x300,
					// a quarter of the pixels.
					opt.inSampleSize = 2;
					final Bitmap bmap = BitmapFactory.decodeFile(pathImage, opt);
					Handler mainHandler = new Handler(ctx.getMainLooper());

					Runnable myRunnable = new Runnable() {
					@Override
					public void run() {
						iv.setImageBitmap(bmap);
					} 
					};
					// The decode runs off the UI thread, but the bitmap must be set on the main
					// looper, so it is posted there.
					mainHandler.post(myRunnable);
				}
			}).start();
		}
		
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		
		tv.setText(text);
	}
	
	/**
	 * Changes only the top and bottom backgrounds; it does not notify the parent, unlike a tap.
	 */
	public void setSelected(boolean sel)
	{
		selected = sel;
		if (sel)
		{
			bottom.setBackgroundResource(R.drawable.vignettebas_hl);
			top.setBackgroundResource(R.drawable.rounditem_hl);
		}
		else
		{
			bottom.setBackgroundResource(R.drawable.vignettebas);
			top.setBackgroundResource(R.drawable.rounditem);
		}
	}
	/**
	 * pause stops a GIF or drops the bitmap. restart reloads the bitmap from pathImage (the default
	 * drawable for an empty path), so the two are meant to be used as a pair.
	 */
	public void pause()
	{
		if (iv.playable)
			iv.stop();
		else
			iv.setImageDrawable(null);
	}
	public void restart()
	{
		// The 0.6 alpha dims the overlay each time the tile is restarted, never at construction.
		if (isGrayed)
			greyview.setAlpha(0.6f);
		
		// Playable GIFs resume through the GIF view; otherwise the image is rebuilt as
		// setPathImage would, with the default drawable for an empty path or a half-size decode
		// posted to the UI thread.
		if (iv.playable)
			iv.restart();
		else if (pathImage.length() == 0)
			iv.setImageResource(R.drawable.defaut);
		else
			new Thread(new Runnable() {
				
				public void run() {
					
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inSampleSize = 2;
					final Bitmap bmap = BitmapFactory.decodeFile(pathImage, opt);
					Handler mainHandler = new Handler(ctx.getMainLooper());

					Runnable myRunnable = new Runnable() {
					@Override
					public void run() {
						iv.setImageBitmap(bmap);
					} 
					};
					mainHandler.post(myRunnable);
				}
			}).start();
		
	}
}

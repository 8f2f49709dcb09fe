/*
 * Builds a document tile that stays invisible until its image is ready and then becomes visible
 * unless HasToBeHidden is set. show and hide are guarded by isVisible, so repeated calls do
 * nothing and a decode that finishes after hide is dropped. Vignette mode decodes at half
 * resolution. A tap forwards this tile and its tag object to the listener.
 */
package com.wellavan.psa.smp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.wellavan.psa.smp.tool.AutoResizeTextView;
import com.wellavan.psa.smp.tool.GifDecoderView;

import java.io.File;
import java.io.IOException;

public class VignetteDoc {
	
	AutoResizeTextView tv;
	GifDecoderView iv;	
	private String text;
	private String pathImage;
	Context ctx ;
	RelativeLayout top;
	RelativeLayout bottom;
	public FrameLayout fl;
	
	IClickListener listener;
	Object tagObject;
	
	boolean isVisible = false;
	
	private boolean vignetteMode = false;
	
	// when set, the layout stays invisible after the image is loaded
	public boolean HasToBeHidden = false;
	
	public VignetteDoc( String text, String pathImage, Context context) {
		
		ctx = context;
		fl = new FrameLayout(ctx);
		// inflating layout
		fl.setVisibility(FrameLayout.INVISIBLE);
		
		LayoutInflater pf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pf.inflate(R.layout.vignetteandlabel, fl);
		//getting texviews
		tv =(AutoResizeTextView) fl.findViewById(R.id.textvignette);
		tv.setGravity(Gravity.CENTER);
		
		tv.setMaxLines(2);
		tv.setMinLines(2);
		
		// image view (GIF or bitmap)
		iv =(GifDecoderView) fl.findViewById(R.id.imagevignette);
		
				
		
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
	
	
		//and the setting the various things
		top = (RelativeLayout) fl.findViewById(R.id.laytop);
		bottom = (RelativeLayout) fl.findViewById(R.id.rlVignetteBas);
		
		iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.itemWasClicked(VignetteDoc.this, tagObject);	
			}
		});
		
		// set the params
		setText(text);
		setPathImage(pathImage);	
	}
	
	
	public void setListener(IClickListener listener) {
		this.listener = listener;
	}


	public FrameLayout getLayout() {
		return fl;
	}
	

	public String getPathImage() {
		return pathImage;
	}
	
	public void setPathImage(String path) {
		
		// Trimming keeps surrounding whitespace out of the length test and the file path. show
		// does nothing while the tile is already visible, so a new path on a visible tile is not
		// loaded until hide and show are called.
		this.pathImage = path.trim();
		
		show();
	}
	
	public void show()
	{
		if (!isVisible)
		{
			// The flag is set before any loading starts, so a second show cannot launch another
			// decode thread.
			isVisible = true;
			
			// Paths shorter than 4 characters use the default drawable, shown like a loaded image.
			if(pathImage.length() < 4)
			{
				Resources res = ctx.getResources();
				int id = R.drawable.defaut;
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// Vignette mode is read at load time; because the constructor already calls show,
				// a mode set afterwards only applies to loads after a hide and show.
				if (isVignetteMode())
				{
					opt.inSampleSize = 2;
				}
				Bitmap b = BitmapFactory.decodeResource(res, id, opt);
				iv.setImageBitmap(b);
				if(!HasToBeHidden)
					fl.setVisibility(FrameLayout.VISIBLE);
			}
			else if (pathImage.contains(".gif"))
			{
				try {
					iv.playGif(new File(pathImage));
					// The tile is revealed only when playGif succeeds; after an IOException it
					// stays invisible even though isVisible is true.
					if(!HasToBeHidden)
						fl.setVisibility(FrameLayout.VISIBLE);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else {
				new Thread(new Runnable() {
					
					public void run() {
						
						BitmapFactory.Options opt = new BitmapFactory.Options();
						
						if (isVignetteMode())
						{
							opt.inSampleSize = 2;
						}
						final Bitmap bmap = BitmapFactory.decodeFile(pathImage, opt);
						
						// The bitmap is decoded on the worker thread, but views may only be
						// touched on the main looper, so the update is posted there.
						Handler mainHandler = new Handler(ctx.getMainLooper());
	
						Runnable myRunnable = new Runnable() {
						@Override
						public void run() {
							// A tile hidden meanwhile stays hidden and empty.
							if (!isVisible)
								return;
							iv.setImageBitmap(bmap);
							if(!HasToBeHidden)
								fl.setVisibility(FrameLayout.VISIBLE);
						} 
						};
						mainHandler.post(myRunnable);
					}
				}).start();
			}
		}
	}
	
	public void hide()
	{
		if (isVisible)
		{
			isVisible = false;
			fl.setVisibility(FrameLayout.INVISIBLE);
			
			
			
			// Stops a GIF, or drops the bitmap reference so it can be collected; show must be
			// called again to reload.
			if (iv.playable)
				iv.stop();
			else
				iv.setImageDrawable(null);
		}
	}

	public void setTagobj(Object tagObject) {
		this.tagObject = tagObject;
	}
	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		
		tv.setText(text);
	}
	
	public void setTextSize(int sp)
	{
		tv.setTextSize(sp);
	}
	
	/**
	 * Only swaps the highlight backgrounds; no selection state is stored.
	 */
	public void setSelected(boolean sel)
	{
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
	public void recycle()
	{
		// Stops the GIF view unconditionally, whether or not a GIF was playing.
		iv.stop();
	}
	
	boolean isVignetteMode() {return vignetteMode;}
	void setVignetteMode(boolean value) {this.vignetteMode = value;}
}

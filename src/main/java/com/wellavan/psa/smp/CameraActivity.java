/*
 * Shows a live camera preview on tab 2 inside a RelativeLayout inset 15dp within fl, with a
 * viewfinder image centred over it and a flip-camera button at the top right. The button is hidden
 * when clp reports no front camera; otherwise a tap calls switchCam. The viewfinder is passed to
 * clp through its viseur field. Resume and pause are forwarded to clp before the superclass
 * handles them.
 */
package com.wellavan.psa.smp;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.wellavan.psa.smp.tool.Tool;

public class CameraActivity extends TabBarActivity {

	
	CameraLivePreview2 clp;
	public RelativeLayout rl;
	ImageView flipcam ;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		clp = new CameraLivePreview2(this);
		super.setSelectedIndex(2);
		
		rl = new RelativeLayout(this);
	
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		int pix =(int)Tool.dipToPixels(this, 15);
		rllp.setMargins(pix,pix,pix,pix);
		
		
		// fl is inherited from TabBarActivity and is used here only after super.onCreate has run.
		fl.addView(rl, rllp);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		rl.addView(clp,lp);
		
		
		flipcam = new ImageView(this);
		flipcam.setImageResource(R.drawable.flip_camera);
		 RelativeLayout.LayoutParams rllphg = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		 rllphg.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		 rllphg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		 
       
		rllphg.setMargins(0, pix, pix, 0);
		rl.addView(flipcam, rllphg);

		if (!clp.hasFrontCam())
		{
			flipcam.setVisibility(View.GONE);
		}
		
		flipcam.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clp.switchCam();
				
			}
		});
		
		ImageView viseur = new ImageView(this);
		
		viseur.setImageResource(R.drawable.viseur);
		viseur.setScaleType(ScaleType.FIT_START);
		viseur.setAdjustViewBounds(true);
		
		viseur.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				
			}
		});
		
		clp.viseur = viseur;
		
		
		RelativeLayout.LayoutParams rllphvis = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		
		
		
		rllphvis.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		
		
		rl.addView(viseur,rllphvis);
		
	}
	
	/**
	 * Moves the flip button down by h and left by w, on top of the 15dp inset. For example, with a
	 * 30px inset, w=40 and h=20 give a top margin of 50 and a right margin of 70.
	 */
	public void updateFlipCamWithMargins(int w,int h)
	{
		int pix =(int)Tool.dipToPixels(this, 15);
		
		RelativeLayout.LayoutParams rllp =  new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		 rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		rllp.setMargins(0, h+pix, w+pix, 0);
		flipcam.setLayoutParams(rllp);
	}
	
	
	@Override
	protected void onResume() {
		clp.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		clp.onPause();
		super.onPause();
	}

	
	
	
}

/*
 * Runs the camera tab (index 2) fullscreen. CameraLivePreview3 fills parentRl behind the other
 * views, while the flip-camera button and the centred viewfinder sit in a RelativeLayout inset
 * 15dp within fl. showLayerNoReco lays an overlay over them that either opens SommaireActivity or
 * retries, and a retry puts clp back to STATE_INIT_DONE. Resume and pause reach clp before the
 * superclass.
 */
package com.wellavan.psa.smp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.wellavan.psa.smp.CameraLivePreview3.STATE;
import com.wellavan.psa.smp.tool.Tool;

public class CameraActivity3 extends TabBarActivity {

	
	CameraLivePreview3 clp;
	public RelativeLayout rl;
	ImageView flipcam ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// A window feature must be requested before any content is set, so both window calls come
		// ahead of super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		clp = new CameraLivePreview3(this);
		super.setSelectedIndex(2);
		
		rl = new RelativeLayout(this);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		int pix =(int)Tool.dipToPixels(this, 15);
		rllp.setMargins(pix,pix,pix,pix);
		fl.addView(rl, rllp);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Index 0 places the preview beneath every later child of parentRl, and it doesn't get the
		// 15dp inset that rl has.
		parentRl.addView(clp,0,lp);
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
	 * Created on the first showLayerNoReco call and reused afterwards, so its buttons are wired
	 * only once.
	 */
	View nonrecoview = null;
	public void showLayerNoReco()
	{
		if (nonrecoview==null)
		{
			nonrecoview = this.getLayoutInflater().inflate(R.layout.unabletoreco, null);
			RelativeLayout.LayoutParams nrrllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			
			nrrllp.addRule(RelativeLayout.CENTER_IN_PARENT);
			rl.addView(nonrecoview,nrrllp);
			
			// The buttons can be found from fl because rl, which holds the inflated overlay, was
			// added to fl.
			Button btnsommaire = (Button)fl.findViewById(R.id.btnsommaire);
			
			btnsommaire.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent i = new Intent(CameraActivity3.this, SommaireActivity.class);
					startActivity(i);
					// The overlay is hidden right after SommaireActivity starts, so it is no
					// longer showing when this tab comes back.
					nonrecoview.setVisibility(View.GONE);
				}
			});
			
			Button btncancel = (Button)fl.findViewById(R.id.btnretry);
			btncancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					nonrecoview.setVisibility(View.GONE);
					// Retry hides the overlay and returns clp to STATE_INIT_DONE with a null
					// second argument.
					clp.applyState(STATE.STATE_INIT_DONE,null);
				}
			});
		}
		
		// Later calls skip the setup above and only make the existing overlay visible again.
		nonrecoview.setVisibility(View.VISIBLE);
	
		
		
	}
	
	
	
	/**
	 * Same repositioning as in CameraActivity: the top margin is h plus the 15dp inset and the
	 * right margin is w plus the inset.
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

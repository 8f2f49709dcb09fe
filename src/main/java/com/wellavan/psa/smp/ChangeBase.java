/*
 * Shows a splash screen with a rotating image and a progress bar while a background thread runs
 * DataPackage.initRecoWithProgress, which gets this activity as both context and progress
 * listener. Each onProgressStep call adds its step to a running float total, and the bar shows the
 * total truncated to an int. Once loading ends, isloaded is set, and any later onResume closes
 * this screen.
 */
package com.wellavan.psa.smp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.wellavan.psa.smp.data.DataPackage;

public class ChangeBase extends Activity implements IProgressable {
	ImageView imagerotate;
	ProgressBar peugeotprogress;
	boolean isloaded = false;
	float progress = 0f ;
	String whereAfter = "" ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		imagerotate=(ImageView)findViewById(R.id.rotateImg);
		
		peugeotprogress=(ProgressBar)findViewById(R.id.peugeotprogress);
		
	    Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotateanim);
	    imagerotate.startAnimation(animation);
	    peugeotprogress.setProgress(0) ;
	    
	    // getStringExtra gives null when the intent carries no "whereAfter" extra, which is the
	    // case that opens MesVehicules by default.
	    this.whereAfter =  getIntent().getStringExtra("whereAfter");
	    	    
	    // The thread loads the recognition base of the favourite car, then sets isloaded and starts
	    // MesVehicules when whereAfter is missing or equals "MesVehicules"; any other value starts nothing.
	    new Thread (){
	    	public void run()
	    	{
	    		DataPackage.initRecoWithProgress(ChangeBase.this, ChangeBase.this);
	    		isloaded = true ;
	    		if (whereAfter == null){
	    			runOnUiThread(new Runnable () {
		    			public void run () {
		    				Intent i = new Intent (ChangeBase.this, MesVehicules.class);
		    				startActivity(i) ;
		    			}
		    		}) ;
	    			
	    		} else if (whereAfter.length() > 0) {
	    			if (whereAfter.equals("MesVehicules"))
	    			{
	    				runOnUiThread(new Runnable () {
			    			public void run () {
			    				Intent i = new Intent (ChangeBase.this, MesVehicules.class);
			    				startActivity(i) ;
			    			}
			    		}) ;
	    			}
	    		}
	    		
	    	}
	    	}.start();
	}
	
	 @Override
	    protected void onResume ()
	    {
	    	super.onResume() ;
	    	// Before loading ends this does nothing; once isloaded is true, coming back here
	    	// finishes the activity.
	    	if (isloaded){
				finish() ;
	    	}
	    }
	 
	 
	@Override
	public void onProgressStep(float step) {
		// The total is kept as a float so fractional steps add up before truncation: three steps
		// of 0.4 give 1.2, shown as 1.
		progress+= step ;
		peugeotprogress.setProgress((int)progress) ;
	}
}

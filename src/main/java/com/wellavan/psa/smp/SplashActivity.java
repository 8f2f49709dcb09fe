package com.wellavan.psa.smp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellavan.psa.smp.data.DataPackage;
import com.wellavan.psa.smp.data.model.PackageLoader;
import com.wellavan.psa.smp.data.model.Version;

import java.util.List;

/**
 * Splash Screen Activity Class
 *
 */
public class SplashActivity extends Activity implements IProgressable {
	
	// Animated image that visibly represents the progress
	ImageView imagerotate;
	
	// Current progress of the SplashScreen
	ProgressBar peugeotprogress;
	
	// Progress message, like "Loading data..."
	TextView progressMessage;
	
	// Handler used to post updates on the main thread
	Handler mainHandler;
	
	// Boolean used to know if data is loaded or not
	boolean isloaded=false;
	
	// Progress floating value
	float progress=0f;
	
	// Boolean used to know if an update must be done
	boolean updateIsNeeded=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	DataPackage.apkVersionDataChecker(this);
        super.onCreate(savedInstanceState);
        
    	// Initialisation
		Intent i =getIntent();
		try
      	{
			// Récupération des informations sur l'expediteur de l'activité
      		 ActivityManager am = (ActivityManager) this.getSystemService( ACTIVITY_SERVICE );
             // Any exception in this block is swallowed. returnToMyPeugeot then keeps whatever
             // value it already had.
             List < ActivityManager.RecentTaskInfo > taskInfo = am.getRecentTasks(1, 0);
             Intent baseIntent = taskInfo.get(0).baseIntent;
             String sender=i.getStringExtra("sender");
             // Only this exact sender value sets the flag. A missing extra clears it.
             if(sender!=null&&sender.equals("mypeugeot"))
             {
            	 DataPackage.returnToMyPeugeot=true;
             }
             else
             {
            	 DataPackage.returnToMyPeugeot=false;
             }
      	 }catch(Exception ex){}
        
        // Initialisation du handler en lien avec le thread principal de l'application
        mainHandler = new Handler(getMainLooper());        
        setContentView(R.layout.activity_splash);
        
        // Récupération de différentes vues depuis le layout
        imagerotate=(ImageView)findViewById(R.id.rotateImg);
        peugeotprogress=(ProgressBar)findViewById(R.id.peugeotprogress);
        
        // Chargement de l'animation à mettre en place de la rotation de la roue
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotateanim);
        imagerotate.startAnimation(animation);
        progressMessage=(TextView)findViewById(R.id.progressmessage);
        // The package loader is set up on the app's data directory plus "/package/" before
        // startCheckVersion, whose thread reads it through getPackageLoader.
        peugeotprogress.setProgress(0);
        
        // Initialsation du PackageLoader
        PackageLoader.initPackageLoader(this,getApplicationInfo().dataDir+"/package/");
        
        // Lancement de processus de vérification de version
        this.startCheckVersion();
        
    }
    
    // Callback of the package loader check process
    PackageLoader.PackageLoaderCallBack packageLoaderCallback=new PackageLoader.PackageLoaderCallBack() 
    {
		
		@Override
		public void updateNeeded() {
			
		}
		
		@Override
		public void updateCompleted() 
		{
			// Quand la mise à jour est terminée, lancement de processus d'initialisation
			SplashActivity.this.startInit();
		}
		
		// Called from the check thread. Message and percent are final so the posted runnable can
		// apply them on the main thread, where views may be changed.
		@Override
		public void stepCallback(final String message,final int percent) 
		{
			Runnable myRunnable = new Runnable() {
				   @Override
				   public void run() {
					   progressMessage.setText(message);
					   peugeotprogress.setProgress(percent);
				   } 
			};
			mainHandler.post(myRunnable);
		}
		
		@Override
		public void failedToUpdate() 
		{
			// Popup d'erreur
			AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(SplashActivity.this);
			AlertDialog ad=alertDialogBuilder.create();
			// When updateIsNeeded is set, only Retry is offered. Otherwise Continue skips the
			// update and goes on to startInit.
			if(updateIsNeeded)
			{
				// Pop up qui bloque le fait de quitter la pop si la mise à jour est forcée
				alertDialogBuilder.setCancelable(false);
				DialogInterface.OnClickListener ocl=new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Retry reruns the whole version check on a new thread.
						SplashActivity.this.startCheckVersion();
					}
				};
				alertDialogBuilder.setMessage(SplashActivity.this.getResources().getString(R.string.merci_de_verifier_votre_connexion_internet_si_l_er));
				alertDialogBuilder.setTitle(SplashActivity.this.getResources().getString(R.string.erreur));
				alertDialogBuilder.setPositiveButton(SplashActivity.this.getResources().getString(R.string.reessayer), ocl);
			}
			else
			{
				// Pop up qui permet de retenter le fait de télécharger ou de lancer l'application sans mise à jour
				DialogInterface.OnClickListener ocl=new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						SplashActivity.this.startCheckVersion();
					}
				};
				DialogInterface.OnClickListener ocl2=new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						SplashActivity.this.startInit();
					}
				};
				alertDialogBuilder.setMessage(SplashActivity.this.getResources().getString(R.string.merci_de_verifier_votre_connexion_internet_puis_re));
				alertDialogBuilder.setTitle(SplashActivity.this.getResources().getString(R.string.erreur));
				alertDialogBuilder.setPositiveButton(SplashActivity.this.getResources().getString(R.string.reessayer), ocl);
				alertDialogBuilder.setNegativeButton(SplashActivity.this.getResources().getString(R.string.continuer), ocl2);
			}
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			
		}
	};
    
	private void startCheckVersion()
	{
		// Reset so progress steps from a new run add up from zero.
		progress=0;
		new Thread(){
			@Override
			public void run() {
				PackageLoader.getPackageLoader().startCheckProcess(packageLoaderCallback);
				
			}
		}.start();
	}
	
	private void startInit()
	{
		// Initialisation du gestionnaire de chemin
		DataPackage.initPath(this);
		
		// Si mode restriction, le chargement se fait dès la sélection de la version
		if(!Version.IsRestrictedMode())
        {
			progress=0;
	    	// Data loading runs off the main thread. Only the update dialog needs posting back to
	    	// it, since it is UI.
	    	new Thread() {
				@Override
				public void run() {
					// Chargement des données
					DataPackage.initData(SplashActivity.this,SplashActivity.this,Version.getSelectedVersion(),SplashActivity.this);
					// Redirection active
					isloaded=true;
		    		// With no car in the database, the tutorial is opened as a first launch.
		    		// Otherwise the current car's version decides the next screen.
		    		if(DataPackage.dal.getVoituresCount()==0)
		    		{
		    			// Cas où aucune voiture n'est contenue en base de données
		    			// Affichage d'un écran tutoriel
		    			Intent i =new Intent(SplashActivity.this,TutorielActivity.class);
		    			i.putExtra("firstlunch", true);
		    			SplashActivity.this.startActivity(i);
    					isloaded=true;
		    		}
		    		else
		    		{
		    			// Affichage de la liste d'images de la voiture courrante
		    			Version curver=Version.getVersionFromModel(DataPackage.voitureCourrante.model);
		    			// An outdated version shows the update dialog on the main thread. An
		    			// up-to-date one opens MesScans directly.
		    			if(!curver.isUpToDate)
    					{
		    				// Lancement de pop up si une mise à jour est proposée
		    				Handler mainHandler = new Handler(getMainLooper());
		    	            Runnable myRunnable = new Runnable() {
		    	                   @Override
		    	                   public void run() {
		    	                       SplashActivity.this.showUpdateDialog();					                       
		    	                   } 
		    	           };
		    	           mainHandler.post(myRunnable);
    					}
		    			else 
		    			{
		    				Intent i =new Intent(SplashActivity.this,MesScans.class);
		    				SplashActivity.this.startActivity(i);
	    					isloaded=true;
		    			}
		    		}
				}
			}.start();
			
        }
        else
        {
        	// In restricted mode no data is loaded here; ListVoiture is opened at once.
        	Intent i = new Intent(this, ListVoiture.class);
			startActivity(i);
			isloaded=true;
        }
        
        
	}
	
	// Affichage de la popup permettant de télécharger une version du package
	public void showUpdateDialog()
	{
		// Final so the button listeners below can capture the version.
		final Version curver=Version.getVersionFromModel(DataPackage.voitureCourrante.model);
		AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(SplashActivity.this);
		alertDialogBuilder.create();
		alertDialogBuilder.setMessage(this.getResources().getString(R.string.vous_etes_sur_le_point_de_telecharger_la_selection)+"\n"+this.getResources().getString(R.string.afin_d_eviter_des_problemes_de_telechargement_merc));
		alertDialogBuilder.setTitle(this.getResources().getString(R.string.a_savoir));
		DialogInterface.OnClickListener ocl=new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				Intent i =new Intent(SplashActivity.this,DownloadPackage.class);
				// Continue downloads the package for the current model. Cancel opens MesScans with
				// the data already loaded.
				i.putExtra("model", curver.model);
				i.putExtra("mode", 1);
				SplashActivity.this.startActivity(i);
				isloaded=true;
			}
		};
		DialogInterface.OnClickListener ocl2=new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				Intent i =new Intent(SplashActivity.this,MesScans.class);
    			SplashActivity.this.startActivity(i);
				isloaded=true;
			}
		};
		alertDialogBuilder.setPositiveButton(this.getResources().getString(R.string.continuer), ocl);
		alertDialogBuilder.setNegativeButton(this.getResources().getString(R.string.annuler), ocl2);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
    
    // Lorsque l'on reviens dans l'activité alors que le splashscreen est chargé
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	// Finishes only once a next screen has been started, so returning from it closes the
    	// splash instead of showing it again.
    	if(isloaded)
    	{
    		finish();
    	}
    }

	// Progression du chargement
	@Override
	public void onProgressStep(float step) 
	{
		// Steps accumulate as floats, and the bar shows the truncated total: 33.7 displays as 33.
		progress+=step;
		peugeotprogress.setProgress((int)progress);
	}
}

/*
 * Downloads the model package named by the "model" extra while showing a spinning image, a
 * progress bar and status text, then unzips it on a worker thread. Each download callback and the
 * unzip progress callback posts its UI change through mainHandler, bound to the main looper, so
 * views are only touched on the main thread. After a successful unzip the model is recorded as
 * installed and the app moves to MesScans when mode is 1, after deleting scans, or to ListVoiture
 * otherwise; on any failure only an error message is shown.
 */
package com.wellavan.psa.smp;

import android.app.Activity;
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

import fr.sns.downloadlib.IDownloadInfo;
import fr.sns.downloadlib.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DownloadPackage extends Activity
{
	Handler mainHandler;
	boolean isloaded=false;
	
	ImageView imagerotate ;
	ProgressBar peugeotprogress;
	TextView progressMessage;
	float progress = 0;
	boolean updateIsNeeded=false;
	String model;
	/**
	 * 1 selects the MesScans destination after a successful unzip; any other value, including the
	 * default 0, selects ListVoiture.
	 */
	int mode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		
		mainHandler=new Handler(this.getMainLooper());
		
		setContentView(R.layout.activity_splash);
		
		imagerotate=(ImageView) findViewById(R.id.rotateImg);
		peugeotprogress=(ProgressBar)findViewById(R.id.peugeotprogress);
		Animation startAnimation = AnimationUtils.loadAnimation(this,R.anim.rotateanim);
		imagerotate.startAnimation(startAnimation);
		progressMessage=(TextView) findViewById(R.id.progressmessage);
		peugeotprogress.setProgress(0);
		// getExtras is null when the intent carries no extras, so the launching intent must supply
		// at least the model.
		model=getIntent().getExtras().getString("model");
		mode=getIntent().getExtras().getInt("mode",0);
		IDownloadInfo idf=new IDownloadInfo()
		{
			@Override
			public void downloadStarted()
			{
				Runnable r=new Runnable() {
					
					@Override
					public void run() {
						progressMessage.setText(getResources().getString(R.string.telecharger));
						
					}
				};
				mainHandler.post(r);

				
			}
			
			@Override
			public void downloadProgress(final long downloaded, final long totalsize)
			{
						Runnable r=new Runnable() {
							
							@Override
							public void run() {
								// The cast makes the division floating point: 250 of 1000 bytes
								// gives 25. A zero total gives NaN or Infinity, which the int cast
								// turns into 0 or Integer.MAX_VALUE.
								float percent=(float)downloaded/totalsize*100;
								peugeotprogress.setProgress((int)percent);
								
							}
						};
						mainHandler.post(r);
				
			}
			
			@Override
			public void downloadIsPending()
			{
				Runnable r=new Runnable() {
					
					@Override
					public void run() {
						
						
					}
				};
				mainHandler.post(r);
							
				
			}
			
			@Override
			public void downloadIsPaused(final int pendingCode)
			{
				
					Runnable r=new Runnable() {
						
						@Override
						public void run() {
									
							progressMessage.setText(getResources().getString(R.string.merci_de_verifier_votre_connexion_internet_si_l_er));
							
						}
					};
					mainHandler.post(r);
			}
			
			@Override
			public void downloadFailed(final int errorCode)
			{
				Runnable r=new Runnable() {
					
					@Override
					public void run() {
						// Only code 5 picks the insufficient-space message; every other code,
						// listed or not, shows the same generic retry message.
						switch(errorCode)
						{
						case 0:
							progressMessage.setText(getResources().getString(R.string.une_erreur_est_survenue_merci_de_reessayer_ulterie));
							break;
						case 2:
							progressMessage.setText(getResources().getString(R.string.une_erreur_est_survenue_merci_de_reessayer_ulterie));
							break;
						case 3:
							progressMessage.setText(getResources().getString(R.string.une_erreur_est_survenue_merci_de_reessayer_ulterie));
							break;
						case 4:
							progressMessage.setText(getResources().getString(R.string.une_erreur_est_survenue_merci_de_reessayer_ulterie));
							break;
						case 5:
							progressMessage.setText(getResources().getString(R.string.espace_insuffisant_pour_installer_le_nouveau_model));
							break;
						case 9:
							progressMessage.setText(getResources().getString(R.string.une_erreur_est_survenue_merci_de_reessayer_ulterie));
							break;
						default:
							progressMessage.setText(getResources().getString(R.string.une_erreur_est_survenue_merci_de_reessayer_ulterie));
							break;
				
						}
						
					}
				};
				mainHandler.post(r);

				
			}
			
			@Override
			public void downloadCompleted()
			{
				Runnable r=new Runnable() {
					
					@Override
					public void run() {
						startUnzip();
						
					}
				};
				mainHandler.post(r);
				
			}
		};
		// The returned archive path is kept for startUnzip, which extracts next to it and then
		// deletes it.
		filepath=PackageLoader.getPackageLoader().startDownloadPackage(model, idf);
	}
	
	String filepath;
	/**
	 * Extraction runs on its own thread so the main thread stays free to draw the progress posted
	 * by the callback below.
	 */
	private void startUnzip()
	{
		Thread th=new Thread()
		{
			@Override
			public void run()
			{
				boolean success=false;
				fr.sns.downloadlib.IProgressable ipg=new fr.sns.downloadlib.IProgressable()
				{
					
					@Override
					public void onProgressStep(final float progress)
					{
						Runnable r=new Runnable() {
							
							@Override
							public void run() {

								peugeotprogress.setProgress((int)progress);
								
							}
						};
						mainHandler.post(r);
						
					}
				};
				File f=new File(filepath);
				success=true;
				try {
					// Extracts into the archive's own directory; any IOException, a missing file
					// included, marks the run as failed.
					Utils.unpackZip(f.getParent(), filepath,ipg,100,true);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					success=false;
				} catch (IOException e) {
					e.printStackTrace();
					success=false;
				}
				// The archive is deleted whether or not extraction succeeded, so a failed run
				// needs a fresh download.
				f.delete();
				
				// On failure the error message is posted instead, and no version is recorded.
				if (success)
				{
				Runnable r=new Runnable() {
					
					@Override
					public void run() {
						// Recorded only here, so a model counts as installed only after an
						// extraction that threw no exception.
						finishedUnzip();
						if (mode==1)
						{
							Intent i=new Intent(DownloadPackage.this,MesScans.class);
							// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target
							// in the task and closes any activities above it.
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							
							DataPackage.dal.deleteScans();
							
							startActivity(i);
						}
						else
						{
							Intent i=new Intent(DownloadPackage.this,ListVoiture.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(i);
						}
						
					}
				};
				mainHandler.post(r);
				}
				else
				{
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							progressMessage.setText(getResources().getString(R.string.une_erreur_est_survenue_merci_de_reessayer_ulterie));
						}
					});
				}
				
				
			}
		};
		th.start();
	}
	
	
	
	 public void onBackPressed() {
	 super.onBackPressed();
	 }
	
	private void finishedUnzip()
	{
		Version.addInstalledVersion(model);
	}
	
}

/*
 * Keeps the local version archive in step with the server and downloads data package archives.
 * startCheckProcess stores the callback and hashes the local version.zip; with no file it
 * downloads at once, otherwise it fetches the remote MD5, and a matching hash ends with
 * updateCompleted while any other leads to a fresh download. After a download the archive is
 * unpacked into the base folder and success or failure goes back through the same callback. The
 * single instance must come from initPackageLoader, and startCheckProcess must run before any
 * download callback fires, since they all read its callback field.
 */
package com.wellavan.psa.smp.data.model;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.wellavan.psa.smp.data.DataPackage;

import fr.sns.downloadlib.DownloadService;
import fr.sns.downloadlib.IDownloadInfo;
import fr.sns.downloadlib.IProgressable;
import fr.sns.downloadlib.ISimpleDownloadInfo;
import fr.sns.downloadlib.SmallDownload;
import fr.sns.downloadlib.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class PackageLoader
{
	/**
	 * Null until initPackageLoader runs; getPackageLoader hands back this field as it is.
	 */
	public static PackageLoader singleton = null;
	
	public ArrayList<Package> installedpackageList;
	public ArrayList<Package> availablepackageList;
	
	
	final String localBasePath;
	final String remoteBasePath = "http://downloads.example/data/packages_test";

	String remoteVersionUrl = "http://downloads.example/data/packages_test/version.zip";
	String remoteVersionMd5Url = "http://downloads.example/data/packages_test/version.md5";
	String localVersionPath;
	String localVersionPathTmp;
	String localVersionMd5;
	String remoteVersionMd5;

	PackageLoaderCallBack callback;



	Context ctx;
	/**
	 * Counts failed remote MD5 fetches; reset only when a check starts with a local archive
	 * present.
	 */
	int retry = 0; 

	private PackageLoader(String localPath)
	{
		this.localBasePath = localPath;
		this.installedpackageList = new ArrayList<Package>();
		this.availablepackageList = new ArrayList<Package>();
		this.localVersionPath = this.localBasePath+"/version.zip";
	}

	// =========== static
	public static PackageLoader getPackageLoader()
	{
		return singleton;
	}

	public static void initPackageLoader(Context c,String localPath)
	{
		// Only the first call builds the instance; later calls keep the first context and path.
		if (singleton == null)
		{
			singleton = new PackageLoader(localPath);
			singleton.ctx = c;
		}

	}

	//==========
	public enum UpdateStatus
	{
		VERSION_IS_UP_TO_DATE,VERSION_IS_NOT_UP_TO_DATE,CANT_CHECK_REMOTE
	};

	//TODO  la gestion des liste doit etre fait de manu plus "intelligente"
	public String startDownloadPackage(String model,IDownloadInfo idf)
	{
		// The archive name comes from the first available version with this model, and any old
		// local copy is deleted before downloading.
		String pkg=null;
		for (Version v : Version.disponibleVersion)
		{
			if (v.model.equals(model))
			{
				pkg = v.archive;
				break;
			}
		}
		File f = new File(this.localBasePath+"/"+pkg);
		if (f.exists())
		{
			f.delete();
		}
		
		DownloadService ds = new DownloadService(false, this.ctx, idf,false);
		String net = DataPackage.dal.getOptionValue("mobilenet");
		// Mobile network use is off only when the stored option is exactly "false"; null or any
		// other value allows it.
		boolean use3g = (net != null && net.equals("false")) ? false : true;
		ds.startDownloadAsTask(remoteBasePath+"/"+pkg, this.localBasePath+"/"+pkg,use3g);
		// The returned path is where the archive download is written.
		return this.localBasePath+"/"+pkg;
	}

	
	public void startCheckProcess(PackageLoaderCallBack callback)
	{
		this.callback=callback;
		//check if local version.zip file exists
		this.localVersionMd5 = this.getLocalVersion();

		if (this.localVersionMd5 == null )
		{					
			this.downloadNewVersionFromServer();		
		}
		else
		{
			this.retry = 0;
			//check remote version md5 
			this.getRemoteMd5();
		}
	}

	public void gotRemoteMd5(String md5)
	{
		// localVersionMd5 is the text from Utils.calculateMD5 on the local archive, so any
		// difference in the remote text triggers a new download.
		if (md5.equals(localVersionMd5))
		{
			callback.updateCompleted();
		}
		else
		{
			this.downloadNewVersionFromServer();
		}
	}
	public void getRemoteMd5()
	{
		ISimpleDownloadInfo callback = new ISimpleDownloadInfo()
		{

			@Override
			public void onResult(networkResultCode code,String result)
			{
				if (code == networkResultCode.Succes)
				{
					Log.d("PSA","GOT MD5 FROM REMOTE : "+result);
					remoteVersionMd5 = result;
					PackageLoader.this.gotRemoteMd5(PackageLoader.this.remoteVersionMd5);
				}
				else
				{
					// remote md5 could not be fetched: retry, then give up after 3 retries
					Log.d("PSA","NOT ABLE TO CHECK REMOTE MD5");
					// Trace: the first attempt plus three retries; the fourth failure makes retry
					// 4 and failure is reported.
					retry++;
					if (retry > 3)
					{
						PackageLoader.this.postFailedToUpdate();
					}
					else
					{
						// Passing this reuses the same callback, so every retry comes back through
						// this branch.
						SmallDownload.getContentOfUrl(ctx, remoteVersionMd5Url, this);
					}
				}
			}
		};
		SmallDownload.getContentOfUrl(ctx, remoteVersionMd5Url, callback);
	}

	public String getLocalVersion()
	{
		File f = new File(this.localVersionPath);
		if (f.exists()){
			// A missing file yields null, which startCheckProcess treats as needing a download.
			return Utils.calculateMD5(f);
		}
		else
		{
			return null;
		}
	}

	public void downloadNewVersionFromServer()
	{
		//downdload new version from server

		IDownloadInfo idf = new IDownloadInfo()
		{

			@Override
			public void downloadStarted()
			{
				PackageLoader.this.callback.stepCallback("Début du téléchargement du package de version",0);
			}

			@Override
			public void downloadProgress(long downloaded, long totalsize)
			{
				// The raw downloaded count is cast to int and passed as the progress value.
				PackageLoader.this.callback.stepCallback("Téléchargement en cours ... ",(int)downloaded);
				Log.d("PSA","Progress");
			}

			@Override
			public void downloadIsPending() {
				// -1 marks steps that have no progress figure.
				PackageLoader.this.callback.stepCallback("Téléchargement en attente ... ",-1);

			}

			@Override
			public void downloadIsPaused(int reason) {
				PackageLoader.this.callback.stepCallback("Téléchargement en pause ... ",-1);

			}

			@Override
			public void downloadFailed(int reason) {
				PackageLoader.this.callback.stepCallback("Téléchargement échoué",0);
				// sans archive de version, l'appelant propose de réessayer ou de continuer
				PackageLoader.this.postFailedToUpdate();
			}

			@Override
			public void downloadCompleted() {
				PackageLoader.this.callback.stepCallback("Téléchargement terminé",100);

				Log.d("PSA-DL", "DOWNLOAD COMPLETED");
				IProgressable ipg = new IProgressable()
				{

					@Override
					public void onProgressStep(float step)
					{
						PackageLoader.this.callback.stepCallback("décompactage de l'archive de donnée",(int)step);

					}
				};
				
				try {
					// Unpacks version.zip into localBasePath with steps reported through ipg;
					// either exception deletes the archive via unpackFailed and returns before
					// updateCompleted.
					Utils.unpackZip(PackageLoader.this.localBasePath, PackageLoader.this.localVersionPath,ipg,100,true);
				}
				catch (FileNotFoundException e) {
					e.printStackTrace();
					PackageLoader.this.unpackFailed();
					return;
				}
				catch (IOException e) {
					e.printStackTrace();
					PackageLoader.this.unpackFailed();
					return;
				}
				PackageLoader.this.callback.updateCompleted();

			}
		};


		DownloadService ds = new DownloadService(false, this.ctx, idf,true);

		// Any earlier archive is removed first so the download writes a fresh file at
		// localVersionPath.
		File f = new File(this.localVersionPath);
		if (f.exists())
		{
			f.delete();
		}

		ds.startDownloadAsTask(remoteVersionUrl, this.localVersionPath,true);


	}
	// Archive de version illisible : elle est supprimée, pour que la prochaine vérification la
	// télécharge de nouveau au lieu de la croire à jour
	void unpackFailed()
	{
		new File(this.localVersionPath).delete();
		this.postFailedToUpdate();
	}

	// L'échec est signalé sur le thread principal, où l'appelant affiche son dialogue
	void postFailedToUpdate()
	{
		// Needs ctx, set by initPackageLoader, to reach the main looper.
		new Handler(ctx.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				PackageLoader.this.callback.failedToUpdate();
			}
		});
	}

	//===========
	public interface PackageLoaderCallBack
	{
		public void updateNeeded();
		public void updateCompleted();
		/**
		 * prc carries a step's progress figure, or -1 when none applies.
		 */
		public void stepCallback(String step,int prc);
		void failedToUpdate();
	}

	public static void GetPackageFromServer(Context ctx,String model,IDownloadInfo di)
	{
		DownloadService ds = new DownloadService(false, ctx, di,false);

	}

	private Package activePackage;
	public void setActivePackage(Version ver)
	{
		// Takes the first installed package whose name equals the model; with no match the active
		// package stays as it was.
		for (Package p: this.installedpackageList)
		{
			if (ver.model.equals(p.packageName))
			{
				this.activePackage = p;
				break;
			}
		}
	}
	
	public void setActivePackage(Package p)
	{
		this.activePackage = p;
	}

	public Package getActivePackage()
	{
		return this.activePackage;
	}
}

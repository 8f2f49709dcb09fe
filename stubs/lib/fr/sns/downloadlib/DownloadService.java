/*
 * Stand-in for the maker's download library fr.sns.downloadlib, which no registry serves:
 * written from the app's calls. See README.md, "Stand-ins".
 */
package fr.sns.downloadlib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Télécharge une URL dans un fichier sur un thread à part et rend compte par IDownloadInfo.
 */
public class DownloadService {

	// Codes d'échec passés à downloadFailed
	public static final int ERROR_UNKNOWN = 0;
	public static final int ERROR_HTTP = 2;
	public static final int ERROR_NETWORK = 3;
	public static final int ERROR_STORAGE = 5;
	// Raison passée à downloadIsPaused quand seul le réseau mobile est là et qu'il est refusé
	public static final int PAUSED_MOBILE_NETWORK = 1;

	private final Context ctx;
	private final IDownloadInfo info;

	// Les deux drapeaux de la bibliothèque d'origine (notification, fichier de version) n'ont pas
	// d'effet ici : il n'y a ni zone de notification ni file d'attente
	public DownloadService(boolean notification, Context ctx, IDownloadInfo info, boolean versionFile) {
		this.ctx = ctx;
		this.info = info;
	}

	public void startDownloadAsTask(final String url, final String dest, final boolean use3g) {
		new Thread() {
			@Override
			public void run() {
				if (!use3g && isOnMobileNetwork()) {
					info.downloadIsPaused(PAUSED_MOBILE_NETWORK);
					return;
				}
				download(url, dest);
			}
		}.start();
	}

	private boolean isOnMobileNetwork() {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		return ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	private void download(String url, String dest) {
		HttpURLConnection con;
		InputStream in;
		long total;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(10000);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				con.disconnect();
				info.downloadFailed(ERROR_HTTP);
				return;
			}
			total = con.getContentLength();
			in = con.getInputStream();
		} catch (IOException e) {
			info.downloadFailed(ERROR_NETWORK);
			return;
		}
		info.downloadStarted();
		File f = new File(dest);
		f.getParentFile().mkdirs();
		long done = 0;
		try {
			OutputStream out = new FileOutputStream(f);
			byte[] buffer = new byte[8192];
			int n;
			try {
				while (true) {
					try {
						n = in.read(buffer);
					} catch (IOException e) {
						info.downloadFailed(ERROR_NETWORK);
						return;
					}
					if (n == -1)
						break;
					out.write(buffer, 0, n);
					done += n;
					info.downloadProgress(done, total);
				}
			} finally {
				out.close();
				in.close();
				con.disconnect();
			}
		} catch (IOException e) {
			// l'écriture a échoué : plus de place sur le stockage
			f.delete();
			info.downloadFailed(ERROR_STORAGE);
			return;
		}
		info.downloadCompleted();
	}
}

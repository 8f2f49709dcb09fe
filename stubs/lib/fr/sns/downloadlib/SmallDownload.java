/*
 * Stand-in for the maker's download library fr.sns.downloadlib, which no registry serves:
 * written from the app's calls. See README.md, "Stand-ins".
 */
package fr.sns.downloadlib;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Récupère le contenu texte d'une URL sur un thread à part
public class SmallDownload {

	public static void getContentOfUrl(Context ctx, final String url, final ISimpleDownloadInfo info) {
		new Thread() {
			@Override
			public void run() {
				String body;
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					con.setConnectTimeout(5000);
					con.setReadTimeout(5000);
					if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
						con.disconnect();
						info.onResult(ISimpleDownloadInfo.networkResultCode.Failed, null);
						return;
					}
					InputStream in = con.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int n;
					while ((n = in.read(buffer)) != -1)
						out.write(buffer, 0, n);
					in.close();
					con.disconnect();
					body = out.toString("UTF-8");
				} catch (Exception e) {
					info.onResult(ISimpleDownloadInfo.networkResultCode.Failed, null);
					return;
				}
				info.onResult(ISimpleDownloadInfo.networkResultCode.Succes, body);
			}
		}.start();
	}
}

/*
 * Stand-in for the maker's download library fr.sns.downloadlib, which no registry serves:
 * written from the app's calls. See README.md, "Stand-ins".
 */
package fr.sns.downloadlib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Utils {

	// MD5 d'un fichier en hexadécimal minuscule, null s'il ne peut être lu
	public static String calculateMD5(File f) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(f);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				md.update(buffer, 0, n);
			in.close();
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest())
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (IOException e) {
			return null;
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	/**
	 * Décompacte zip dans destDir. progress reçoit après chaque entrée la part faite de percent.
	 * Une entrée qui sortirait de destDir est refusée ; sans overwrite, un fichier déjà là est gardé.
	 */
	public static void unpackZip(String destDir, String zip, IProgressable progress, int percent, boolean overwrite) throws IOException {
		File base = new File(destDir).getCanonicalFile();
		ZipFile zf = new ZipFile(zip);
		try {
			int count = zf.size(), done = 0;
			byte[] buffer = new byte[8192];
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry ze = entries.nextElement();
				File target = new File(base, ze.getName()).getCanonicalFile();
				if (!target.getPath().startsWith(base.getPath() + File.separator))
					throw new IOException("Entrée hors du dossier cible : " + ze.getName());
				if (ze.isDirectory()) {
					target.mkdirs();
				} else if (overwrite || !target.exists()) {
					target.getParentFile().mkdirs();
					InputStream in = zf.getInputStream(ze);
					OutputStream out = new FileOutputStream(target);
					int n;
					while ((n = in.read(buffer)) != -1)
						out.write(buffer, 0, n);
					out.close();
					in.close();
				}
				done++;
				if (progress != null)
					progress.onProgressStep((float) done / count * percent);
			}
		} finally {
			zf.close();
		}
	}
}

/*
 * Holds the app's shared static data state: file paths under the app data folder, the DAL,
 * preferences, the current car and the recognition service. initPath sets only the base paths and
 * creates the DAL. initData also sets the folders for one version, then runs recognition setup
 * while a background thread reports made-up progress. setCurrentDb points the paths at the
 * database and folders for one version and silhouette, then reopens the database. Anything that
 * reads path or dal needs initPath or initData to have run first; the zip helpers write into path
 * and reject entries that would land outside it.
 */
package com.wellavan.psa.smp.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.wellavan.psa.smp.IProgressable;
import com.wellavan.psa.smp.SMPRecognitionService;
import com.wellavan.psa.smp.data.model.MesVoitures;
import com.wellavan.psa.smp.data.model.Version;
import com.wellavan.psa.smp.data.model.Voiture;
import com.wellavan.psa.smp.tool.Tool;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class DataPackage {
	/**
	 * Always the application context, so a static reference does not keep an Activity alive.
	 */
	public static Context ctx;
	public static DAL dal;
	/**
	 * Base folder, dataDir + "/package/", ending in a slash; every other path here is built by
	 * appending to it.
	 */
	public static String path;
	public static String pathDbSave;
	public static String pathDb;
	public static String packageDbSave;
	public static String pathTemoins;
	public static String pathImage;
	public static String pathIcon;
	public static String pathDocImage;
	public static String localVersionFile;
	public static String versionFolder;
	/**
	 * Folder handed to SMPRS.init; set by initData and UpdatePathForCurrentDb.
	 */
	private static String triggersPath;

	public static final SMPRecognitionService SMPRS = new SMPRecognitionService();

	public static boolean RESET = false;

	public static ArrayList<Version> versionArray;

	public static final String MARQUE = "peugeot";

	public static SharedPreferences prefs;

	/**
	 * Car whose database is open; must be non-null before resetDbToVoitureCourante runs.
	 */
	public static Voiture voitureCourrante;
	public static Voiture currentSelected;

	public static boolean returnToMyPeugeot = false;

	/**
	 * Sets the base path, the save database and the version file path, then loads the versions
	 * from that file before the DAL is created.
	 */
	public static void initPath(Context ctx) {
		DataPackage.ctx = ctx.getApplicationContext();
		path = ctx.getApplicationInfo().dataDir + "/package/";
		pathDbSave = path + "psa_save.sqlite";
		localVersionFile = path + "/version/version.xml";
		versionFolder = path + "/version/";
		prefs = ctx.getSharedPreferences("com.wellavan.psa.smp", Context.MODE_PRIVATE);
		Version.initVersions(prefs, new File(localVersionFile), MARQUE);
		dal = new DAL();
		dal.initDAL();
	}

	/**
	 * Paths must be set before initRecoWithProgress, because initReco reads triggersPath; with
	 * ver.directory "v1", images resolve to dataDir/package/v1/images/. doubleAdvancement set to
	 * true makes the progress thread step by 3 per tick.
	 */
	public static void initData(Context ctx, IProgressable progressable, Version ver, Activity ac) {
		DataPackage.ctx = ctx.getApplicationContext();
		path = ctx.getApplicationInfo().dataDir + "/package/";
		pathDbSave = path + "/psa_save.sqlite";
		packageDbSave = path + "package/db/psa_save.sqlite";
		triggersPath = path + ver.directory + "/triggers/";
		pathDb = path + "package/db/psa.sqlite";
		pathTemoins = path + ver.directory + "/temoins/";
		pathImage = path + ver.directory + "/images/";
		pathIcon = path + ver.directory + "/icons/";
		pathDocImage = path + ver.directory + "/docimg/";
		DataPackage.progressable = progressable;
		doubleAdvancement = true;
		initRecoWithProgress(progressable, ac);
		initreco.set(false);
		// complete the progress up to 100
		if (currentadv < 100)
			progressable.onProgressStep(100 - currentadv);

	}

	/**
	 * Loop flag for the progress thread; recreated as true by each initRecoWithProgress call.
	 */
	private static AtomicReference<Boolean> initreco;
	private static boolean doubleAdvancement;
	private static IProgressable progressable;
	/**
	 * Never reset in this code, so it keeps adding up across calls to initData.
	 */
	private static int currentadv = 0;

	public static boolean packageExists() {
		File f = new File(path);
		return f.exists();
	}

	/**
	 * Runs initReco on the calling thread and blocks until it returns. A side thread reports 1 or
	 * 3 progress units roughly every 1200 ms meanwhile. The flag is checked only before each wait,
	 * so one more step can be reported after it is cleared.
	 */
	public static void initRecoWithProgress(IProgressable progressable, Activity ac) {
		initreco = new AtomicReference<Boolean>(true);
		// reports simulated progress while the recognition initializes
		new Thread() {
			public void run() {
				while (initreco.get()) {
					try {
						synchronized (this) {
							// Nothing notifies this monitor, so the timed wait acts as a sleep.
							wait(1200);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if (doubleAdvancement == false) {
						currentadv += 1;
						progressable.onProgressStep(1);
					} else {
						currentadv += 3;
						progressable.onProgressStep(3);
					}
				}
			}
		}.start();
		initReco(ac);
		initreco.set(false);
	}

	/**
	 * Picks the mode passed to SMPRS.init from the selected car. No car gives 1. The first listed
	 * model gives 1 for silhouette "2", otherwise 0. The second gives 4 for "2", otherwise 3. Any
	 * other model gives 2. A non-zero result shows a toast on the UI thread and then ends the
	 * process with that code.
	 */
	public static void initReco(final Activity ac) {
		Voiture voitureCourrante = MesVoitures.getSelectedCar();
		int retcode;
		if (voitureCourrante == null)
			retcode = DataPackage.SMPRS.init(DataPackage.triggersPath, 1);
		else {
			if (voitureCourrante.model.equals("Peugeot 308") || voitureCourrante.model.equals("308")) {
				if (voitureCourrante.silhouette.equals("2")) {
					retcode = DataPackage.SMPRS.init(DataPackage.triggersPath, 1);
				} else {
					retcode = DataPackage.SMPRS.init(DataPackage.triggersPath, 0);
				}
			} else if (voitureCourrante.model.equals("Peugeot 508") || voitureCourrante.model.equals("508")) {
				if (voitureCourrante.silhouette.equals("2")) {
					retcode = DataPackage.SMPRS.init(DataPackage.triggersPath, 4);
				} else {
					retcode = DataPackage.SMPRS.init(DataPackage.triggersPath, 3);
				}
			} else {
				retcode = DataPackage.SMPRS.init(DataPackage.triggersPath, 2);
			}
		}
		if (retcode != 0) {
			Looper.prepare();

			ac.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					Toast.makeText(ctx, "Erreur lors de l'initialisation de la reconaissance visuelle", Toast.LENGTH_LONG).show();
					System.exit(retcode);
				}
			});

		}
	}

	/**
	 * Streams package.zip from assets. Directories are created under path, PDFs go to the app's
	 * private files folder and other files go under path. Each file adds its size divided by the
	 * asset length times percent: 1000 bytes of a 10000-byte asset at 50 adds 5.
	 */
	private static boolean unzipAssets(Context ctx, IProgressable progressable, int percent) throws IOException {
		InputStream zipFileStream = ctx.getAssets().open("package.zip");
		ZipInputStream zis = new ZipInputStream(zipFileStream);
		AssetFileDescriptor assetFd = ctx.getAssets().openFd("package.zip");
		long assetLength = assetFd.getLength();
		assetFd.close();
		ZipEntry ze = null;
		byte[] buffer = new byte[2048];
		while ((ze = zis.getNextEntry()) != null) {
			Log.w("SNS", "extracting file: '" + ze.getName() + "'...");
			String filename = ze.getName();

			// Need to create directories if not exists, or
			// it will generate an Exception...
			if (ze.isDirectory()) {
				File fmd = entryFile(path, filename);
				fmd.mkdirs();
				continue;
			}
			FileOutputStream fout;

			// Only the last name part is kept, so PDFs with the same name from different zip
			// folders overwrite each other.
			if (filename.contains(".pdf")) {
				fout = DataPackage.ctx.openFileOutput(new File(filename).getName(), Context.MODE_WORLD_READABLE);
			} else
				fout = new FileOutputStream(entryFile(path, filename));
			int count;
			while ((count = zis.read(buffer)) != -1) {
				fout.write(buffer, 0, count);
			}

			fout.close();
			zis.closeEntry();
			progressable.onProgressStep(((float) ze.getSize() / assetLength) * percent);
		}
		zis.close();

		return false;
	}

	@SuppressLint("WorldReadableFiles")
	private static boolean unpackZip(String path, String zipname, IProgressable progressable, int percent) throws IOException {
		ZipFile zip = new ZipFile(zipname);

		int entry = zip.size();
		zip.close();
		InputStream is = new FileInputStream(zipname);
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
		ZipEntry ze;
		byte[] buffer = new byte[2048];
		while ((ze = zis.getNextEntry()) != null) {
			String filename = ze.getName();
			// Need to create directories if not exists, or
			// it will generate an Exception...
			if (ze.isDirectory()) {
				File fmd = entryFile(path, filename);
				fmd.mkdirs();
				continue;
			}
			FileOutputStream fout;
			if (filename.contains(".pdf")) {
				fout = ctx.openFileOutput(new File(filename).getName(), Context.MODE_WORLD_READABLE);
			} else
				fout = new FileOutputStream(entryFile(path, filename));
			int count;
			while ((count = zis.read(buffer)) != -1) {
				fout.write(buffer, 0, count);
			}
			fout.close();
			zis.closeEntry();
			progressable.onProgressStep((1 / (float) entry) * percent);
		}
		zis.close();
		return true;
	}

	/**
	 * Resolves base + name canonically and accepts only base itself or a path under it. A name
	 * such as "../x" resolves outside and throws. base must end with a separator, since it is
	 * joined by plain concatenation.
	 */
	private static File entryFile(String base, String name) throws IOException {
		File baseDir = new File(base).getCanonicalFile();
		File target = new File(base + name).getCanonicalFile();
		if (!target.equals(baseDir) && !target.getPath().startsWith(baseDir.getPath() + File.separator))
			throw new IOException("Zip entry outside target folder: " + name);
		return target;
	}

	private static void copyAssets(Context ctx, IProgressable progressable, int percent) throws IOException {
		InputStream in = ctx.getAssets().open("package.zip");
		File outFile = new File(path + "/package.zip");
		OutputStream out = new FileOutputStream(outFile);
		// The total size is whatever available() reports before copying starts.
		copyFile(in, out, progressable, in.available(), percent);
		in.close();
		out.flush();
		out.close();
	}

	/**
	 * Every read adds its share of percent. For example, filesize 81920 and percent 50 give 10
	 * reads of 5 each, totalling 50.
	 */
	private static void copyFile(InputStream in, OutputStream out, IProgressable progressable, long filesize, int percent) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
			progressable.onProgressStep((read / (float) filesize) * percent);
		}
	}

	/**
	 * For model "A" and silhouette "sw" the database is path + "package_A/db/psaAsw.sqlite"; the
	 * asset folders come from ver.directory.
	 */
	public static void UpdatePathForCurrentDb(String silhouette, Version ver) {
		String dbname = "psa" + ver.model + silhouette + ".sqlite";
		pathDb = path + "package_" + ver.model + "/db/" + dbname;
		pathTemoins = path + ver.directory + "/temoins/";
		pathImage = path + ver.directory + "/images/";
		pathIcon = path + ver.directory + "/icons/";
		pathDocImage = path + ver.directory + "/docimg/";
		triggersPath = path + ver.directory + "/triggers/";
	}

	/**
	 * "1" or "berline" selects berline and any other value selects sw. Paths are updated first
	 * because openDatabase reads pathDb. Any open database is closed before the new one is opened
	 * read-only.
	 */
	public static void setCurrentDb(Version ver, String silhouette) {
		if (silhouette.equals("1") || silhouette.equals("berline"))
			UpdatePathForCurrentDb("berline", ver);
		else
			UpdatePathForCurrentDb("sw", ver);
		if (dal.db != null)
			dal.db.close();
		// The first model test matches only the bare model string; the 508 test accepts both
		// forms.
		if (ver.model.equals("308"))
			dal.temoinId = 32;
		else if (ver.model.equals("Peugeot 508") || ver.model.equals("508"))
			dal.temoinId = 78;
		else
			dal.temoinId = 57;
		dal.db = SQLiteDatabase.openDatabase(pathDb, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
	}

	public static void setVoitureCourante(Voiture v) {
		voitureCourrante = v;
		resetDbToVoitureCourante();
	}

	/**
	 * Maps the current car's model to its Version, records it as Version.SelectedModel and reopens
	 * that version's database with the car's silhouette.
	 */
	public static void resetDbToVoitureCourante() {
		String sil = voitureCourrante.silhouette;
		Version v = Version.getVersionFromModel(voitureCourrante.model);
		Version.SelectedModel = v.model;
		setCurrentDb(v, sil);
	}

	public static void updateRestrictedMode() {
	}

	/**
	 * If the marker file v2.ifo is missing, the whole app data folder is deleted and the marker is
	 * recreated. The wipe then does not repeat while the marker exists.
	 */
	public static void apkVersionDataChecker(Context ctx) {
		File f = new File(ctx.getApplicationInfo().dataDir + "/v2.ifo");
		if (f.exists() == false) {
			Tool.DeleteRecursive(new File(ctx.getApplicationInfo().dataDir));
			try {
				f.getParentFile().mkdirs();
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}

/*
 * Loads the versions offered for one brand from a local XML version file and the installed ones
 * from SharedPreferences, keeping both in static lists. initVersions must run first: it stores the
 * preferences, parses the file into disponibleVersion, then builds installedVersion by comparing
 * each stored MD5 with the offered one and setting isUpToDate on both copies. addInstalledVersion
 * later records a newly installed model in memory and in the preferences, and the lookup methods
 * search disponibleVersion.
 */
package com.wellavan.psa.smp.data.model;

import android.content.SharedPreferences;

import com.wellavan.psa.smp.data.DataPackage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Version
{

	public Version()
	{

	}
	/**
	 * Null until initVersions runs; empty when the version file could not be read.
	 */
	public static ArrayList<Version> disponibleVersion;
	public static ArrayList<Version> installedVersion;

	public String icon;
	public String model;
	public String md5;
	public String directory;
	public String archive;
	public boolean isUpToDate;


	/**
	 * Loaded from the selectedModel preference key; stays null when that key is absent.
	 */
	public static String SelectedModel;
	private static SharedPreferences sp;

	// Initialisation de la liste des versions suivant le marque dont le nom est passé ; sans fichier
	// de version lisible, la liste est vide et false est rendu
	public static boolean initVersions(SharedPreferences sp, File localVersionFile, String marque)
	{
		Version.sp = sp;
		boolean lu = true;
		try
		{
			Version.disponibleVersion = Version.getRemoteVersionListFromFile(localVersionFile,marque);
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
			lu = false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			lu = false;
		}		
		if (!lu)
			Version.disponibleVersion = new ArrayList<Version>();
		// Runs after disponibleVersion is set, because installed entries are only looked up for
		// offered models.
		Version.installedVersion = Version.getInstalledVersionFromPref(localVersionFile,marque);	
		return lu;
	}



	public static Version getSelectedVersion()
	{
		// Returns null when no model matches, including when SelectedModel is null.
		for (Version ver : Version.disponibleVersion){
			if (ver.model.equals(Version.SelectedModel))
				return ver;
		}
		return null;
	}

	private static ArrayList<Version> getRemoteVersionListFromFile(File fv, String marque	) throws XmlPullParserException, IOException
	{
		String currentPackage= "";
		String currentTag = "";
		Version curVer = null;

		ArrayList<Version> version = new ArrayList<Version>();
		//Parse xml

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(false);
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(new FileInputStream(fv),"UTF-8");             


		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{

			String tagname = xpp.getName();
			//parse remote verion.xml file to get remote package list and md5sum
			if (eventType == XmlPullParser.START_DOCUMENT)
			{
			}
			else if(eventType == XmlPullParser.START_TAG)
			{
				currentTag = tagname;
				// The marque attribute of a packages element decides whether the elements inside
				// it are read; other brands' packages are skipped.
				if (tagname.equals("packages"))
				{
					currentPackage = xpp.getAttributeValue(null,"marque");
				} 		
				else
				{
					if  (currentPackage.equals(marque))
					{
						// Each package element of the wanted brand starts a new Version that the
						// following text events fill.
						if (tagname.equals("package") )
						{
							if  (currentPackage.equals(marque))
								curVer = new Version();						
						}
					}
				}
			}
			else if (eventType == XmlPullParser.END_TAG )
			{
				if  (currentPackage.equals(marque))
				{
					if (tagname.equals("package"))
					{
						version.add(curVer);					
					}
					// Clearing the tag stops whitespace after a closing tag from overwriting the
					// field just read.
					currentTag = "";

				}

			}
			else if(eventType == XmlPullParser.TEXT )
			{
				if  (currentPackage.equals(marque))
				{

					if (currentTag.equals("model"))
					{
						curVer.model = xpp.getText();
					}
					else if (currentTag.equals("icon"))
					{
						curVer.icon = xpp.getText();
					}
					else if (currentTag.equals("md5"))
					{
						curVer.md5 = xpp.getText();
					} 
					else if (currentTag.equals("archive"))
					{
						curVer.archive = xpp.getText();
						// Directory is the archive name up to its first dot: "pack.zip" gives
						// "pack", "a.b.zip" gives "a".
						curVer.directory = curVer.archive.split("\\.")[0];
					} 	
				}
			}
			eventType = xpp.next();
		}
		// fin du parsing du remote version liste

		return version;
	}


	private static ArrayList<Version> getInstalledVersionFromPref(File versionLocal, String marque)
	{

		ArrayList<Version> ret = new ArrayList<Version>();

		if (sp.contains("selectedModel"))
		{
			Version.SelectedModel =  sp.getString("selectedModel", null);
		}
		if (Version.disponibleVersion!=null)
		{
			for (Version v: Version.disponibleVersion)
			{
				// A model counts as installed when a key equal to its name exists; model M then
				// reads M_icon, M_md5 and M_archive.
				if (sp.contains(v.model))
				{
					//Version local
					Version ver = new Version();
					ver.model = v.model;
					ver.icon = sp.getString(v.model+"_icon", null);
					ver.md5 = sp.getString(v.model+"_md5", null);
					ver.archive = sp.getString(v.model+"_archive", null);
					ver.directory = ver.archive.split("\\.")[0];

					// Up to date means the stored MD5 equals the one in the version file; the flag
					// goes on both the installed and the offered copy.
					if  (ver.md5.equals(v.md5))
					{
						ver.isUpToDate = true;
						v.isUpToDate = true;
					}
					else
					{
						v.isUpToDate = false;
						ver.isUpToDate = false;
					}
					ret.add(ver);
				}
			}
		}

		return ret;
	}



	public static void addInstalledVersion(String model)
	{
		// A model not in disponibleVersion is ignored and nothing is stored.
		for (Version v : Version.disponibleVersion)
		{
			if  (v.model.equals(model))
			{

				Version ver = new Version();
				ver.model = model;
				ver.icon=v.icon;
				ver.md5=v.md5;
				ver.archive=v.archive;
				ver.directory=ver.archive.split("\\.")[0];
				// la version installée est celle disponible : elle remplace l'ancienne du modèle
				ver.isUpToDate = true;
				v.isUpToDate = true;
				// Removing earlier entries of the same model keeps one installed entry per model.
				for (Iterator<Version> it = installedVersion.iterator(); it.hasNext();)
				{
					if (it.next().model.equals(model))
						it.remove();
				}
				
				// Writes the keys getInstalledVersionFromPref reads and stores this model as the
				// selection; apply writes asynchronously.
				SharedPreferences.Editor ed = sp.edit();
				ed.putString(v.model+"_icon",ver.icon);
				ed.putString(v.model+"_md5",ver.md5);
				ed.putString(v.model+"_archive",ver.archive);
				ed.putString(v.model, "installed");
				ed.putString("selectedModel", v.model);
				ed.apply();
				installedVersion.add(ver);
				break;
			}
		}
	}
	public static boolean IsRestrictedMode()
	{
		// Restricted when no version is installed or the database holds no car.
		return (Version.installedVersion.size()==0) || DataPackage.dal.getVoituresCount() == 0;
	}

	public static Version getVersionFromModel(String type)
	{

		for (Version ver : Version.disponibleVersion)
		{
			// Matches either the bare model or the model behind the fixed prefix in this line, so
			// a prefixed name finds the same version.
			if (ver.model.equals(type) || type.equals("Peugeot "+ ver.model))
				return ver;
		}
		return null;
	}

}

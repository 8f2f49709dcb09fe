/*
 * Folder paths of one data package, all derived from the model by the Version constructor.
 */
package com.wellavan.psa.smp.data.model;

import com.wellavan.psa.smp.data.DataPackage;

public class Package
{
	public String packageName;
	public String packagePath;
	public String dbPath;
	public String triggerPath;
	public String iconPath;
	public String imagePath;
	/**
	 * Neither constructor sets this or the two flags below, so they keep null or false until
	 * assigned.
	 */
	public String packageIconPath;
	public boolean isPackageInstalled;
	public boolean isPackageUpToDate;
	
	public Package()
	{
		
	}
	
	public Package(Version v)
	{
		this.packageName = v.model;
       //Chemin du dossier du package de donner sélectionné
       packagePath = DataPackage.path+"/package_"+v.model+"/";
       dbPath = packagePath+"db/";
       triggerPath = packagePath+"triggers/";
       iconPath = packagePath+"icons/";
       imagePath = packagePath+"image/";

	}
}

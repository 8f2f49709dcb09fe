/*
 * Reads and writes two SQLite databases. `db` holds the content, with screens, equipment,
 * documents, option groups and the summary, and most of its tables are filtered by an `iso` column
 * against the device language. `local` holds the user's saved cars, their chosen option items,
 * named settings and scan history. `initDAL` must run first: it opens or creates `local`, points
 * `DataPackage` at the selected car when one exists, and records the language that the content
 * queries bind. Most readers run one query, walk the cursor into model objects and close it, and
 * single-value readers return the last matching row or an empty string. Reading another car's
 * option labels switches the content database to that car's package and then back to the current
 * car.
 */
package com.wellavan.psa.smp.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.wellavan.psa.smp.data.model.ContenuConnex;
import com.wellavan.psa.smp.data.model.Docs;
import com.wellavan.psa.smp.data.model.Element;
import com.wellavan.psa.smp.data.model.Equipement;
import com.wellavan.psa.smp.data.model.Item;
import com.wellavan.psa.smp.data.model.MesVoitures;
import com.wellavan.psa.smp.data.model.ModelImageClickable;
import com.wellavan.psa.smp.data.model.ModelMesScans;
import com.wellavan.psa.smp.data.model.OptionElem;
import com.wellavan.psa.smp.data.model.OptionSubElem;
import com.wellavan.psa.smp.data.model.Silhouette;
import com.wellavan.psa.smp.data.model.Sommaire;
import com.wellavan.psa.smp.data.model.Temoin;
import com.wellavan.psa.smp.data.model.TemoinInfo;
import com.wellavan.psa.smp.data.model.Version;
import com.wellavan.psa.smp.data.model.Voiture;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DAL {
	public static final boolean DEBUG = false;
	public static final boolean SAVE_IMG_FROM_CAMERA = false;
	public static final boolean SAVE_IMG_WITH_RECO_RESULT = false;

	/**
	 * Content database that most readers query. Nothing in this class opens it, so it must be set
	 * before those readers run.
	 */
	SQLiteDatabase db;
	/**
	 * Save database opened by `initDAL`, holding the tables OPTIONS, VOITURE_EQ, VOITURES and
	 * SCANS.
	 */
	SQLiteDatabase local;
	/**
	 * Language code from the default locale, assigned at the end of `initDAL`. It is bound to the
	 * `iso` columns, either as a parameter or concatenated into the SQL.
	 */
	String localLang;
	/**
	 * Equipment id whose screens `getTemoinsList` lists. It is concatenated into the SQL as the
	 * quoted string '32'.
	 */
	int temoinId =32;
	
	/**
	 * Constant names are compared with `localLang` exactly, so they must match the locale's
	 * lowercase language codes.
	 */
	public enum myPeugeotSupportedLanguage {
		fr,de,it,es,nl,pl,pt,ru,sv,tr,en
	}
	
	// symbol codes found inside <wb>/<wg> tags, mapped to their unicode glyphs
	HashMap<String,String> unicodeArr = new HashMap<String, String>(){{
		put("5", "\u25B2");
		put("8", "\u23E9");
		put("6", "\u25BC");
		put("7", "\u23EA");
		put(";", "\uE0CB");
		put("\u00AF", "\u266B");
		put(":", "\u23ED");
		put("9", "\u23EE");
		put("4", "\u25BA");
		put("3", "\u25C4");
		put("T", "\u2744");
		put("|", "\u2724");
		put("\u00B0", "\u229E");
		put("\u00E8", "\u27A1");		
		put("n", "\u25A0");		
		put("\u00E2", "\u2186");		
		put("F", "\u261E");		
		put("G", "\u261D");		
	}};
	
	/**
	 * Linear scan by exact, case-sensitive name. "fr" matches, while "FR" and "fr_FR" do not, and
	 * a null value gives false because `equals(null)` is false.
	 */
	public <E extends Enum<E>> boolean isInEnum(String value, Class<E> enumClass) {
	  for (E e: enumClass.getEnumConstants()) {
	    if(e.name().equals(value)) { return true; }
	  }
	  return false;
	}
	
	/**
	 * True only when the device language is one of the enum constants, so "ja" gives false. Before
	 * `initDAL`, `localLang` is null and the result is false.
	 */
	public boolean showMyPeugeot() {
		return isInEnum(localLang, myPeugeotSupportedLanguage.class); 
	}
	
	/**
	 * `local` must be open before `setupDatabase`, because `checkVehiculevide` queries it.
	 */
	public void initDAL(){
		File f = new File(DataPackage.pathDbSave);
		// On first run the save file does not exist yet, so the folder, the database and its
		// tables are created here. Any exception is only printed.
		if (!f.exists()) {
			try{
				// sans paquet encore téléchargé, le dossier n'existe pas
				f.getParentFile().mkdirs();
				local = SQLiteDatabase.openOrCreateDatabase(f, null);
				populateLocalSaveDb();
			}catch(Exception e){
				e.printStackTrace();
			}

		}else{
			// `NO_LOCALIZED_COLLATORS` opens the existing file without setting up a locale
			// collator.
			local = SQLiteDatabase.openDatabase(DataPackage.pathDbSave, null,SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}

		setupDatabase();
		localLang = Locale.getDefault().getLanguage();
		
	}

	/**
	 * All statements share one try block, so the first one that fails stops the rest and is only
	 * logged under the tag "psa".
	 */
	public void populateLocalSaveDb(){
		try{
			String script;
			script = "CREATE TABLE OPTIONS (name TEXT, value TEXT);";
			local.execSQL(script);

			script = "CREATE TABLE VOITURE_EQ (id_voiture NUMERIC, id_eq_itm TEXT);";
			local.execSQL(script);

			// An INTEGER PRIMARY KEY aliases ROWID, so inserts without `id_voiture` get the next
			// id. `getLastVoitureId` relies on this.
			script = "CREATE TABLE VOITURES (silhouette TEXT, model TEXT, miseenservice TEXT, id_voiture INTEGER PRIMARY KEY);";
			local.execSQL(script);

			// SCANS has no key of its own. `deleteExcedentScans` orders the rows by their implicit
			// ROWID.
			script = "CREATE TABLE SCANS (id_voiture NUMERIC, date TEXT, item_id TEXT, type_id TEXT);";
			local.execSQL(script);
			script = "CREATE INDEX indexname ON OPTION_EQ(iso)";
			local.execSQL(script);
		}catch (Exception e) {
			Log.d("psa", e.toString());
		}
	}
	
	
	/**
	 * A package is loaded only when at least one car is saved. On a fresh install nothing is
	 * loaded.
	 */
	public void setupDatabase(){
		if(!checkVehiculevide()){
			loadActivePackage();
		}
	}

	/**
	 * Returns true when VOITURES has no rows. It fetches every row just to count them.
	 */
	private boolean checkVehiculevide() {
		boolean is_empty = true;
		String sqlStatement = "SELECT * from voitures";
		Cursor c = local.rawQuery(sqlStatement, null);
		if(c.getCount()>0){ is_empty = false; }
		c.close();
		return is_empty;
	}

	/**
	 * When `MesVoitures` has no selected car, `DataPackage` keeps whatever current car it already
	 * had.
	 */
	public void loadActivePackage() {
		Voiture v = MesVoitures.getSelectedCar();
		if(v!=null){
			DataPackage.setVoitureCourante(v);
		}
	}

	/**
	 * Points the content database at the package for the model's version and the given silhouette.
	 * Callers reading another car must restore it afterwards.
	 */
	private void loadDbFromSilhouette(final String sil, final String model) {
		DataPackage.setCurrentDb(Version.getVersionFromModel(model), sil);
	}

	/**
	 * Rows come ordered by id, with no language filter. Each image name is prefixed with
	 * `pathTemoins`.
	 */
	public ArrayList<Temoin> getTemoinsFromDb() {
		ArrayList<Temoin> ret = new ArrayList<Temoin>();
		Cursor c 			= db.query("TEMOINS", new String[]{ "id", "text", "image"}, null,null, null, null, "id");
		if(c.getCount()>0){
			c.moveToFirst(); 
			while(!c.isAfterLast()){
				Temoin t = new Temoin();
				t.itemID = c.getString(0);
				t.text = c.getString(1);
				t.imageName = DataPackage.pathTemoins + c.getString(2);
				ret.add(t);
				c.moveToNext();   }       }
		c.close();
		return ret;
	}

	/**
	 * The Item is built from the id even when nothing matches, so callers always get an object.
	 * Screen and equipment rows must both be in `localLang`, and if several rows match, the last
	 * one sets the fields.
	 */
	public Item getItemById(String id){
		Item it = new Item(id);
		Cursor c =  db.rawQuery("SELECT SCREEN.id,SCREEN.title as text,SCREEN.equip_id,EQUIPEMENT.title FROM SCREEN,EQUIPEMENT where EQUIPEMENT.id=SCREEN.equip_id and SCREEN.id=? and SCREEN.iso = ? and EQUIPEMENT.iso = ?", new String[]{id, localLang, localLang});
		if(c.getCount()>0){ c.moveToFirst(); 
		while(!c.isAfterLast()) { it.equipementText = c.getString(3); it.idequip = c.getString(2); it.itemid = c.getString(0);  it.text = c.getString(1); c.moveToNext(); }     }
		c.close();
		return it;
	}

	/**
	 * Returns "" when the equipment has no screen. Because of LIMIT 1 the loop runs at most once.
	 */
	public String getFirstItemIdForEquipId(String idEquip){
		String idItem = "";
		String req = "select SCREEN.id from SCREEN, equipement where SCREEN.equip_id = ? LIMIT 1";
		Cursor c =  db.rawQuery(req, new String[]{idEquip});
		if(c.getCount()>0){
			c.moveToFirst(); 
			while(!c.isAfterLast()) { 
				idItem = c.getString(0);
				c.moveToNext(); 
			}     
		}
		c.close();
		return idItem;
	}
	/**
	 * Runs in two passes. It first collects the option groups for the language, then runs one
	 * query per group to fill its sub-items.
	 */
	public ArrayList<OptionElem> getOptions() {
		ArrayList<OptionElem> ret = new ArrayList<OptionElem>();
		Cursor c =  db.rawQuery("SELECT OPTION_EQ.name,OPTION_EQ.id,OPTION_EQ.option_eq_itm_selected_id from OPTION_EQ where iso = '"+localLang+"';", null);
		if(c.getCount()>0){  
			c.moveToFirst(); 
			while(!c.isAfterLast()) {OptionElem oe = new OptionElem();
			oe.name = c.getString(0);	 oe.id = c.getString(1);  oe.selectedItemId =c.getString(2);
			ret.add(oe); c.moveToNext();   }       }
		c.close();

		for (OptionElem oe : ret) {
			c = db.rawQuery("SELECT OPTION_EQ_ITM.itemname,OPTION_EQ_ITM.name,OPTION_EQ_ITM.id from OPTION_EQ_ITM WHERE OPTION_EQ_ITM.option_eq_id=? and option_eq_itm.iso = ?;", new String[]{oe.id, localLang});
			if(c.getCount()>0){  
				c.moveToFirst(); 
				while(!c.isAfterLast()) {OptionSubElem ose = new OptionSubElem();
				ose.itemname = c.getString(0);  ose.name = c.getString(1); ose.id = c.getString(2);
				// Every '!' is removed before the image lookup, so "!123" looks up screen "123".
				// When no image is found, the path is `pathImage` alone.
				if(ose.itemname.contains("!")){
					ose.imagename = DataPackage.pathImage + getImageOfItemId(ose.itemname.replace("!", ""));
				}else{
					ose.imagename = DataPackage.pathImage + getImageOfItemId(ose.itemname);
				}
				oe.subelems.add(ose); c.moveToNext();   }       }
			c.close();
		}
		c.close();
		return ret;
	}

	/**
	 * Switches the content database to the given car's package and leaves it there. The result
	 * joins group and item names, so "A" and "B" give "A : B", and it is "" when the item id is
	 * not found.
	 */
	public String getTextValueOfOptionElem(String idOption, String silhouette, String model) {
		loadDbFromSilhouette(silhouette, model);
		Cursor c =  db.rawQuery("SELECT OPTION_EQ.name,OPTION_EQ_ITM.name from OPTION_EQ,OPTION_EQ_ITM WHERE OPTION_EQ_ITM.iso = ? and OPTION_EQ.iso=? and OPTION_EQ_ITM.option_eq_id = OPTION_EQ.id and OPTION_EQ_ITM.id=?;", new String[]{localLang, localLang, idOption});
		String ret = "";
		if(c.getCount()>0){  
			c.moveToFirst(); 
			while(!c.isAfterLast()) {
				ret = c.getString(0)+" : "+c.getString(1);  c.moveToNext();  }       }
		c.close();
		return ret;
	}

	/**
	 * Each name is re-cased with its first character upper and the rest lower, so "BERLINE"
	 * becomes "Berline". Names are expected to be non-empty for `substring(0, 1)`.
	 */
	public ArrayList<Silhouette> getSilhouettes() {
		ArrayList<Silhouette> sils = new ArrayList<Silhouette>();
		Cursor c =  db.rawQuery("SELECT SILHOUETTE.name,SILHOUETTE.id from SILHOUETTE where SILHOUETTE.iso = '"+localLang+"';", null);
		if(c.getCount()>0){  c.moveToFirst(); 
		while(!c.isAfterLast()) {Silhouette s = new Silhouette(); 
		String strsil = c.getString(0);
		s.nameSil = strsil.substring(0, 1).toUpperCase() + strsil.substring(1).toLowerCase();
		 s.id = c.getString(1);
		sils.add(s); c.moveToNext();   }       }
		c.close();
		return sils;
	}

	/**
	 * VARIABLE has no language column. This returns the last match, or "" when the name is absent.
	 */
	public String getVariable(String name) {
		String ret = "";
		Cursor c =  db.rawQuery("SELECT VARIABLE.value from VARIABLE where VARIABLE.name = ?;", new String[]{name});
		if(c.getCount()>0){  c.moveToFirst(); 
		while(!c.isAfterLast()) { ret = c.getString(0);  c.moveToNext();   }       }
		c.close();
		return ret;
	}

	/**
	 * The new row receives the next id, which is the highest, so `getLastVoitureId` returns it. If
	 * the insert fails, the previous highest id comes back instead.
	 */
	public int SaveVoiture(String silhouette, String model,
			String miseenservice) {
		ContentValues cv = new ContentValues();
		cv.put("model", model);
		cv.put("silhouette", silhouette);
		cv.put("miseenservice", miseenservice);
		local.insert("VOITURES", null, cv);
		return getLastVoitureId();
	}

	/**
	 * Returns 0 when no car is saved. The id is read as text and parsed.
	 */
	public int getLastVoitureId() {
		int ret = 0;
		Cursor c =  local.rawQuery("SELECT id_voiture from VOITURES order by id_voiture DESC limit 1", null);
		if(c.getCount()>0){  c.moveToFirst(); 
		while(!c.isAfterLast()) { ret = Integer.parseInt(c.getString(0));
		c.moveToNext();   }       }
		c.close();
		return ret;
	}

	/**
	 * Adds one row per chosen option item for a car, without checking whether the same pair
	 * already exists.
	 */
	public void SaveSelectedEq(String idEquipement, String idVoiture) {
		ContentValues cv = new ContentValues();
		cv.put("id_voiture", idVoiture);
		cv.put("id_eq_itm", idEquipement);
		local.insert("VOITURE_EQ", null, cv);
	}

	public int getVoituresCount() {
		Cursor c =  local.rawQuery("SELECT VOITURES.id_voiture from VOITURES;", null);
		int ret = c.getCount();
		c.close();
		return ret;
	}

	/**
	 * Every saved car in table order, with its id kept as a string.
	 */
	public ArrayList<Voiture> getVoitures() {
		ArrayList<Voiture> voitures = new ArrayList<Voiture>();
		Cursor c =  local.rawQuery("SELECT VOITURES.id_voiture,VOITURES.model,VOITURES.miseenservice,VOITURES.silhouette from VOITURES;", null);
		if(c.getCount()>0){  c.moveToFirst(); 
		while(!c.isAfterLast()) { Voiture v = new Voiture();
		v.id = c.getString(0);
		v.model = c.getString(1);
		v.miseenservice = c.getString(2);
		v.silhouette = c.getString(3);
		voitures.add(v); c.moveToNext();   }       }
		c.close();
		return voitures;
	}

	/**
	 * Each saved option item is labelled from that car's own package, because
	 * `getTextValueOfOptionElem` switches the content database on every row. The reset after the
	 * loop points it back at the current car, so later content reads don't use the other car's
	 * data.
	 */
	public ArrayList<Voiture.Elements> getEquipementFromVoiture(Voiture v) {
		ArrayList<Voiture.Elements> equipements = new ArrayList<Voiture.Elements>();
		Cursor c =  local.rawQuery("SELECT VOITURE_EQ.id_eq_itm from VOITURE_EQ where VOITURE_EQ.id_voiture=?;", new String[]{v.id});
		if(c.getCount()>0){  c.moveToFirst(); 
		while(!c.isAfterLast()) {
			Voiture.Elements newelem = v.new Elements();
			newelem.name = c.getString(0);
			newelem.text = DataPackage.dal.getTextValueOfOptionElem(newelem.name,  v.silhouette,v.model);

			equipements.add(newelem); c.moveToNext();   }       }
		c.close();
		DataPackage.resetDbToVoitureCourante();
		return equipements;
	}

	/**
	 * Localized name of one silhouette id, or "" when it has no row in this language.
	 */
	public String getSilhouettes(String silhouette) {
		String ret = "";
		Cursor c =  db.rawQuery("SELECT SILHOUETTE.name from SILHOUETTE where SILHOUETTE.id = ? and iso=?;", new String[]{silhouette, localLang});
		if(c.getCount()>0){  c.moveToFirst(); 
		while(!c.isAfterLast()) { ret = c.getString(0);  c.moveToNext();   }       }
		c.close();
		return ret;
	}

	/**
	 * Removes the car and its option rows. Its SCANS rows are left in place.
	 */
	public void deleteVoiture(Voiture v) {
		local.delete("VOITURES", "VOITURES.id_voiture=?", new String[]{v.id});
		local.delete("VOITURE_EQ", "VOITURE_EQ.id_voiture=?", new String[]{v.id});
	}

	/**
	 * Delete followed by insert keeps at most one row per option name.
	 */
	public void saveOptionValue(String option, String value) {
		local.delete("OPTIONS", "name=?", new String[]{option});
		ContentValues cv = new ContentValues();
		cv.put("name", option); cv.put("value", value); local.insert("OPTIONS", null, cv);
	}
	
	/**
	 * Returns "" when the option was never saved. The "favoris" option holds the id of the car
	 * that scans are filed under.
	 */
	public String getOptionValue(String option) {
		String ret = "";
		Cursor c =  local.rawQuery("SELECT OPTIONS.value from OPTIONS where OPTIONS.name = ?;", new String[]{option});
		if(c.getCount()>0){  c.moveToFirst(); 
		while(!c.isAfterLast()) { ret = c.getString(0);  c.moveToNext();   }       }
		c.close();
		return ret;
	}

	/**
	 * Also stores the image name on `itm` as a side effect. If several images match, the last one
	 * wins for both.
	 */
	public String getImageOfItem(Item itm) {
		String ret = "";
		Cursor c =  db.rawQuery("SELECT img_name from IMAGEITEM where screen_id = ?;", new String[]{itm.itemid});
		if(c.getCount()>0){  c.moveToFirst(); 
		while(!c.isAfterLast()) { itm.image =c.getString(0); ret = c.getString(0);  c.moveToNext();   }       }
		c.close();
		return ret;
	}

	public String getImageOfItemId(String itmid) {
		String ret = "";
		Cursor c =  db.rawQuery("SELECT img_name from IMAGEITEM where screen_id = ?;", new String[]{itmid});
		if(c.getCount()>0){  c.moveToFirst(); 
		while(!c.isAfterLast()) { ret =c.getString(0);  c.moveToNext();   }       }
		c.close();
		return ret;
	}

	/**
	 * Matches on `related_id`, not `id`. It returns null when nothing matches, and the last match
	 * when several do.
	 */
	public Docs.docitem getDocFromId(String docuId) {
		Docs.docitem d = null;
		Cursor c =  db.rawQuery("SELECT DOCU.img,DOCU.text,DOCU.id,DOCU.type,DOCU.related_id,DOCU.parent_id from DOCU where DOCU.related_id=? and DOCU.iso = ?;", new String[]{docuId, localLang});
		if(c.getCount()>0){ c.moveToFirst(); 
		while(!c.isAfterLast()) {
			d = new Docs.docitem(); d.image = c.getString(0); d.name = c.getString(1); d.id = c.getString(2); d.type = c.getString(3); d.typeid = c.getString(4);	 d.parentId = c.getString(5);			
			c.moveToNext();   }       }
		c.close();
		return d;
	}

	/**
	 * `String.valueOf` turns a null parent into the text "null", which doesn't match SQL NULL.
	 * Root entries come from `getDocRoot` instead.
	 */
	public ArrayList<Docs.docitem> getDocsWithParent(String parent) {
		ArrayList<Docs.docitem> ret = new ArrayList<Docs.docitem>();
		Cursor c =  db.rawQuery("SELECT DOCU.img,DOCU.text,DOCU.id,DOCU.type,DOCU.related_id from DOCU where DOCU.parent_id = ? and DOCU.iso = ?;", new String[]{String.valueOf(parent), localLang});
		if(c.getCount()>0){ c.moveToFirst(); 
		while(!c.isAfterLast()) {
			Docs.docitem d = new Docs.docitem(); d.image = c.getString(0); d.name = c.getString(1); d.id = c.getString(2); d.type = c.getString(3); d.typeid = c.getString(4);			
			ret.add(d); c.moveToNext();   }       }
		c.close();
		return ret;
	}

	/**
	 * Root documents are rows of type 'do' with no parent.
	 */
	public ArrayList<Docs.docitem> getDocRoot() {
		ArrayList<Docs.docitem> ret = new ArrayList<Docs.docitem>();
		Cursor c =  db.rawQuery("SELECT DOCU.img,DOCU.text,DOCU.id,DOCU.type,DOCU.related_id from DOCU where DOCU.parent_id is null and DOCU.type='do'"+" and DOCU.iso = '"+localLang+"';", null);
		if(c.getCount()>0){ c.moveToFirst(); 
		while(!c.isAfterLast()) {
			Docs.docitem d = new Docs.docitem(); d.image = c.getString(0); d.name = c.getString(1); d.id = c.getString(2); d.type = c.getString(3); d.typeid = c.getString(4);			
			ret.add(d); c.moveToNext();   }       }
		c.close();
		return ret;
	}

	/**
	 * Each category of type 'fp' is filled with its children by one extra `getDocsWithParent`
	 * query.
	 */
	public ArrayList<Docs> getAllFonctionsPrincipalesCat() {
		ArrayList<Docs> ret = new ArrayList<Docs>();
		String sqlStatement = "SELECT id,text from DOCU where type = 'fp' and iso = '"+localLang+"'";
		Cursor c =  db.rawQuery(sqlStatement, null);
		if(c.getCount()>0){  c.moveToFirst();
		while(!c.isAfterLast()) { Docs d = new Docs(null);
		d.id = c.getString(0);
		d.text = c.getString(1);
		d.items=  DataPackage.dal.getDocsWithParent(d.id);	
		ret.add(d); c.moveToNext();   }       }
		c.close();
		return ret;
	}

	/**
	 * Fills and returns the caller's object, which stays unchanged when nothing matches. The image
	 * must have a DOCU row in the current language.
	 */
	public ModelImageClickable getZoneFromEqId(String id, ModelImageClickable mic) {
		Cursor c =  db.rawQuery("SELECT CLICKIMG.img_click_name,CLICKIMG.id,DOCU.text from CLICKIMG,DOCU where DOCU.related_id = CLICKIMG.id AND CLICKIMG.id = ? and DOCU.iso=?;", new String[]{id, localLang});
		if(c.getCount()>0){ c.moveToFirst(); 
		while(!c.isAfterLast()) {
			mic.pathimage = c.getString(0);	mic.id = c.getString(1); mic.text = c.getString(2);			
			c.moveToNext();   }       }
		c.close();
		return mic;
	}

	/**
	 * Needs `mic.id` to be set, as `getZoneFromEqId` does. Each CLICKZONE row becomes an x, y,
	 * width, height rectangle tied to an equipment id.
	 */
	public void peupleListZoneClick(ModelImageClickable mic) {
		Cursor c =  db.rawQuery("SELECT x,y,width,height,equip_id from CLICKZONE where CLICKZONE.img_click_id = ?;", new String[]{mic.id});	
		if(c.getCount()>0){ c.moveToFirst(); 
		while(!c.isAfterLast()) {	 
			mic.addzone(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3),c.getString(4));			
			c.moveToNext();   }       }
		c.close();
	}

	/**
	 * The title is cleaned in order: the U+00A4 character becomes '-', the ends are trimmed,
	 * newlines become spaces, and tags are removed. For example "a¤b\n<i>c</i>" becomes "a-b c".
	 * The item list is then loaded through `getItemByEqId`.
	 */
	public void peupleEquipementById(String id, Equipement eq) {
		String nm="";
		Cursor c =  db.rawQuery("SELECT title,id from EQUIPEMENT where id=? and iso=?", new String[]{id, localLang});
		if(c.getCount()>0){ c.moveToFirst(); 
		while(!c.isAfterLast()) {
			nm = c.getString(0).replace((char)0x00A4, '-'); nm = nm.trim().replace((char)0x0A, ' ');	eq.name = nm.replaceAll("<[^>]+>", "");
			eq.equipement_id = c.getString(1);
			eq.items = getItemByEqId(eq.equipement_id);
			c.moveToNext();   }       }
		c.close();
	}

	/**
	 * The inner join with IMAGEITEM leaves out screens that have no image. The image path is
	 * returned as the bare stored name.
	 */
	public ArrayList<TemoinInfo> getTemoinsList() {
		String req = "select SCREEN.id,SCREEN.title,img_name from SCREEN,IMAGEITEM where SCREEN.equip_id = '"+temoinId+"' and SCREEN.id = IMAGEITEM.screen_id and SCREEN.iso='" + localLang + "';";
		ArrayList<TemoinInfo> temoins = new ArrayList<TemoinInfo>();
		Cursor cursor = db.rawQuery(req, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				TemoinInfo ti = new TemoinInfo();
				ti.itemid = cursor.getString(0);
				ti.itemname = cursor.getString(1);
				ti.imagepath = cursor.getString(2);
				temoins.add(ti);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return temoins;
	}

	/**
	 * Runs one element query per screen. Screen titles get the same cleaning as equipment titles.
	 */
	public ArrayList<Item> getItemByEqId(String idequip) {
		ArrayList<Item> ret = new ArrayList<Item>();
		Cursor cursor = db.rawQuery("SELECT SCREEN.title,SCREEN.id from SCREEN where SCREEN.equip_id=? and iso=?; ", new String[]{idequip, localLang});
		if(cursor.getCount()>0){ cursor.moveToFirst(); 
		while(!cursor.isAfterLast()) {
			Item i = new Item(cursor.getString(1));
			i.itemid = cursor.getString(1);
			String nm = cursor.getString(0).replace((char)0x00A4, '-'); nm = nm.trim().replace((char)0x0A, ' ');	i.text = nm.replaceAll("<[^>]+>", "");
			// Because of the LEFT JOIN, an element without an icon gets a null icon. An element
			// with several icons appears once per icon.
			Cursor c = db.rawQuery("SELECT ELEMENT.type,ELEMENT.value,ICONS.icon_name,ELEMENT.xml_id from ELEMENT LEFT JOIN ICONS ON ICONS.element_id = ELEMENT.id where ELEMENT.screen_id =? and iso=?;", new String[]{i.itemid, localLang});
			// Set at the first non-title element. From then on no title is appended to the item
			// text.
			boolean changed = false;
			if(c.getCount()>0){
				c.moveToFirst(); 
				while(!c.isAfterLast()) {  // leading title elements are appended to the item text
					Element e = new Element(); e.type = c.getString(0); e.value = c.getString(1); e.icon = c.getString(2);
					e.value = e.value.replace((char)0x00A4, '-');
					e.value = e.value.trim().replace((char)0x0A, ' ');
					// Each `<wb>` or `<wg>` code found in `unicodeArr` is replaced by its mapped
					// glyph. In "x<wb>5</wb>y", the tag becomes the glyph mapped to "5".
					Pattern p = Pattern.compile("<w[bg]>(.*?)</w[bg]>");
					Matcher m = p.matcher(e.value);
					StringBuffer sb=new StringBuffer();
					boolean mod = false;
					while (m.find()) {
						mod = true;
						String val = m.group(1);
						String val1 = unicodeArr.get(val);
						// An unknown code gets no `appendReplacement`, so the next append or the
						// tail copies that tag through unchanged.
						if(val1!=null && val1.length()>0){
							m.appendReplacement(sb, val1);
						}
					}
					// `appendTail` runs only after a match. Without one, the value keeps its
					// earlier cleaning.
					if(mod)
					{
						m.appendTail(sb);
						e.value = sb.toString();
					}
					if(changed){
					}else{
						// With elements title "A", title "B", text "C" and title "D", the item
						// text gains "AB" but not "D". All four are still added to `elements`.
						if (e.type.equals("title")){ 
							String text = i.text;	
							i.text = text+e.value;
							// Tags are stripped again because the appended title may carry markup.
							i.text = i.text.replaceAll("<[^>]+>", "");
						}else{
							changed =true;
						}
					}
					i.elements.add(e); c.moveToNext();	
				} 
			}
			c.close();
			ret.add(i); cursor.moveToNext();	}
		}
		cursor.close();
		return ret;
	}

	/**
	 * Scans for one car, with dates stored as MM/yyyy strings.
	 */
	public ArrayList<ModelMesScans.Scan> getMesScans(ModelMesScans mms, final Voiture v) {
		ArrayList<ModelMesScans.Scan> ms = new ArrayList<ModelMesScans.Scan>();
		Cursor c =  local.rawQuery("SELECT date,item_id from SCANS where id_voiture=?;", new String[]{v.id});
		if(c.getCount()>0){  c.moveToFirst(); 
		while(!c.isAfterLast()) {ModelMesScans.Scan scan = mms.new Scan();
		scan.idVoiture = v.id; scan.date = c.getString(0); scan.itemid = c.getString(1); ms.add(scan);
		c.moveToNext();   }       }
		c.close();
		return ms;
	}

	/**
	 * Records a scan with a random item id from 1 to 80, since `nextInt(80)` yields 0 to 79, dated
	 * this month for the "favoris" car. Unlike `addToScans`, it does not trim the history.
	 */
	public int generateFakePic() {
		ContentValues cv = new ContentValues();
		Calendar c = Calendar.getInstance();

		// The month/year pattern is formatted in the default locale. Only month precision is kept.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/yyyy");
		cv.put("date",sdf.format(c.getTime()));

		int fakeid = new Random().nextInt(80)+1;
		cv.put("item_id",String.valueOf(fakeid));
		String currentVoiture = getOptionValue("favoris");
		cv.put("id_voiture",currentVoiture);
		local.insert("SCANS", null, cv);
		return fakeid;
	}
	public void addToScans(String id) {
		ContentValues cv = new ContentValues();
		Calendar c = Calendar.getInstance();


		SimpleDateFormat sdf = new SimpleDateFormat("MM/yyyy");
		cv.put("date",sdf.format(c.getTime()));
		cv.put("item_id",id);
		// When no "favoris" car is saved, the scan is filed under the id "".
		String currentVoiture = getOptionValue("favoris");
		cv.put("id_voiture",currentVoiture);
		local.insert("SCANS", null, cv);	
		deleteExcedentScans();
	}

	public void deleteScans() {
		local.delete("SCANS", null, null);
	}

	// keeps only the 20 most recent scans
	public void deleteExcedentScans() {
		// Recency is judged by ROWID, since the date column only holds month precision.
		local.execSQL("DELETE FROM SCANS WHERE ROWID NOT IN ( SELECT ROWID FROM SCANS ORDER BY ROWID DESC LIMIT 20)");
	}

	/**
	 * Updates only the silhouette id and the service date. The model is kept.
	 */
	public void updateVoiture(Voiture v, String date, Silhouette s) {
		ContentValues cv = new ContentValues();
		cv.put("silhouette", s.id);
		cv.put("miseenservice", date);
		String []whereArgs={v.id};
		local.update("VOITURES", cv, "id_voiture=?",whereArgs);
	}

	/**
	 * Clears the car's chosen option items but keeps the car row.
	 */
	public void resetOptions(Voiture v) {
		String []whereArgs ={v.id};
		local.delete("VOITURE_EQ", "id_voiture=?", whereArgs);
	}

	/**
	 * Since the query matches on `itemname`, this is true exactly when `itm` is non-empty and
	 * appears as an option item in this language.
	 */
	public boolean isAnOption(String itm) {
		boolean isOption = false;
		String sqlStatement = "SELECT itemname from option_eq_itm where itemname = ? and iso = ?";
		Cursor c =  db.rawQuery(sqlStatement, new String[]{itm, localLang});
		if( c.getCount()>0 ){
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				if(c.getString(0).length()>0){
					isOption = true;
				}
			}
		}
		c.close();
		return isOption;
	}

	/**
	 * Checks the current car in the save database. `DataPackage.voitureCourrante` must be
	 * non-null.
	 */
	public boolean checkVehiculeOption(String itm) {
		boolean isOption = false;
		String req ="SELECT id_eq_itm from voiture_eq where id_voiture = ? and id_eq_itm = ?";
		Cursor c =  local.rawQuery(req, new String[]{DataPackage.voitureCourrante.id, itm});
		if( c.getCount()>0 ){
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				if(c.getString(0).length()>0){
					isOption = true;
				}
			}
		}
		c.close();
		return isOption;
	}

	/**
	 * Maps the equipment xmlid through its screens to the option items whose `itemname` is a
	 * screen id, and keeps the last such id. It then asks the save database whether the current
	 * car has that option.
	 */
	public boolean isOptionChecked(String eqXmlId) {
		boolean ret = false;
		String req ="select  option_eq_itm.id from option_eq_itm,SCREEN,equipement where option_eq_itm.itemname = SCREEN.id and SCREEN.equip_id = equipement.id and equipement.xmlid =? and equipement.iso = ? and option_eq_itm.iso=?"; 
		String id ="";
		Cursor c =  db.rawQuery(req, new String[]{eqXmlId, localLang, localLang});
		if( c.getCount()>0 ){
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				id = c.getString(0);
			}
		}
		c.close();
		if(id.length() >0 ){
			ret = checkVehiculeOption(id);
		}
		return ret;
	}

	/**
	 * Among the items in the same option group as `equipementId`, returns the `itemname` of the
	 * first one the current car selected. For example, with group items "10" and "11" and only the
	 * id of "11" selected, input "10" returns "11". With no selection, the input comes back
	 * unchanged.
	 */
	public String getSelectedOption(String equipementId) {
		String itemname = equipementId;
		String req ="select itemname,id from OPTION_EQ_ITM where option_eq_id = (select option_eq_id from OPTION_EQ_ITM where itemname=? and iso=?) and iso=?  ";
		Cursor c =  db.rawQuery(req, new String[]{equipementId, localLang, localLang});
		if( c.getCount()>0 ){
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				itemname = c.getString(0);
				String id = c.getString(1);
				if(DataPackage.voitureCourrante.isOptionSelected(id)){
					// The cursor is closed before the early return, since the close after the loop
					// is skipped.
					c.close();
					return itemname;
				}
			}	
		}
		c.close();
		return equipementId;
	}

	/**
	 * Each related screen is labelled with its equipment title. A second query per screen stores
	 * the last image name as a bare path, without the `pathImage` prefix.
	 */
	public ArrayList<ContenuConnex> getContenuConnex(String idemId) {
		ArrayList<ContenuConnex> ret = new ArrayList<ContenuConnex>();
		String req="SELECT SCREEN.id,EQUIPEMENT.title FROM SCREEN,CONTENUCONNEX,EQUIPEMENT where EQUIPEMENT.id = SCREEN.equip_id and SCREEN.id = CONTENUCONNEX.screen_id_to and CONTENUCONNEX.screen_id_from=? and EQUIPEMENT.iso=? and SCREEN.iso=?";
		Cursor c =  db.rawQuery(req, new String[]{idemId, localLang, localLang});
		if(c.getCount()>0) { c.moveToFirst();
		while(!c.isAfterLast()) { ContenuConnex cc = new ContenuConnex();
		cc.itemid = c.getString(0);cc.text = c.getString(1); ret.add(cc); c.moveToNext();   }  
		}
		c.close();
		for (ContenuConnex cc : ret) {
			req = "SELECT IMAGEITEM.img_name FROM IMAGEITEM where IMAGEITEM.screen_id = ?";
			c =  db.rawQuery(req, new String[]{cc.itemid});
			if(c.getCount()>0){ c.moveToFirst(); 
			while(!c.isAfterLast()) {
				cc.path = c.getString(0); c.moveToNext();   }  
			}

			c.close();
		}
		return ret;
	}

	/**
	 * Rows whose related_option is set but not selected on the current car are dropped. The rest
	 * are linked into a tree by parent_id, which is matched against each row's ROWID. A child
	 * whose parent was dropped is dropped with it.
	 */
	public ArrayList<Sommaire> getSommaire() {
		HashMap<String,Sommaire> hmSom= new HashMap<String, Sommaire>();
		ArrayList<Sommaire> temp = new ArrayList<Sommaire>();
		ArrayList<Sommaire> ret = new ArrayList<Sommaire>();
		String req="SELECT title,xml_id,target_type,img,target_id,related_option,parent_id,ROWID from SOMMAIRE where SOMMAIRE.iso='"+localLang+"'";
		Cursor c =  db.rawQuery(req, null);
		if(c.getCount()>0) { c.moveToFirst();
		while(!c.isAfterLast()) {
			// Each row advances the cursor exactly once, either here when its option is not
			// selected, or after it is stored.
			String optionval = c.getString(5); boolean optionOK = true;
			if(optionval!=null && optionval.length()>0)
			{  if(!DataPackage.voitureCourrante.isOptionSelected(optionval)){
				c.moveToNext(); optionOK = false;
			}else{  optionOK = true;
			}
			}
			if(optionOK){
				Sommaire s = new Sommaire();
				s.related_option = c.getString(5);
				s.text = c.getString(0); s.xml_id = c.getString(1); s.target_type = c.getString(2); s.img = c.getString(3); s.target_id = c.getString(4); s.parent_id = c.getString(6); s.id = c.getString(7);
				// Entries are keyed by ROWID as text, which is what `parent_id` is looked up
				// against.
				hmSom.put(s.id, s);
				temp.add(s);

				c.moveToNext();  
			} }  }
		c.close();
		// Children are attached in query order. Entries with a null `parent_id` become roots.
		for (Sommaire som : temp) {
			if(som.parent_id!=null)
			{
				Sommaire parent = hmSom.get(som.parent_id);
				// un parent écarté par le filtre des options écarte aussi ses enfants
				if (parent != null)
					parent.enfants.add(som);
			}else{
				ret.add(som);
			}

		}

		return ret;
	}
}

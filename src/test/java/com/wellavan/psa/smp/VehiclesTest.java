/*
 * Checks the vehicle list, scan history, settings and what survives a restart, reading results
 * mostly from DataPackage's static state and the recognition shadow. Screens are driven through
 * host as in the other tests. ShadowSMPRecognitionService's lastBasePath and lastDbId show which
 * package base the app loaded for its current vehicle. A restart is simulated by Host.newProcess,
 * which clears DataPackage's statics but keeps stored data, followed by starting SplashActivity
 * and settling so the app reloads from storage.
 */
package com.wellavan.psa.smp;

import android.widget.Switch;

import com.wellavan.psa.smp.data.DataPackage;
import com.wellavan.psa.smp.data.model.MesVoitures;
import com.wellavan.psa.smp.data.model.ModelMesScans;
import com.wellavan.psa.smp.data.model.OptionElem;
import com.wellavan.psa.smp.host.Host;
import com.wellavan.psa.smp.host.ShadowSMPRecognitionService;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Véhicules, historique des scans, réglages et données gardées d'un démarrage à l'autre.
 */
public class VehiclesTest extends AppTest {

	@Test
	public void addVehicleSavesChosenOptionsAsFavouriteAndLoadsItsBase() {
		// Row 0 of the downloaded list leads to the 308 options (see the 308 BERLINE check); row 1
		// is used later for the 508.
		NewOption option = downloadAndOpen(firstStart(), 0);
		assertEquals(2, option.spSilhouette.getCount());
		// The date spinner holds one entry for each element of getListOfPossibleDisp.
		assertEquals(option.mv.getListOfPossibleDisp().size(), option.spDateMiseEnService.getCount());
		OptionElem boite = option.mv.optionElements.get(0);
		// The first option group starts on its first sub-element (id 101). Clicking the second
		// sub-element's image moves selected to 111 and clears the first, so only one per group is
		// selected.
		assertEquals("101", boite.selected.id);
		assertTrue(boite.subelems.get(0).v.selected);
		boite.subelems.get(1).v.iv.performClick();
		assertEquals("111", boite.selected.id);
		assertFalse(boite.subelems.get(0).v.selected);
		option.btnsuivant.performClick();
		// Next saves the vehicle and opens MesVehicules. It is the only vehicle, so it sits at row
		// 0 with its favourite star (sttar) shown.
		MesVehicules mv = (MesVehicules) host.settle();
		assertShows(mv, "308 BERLINE");
		assertShows(mv, "Boîte de vitesses : Automatique");
		assertTrue(visible(mv.content.getChildAt(0).findViewById(R.id.sttar)));
		assertTrue(DataPackage.voitureCourrante.isOptionSelected("111"));
		// Making it current loads its package: the base is DataPackage.path plus
		// package_<model>/triggers/, and the 308 gets db id 0.
		assertEquals(DataPackage.path + "package_308/triggers/", ShadowSMPRecognitionService.lastBasePath);
		assertEquals(0, ShadowSMPRecognitionService.lastDbId);
	}

	@Test
	public void favouriteEditDeleteAndAddFromMyVehicles() {
		MesVehicules mv = register308();
		mv.nouveauVehicule.performClick();
		NewOption option = downloadAndOpen((ListVoiture) host.settle(), 1);
		// Body style 1 is picked before Next. The new 508 then becomes current with db id 4, so
		// adding a vehicle moves the favourite to it.
		option.spSilhouette.setSelection(1);
		option.btnsuivant.performClick();
		mv = (MesVehicules) host.settle();
		assertEquals("508", DataPackage.voitureCourrante.model);
		assertEquals(DataPackage.path + "package_508/triggers/", ShadowSMPRecognitionService.lastBasePath);
		assertEquals(4, ShadowSMPRecognitionService.lastDbId);

		// étoile sur le 308
		mv.content.getChildAt(0).findViewById(R.id.imgaddf).performClick();
		mv = (MesVehicules) host.settle();
		// Row 0 is still the 308, so its star makes it current again and its base is reloaded with
		// db id 0.
		assertEquals("308", DataPackage.voitureCourrante.model);
		assertEquals(0, ShadowSMPRecognitionService.lastDbId);

		// modification du 308 en SW
		mv.content.getChildAt(0).findViewById(R.id.imgedit).performClick();
		option = (NewOption) host.settle();
		// imgedit reopens NewOption in MODIFY mode; saving a new body style rewrites the same
		// entry, so the list shows 308 SW and no third vehicle.
		assertEquals(NewOption.MODIFY, option.mode);
		option.spSilhouette.setSelection(1);
		option.btnsuivant.performClick();
		mv = (MesVehicules) host.settle();
		assertShows(mv, "308 SW");

		// suppression du 308 : le 508 devient favori
		mv.content.getChildAt(0).findViewById(R.id.imgdel).performClick();
		host.settle();
		// A fresh MesVoitures reads storage, showing one vehicle left. The remaining 508 becomes
		// current and its base, db id 4, is loaded again.
		assertEquals(1, new MesVoitures().arrayVoitures.size());
		assertEquals("508", DataPackage.voitureCourrante.model);
		assertEquals(4, ShadowSMPRecognitionService.lastDbId);
	}

	@Test
	public void scanHistoryGroupsByMonthAndReopensScans() {
		register308();
		// Scans are stored as type|id strings. Both are added together, so they fall in one date
		// group with two thumbnails.
		DataPackage.dal.addToScans("it|301");
		DataPackage.dal.addToScans("do|501");
		MesScans scans = host.start(MesScans.class, null);
		host.settle();
		assertEquals(1, scans.mms.dates.size());
		assertEquals(2, scans.arrVignette.size());
		scans.arrVignette.get(0).iv.performClick();
		// The two scan types are checked through different screens: it|301 through shownItem, and
		// do|501 through the ImageClickable it opens.
		assertEquals("301", shownItem());
		host.back();
		scans.arrVignette.get(1).iv.performClick();
		ImageClickable image = (ImageClickable) host.settle();
		assertEquals("501", image.mic.id);
	}

	@Test
	public void settingsStoreSwitchesAndDeleteScans() {
		register308();
		DataPackage.dal.addToScans("it|301");
		Reglages reglages = host.start(Reglages.class, null);
		Switch vibreur = (Switch) reglages.findViewById(R.id.regCbVibreur);
		// The vibration switch starts checked. Unchecking a switch writes "false" to its option at
		// once, with no save step: regCbVibreur maps to vibreur and regCbMaj to mobilenet.
		assertTrue(vibreur.isChecked());
		vibreur.setChecked(false);
		((Switch) reglages.findViewById(R.id.regCbMaj)).setChecked(false);
		assertEquals("false", DataPackage.dal.getOptionValue("vibreur"));
		assertEquals("false", DataPackage.dal.getOptionValue("mobilenet"));
		reglages.effScans.performClick();
		// The restart shows that both the switch value and the scan deletion reached storage
		// rather than staying in memory.
		host = Host.newProcess();
		host.start(SplashActivity.class, null);
		host.settle();
		reglages = host.start(Reglages.class, null);
		assertFalse(((Switch) reglages.findViewById(R.id.regCbVibreur)).isChecked());
		// A ModelMesScans built directly on the settings activity reads the history afresh, and it
		// is now empty.
		assertTrue(new ModelMesScans(reglages).dates.isEmpty());
	}

	@Test
	public void savedVehicleAndFavouriteSurviveANewStart() {
		register308();
		DataPackage.dal.addToScans("it|301");
		host = Host.newProcess();
		host.start(SplashActivity.class, null);
		// With a vehicle saved, the splash settles on MesScans. voitureCourrante, cleared by
		// newProcess, has been reloaded as the 308.
		MesScans scans = (MesScans) host.settle();
		assertEquals("308", DataPackage.voitureCourrante.model);
		assertEquals(1, scans.mms.dates.size());
	}
}

/*
 * Tests the documentation screens once a model has been registered: the document tree, clickable
 * images, the illustrated summary, item pages, GIFs and video, warning lights, quick access, the
 * earlier scan screen and the tab bar. Each test drives views with direct clicks or touches. It
 * then checks the screen that host.settle or host.start returns, often through shownItem.
 */
package com.wellavan.psa.smp;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.wellavan.psa.smp.data.DataPackage;
import com.wellavan.psa.smp.data.model.Temoin;
import com.wellavan.psa.smp.host.Host;
import com.wellavan.psa.smp.tool.GifDecoderView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Documentation : arbre, images cliquables, sommaire illustré, fiches, témoins, accès rapide.
 */
public class DocsTest extends AppTest {

	// Touche l'image cliquable au point (px, py) de l'image d'origine
	private static void touch(ImageClickable ic, int px, int py) {
		// Coordinates are given in pixels of the original image. They are doubled when doublesize
		// is set, then mapped through the ImageView's image matrix into view coordinates.
		float scale = ic.doublesize ? 2 : 1;
		float[] pt = {px * scale, py * scale};
		ic.imgv.getImageMatrix().mapPoints(pt);
		// Only an ACTION_DOWN event is sent, with zero times and no meta state.
		ic.imgv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, pt[0], pt[1], 0));
	}

	// Les images des vignettes (GifDecoderView) sous une vue, dans l'ordre
	private static List<View> tiles(View v) {
		// Depth-first walk, so the tiles come out in layout order.
		List<View> out = new ArrayList<>();
		if (v instanceof GifDecoderView)
			out.add(v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(tiles(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	@Test
	public void docTreeToClickableImageOpensZoneItemAndTheCarsOption() {
		MesVehicules mv = register308();
		// Opens the option editor of the first saved vehicle. The next steps pick the second
		// sub-element of the first option group and save it.
		mv.content.getChildAt(0).findViewById(R.id.imgedit).performClick();
		NewOption option = (NewOption) host.settle();
		option.mv.optionElements.get(0).subelems.get(1).v.iv.performClick();
		option.btnsuivant.performClick();
		host.settle();
		DocTreeRoot root = host.start(DocTreeRoot.class, null);
		host.settle();
		assertShows(root, "Extérieur");
		assertShows(root, "Intérieur");
		// une vignette sans image montre l'image par défaut ; une vignette cachée pendant son chargement reste cachée
		assertEquals(View.VISIBLE, new VignetteDoc("Sans image", "", root).fl.getVisibility());
		VignetteDoc hidden = new VignetteDoc("Cachée", DataPackage.pathDocImage + "avant.png", root);
		hidden.hide();
		host.settle();
		assertEquals(View.INVISIBLE, hidden.fl.getVisibility());
		root.exterieur.iv.performClick();
		DocPage page = (DocPage) host.settle();
		assertEquals(2, page.vignettes.size());
		// The two page tiles share one row: their parent holds exactly two children.
		assertEquals(2, ((LinearLayout) page.vignettes.get(0).fl.getParent()).getChildCount());
		page.vignettes.get(0).iv.performClick();
		ImageClickable ic = (ImageClickable) host.settle();
		assertEquals("Avant du véhicule", ic.mic.text);
		// Two touches on the same image fall in different zones and open items 301 and 111.
		// host.back returns to the same ImageClickable between them.
		touch(ic, 50, 40);
		assertEquals("301", shownItem());
		host.back();
		touch(ic, 150, 40);
		assertEquals("111", shownItem());
	}

	@Test
	public void summaryUnfoldsChildrenWhichOpenTheirTargetsOrTheVeil() {
		register308();
		DocTreeRoot root = host.start(DocTreeRoot.class, null);
		host.settle();
		root.btnAccesRapide.performClick();
		SommaireActivity som = (SommaireActivity) host.settle();
		// The summary has two tiles. Clicking the first unfolds its box, which holds three child
		// tiles.
		assertEquals(2, som.vignettes.size());
		som.vignettes.get(0).iv.performClick();
		View box = som.allSubLayouts.get(0);
		assertEquals(View.VISIBLE, box.getVisibility());
		List<View> children = tiles(box.findViewById(R.id.sublayout));
		assertEquals(3, children.size());
		children.get(0).performClick();
		// The three children open equipment 30, clickable image 503 and item 303, with host.back
		// returning to the summary each time.
		assertEquals(30, Integer.parseInt(((ItemDisplayActivity) host.settle()).eq.equipement_id));
		host.back();
		children.get(1).performClick();
		assertEquals("503", ((ImageClickable) host.settle()).mic.id);
		host.back();
		children.get(2).performClick();
		assertEquals("303", shownItem());
		host.back();
		// la boîte automatique (option absente du véhicule) est écartée avec son enfant : reste la fiche prêt à partir
		som.vignettes.get(1).iv.performClick();
		children = tiles(som.allSubLayouts.get(1).findViewById(R.id.sublayout));
		// Opening the second tile folds the first box away.
		assertEquals(View.GONE, box.getVisibility());
		// la fiche et deux vignettes de remplissage
		assertEquals(3, children.size());
		children.get(0).performClick();
		// The sheet tile opens the veil, and the cross hides it again as INVISIBLE rather than
		// GONE.
		assertEquals(View.VISIBLE, som.voile.getVisibility());
		som.croix.performClick();
		assertEquals(View.INVISIBLE, som.voile.getVisibility());
	}

	@Test
	public void itemPagesShowStylesFoldingBoxRelatedItemsAndWrapAround() {
		register308();
		// The page is opened by equipment id through the "id" extra; 1/3 shows it has three pages.
		ItemDisplayActivity item = host.start(ItemDisplayActivity.class, new Intent().putExtra("id", 30));
		host.settle();
		assertEquals("CLIMATISATION", item.titreview.getText().toString());
		assertEquals("1/3", item.nbpage.getText().toString());
		assertShows(item, "Réglez la température à votre goût.");
		assertShows(item, "Tournez la molette \u25B2 pour augmenter la température.");
		assertFalse(Host.texts(item.sv).contains("de la 308"));
		assertShows(item, "Entretien");
		assertFalse(Host.texts(item.sv).contains("Gardez les aérateurs dégagés."));
		// The folding box is found by its "À savoir" text. If several children match, the last one
		// is kept; if none match, box stays null and the click throws.
		View box = null;
		LinearLayout content = (LinearLayout) item.sv.getChildAt(0);
		for (int i = 0; i < content.getChildCount(); i++)
			if (Host.texts(content.getChildAt(i)).contains("À savoir"))
				box = content.getChildAt(i);
		// The first click unfolds the box and shows its hidden text; the second click folds it
		// again.
		box.performClick();
		assertShows(item, "Gardez les aérateurs dégagés.");
		box.performClick();
		assertFalse(Host.texts(item.sv).contains("Gardez les aérateurs dégagés."));
		// Left from page 1 wraps to 3/3, and right from 3/3 wraps back to 1/3.
		item.btnLeft.performClick();
		assertEquals("3/3", item.nbpage.getText().toString());
		item.btnRight.performClick();
		assertEquals("1/3", item.nbpage.getText().toString());
		assertShows(item, "À voir aussi");
		assertEquals(2, item.vignettes.size());
		item.vignettes.get(0).iv.performClick();
		assertEquals("101", shownItem());
	}

	@Test
	public void gifImagesPlayAndRemoteMediaOpenTheVideo() {
		register308();
		// This page is opened by the "itemid" string extra, and its GIF is checked without a
		// settle: it has two frames and playable is set.
		ItemDisplayActivity item = host.start(ItemDisplayActivity.class, new Intent().putExtra("itemid", "201"));
		assertTrue(item.im.playable);
		assertEquals(2, item.im.getFrameCount());
		item.btnRight.performClick();
		// The next page has a remote image path, and clicking its first content child opens
		// VideoDisplay.
		assertTrue(item.curimagePath.contains("http://"));
		LinearLayout content = (LinearLayout) item.sv.getChildAt(0);
		content.getChildAt(0).performClick();
		assertTrue(host.settle() instanceof VideoDisplay);
	}

	@Test
	public void warningLightsShowOneImagePerLightTwoARow() {
		register308();
		TemoinsActivity temoins = host.start(TemoinsActivity.class, null);
		// Two visible lights fit in one row, two to a row, so the activity acting as adapter
		// reports one row.
		assertEquals(2, temoins.temoinsVisible.size());
		assertEquals(1, temoins.getCount());
		ListView lv = temoins.lv;
		TemoinsActivity.RowView row = (TemoinsActivity.RowView) temoins.getView(0, null, lv);
		host.settle();
		// The right image of that row opens item 322.
		row.imgvRight.performClick();
		assertEquals("322", shownItem());
	}

	@Test
	public void quickAccessListsCategoriesAndOpensDocumentItems() {
		register308();
		AccesRapideActivity acces = host.start(AccesRapideActivity.class, null);
		assertEquals(3, acces.getCount());
		// Row 1 of three. Its left image opens equipment 30 and its right image opens item 101.
		AccesRapideActivity.DocRowUi row = (AccesRapideActivity.DocRowUi) acces.getView(1, null, acces.lv);
		row.imgvLeft.performClick();
		ItemDisplayActivity item = (ItemDisplayActivity) host.settle();
		assertEquals("30", item.eq.equipement_id);
		host.back();
		row.imgvRight.performClick();
		assertEquals("101", shownItem());
	}

	@Test
	public void warningLightDetailShowsTheFirstParcelledLightsImage() {
		register308();
		// Lights are passed as a count extra plus temoin0 … temoinN extras.
		Intent i = new Intent().putExtra("count", 2)
				.putExtra("temoin0", new Temoin("321", "Huile", DataPackage.pathImage + "temoin_huile.png"))
				.putExtra("temoin1", new Temoin("322", "Frein", DataPackage.pathImage + "temoin_frein.png"));
		ItemTemoinDisplayActivity detail = host.start(ItemTemoinDisplayActivity.class, i);
		ImageView image = (ImageView) ((ViewGroup) detail.sv.getChildAt(0)).getChildAt(0);
		// The detail's first child image is the first light's image; 80 is checked as its
		// intrinsic width.
		assertEquals(80, image.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void earlierScanScreenOpensWithItsPreview() {
		register308();
		CameraActivity cam = host.start(CameraActivity.class, null);
		// The preview clp is attached to rl, and the flip button stays GONE.
		assertTrue(cam.rl.indexOfChild(cam.clp) >= 0);
		assertEquals(View.GONE, cam.flipcam.getVisibility());
	}

	@Test
	public void tabbarViewHighlightsItsSelectedAttributeAndFollowsTaps() {
		ListVoiture screen = firstStart();
		// The activity_main layout inflates to a Tabbar with index 3 selected. Clicking rl2
		// selects 1, so tx2 takes the selected colour and tx4 the unselected one.
		Tabbar bar = (Tabbar) screen.getLayoutInflater().inflate(R.layout.activity_main, null);
		assertEquals(3, bar.selectedIndex);
		bar.rl2.performClick();
		assertEquals(1, bar.selectedIndex);
		assertEquals(bar.text_sel_color, bar.tx2.getCurrentTextColor());
		assertEquals(bar.text_unsel_color, bar.tx4.getCurrentTextColor());
	}
}

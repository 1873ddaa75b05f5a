package com.daldevex.sctps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldevex.sctps.R;
import com.daldevex.sctps.utils.FileUtils;
import com.daldevex.sctps.utils.InternalSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;

/** Quick Cards, User Manual and Accessories guide, as a user works them. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

	@Before
	public void noTabOpen() {
		InternalSettings.setCurrentTab(-1);
	}

	/** Taps the chapter row at position pos (ChapterAdapter makes pos its relLayItem's id). */
	private static void tapChapter(ListView list, int pos) {
		shadowOf(list).populateItems();
		list.getChildAt(pos - list.getFirstVisiblePosition()).findViewById(pos).performClick();
	}

	private static String loaded(WebView web) {
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	@Config(qualifiers = "land")
	public void quickCardsListBesideThePageLoadsTheTappedCard() {
		QuickCardActivity screen = Robolectric.setupActivity(QuickCardActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.leftListVw);
		WebView web = (WebView) screen.findViewById(R.id.webViewForDocument);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertNull(screen.findViewById(R.id.frameDrawer));
		assertTrue(screen.findViewById(R.id.action_bar_select_chapter_btn).getVisibility() != View.VISIBLE);
		assertEquals(3, list.getAdapter().getCount());
		String docs = FileUtils.getDocumentsDirPath(screen);
		assertEquals("file:///" + docs + "html/quickcard/getting_started.html", loaded(web));

		tapChapter(list, 1);
		assertEquals("file:///" + docs + "html/quickcard/connecting.html", loaded(web));
		shadowOf(list).populateItems();
		View row = list.getChildAt(1).findViewById(1);
		assertEquals(0xff33b5e5, ((ColorDrawable) row.getBackground()).getColor());
		assertEquals(Color.WHITE, ((ColorDrawable) list.getChildAt(0).findViewById(0).getBackground()).getColor());
		assertTrue(new File(docs + "html/quickcard/connecting.html").length() > 0);
	}

	@Test
	@Config(qualifiers = "port")
	public void quickCardsInPortraitComeFromTheDrawer() {
		QuickCardActivity screen = Robolectric.setupActivity(QuickCardActivity.class);
		View drawer = screen.findViewById(R.id.frameDrawer);
		Button select = (Button) screen.findViewById(R.id.action_bar_select_chapter_btn);
		assertEquals(View.GONE, drawer.getVisibility());
		assertEquals("Select a card", select.getText().toString());

		select.performClick();
		assertEquals(View.VISIBLE, drawer.getVisibility());
		tapChapter((ListView) screen.findViewById(R.id.leftListVw), 2);
		assertTrue(loaded((WebView) screen.findViewById(R.id.webViewForDocument))
				.endsWith("/Documents/html/quickcard/running_a_test.html"));
		assertEquals(View.GONE, drawer.getVisibility());
	}

	@Test
	@Config(qualifiers = "port")
	public void userManualChapterFromTheDrawerLoadsItsPage() {
		ManualTabActivity screen = Robolectric.setupActivity(ManualTabActivity.class);
		View drawer = screen.findViewById(R.id.frameDrawer);
		Button select = (Button) screen.findViewById(R.id.action_bar_select_chapter_btn);
		WebView web = (WebView) screen.findViewById(R.id.webViewForDocument);
		assertTrue(loaded(web).endsWith("/Documents/html/manual/introduction.html"));

		select.performClick();
		assertEquals(View.VISIBLE, drawer.getVisibility());
		ListView list = (ListView) screen.findViewById(R.id.leftListVw);
		assertEquals(4, list.getAdapter().getCount());
		tapChapter(list, 1);
		String url = loaded(web);
		assertTrue(url.endsWith("/Documents/html/manual/controls.html"));
		assertTrue(new File(url.substring("file:///".length())).length() > 0);
		assertEquals(View.GONE, drawer.getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the shipped images as a device does
	public void accessoriesGalleryShowsTheTappedAccessory() {
		AccessoriesActivity screen = Robolectric.setupActivity(AccessoriesActivity.class);
		LinearLayout gallery = (LinearLayout) screen.findViewById(R.id.linLayGallary);
		TextView name = (TextView) screen.findViewById(R.id.header_text);
		TextView catalog = (TextView) screen.findViewById(R.id.selected_desc);
		TextView part = (TextView) screen.findViewById(R.id.selected_desc_part);
		TextView desc = (TextView) screen.findViewById(R.id.selected_description);
		ImageView image = (ImageView) screen.findViewById(R.id.selected_image);
		assertEquals(4, gallery.getChildCount());
		assertEquals("Carrying case", name.getText().toString());

		gallery.getChildAt(2).findViewById(R.id.imgVw).performClick();
		assertEquals("Test lead set", name.getText().toString());
		assertTrue(catalog.getText().toString().endsWith("LEAD-300"));
		assertTrue(part.getText().toString().contains("(Contact Sales Representatives)"));
		assertTrue(desc.getText().toString().startsWith("Pair of test leads"));
		assertEquals(Color.parseColor("#C62828"), pixelAtCentre(image));

		gallery.getChildAt(1).findViewById(R.id.imgVw).performClick();
		assertEquals("AC charger", name.getText().toString());
		assertTrue(part.getText().toString().endsWith("21000202"));
		assertEquals(Color.parseColor("#2E7D32"), pixelAtCentre(image));
	}

	@Test
	public void accessoryImageFromTheCloudReplacesTheShippedOne() throws Exception {
		// An updated picture of the carrying case, as the cloud sync leaves it.
		Context app = RuntimeEnvironment.getApplication();
		File dir = new File(FileUtils.getDocumentsDirPath(app), "accessories");
		dir.mkdirs();
		InputStream in = app.getAssets().open("accessory_images/spare_battery.png");
		FileUtils.copyFile(in, new FileOutputStream(new File(dir, "carrying_case.png")));

		// A picture from Documents is scaled to 350 px by the screen; a shipped one keeps its 64 px.
		AccessoriesActivity screen = Robolectric.setupActivity(AccessoriesActivity.class);
		assertEquals(350, bitmapOf((ImageView) screen.findViewById(R.id.selected_image)).getWidth());
		LinearLayout gallery = (LinearLayout) screen.findViewById(R.id.linLayGallary);
		assertEquals(350, bitmapOf((ImageView) gallery.getChildAt(0).findViewById(R.id.imgVw)).getWidth());
		assertEquals(64, bitmapOf((ImageView) gallery.getChildAt(1).findViewById(R.id.imgVw)).getWidth());
	}

	@Test
	public void accessoriesWithAnEmptyListSurviveARotation() throws Exception {
		writeEmptyPlist("accessories");
		ActivityController<AccessoriesActivity> c = Robolectric.buildActivity(AccessoriesActivity.class).setup();
		c.recreate();
		LinearLayout gallery = (LinearLayout) c.get().findViewById(R.id.linLayGallary);
		assertEquals(0, gallery.getChildCount());
	}

	@Test
	public void aTabWithNoContentSaysSoAndStaysUnselected() throws Exception {
		writeEmptyPlist("quickcard");
		Activity screen = Robolectric.setupActivity(AccessoriesActivity.class);
		View quickCards = screen.findViewById(R.id.menu_quick_cards);

		quickCards.performClick();
		assertEquals("Quick Cards not available", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.menu_quick_cards_selected).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.menu_accessories_selected).getVisibility());

		ShadowToast.reset();
		quickCards.performClick();
		assertEquals("Quick Cards not available", ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.menu_manual).performClick();
		assertEquals(ManualTabActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/** What the cloud sync leaves for a tab whose content was withdrawn: an empty list. */
	private static void writeEmptyPlist(String tab) throws Exception {
		FileWriter w = new FileWriter(FileUtils.getDocumentsDirPath(RuntimeEnvironment.getApplication())
				+ tab + ".plist");
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><array/></plist>\n");
		w.close();
	}

	private static Bitmap bitmapOf(ImageView view) {
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertNotNull(b);
		return b;
	}

	private static int pixelAtCentre(ImageView view) {
		Bitmap b = bitmapOf(view);
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}
}

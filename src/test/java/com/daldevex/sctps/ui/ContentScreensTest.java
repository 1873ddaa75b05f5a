/*
 * Drives the Quick Cards, User Manual and Accessories screens through the main screen's bottom
 * bar, with the app started while Wi-Fi is reported as not connected. Each test builds a fresh
 * Host through open, which starts MainScreenActivity, taps one tab and returns whichever screen is
 * then in front. Helpers read the WebView's last loaded URL, tap rows of the chapter ListView and
 * read bitmaps from ImageViews. The accessories test writes an image into the Documents folder
 * before the app starts, and the no-content test writes an empty plist there, so each screen finds
 * them when it opens.
 */
package com.daldevex.sctps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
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
import com.daldevex.sctps.host.Host;
import com.daldevex.sctps.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;

/** Quick Cards, User Manual and Accessories guide, opened from the main screen's bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

	/**
	 * Set by open and used afterwards by tests that need the screen summary or more run time; each
	 * call to open replaces it.
	 */
	private Host host;

	/** Starts the app (no network) and taps a tab of the bottom bar. */
	private Activity open(int tab) {
		host = new Host();
		// Wi-Fi is reported as not connected, so no instrument is reached and the content screens
		// work from the app's own files.
		host.setNetwork(ConnectivityManager.TYPE_WIFI, false);
		host.start(MainScreenActivity.class);
		// The run before the tap and the one after it let the start, and then the screen the tab
		// opens, take place; that screen is what open returns.
		host.run(300);
		host.front().findViewById(tab).performClick();
		host.run(300);
		return host.front();
	}

	/** Taps the chapter row at position pos (ChapterAdapter makes pos its relLayItem's id). */
	private static void tapChapter(ListView list, int pos) {
		// Robolectric lays out no list rows by itself; populateItems creates the child views so
		// that getChildAt can find them.
		shadowOf(list).populateItems();
		// Child indexes count from the first visible row, so the adapter position is shifted by
		// getFirstVisiblePosition: with position 2 and the list at the top, child 2 is used and
		// its view with id 2 is clicked.
		list.getChildAt(pos - list.getFirstVisiblePosition()).findViewById(pos).performClick();
	}

	/**
	 * Robolectric's WebView shadow records each URL it is asked to load instead of rendering the
	 * page, so tests compare the end of that URL with a path under Documents.
	 */
	private static String loaded(Activity screen) {
		return shadowOf((WebView) screen.findViewById(R.id.webViewForDocument)).getLastLoadedUrl();
	}

	@Test
	@Config(qualifiers = "port")
	public void quickCardsInPortraitComeFromTheDrawer() {
		Activity screen = open(R.id.menu_quick_cards);
		// In portrait the screen opens on the first card without waiting for a choice, and the
		// chapter drawer stays hidden until the select button is tapped.
		assertEquals("QuickCardActivity | title: Quick Cards | page: html/quickcard/getting_started.html", host.screen());
		View drawer = screen.findViewById(R.id.frameDrawer);
		Button select = (Button) screen.findViewById(R.id.action_bar_select_chapter_btn);
		assertEquals(View.GONE, drawer.getVisibility());
		assertEquals("Select a card", select.getText().toString());

		select.performClick();
		assertEquals(View.VISIBLE, drawer.getVisibility());
		ListView list = (ListView) screen.findViewById(R.id.leftListVw);
		// Three cards are listed; position 2 is the third, whose page is running_a_test.html.
		assertEquals(3, list.getAdapter().getCount());
		tapChapter(list, 2);
		assertTrue(loaded(screen).endsWith("/Documents/html/quickcard/running_a_test.html"));
		// Choosing a card closes the drawer again.
		assertEquals(View.GONE, drawer.getVisibility());
		// The rows are populated again after the tap so that getChildAt reads the rows as they are
		// after the selection.
		shadowOf(list).populateItems();
		// Only the chosen row takes the highlight colour; row 0 stays white.
		assertEquals(0xff33b5e5, ((ColorDrawable) list.getChildAt(2).findViewById(2).getBackground()).getColor());
		assertEquals(Color.WHITE, ((ColorDrawable) list.getChildAt(0).findViewById(0).getBackground()).getColor());
	}

	@Test
	@Config(qualifiers = "land")
	public void userManualListBesideThePageLoadsTheTappedChapter() {
		// In landscape the chapter list sits beside the page instead of in a drawer, so the drawer
		// view does not exist in this layout.
		Activity screen = open(R.id.menu_manual);
		ListView list = (ListView) screen.findViewById(R.id.leftListVw);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertNull(screen.findViewById(R.id.frameDrawer));
		// the select-chapter button shows here too, and a tap on it does nothing
		View select = screen.findViewById(R.id.action_bar_select_chapter_btn);
		assertEquals(View.VISIBLE, select.getVisibility());
		select.performClick();
		// The first chapter's page is loaded on opening, and the button tap above has not changed
		// it.
		assertTrue(loaded(screen).endsWith("/Documents/html/manual/introduction.html"));
		assertEquals(4, list.getAdapter().getCount());

		tapChapter(list, 1);
		String url = loaded(screen);
		assertEquals("file:///" + FileUtils.getDocumentsDirPath(screen) + "html/manual/controls.html", url);
		assertTrue(new File(url.substring("file:///".length())).length() > 0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the images as a device does
	public void accessoriesGalleryShowsTheTappedAccessoryAndTheCloudsImage() throws Exception {
		// An updated picture of the carrying case, as the cloud sync leaves it.
		Context app = RuntimeEnvironment.getApplication();
		// The accessories folder under Documents is where the screen finds updated pictures;
		// mkdirs creates it along with any missing parent.
		File dir = new File(FileUtils.getDocumentsDirPath(app), "accessories");
		dir.mkdirs();
		InputStream in = app.getAssets().open("accessory_images/spare_battery.png");
		// A shipped asset is copied under the carrying case's file name, so that accessory has a
		// Documents picture while the others keep their shipped ones.
		FileUtils.copyFile(in, new FileOutputStream(new File(dir, "carrying_case.png")));

		Activity screen = open(R.id.menu_accessories);
		LinearLayout gallery = (LinearLayout) screen.findViewById(R.id.linLayGallary);
		TextView name = (TextView) screen.findViewById(R.id.header_text);
		TextView part = (TextView) screen.findViewById(R.id.selected_desc_part);
		ImageView image = (ImageView) screen.findViewById(R.id.selected_image);
		// Four accessories are listed, and the first, Carrying case, is selected on opening.
		assertEquals(4, gallery.getChildCount());
		assertEquals("Carrying case", name.getText().toString());
		// a picture from Documents is scaled to 350 px by the screen; a shipped one keeps its 64 px
		assertEquals(350, bitmapOf(image).getWidth());
		// Gallery entry 1 is the AC charger, as the later tap shows, and its thumbnail keeps the
		// shipped picture's width.
		assertEquals(64, bitmapOf((ImageView) gallery.getChildAt(1).findViewById(R.id.imgVw)).getWidth());

		// Tapping a thumbnail fills the header, order details and description with that
		// accessory's text and swaps the large picture.
		gallery.getChildAt(2).findViewById(R.id.imgVw).performClick();
		assertEquals("Test lead set", name.getText().toString());
		assertTrue(((TextView) screen.findViewById(R.id.selected_desc)).getText().toString().endsWith("LEAD-300"));
		assertTrue(part.getText().toString().contains("(Contact Sales Representatives)"));
		assertTrue(((TextView) screen.findViewById(R.id.selected_description)).getText().toString().startsWith("Pair of test leads"));
		// With native graphics the decoded picture has real pixels, so its centre pixel tells
		// which image is shown.
		assertEquals(Color.parseColor("#C62828"), pixelAtCentre(image));

		gallery.getChildAt(1).findViewById(R.id.imgVw).performClick();
		assertEquals("AC charger", name.getText().toString());
		assertTrue(part.getText().toString().endsWith("21000202"));
		assertEquals(Color.parseColor("#2E7D32"), pixelAtCentre(image));
	}

	@Test
	public void aTabWithNoContentSaysSoAndStaysUnselected() throws Exception {
		// The empty plist must exist before the app starts, so the tab finds no cards when it is
		// tapped.
		writeEmptyPlist("quickcard");
		Activity screen = open(R.id.menu_quick_cards);
		assertEquals("Quick Cards not available", ShadowToast.getTextOfLatestToast());
		// The tab opened nothing: the main screen is still in front, its Quick Cards marker stays
		// invisible and the Controller marker stays selected.
		assertEquals("MainScreenActivity", screen.getClass().getSimpleName());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.menu_quick_cards_selected).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.menu_controller_selected).getVisibility());

		// Clearing the toast record shows that the second tap raises the message again, rather
		// than the first toast being read twice.
		ShadowToast.reset();
		screen.findViewById(R.id.menu_quick_cards).performClick();
		assertEquals("Quick Cards not available", ShadowToast.getTextOfLatestToast());

		// A tab that has content still opens normally after the refused one.
		screen.findViewById(R.id.menu_manual).performClick();
		host.run(300);
		assertEquals("ManualTabActivity", host.front().getClass().getSimpleName());
	}

	/** What the cloud sync leaves for a tab whose content was withdrawn: an empty list. */
	private static void writeEmptyPlist(String tab) throws Exception {
		// The file is named after the tab, here quickcard.plist, directly inside the Documents
		// folder.
		FileWriter w = new FileWriter(FileUtils.getDocumentsDirPath(RuntimeEnvironment.getApplication())
				+ tab + ".plist");
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><array/></plist>\n");
		w.close();
	}

	private static Bitmap bitmapOf(ImageView view) {
		// The cast throws ClassCastException, and so fails the test, if the view holds anything
		// other than a BitmapDrawable.
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertNotNull(b);
		return b;
	}

	private static int pixelAtCentre(ImageView view) {
		Bitmap b = bitmapOf(view);
		// Integer division picks the middle pixel; for a picture 350 wide that is column 175.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}
}

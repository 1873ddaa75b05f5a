/*
 * Drives the app through Host on a tablet-sized Robolectric configuration with native drawing,
 * against one Instrument started once for the whole class, from the main screen through the "RG -
 * No Diplexer" plan to the results screen. results() does that navigation; grid(), tapCell() and
 * closeGrid() work the path grid whether it is inline or in a popup; limitBox() and row() read
 * each path's colour; map(), draw() and touch() lay out and tap the map views; field() reads
 * private view state by reflection. Before each test the lock, poll delay and jobs are reset and
 * the count of commands already received is recorded, so received() only sees that test's
 * commands. The tests cover the overall result and grid, the portrait layout, the network map,
 * path detail, path sweep, saving to a job, refresh and exit.
 */
package com.daldevex.sctps.smartid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldevex.sctps.R;
import com.daldevex.sctps.host.Host;
import com.daldevex.sctps.ui.ManageJobsActivity;
import com.daldevex.sctps.smartidgraphics.MapCustomView;
import com.daldevex.sctps.smartidgraphics.PopoverView;
import com.daldevex.sctps.smartidgraphics.SCHSmartIDsMapObject;
import com.daldevex.sctps.smartidgraphics.SCHSmartIDsMapView;
import com.daldevex.sctps.ui.MainScreenActivity;
import com.daldevex.sctps.utils.InternalSettings;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.instrument.Instrument;
import standin.instrument.JobStore;
import standin.instrument.SmartIdNetwork;
import standin.instrument.SmartIdResults;

/**
 * The SmartID results jobs on a tablet, each from the app's start through a finished test plan,
 * against one stand-in instrument for the class. Most run on the network whose two directions
 * differ (smartid-oneway.txt: A to B passes, B to A fails).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartIdResultsTest {

	/**
	 * The network file whose B-to-A path fails its limit while A-to-B passes, also loaded by
	 * SmartIdResultRulesTest.
	 */
	static final String ONE_WAY = "stubs/instrument/standin/instrument/smartid-oneway.txt";
	/** Grid positions (4 x 4, row-major, letters in row and column 0): row A column B, row B column A. */
	static final int ROW_A_COL_B = 6, ROW_B_COL_A = 9;

	/**
	 * Static so every test shares the instrument started in startInstrument() and stopped in
	 * stopInstrument().
	 */
	private static Instrument instrument;
	private Host host;
	/**
	 * The size of the instrument's received-command list when the current test began.
	 */
	private int mSentBefore;

	@BeforeClass
	public static void startInstrument() throws Exception {
		instrument = new Instrument();
		instrument.setOptionLevel(1);
		// The instrument is started once, before any test builds its Host.
		Host.start(instrument);
		// goodbyes of an instrument another run just stopped would make the app drop this one
		Thread.sleep(6000);
	}

	@AfterClass
	public static void stopInstrument() {
		instrument.stop();
	}

	@Before
	public void freeInstrument() {
		// Each test starts from an unlocked instrument with no poll delay and no jobs, because an
		// earlier test may have left a lock or saved jobs behind.
		instrument.smartIds.dropLock();
		instrument.smartIds.setPollDelay(0);
		instrument.jobs().clear();
		// Recording the count here lets received() skip commands sent by earlier tests.
		mSentBefore = instrument.mcs().received().size();
	}

	private int received(String command) {
		List<String> all = instrument.mcs().received();
		int n = 0;
		for (String c : all.subList(mSentBefore, all.size())) {
			n += c.equals(command) ? 1 : 0;
		}
		return n;
	}

	private void until(java.util.function.BooleanSupplier condition) {
		// Fails with the host's screen description when the condition is still false after 15000.
		assertTrue(host.screen(), host.runUntil(condition, 15000));
	}

	private void click(int id) {
		host.front().findViewById(id).performClick();
		// host.run(200) lets the click's effects be processed before the next step.
		host.run(200);
	}

	private static void tap(AbsListView list, int position) {
		// A fresh view is built for the row, and the position is passed as both the position and
		// the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static AlertDialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null when the latest dialog is not an AlertDialog or is no longer showing, so
		// callers can wait for no dialog at all.
		return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
	}

	private static String dialogText() {
		AlertDialog d = dialog();
		// An empty string when no dialog is up, so until() conditions can compare text without a
		// null check.
		return d == null ? "" : String.valueOf(Shadows.shadowOf(d).getMessage());
	}

	/** From the app's start: SmartID, the Test tab, "RG - No Diplexer", on to the results. */
	private SmartIdDynamicUiMainActivity results(SmartIdNetwork net) {
		// The network is set before the app starts, so the test run reports this network.
		instrument.smartIds.setNetwork(net);
		// (a new start of the app: the instrument forgets an earlier start's lock)
		instrument.smartIds.dropLock();
		host = new Host();
		try {
			// The checked exception is wrapped, so callers of results() need no throws clause.
			host.giveWifi();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		host.start(MainScreenActivity.class);
		// Waits until the app is connected and uses this instrument's MCS port, not one left over
		// from another instrument.
		until(() -> InternalSettings.getConnectionStateOnMainUi() == 1 && InternalSettings.getMcsPort() == instrument.getMcsPort());
		click(R.id.smart_id_btn);
		// The Test tab is only clicked once the registered SmartID list has rows.
		until(() -> host.front() instanceof SmartIdsActivity
				&& ((ListView) host.front().findViewById(R.id.registeredsmartlist)).getCount() > 0);
		click(R.id.action_bar_Test);
		// Waits for any dialog on the test screen to be gone before the plan list is used.
		until(() -> host.front() instanceof SmartIDTestActivity && dialog() == null);
		ListView plans = (ListView) host.front().findViewById(R.id.starttestlist);
		until(() -> plans.getCount() > 0);
		// The plan is found by its row text rather than a fixed position.
		tap(plans, SmartIdJobsTest.rows(host.front(), R.id.starttestlist, R.id.listtext).indexOf("RG - No Diplexer"));
		click(R.id.starttestbtn);
		until(() -> host.front() instanceof SmartIdDynamicUiMainActivity);
		host.run(300);
		return (SmartIdDynamicUiMainActivity) host.front();
	}

	/** The grid: inline (portrait) or opened from the action bar (landscape). */
	private AbsListView grid() {
		// In landscape the grid is not in the activity's layout, so the action bar's grid button
		// opens it; host.find is then used, since the grid is not looked up in the front activity.
		if (host.front().findViewById(R.id.gridView1) == null) {
			click(R.id.grid);
		}
		return (AbsListView) host.find(R.id.gridView1);
	}

	/** Taps a cell of the grid (closing it if it opened for this); the cell's tick. */
	private boolean tapCell(int position) {
		AbsListView grid = grid();
		// The cell's tick is read before the tap, and the grid is closed after it.
		boolean tick = ((GridItem) grid.getAdapter().getItem(position)).mEnable;
		tap(grid, position);
		closeGrid();
		return tick;
	}

	private void closeGrid() {
		// Only a popup grid needs closing, since an inline grid leaves the popup list empty; an
		// ACTION_OUTSIDE event on the newest popup dismisses it as a touch outside would.
		if (!Host.popups().isEmpty()) {
			View popup = Host.popups().get(Host.popups().size() - 1);
			popup.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		}
		host.run(300);
	}

	/** The first limit-check box: "source>destination:colour" of its forward and reverse rows. */
	private String limitBox() {
		View box = host.front().findViewById(R.id.linSmartIdBox1);
		return row(box, R.id.pathSrcLabel, R.id.pathDestLabel, R.id.linPathView) + " "
				+ row(box, R.id.revPathSrcLabel, R.id.revPathDestLabel, R.id.linRevPathView);
	}

	private static String row(View box, int src, int dst, int row) {
		// The row's background must be a ColorDrawable; green reads as pass, red as fail, and any
		// other colour as "?".
		int colour = ((ColorDrawable) box.findViewById(row).getBackground()).getColor();
		return ((TextView) box.findViewById(src)).getText() + ">" + ((TextView) box.findViewById(dst)).getText() + ":"
				+ (colour == android.graphics.Color.GREEN ? "pass" : colour == android.graphics.Color.RED ? "fail" : "?");
	}

	/** Draws the screen (as the device would), so the map views lay out their clickable objects. */
	private void draw() {
		View root = host.front().getWindow().getDecorView();
		// The decor view is drawn into an offscreen bitmap of its own size, which needs a laid-out
		// view, since Bitmap.createBitmap rejects a zero width or height.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private MapCustomView map(int containerId) {
		host.run(300);
		ViewGroup container = (ViewGroup) host.front().findViewById(containerId);
		draw();
		// The map view is expected as the container's first child, after time to attach and one
		// draw.
		return (MapCustomView) container.getChildAt(0);
	}

	/** A finger down and up on the middle of a map object. */
	private void touch(int containerId, SCHSmartIDsMapObject object) {
		View container = host.front().findViewById(containerId);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// The down and up events land on the centre of the object's nodeRect, given in the
			// container's coordinates.
			container.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, object.nodeRect.centerX(), object.nodeRect.centerY(), 0));
		}
		host.run(200);
		// Redrawing lays out whatever the tap opened, such as the info of a section.
		draw();
	}

	private static String field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		// setAccessible allows the private field to be read; String.valueOf turns a null into
		// "null".
		f.setAccessible(true);
		return String.valueOf(f.get(o));
	}

	@Test
	public void resultsShowTheOverallResultAndGridCellsThatMatchThePathShown() {
		SmartIdDynamicUiMainActivity results = results(SmartIdNetwork.load(ONE_WAY));
		assertEquals("Fail", SmartIdJobsTest.text(results, R.id.tvOverallscoreresult));
		assertEquals(android.graphics.Color.RED, ((TextView) results.findViewById(R.id.tvOverallscoreresult)).getCurrentTextColor());
		AbsListView grid = grid();
		// A 4 x 4 grid of 16 cells, where position = row x 4 + column: row A (1) column B (2)
		// gives 6, row B (2) column A (1) gives 9.
		assertEquals(16, grid.getCount());
		List<String> letters = new ArrayList<String>();
		// Positions 1 to 3 are the top row's letters and 4, 8 and 12 the first column's, both
		// expected as A, B, C.
		for (int i : new int[] { 1, 2, 3, 4, 8, 12 }) {
			letters.add(((GridItem) grid.getAdapter().getItem(i)).text);
		}
		assertEquals(Arrays.asList("A", "B", "C", "A", "B", "C"), letters);
		closeGrid();

		// each cell's tick is the result of the path the screen then shows first
		assertTrue(tapCell(ROW_B_COL_A));
		assertEquals("A>B:pass B>A:fail", limitBox());
		assertEquals("Path Loss", SmartIdJobsTest.text(results, R.id.tvTitle));
		assertEquals("Limit 25.0 dB", SmartIdJobsTest.text(results, R.id.tvDecription));
		assertFalse(tapCell(ROW_A_COL_B));
		assertEquals("B>A:fail A>B:pass", limitBox());
		assertEquals("B", SmartIdJobsTest.text(results, R.id.tvNodeLabel));
		// the grid opened again shows that cell chosen
		grid = grid();
		// The chosen failing cell shows the orange cross and the other cell the green tick.
		assertEquals(R.drawable.cross_orange, ((GridItem) grid.getAdapter().getItem(ROW_A_COL_B)).mEnabledImageId);
		assertEquals(R.drawable.tick_green, ((GridItem) grid.getAdapter().getItem(ROW_B_COL_A)).mEnabledImageId);
		closeGrid();
	}

	@Test
	@Config(qualifiers = "xlarge-port")
	public void inPortraitTheGridIsInlineAndThePathDetailHasRoomForItsSections() {
		SmartIdDynamicUiMainActivity results = results(SmartIdNetwork.load(ONE_WAY));
		assertEquals("Fail", SmartIdJobsTest.text(results, R.id.tvOverallscoreresult));
		// In portrait the title and limit are read from tv1 and tv2 instead of tvTitle and
		// tvDecription.
		assertTrue(tapCell(ROW_B_COL_A));
		assertEquals("A>B:pass B>A:fail", limitBox());
		assertEquals("Path Loss", SmartIdJobsTest.text(results, R.id.tv1));
		assertEquals("Limit 25.0 dB", SmartIdJobsTest.text(results, R.id.tv2));
		assertFalse(tapCell(ROW_A_COL_B));
		assertEquals("B>A:fail A>B:pass", limitBox());

		click(R.id.btn_path_detail);
		List<SCHSmartIDsMapObject> sections = map(R.id.linPathDetailsContainer).getmSchSmartMapView().getMapObject();
		// The path detail has four sections, and each must be more than 40 tall, so the portrait
		// layout leaves room for them.
		assertEquals(4, sections.size());
		for (SCHSmartIDsMapObject o : sections) {
			assertTrue(o.nodeRect.toString(), o.nodeRect.height() > 40);
		}
	}

	@Test
	public void networkMapIsDrawnFromTheMapAndATappedSmartIdShowsItsBubble() {
		// The standard network has no failing path, so the overall result reads "Pass".
		results(SmartIdNetwork.standard());
		assertEquals("Pass", SmartIdJobsTest.text(host.front(), R.id.tvOverallscoreresult));
		MapCustomView map = map(R.id.linNetworkMapContainer);
		List<String> labels = new ArrayList<String>();
		SCHSmartIDsMapObject b = null;
		for (SCHSmartIDsMapObject o : map.getmSchSmartMapView().getMapObject()) {
			labels.add(o.nodeLabel);
			// Keeps the object labelled B for the touch below.
			b = o.nodeLabel.equals("B") ? o : b;
		}
		// Sorted, since only the set of labels is checked, not the order of the map objects.
		java.util.Collections.sort(labels);
		assertEquals(Arrays.asList("A", "B", "C"), labels);

		touch(R.id.linNetworkMapContainer, b);
		ViewGroup container = (ViewGroup) host.front().findViewById(R.id.linNetworkMapContainer);
		// The bubble is added as the container's last child.
		assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof PopoverView);
		assertEquals("B", ((TextView) container.findViewById(R.id.tvNodeLabel)).getText().toString());
		assertEquals("8.25 dB", ((TextView) container.findViewById(R.id.tvIngressValue)).getText().toString());
		assertEquals("Low Battery", ((TextView) container.findViewById(R.id.tvBatteryInfo)).getText().toString());
	}

	@Test
	public void pathDetailShowsTheChosenPathAndATappedSectionsInformation() throws Exception {
		results(SmartIdNetwork.load(ONE_WAY));
		tapCell(ROW_B_COL_A);
		click(R.id.btn_path_detail);
		SCHSmartIDsMapView path = map(R.id.linPathDetailsContainer).getmSchSmartMapView();
		// A, the splitter, the amplifier on B's run, B: one clickable section each
		List<Integer> sections = new ArrayList<Integer>();
		for (SCHSmartIDsMapObject o : path.getMapObject()) {
			sections.add(o.detailIndex);
		}
		assertEquals(Arrays.asList(0, 2, 4, 5), sections);

		// The third section is the amplifier, whose detailIndex 4 becomes the chosen section
		// index.
		touch(R.id.linPathDetailsContainer, path.getMapObject().get(2));
		assertEquals(4, path.getDetailSectIndex());
		assertEquals("Amplifier", field(path, "infoTitleLabel"));
		assertEquals("10 dB", field(path, "infoValueLabel3"));
		assertEquals("A", field(path, "infoSmartIDSrc1Label"));
		assertEquals("B", field(path, "infoSmartIDDest1Label"));
		touch(R.id.linPathDetailsContainer, path.getMapObject().get(3));
		assertEquals("SmartID - B", field(path, "infoTitleLabel"));
		assertEquals("Low Battery", field(path, "infoLowBatteryLabel"));
	}

	@Test
	public void pathSweepChartsTheChosenPathsSweepOrSaysThereIsNone() throws Exception {
		results(SmartIdNetwork.load(ONE_WAY));
		tapCell(ROW_B_COL_A);
		click(R.id.btn_path_sweep);
		host.run(300);
		ViewGroup chart = (ViewGroup) host.front().findViewById(R.id.dashboard_chart_layout);
		assertTrue(chart.getChildAt(0) instanceof GraphicalView);
		// GraphicalView keeps its dataset in a private field, so it is read by reflection.
		java.lang.reflect.Field data = GraphicalView.class.getDeclaredField("dataset");
		data.setAccessible(true);
		XYSeries series = ((XYMultipleSeriesDataset) data.get(chart.getChildAt(0))).getSeriesAt(0);
		// After the row B column A tap the path shown is A-to-B (as asserted in the first test),
		// so its levels are expected.
		int[] levels = SmartIdResults.levels(SmartIdNetwork.load(ONE_WAY), 'A', 'B');
		assertEquals(levels.length, series.getItemCount());
		assertEquals(1005.0, series.getX(levels.length - 1), 0.001);
		// The chart's last point is at 1005 and its y value is the last level divided by 100.0.
		assertEquals(levels[levels.length - 1] / 100.0, series.getY(levels.length - 1), 0.001);
		assertEquals(View.GONE, host.front().findViewById(R.id.nosweepdatattext).getVisibility());

		// C located but not on the map: no sweep to or from it
		String text = new String(Files.readAllBytes(Paths.get(SmartIdNetwork.DEFAULT_FILE)), "UTF-8");
		// The line "link S1 C" is replaced with "#", so C is still located but has no place on the
		// map.
		results(SmartIdNetwork.parse(text.replace("link S1 C", "#")));
		// Position 13 is row C (3) x 4 + column A (1).
		tapCell(13); // row C, column A
		click(R.id.btn_path_sweep);
		host.run(300);
		assertEquals(View.VISIBLE, host.front().findViewById(R.id.nosweepdatattext).getVisibility());
		assertEquals(0, ((ViewGroup) host.front().findViewById(R.id.dashboard_chart_layout)).getChildCount());
	}

	@Test
	public void saveToJobWithAndWithoutTheSweepOrSaysThereIsNoActiveJob() {
		// The job exists on the instrument from the start but is not active.
		JobStore.Job job = instrument.jobs().add("2001", "TK-9", "tech9");
		results(SmartIdNetwork.load(ONE_WAY));
		click(R.id.savejob);
		// List item 0 saves the report without the sweep, and item 1 saves it with the sweep.
		tap(dialog().getListView(), 0);
		host.run(300);
		assertEquals("No active job.\n\nUse Job Manager to activate a job and try again.", dialogText());
		// With no active job the app refuses on its own and sends no save command to the
		// instrument.
		assertEquals(0, received("smartIDSaveToJob"));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// the Job Manager activates the job; back on the Controller tab the results come back
		click(R.id.menu_job_manager);
		until(() -> host.front() instanceof ManageJobsActivity
				&& ((ListView) host.front().findViewById(R.id.listViewDisplayJobs)).getCount() == 1);
		tap((ListView) host.front().findViewById(R.id.listViewDisplayJobs), 0);
		// The activation is confirmed on the instrument's side before moving on.
		until(() -> job.active == 1);
		host.run(500);
		click(R.id.menu_controller);
		until(() -> host.front() instanceof SmartIdDynamicUiMainActivity);

		click(R.id.savejob);
		tap(dialog().getListView(), 0);
		until(() -> dialogText().equals("Saved report to active job."));
		tapCell(ROW_B_COL_A);
		click(R.id.savejob);
		tap(dialog().getListView(), 1);
		until(() -> job.smartIdSaves.size() == 2 && dialogText().equals("Saved report to active job."));
		Map<String, String> plain = job.smartIdSaves.get(0), swept = job.smartIdSaves.get(1);
		// The plain save is expected with locateOnly false, saveDiscoveredProbes true, passFail
		// "Fail" and no source.
		assertEquals("false true Fail null", plain.get("locateOnly") + " " + plain.get("saveDiscoveredProbes") + " "
				+ plain.get("passFail") + " " + plain.get("src"));
		// the sweep of the path shown: A to B
		assertEquals("A B 1", swept.get("src") + " " + swept.get("dst") + " " + swept.get("saveSweepData"));

		// the instrument's job no longer active: the instrument refuses
		job.active = 0;
		click(R.id.savejob);
		tap(dialog().getListView(), 0);
		until(() -> dialogText().equals("Unable to save report to job."));
		assertEquals(2, job.smartIdSaves.size());
	}

	@Test
	public void refreshGoesBackToThePlansAndExitReleasesTheLock() {
		results(SmartIdNetwork.standard());
		// Refresh returns to the plan list with its cancel button visible, and cancel leads back
		// to the results.
		click(R.id.action_bar_refresh);
		until(() -> host.front() instanceof SmartIDTestActivity);
		assertEquals(View.VISIBLE, host.front().findViewById(R.id.canceltbtntestact).getVisibility());
		assertTrue(SmartIdJobsTest.rows(host.front(), R.id.starttestlist, R.id.listtext).contains("RG - No Diplexer"));
		click(R.id.canceltbtntestact);
		until(() -> host.front() instanceof SmartIdDynamicUiMainActivity);

		// Done warns that nothing was saved; confirming returns to the main screen with exactly
		// one "releaseLock" sent.
		click(R.id.action_bar_done_btn);
		assertEquals("Test results have not been saved.", dialogText());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> host.front() instanceof MainScreenActivity && received("releaseLock") == 1);
		// The instrument may receive the release before it unlocks, so its lock is awaited
		// separately.
		until(() -> !instrument.smartIds.isLocked());
	}
}

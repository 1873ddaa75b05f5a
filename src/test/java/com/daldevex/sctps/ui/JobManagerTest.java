/*
 * Exercises the Job Manager end to end. Each test starts the app on Wi-Fi, waits for it to connect
 * to the Instrument that is started once for the class, opens the jobs screen and compares its
 * rows with the instrument's job store. The instrument, the FTP server and a loopback listening
 * socket are static and shared by all tests, so twoJobs resets the store and FTP settings before
 * each test and stopServers shuts them down and restores the probe URL property. Helpers turn list
 * rows into strings with markers, tap rows and buttons, and poll with Host.runUntil because the
 * app's replies arrive asynchronously. The export tests then switch the network to mobile data,
 * which sets off the upload to the FTP server.
 */
package com.daldevex.sctps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldevex.sctps.R;
import com.daldevex.sctps.host.FtpHost;
import com.daldevex.sctps.host.Host;
import com.daldevex.sctps.utils.InternalSettings;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.instrument.Instrument;
import standin.instrument.JobStore;

/**
 * The Job Manager's jobs, each from the app's start, against the stand-in instrument (one for the
 * class) and an FTP server on 127.0.0.1:21.
 */
@RunWith(RobolectricTestRunner.class)
public class JobManagerTest {

	/**
	 * One instrument serves every test; twoJobs rebuilds its job list, so no test depends on
	 * another test's jobs.
	 */
	private static Instrument instrument;
	/**
	 * Reassigned when a test restarts the server, so stopServers stops whichever instance is
	 * current.
	 */
	private static FtpHost ftp;
	/** A port that accepts, for the app's Internet probe after it leaves the instrument. */
	private static ServerSocket internet;
	/**
	 * The sctps.probe.url value from before the class, or null when it was unset; it is put back
	 * after the class so the override made in exportThenGoMobile does not reach later classes.
	 */
	private static String probe;
	private InstrumentApp app;
	private Host host;

	@BeforeClass
	public static void servers() throws Exception {
		ftp = FtpHost.start("ftp-test");
		// Port 0 lets the system pick a free port, which is read later through getLocalPort;
		// nothing here calls accept, but connections still complete into its backlog of up to 50.
		internet = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		probe = System.getProperty("sctps.probe.url");
		instrument = new Instrument();
		// The option level is set before Host.start, since InstrumentApp waits for an optioned
		// instrument.
		instrument.setOptionLevel(1);
		Host.start(instrument);
	}

	@AfterClass
	public static void stopServers() throws Exception {
		instrument.stop();
		ftp.stop();
		internet.close();
		if (probe == null) {
			System.clearProperty("sctps.probe.url");
		} else {
			System.setProperty("sctps.probe.url", probe);
		}
	}

	@Before
	public void twoJobs() {
		// Clearing first removes any job that the previous test added, edited, exported or
		// deleted.
		instrument.jobs().clear();
		// Only C1 starts active, which its row shows as a trailing " *"; both jobs share the tech
		// ID tech1.
		instrument.jobs().add("C1", "T1", "tech1").active = 1;
		instrument.jobs().add("C2", "T2", "tech1");
		// Points FTP at the local server with valid credentials, undoing the wrong password that
		// aRefusedLoginOrAnUnreachableServerIsReported sets.
		instrument.setFtp("127.0.0.1", FtpHost.PATH, FtpHost.USER, FtpHost.PASSWORD);
	}

	/** The user backs out of the app, which closes it on the main screen. */
	@After
	public void closeApp() {
		// app stays null when a test fails before openJobs creates it; otherwise every screen is
		// backed out, so the next test starts from a closed app.
		if (app != null) {
			app.close();
		}
	}

	/** Starts the app, waits for the instrument, opens the Job Manager and waits for its rows. */
	private ManageJobsActivity openJobs(boolean tablet) throws Exception {
		if (tablet) {
			// The qualifiers must change before the app starts so that its activities are created
			// with the tablet layouts; the phone case keeps the default qualifiers.
			RuntimeEnvironment.setQualifiers("xlarge-land");
		}
		app = new InstrumentApp(instrument);
		host = app.host;
		// Phones open the Job Manager from the main screen's button and tablets from the bottom
		// bar, where that button is hidden.
		host.front().findViewById(tablet ? R.id.menu_job_manager : R.id.job_manager_btn).performClick();
		// Waiting until the row count equals the store's size means the list has been filled from
		// the instrument; with the two jobs from twoJobs the wait ends at two rows.
		boolean listed = host.runUntil(() -> host.front() instanceof ManageJobsActivity
				&& list(host.front()).getCount() == instrument.jobs().size(), 20000);
		// The message gathers the screen, the row count (-1 when another screen is in front), the
		// connection state and the open activity name, to tell which step stalled.
		assertTrue("job list: " + host.screen() + " rows " + (host.front() instanceof ManageJobsActivity ? list(host.front()).getCount() : -1)
				+ " state " + InternalSettings.getConnectionStateOnMainUi() + " open " + MainScreenActivity.openActivityName, listed);
		return (ManageJobsActivity) host.front();
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listViewDisplayJobs);
	}

	/** Each row as the screen shows it: its text, "*" for the active marker, "^" for exported. */
	static List<String> rows(Activity a, int listId) {
		// Rows are built from the adapter with no recycled view, so every position is read even if
		// the ListView has laid none of them out.
		ListView list = (ListView) a.findViewById(listId);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String text = ((TextView) row.findViewById(R.id.ticketText)).getText().toString().trim();
			View active = row.findViewById(R.id.idActive);
			View exported = row.findViewById(R.id.idExportedIcon);
			// Each marker is looked up by id and counts as not shown when it is absent or not
			// visible; an active, exported C1 would read "ID: C1 Ticket: T1 * ^".
			rows.add(text + (active != null && active.getVisibility() == View.VISIBLE ? " *" : "")
					+ (exported != null && exported.getVisibility() == View.VISIBLE ? " ^" : ""));
		}
		return rows;
	}

	private void tapRow(Activity a, String ban) {
		ListView list = list(a);
		for (int i = 0; i < list.getCount(); i++) {
			// The trailing space in the prefix keeps C1 from matching a row for C10.
			if (rows(a, R.id.listViewDisplayJobs).get(i).startsWith("ID: " + ban + " ")) {
				// performItemClick goes through the list's item click listener with both position
				// and id set to i.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				host.run(100);
				return;
			}
		}
		throw new AssertionError("no row " + ban);
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
		host.run(200);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * One shared limit for every wait below; callers assert the returned flag.
	 */
	private boolean until(java.util.function.BooleanSupplier condition) {
		return host.runUntil(condition, 10000);
	}

	@Test
	public void jobListComesFromTheInstrumentAndRefreshes() throws Exception {
		ManageJobsActivity jobs = openJobs(false);
		assertEquals(Arrays.asList("ID: C1 Ticket: T1 *", "ID: C2 Ticket: T2"), rows(jobs, R.id.listViewDisplayJobs));
		// The count text counts the export queue, not the listed jobs: it reads 0 here with two
		// jobs listed, and 1 after an export.
		assertEquals("0 jobs", ((TextView) jobs.findViewById(R.id.jobsCountText)).getText().toString());

		instrument.jobs().add("C3", "T3", "tech2");
		// The new job exists only on the instrument until the refresh asks for the list again.
		jobs.mActionBar.mActionRefresh.performClick();
		assertTrue(until(() -> list(jobs).getCount() == 3));
		assertTrue(rows(jobs, R.id.listViewDisplayJobs).contains("ID: C3 Ticket: T3"));
	}

	@Test
	public void tappingARowActivatesItsJob() throws Exception {
		ManageJobsActivity jobs = openJobs(false);
		tapRow(jobs, "C2");
		assertTrue(until(() -> rows(jobs, R.id.listViewDisplayJobs).contains("ID: C2 Ticket: T2 *")));
		assertTrue(rows(jobs, R.id.listViewDisplayJobs).contains("ID: C1 Ticket: T1"));
		// Activating C2 also clears C1's flag on the instrument, so exactly one job is active.
		assertEquals(1, instrument.jobs().find("C2").active);
		assertEquals(0, instrument.jobs().find("C1").active);
	}

	@Test
	public void addJobOnAPhoneChecksTheFields() throws Exception {
		ManageJobsActivity jobs = openJobs(false);
		click(jobs, R.id.btn_add_job_manager_tab);
		assertTrue(until(() -> host.front() instanceof JobEditActivity));
		Activity edit = host.front();
		View accept = edit.findViewById(R.id.accept_button);
		// The tech ID field is already filled before the user types; both existing jobs use tech1.
		assertEquals("tech1", ((EditText) edit.findViewById(R.id.tech_id)).getText().toString());
		assertFalse("empty fields", accept.isEnabled());
		type(edit, R.id.circuit_id, "C1");
		// 27 characters, one over the ticket limit of 26, disables Accept; circuit IDs allow up to
		// 42 characters and tech IDs up to 26.
		type(edit, R.id.work_ticket, "T".repeat(27));
		assertFalse("ticket over 26", accept.isEnabled());
		type(edit, R.id.work_ticket, "T9");
		assertTrue(accept.isEnabled());
		click(edit, R.id.accept_button);
		// A circuit ID already in the store does not disable Accept but is refused when Accept is
		// tapped, and the edit screen stays in front.
		assertEquals("Circuit ID already exists!", ShadowToast.getTextOfLatestToast());
		assertTrue(host.front() == edit);
		type(edit, R.id.circuit_id, "C".repeat(43));
		assertFalse("circuit ID over 42", accept.isEnabled());
		type(edit, R.id.circuit_id, "C9");
		click(edit, R.id.accept_button);

		// The screen returns to the jobs list with three rows, and the new job is the active one.
		assertTrue(until(() -> host.front() == jobs && list(jobs).getCount() == 3
				&& rows(jobs, R.id.listViewDisplayJobs).contains("ID: C9 Ticket: T9 *")));
		// The store keeps the tech ID in its uuid field.
		assertEquals("tech1", instrument.jobs().find("C9").uuid);
		assertEquals(1, instrument.jobs().find("C9").active);
	}

	@Test
	public void addJobOnATabletUsesThePanel() throws Exception {
		ManageJobsActivity jobs = openJobs(true);
		click(jobs, R.id.btn_add_job_manager_tab);
		// On a tablet the add form is a panel inside the jobs screen, so its fields are found on
		// jobs itself.
		View panel = jobs.findViewById(R.id.edit_layout2);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("Add Job", ((TextView) panel.findViewById(R.id.title_text)).getText().toString());
		type(jobs, R.id.circuit_id, "C8");
		type(jobs, R.id.work_ticket, "T8");
		type(jobs, R.id.tech_id, "U".repeat(27));
		assertFalse("tech ID over 26", jobs.findViewById(R.id.accept_button).isEnabled());
		type(jobs, R.id.tech_id, "tech8");
		click(jobs, R.id.accept_button);
		assertTrue(until(() -> rows(jobs, R.id.listViewDisplayJobs).contains("ID: C8 Ticket: T8 *")));
		assertEquals("tech8", instrument.jobs().find("C8").uuid);
		// Accepting hides the panel again.
		assertTrue(panel.getVisibility() != View.VISIBLE);
	}

	@Test
	public void editJobKeepsItActiveAndAnExportedJobCannotBeEdited() throws Exception {
		// C2 is marked both exported and not editable before the app reads the jobs.
		instrument.jobs().find("C2").exported = true;
		instrument.jobs().find("C2").cantEdit = true;
		ManageJobsActivity jobs = openJobs(false);
		click(jobs, R.id.btn_manage_job_manager_tab);
		// In manage mode a tap selects a row instead of activating it; with only C2 selected, Edit
		// is disabled.
		tapRow(jobs, "C2");
		assertFalse("exported job", jobs.findViewById(R.id.btn_manage_job_manager_edit).isEnabled());
		// Tapping C2 again deselects it, so once C1 is tapped it is the only selected job when
		// Edit is tapped.
		tapRow(jobs, "C2");
		tapRow(jobs, "C1");
		click(jobs, R.id.btn_manage_job_manager_edit);
		assertTrue(until(() -> host.front() instanceof JobEditActivity));
		Activity edit = host.front();
		assertEquals("Edit Job", ((TextView) edit.findViewById(R.id.title_text)).getText().toString());
		// Accept stays disabled until a field differs from the stored job.
		assertFalse("nothing changed", edit.findViewById(R.id.accept_button).isEnabled());
		type(edit, R.id.work_ticket, "T1b");
		click(edit, R.id.accept_button);

		// The instrument holds the new ticket first; Done then leaves manage mode, and the row
		// shows T1b with C1 still active.
		assertTrue(until(() -> host.front() == jobs && "T1b".equals(instrument.jobs().find("C1").ticket)));
		click(jobs, R.id.btn_add_job_manager_Done);
		assertTrue(until(() -> rows(jobs, R.id.listViewDisplayJobs).contains("ID: C1 Ticket: T1b *")));
	}

	@Test
	public void deleteAsksFirst() throws Exception {
		ManageJobsActivity jobs = openJobs(false);
		click(jobs, R.id.btn_manage_job_manager_tab);
		tapRow(jobs, "C1");
		tapRow(jobs, "C2");
		click(jobs, R.id.btn_add_job_manager_delete);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The message counts the selected jobs, here 2.
		assertEquals("Delete 2 Jobs?", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// After Cancel, and time for the app to act, the store still holds both jobs.
		host.run(500);
		assertEquals(2, instrument.jobs().size());

		click(jobs, R.id.btn_add_job_manager_delete);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(until(() -> list(jobs).getCount() == 0));
		assertEquals(0, instrument.jobs().size());
	}

	/** Manage, select the job, Export: returns once the row shows it exported. */
	private void export(ManageJobsActivity jobs, String ban) {
		// Done at the end leaves manage mode, so callers find the jobs screen in its normal mode.
		click(jobs, R.id.btn_manage_job_manager_tab);
		tapRow(jobs, ban);
		click(jobs, R.id.btn_manage_job_export);
		// The export is confirmed by the "^" marker on the job's row.
		assertTrue(until(() -> rows(jobs, R.id.listViewDisplayJobs).stream()
				.anyMatch(r -> r.startsWith("ID: " + ban + " ") && r.endsWith("^"))));
		click(jobs, R.id.btn_add_job_manager_Done);
	}

	@Test
	public void exportWritesTheJobFileAndTheQueueShowsIt() throws Exception {
		ManageJobsActivity jobs = openJobs(false);
		export(jobs, "C1");
		// The file name joins circuit, ticket and tech ID with underscores: C1, T1 and tech1 give
		// C1_T1_tech1.xml, in the app's files folder.
		File file = new File(jobs.getFilesDir(), "C1_T1_tech1.xml");
		String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		assertTrue(xml, xml.startsWith("<?xml") && xml.contains("circuit=\"C1\"") && xml.endsWith("</job>"));
		assertTrue(instrument.jobs().find("C1").exported);
		assertEquals("1 jobs", ((TextView) jobs.findViewById(R.id.jobsCountText)).getText().toString());

		((View) jobs.findViewById(R.id.exportQueueText).getParent()).performClick();
		assertTrue(until(() -> host.front() instanceof JobExportActivity));
		// The queue screen's list uses the same id as the jobs list, and its row shows no active
		// marker even though C1 is the active job.
		assertTrue(until(() -> rows(host.front(), R.id.listViewDisplayJobs).equals(Arrays.asList("ID: C1 Ticket: T1"))));
	}

	@Test
	public void tabletShowsTheExportQueueBesideTheJobs() throws Exception {
		ManageJobsActivity jobs = openJobs(true);
		export(jobs, "C2");
		// On tablets the queue has its own list, listViewExportJobs, on the jobs screen.
		assertTrue(until(() -> rows(jobs, R.id.listViewExportJobs).equals(Arrays.asList("ID: C2 Ticket: T2"))));
	}

	/** Exports C1, then the device leaves the instrument's Wi-Fi for mobile data with Internet. */
	private ManageJobsActivity exportThenGoMobile() throws Exception {
		ManageJobsActivity jobs = openJobs(false);
		export(jobs, "C1");
		// Clearing toasts here lets later checks see only messages raised by the upload.
		ShadowToast.reset();
		// The Internet probe is pointed at the local listening socket, so the app finds Internet
		// on mobile data without leaving this machine.
		System.setProperty("sctps.probe.url", "http://127.0.0.1:" + internet.getLocalPort() + "/");
		// The move from the instrument's Wi-Fi to connected mobile data is what sets off the
		// upload.
		host.setNetwork(ConnectivityManager.TYPE_MOBILE, true);
		return jobs;
	}

	@Test
	public void leavingTheInstrumentUploadsTheQueueByFtp() throws Exception {
		ManageJobsActivity jobs = exportThenGoMobile();
		File uploaded = new File(ftp.uploads(), "C1_T1_tech1.xml");
		assertTrue(until(() -> uploaded.isFile()
				&& "0 jobs".equals(((TextView) jobs.findViewById(R.id.jobsCountText)).getText().toString())));
		assertTrue(new String(Files.readAllBytes(uploaded.toPath()), "UTF-8").contains("ticket=\"T1\""));
		// A successful upload removes the local copy.
		assertFalse(new File(jobs.getFilesDir(), "C1_T1_tech1.xml").exists());
	}

	@Test
	public void aRefusedLoginOrAnUnreachableServerIsReported() throws Exception {
		// The wrong password is set before the app starts, so the exported job's upload is
		// refused.
		instrument.setFtp("127.0.0.1", FtpHost.PATH, FtpHost.USER, "wrong");
		ManageJobsActivity jobs = exportThenGoMobile();
		assertTrue(until(() -> "FTP server unreachable".equals(ShadowToast.getTextOfLatestToast())));
		// A failed upload keeps the file in the queue.
		assertTrue(new File(jobs.getFilesDir(), "C1_T1_tech1.xml").exists());

		ftp.stop();
		try {
			ShadowToast.reset();
			// Dropping and restoring mobile data sets off another upload attempt, this time with
			// no server listening.
			host.setNetwork(ConnectivityManager.TYPE_MOBILE, false);
			host.run(500);
			host.setNetwork(ConnectivityManager.TYPE_MOBILE, true);
			assertTrue(until(() -> "FTP server unreachable".equals(ShadowToast.getTextOfLatestToast())));
			assertTrue(new File(jobs.getFilesDir(), "C1_T1_tech1.xml").exists());
		} finally {
			// The FTP server is started again whatever happens, because the other tests share it
			// through the static field.
			ftp = FtpHost.start("ftp-test");
		}
	}
}

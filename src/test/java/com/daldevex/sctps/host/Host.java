package com.daldevex.sctps.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.daldevex.sctps.R;
import com.daldevex.sctps.database.AbstractDatabase;
import com.daldevex.sctps.ui.MainScreenActivity;
import com.daldevex.sctps.utils.InternalSettings;
import com.daldevex.sctps.video.VideoSynchManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part that Android plays on a device: the device's Wi-Fi on 127.0.0.1, the services
 * the app starts, the activities it starts, and what the screen shows.
 */
public class Host {

	public final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> mActivities = new ArrayList<>();
	/**
	 * One controller per service class, like Android's single running instance.
	 */
	private final Map<String, ServiceController<? extends Service>> mServices = new LinkedHashMap<>();
	/**
	 * Start requests per service class, counted over the whole Host.
	 */
	private final Map<String, Integer> mStarts = new LinkedHashMap<>();

	/**
	 * A fresh start of the app in this JVM: the static state an earlier start left is dropped,
	 * as a new process would have it.
	 */
	public Host() {
		// bindService creates, binds, unbinds and destroys the app's own service as Android does
		System.setProperty("robolectric.bindRealServices", "true");
		MainScreenActivity.openActivityName = -1;
		InternalSettings.setNetworkStateManager(null);
		InternalSettings.mAppInitializing = false;
		InternalSettings.setToDefault(true);
		InternalSettings.setConnectionStateOnMainUi((byte) 0);
		AbstractDatabase.forceClose();
		VideoSynchManager.setVideoSyncManagerState(VideoSynchManager.VIDEO_SYNCH_STATE_IDLE);
		try {
			// the job manager keeps the first Context it is given: a new process has none yet
			java.lang.reflect.Field jobs = com.daldevex.sctps.jobs.SchJobManager.class.getDeclaredField("INSTANCE");
			jobs.setAccessible(true);
			// The static field is cleared, so the next getInstance call takes this test's Context.
			jobs.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the instrument, waiting up to two minutes while another run holds its fixed port. */
	public static void start(standin.instrument.Instrument instrument) throws Exception {
		// Only an IOException is retried, every two seconds; anything else is thrown at once.
		long end = System.currentTimeMillis() + 120000;
		while (true) {
			try {
				instrument.start();
				return;
			} catch (java.io.IOException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(2000);
			}
		}
	}

	/** The device joins a Wi-Fi network and takes 127.0.0.1 as its address. */
	public void giveWifi() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// Both the active network and the Wi-Fi entry, so a lookup by type finds it too.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(info).setSSID("instrument");
		shadowOf(wm).setConnectionInfo(info);
	}

	/** The device moves to a network of the given type, or loses it, and Android says so. */
	public void setNetwork(int type, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, connected,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// A lost network leaves no active one, as Android reports it.
		shadowOf(cm).setActiveNetworkInfo(connected ? info : null);
		Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
		intent.putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, type);
		app.sendBroadcast(intent);
	}

	public <T extends Activity> T start(Class<T> activity) {
		return start(activity, new Intent(app, activity));
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T start(Class<T> activity, Intent intent) {
		Activity front = front();
		// An existing, unfinished instance other than the front one is brought to the end of the
		// list and resumed with the new intent. The list changes inside the loop only right before
		// returning.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
			for (ActivityController<? extends Activity> c : mActivities) {
				Activity a = c.get();
				if (a.getClass() == activity && !a.isFinishing() && a != front) {
					pauseFront(front);
					mActivities.remove(c);
					mActivities.add(c);
					c.newIntent(intent).restart().resume();
					return (T) a;
				}
			}
		}
		ActivityController<T> controller = Robolectric.buildActivity(activity, intent);
		// The old front activity is paused and stopped before the new one is created.
		pauseFront(front);
		mActivities.add(controller);
		controller.setup();
		return controller.get();
	}

	private void pauseFront(Activity front) {
		if (front != null) {
			for (ActivityController<? extends Activity> c : mActivities) {
				if (c.get() == front) {
					c.pause().stop();
				}
			}
		}
	}

	/** The activity in front: the last started that is not finishing. */
	public Activity front() {
		// Finished and destroyed activities stay in the list; null when every one is.
		for (int i = mActivities.size() - 1; i >= 0; i--) {
			Activity a = mActivities.get(i).get();
			if (!a.isFinishing() && !a.isDestroyed()) {
				return a;
			}
		}
		return null;
	}

	/** Runs the main looper for the given time, starting what the app starts as it goes. */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		long last = System.currentTimeMillis();
		do {
			// the looper's clock keeps pace with the real one, as the app's other threads do
			long now = System.currentTimeMillis();
			// At least 1 ms, so the looper clock always moves; a 20 ms sleep moves it by about 20
			// ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - last)));
			last = now;
			step();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Until the condition holds or the time is out; true when it held. */
	public boolean runUntil(java.util.function.BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// The condition is checked about every 50 ms, and once more after the time is out, so
			// a late success still counts.
			run(50);
			if (condition.getAsBoolean()) {
				return true;
			}
		}
		return condition.getAsBoolean();
	}

	@SuppressWarnings("unchecked")
	private void step() {
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			try {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
				ServiceController<? extends Service> sc = mServices.get(cls.getName());
				// A running service takes the new start. One that stopped itself is destroyed and
				// replaced by a new instance.
				if (sc == null || shadowOf(sc.get()).isStoppedBySelf()) {
					// a service that stopped itself is gone: Android makes a new one
					if (sc != null) {
						sc.destroy();
					}
					sc = Robolectric.buildService(cls, service).create();
					mServices.put(cls.getName(), sc);
				}
				// Every start is given start id 1.
				sc.withIntent(service).startCommand(0, 1);
				mStarts.merge(cls.getName(), 1, Integer::sum);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
		Activity front = front();
		if (front != null) {
			// One activity per step: the front activity's request first, then one made through the
			// application.
			Intent next = shadowOf(front).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(app).getNextStartedActivity();
			}
			// An intent without a component is dropped.
			if (next != null && next.getComponent() != null) {
				try {
					Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
					start(cls, next);
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				}
			}
		}
		// Iterates over a copy. Each finishing activity is torn down and the one now in front is
		// restarted and resumed.
		for (ActivityController<? extends Activity> c : new ArrayList<>(mActivities)) {
			if (c.get().isFinishing() && !c.get().isDestroyed()) {
				c.pause().stop().destroy();
				Activity back = front();
				if (back != null) {
					for (ActivityController<? extends Activity> b : mActivities) {
						if (b.get() == back) {
							b.restart().resume();
						}
					}
				}
			}
		}
	}

	/** How many start requests of the app the service has taken so far. */
	public int starts(Class<? extends Service> cls) {
		// 0 for a service never started.
		return mStarts.getOrDefault(cls.getName(), 0);
	}

	/** Binds a bound service of the app to the real service, as Android would. */
	public <T extends Service> T bindReal(Class<T> cls) {
		// A new instance, separate from any that step() started, whose binder answers bindService
		// for Intent(app, cls).
		ServiceController<T> sc = Robolectric.buildService(cls).create();
		Intent intent = new Intent(app, cls);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, cls), sc.get().onBind(intent));
		return sc.get();
	}

	/** What the screen shows: the action bar title and an open dialog's title and text. */
	public String screen() {
		// E.g. "MainScreenActivity | dialog: Unit Not Optioned - ..."; the tests match on parts of
		// this.
		StringBuilder sb = new StringBuilder();
		Activity front = front();
		if (front != null) {
			sb.append(front.getClass().getSimpleName());
			View title = front.findViewById(R.id.action_bar_title_txt);
			if (title == null) {
				title = front.findViewById(R.id.popup_action_bar_title_txt);
			}
			if (title instanceof TextView) {
				sb.append(" | title: ").append(((TextView) title).getText());
			}
			// Robolectric draws no web or video view: say what they hold instead
			String docs = app.getFilesDir() + "/Documents/"; // the app's Documents folder
			for (View v : views(front.getWindow().getDecorView(), new ArrayList<View>())) {
				if (v instanceof WebView && v.isShown() && shadowOf((WebView) v).getLastLoadedUrl() != null) {
					String url = shadowOf((WebView) v).getLastLoadedUrl();
					// Paths under the app's Documents folder are shown relative to it.
					sb.append(" | page: ").append(url.contains(docs) ? url.substring(url.indexOf(docs) + docs.length()) : url);
				} else if (v instanceof VideoView && shadowOf((VideoView) v).getVideoPath() != null) {
					String path = shadowOf((VideoView) v).getVideoPath();
					sb.append(" | video: ").append(path.startsWith(docs) ? path.substring(docs.length()) : path)
							.append(((VideoView) v).isPlaying() ? " (playing)" : " (stopped)");
				}
			}
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog of a screen behind the front one is left out. A dialog that is not an
		// AlertDialog adds only "dialog: ".
		if (dialog != null && dialog.isShowing() && owner(dialog) == front) {
			sb.append(" | dialog: ");
			if (dialog instanceof AlertDialog) {
				sb.append(shadowOf((AlertDialog) dialog).getTitle()).append(" - ")
						.append(shadowOf((AlertDialog) dialog).getMessage());
			}
		}
		return sb.toString();
	}

	/** The view and all views below it (each before its children), added to the list. */
	static List<View> views(View view, List<View> all) {
		all.add(view);
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				views(((android.view.ViewGroup) view).getChildAt(i), all);
			}
		}
		return all;
	}

	/** The activity a window's views were made for, looking a few levels into the window. */
	private static Activity owner(View view) {
		// A window root's context may not be the activity, so up to three first children below it
		// are tried too.
		for (int depth = 0; view != null && depth < 4; depth++) {
			Activity activity = owner(view.getContext());
			if (activity != null) {
				return activity;
			}
			view = view instanceof android.view.ViewGroup && ((android.view.ViewGroup) view).getChildCount() > 0
					? ((android.view.ViewGroup) view).getChildAt(0) : null;
		}
		return null;
	}

	/** The activity a dialog's window belongs to (a dialog shows only with its activity). */
	private static Activity owner(Dialog dialog) {
		return owner(dialog.getContext());
	}

	private static Activity owner(Context context) {
		// Wrappers are unwrapped until an Activity; the application context gives null.
		while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
			context = ((android.content.ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity ? (Activity) context : null;
	}

	/** The root views of the open popup windows (e.g. a PopupWindow), lowest first. */
	public static List<View> popups() {
		return windows(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
	}

	/** The root views of the open windows of these types, lowest first. */
	@SuppressWarnings("unchecked")
	private static List<View> windows(int... types) {
		List<View> windows = new ArrayList<View>();
		try {
			// WindowManagerGlobal is not public API and is reached by reflection; a failure throws
			// IllegalStateException.
			Class<?> global = Class.forName("android.view.WindowManagerGlobal");
			Object instance = global.getMethod("getInstance").invoke(null);
			for (View root : (List<View>) global.getMethod("getWindowViews").invoke(instance)) {
				for (int type : types) {
					if (root.getLayoutParams() instanceof WindowManager.LayoutParams
							&& ((WindowManager.LayoutParams) root.getLayoutParams()).type == type && root.isShown()) {
						windows.add(root);
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return windows;
	}

	/** The view with this id in the topmost popup window that has one, else in the front activity. */
	public View find(int id) {
		List<View> popups = popups();
		for (int i = popups.size() - 1; i >= 0; i--) {
			View v = popups.get(i).findViewById(id);
			if (v != null) {
				return v;
			}
		}
		// Needs an activity in front when no popup has the view.
		return front().findViewById(id);
	}

	/** Writes a PNG of the front window and the popup and dialog windows over it (native graphics mode). */
	public File snapshot(String name) throws Exception {
		Activity front = front();
		View root = front.getWindow().getDecorView();
		// 480 x 800 when the window has no size yet.
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		// Windows come lowest first, so each later one is drawn over those before it.
		for (View over : windows(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.TYPE_APPLICATION)) {
			Activity owner = owner(over);
			if (owner != null && owner != front) {
				continue; // a window of a screen behind the front one
			}
			// placed by its gravity and offsets, as the window manager would
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) over.getLayoutParams();
			int across = lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK, down = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
			// E.g. RIGHT with w 480, lp.x 10 and width 200 gives x 270; CENTER_HORIZONTAL gives
			// (480 - 200) / 2 + lp.x.
			int x = across == Gravity.RIGHT ? w - lp.x - over.getWidth()
					: across == Gravity.CENTER_HORIZONTAL ? (w - over.getWidth()) / 2 + lp.x : lp.x;
			int y = down == Gravity.BOTTOM ? h - lp.y - over.getHeight()
					: down == Gravity.CENTER_VERTICAL ? (h - over.getHeight()) / 2 + lp.y : lp.y;
			// Save and restore keep each translation to one window.
			canvas.save();
			canvas.translate(x, y);
			over.draw(canvas);
			canvas.restore();
		}
		File out = new File("target", name + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		return out;
	}
}

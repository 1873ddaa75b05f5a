/*
 * Stores the running Application instance in a static field during onCreate, so that static
 * helpers can post toasts and dialogs through one shared Handler. Those helpers rely on onCreate
 * having already run, because the runnables they post use that instance as their context.
 */
package com.daldevex.sctps;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.daldevex.sctps.utils.GuiUtils;
import com.daldevex.sctps.utils.JdsuLog;

public class SctpsApplication extends Application {
	private static SctpsApplication app;
	/**
	 * Created when the class loads, so its runnables run on the Looper of the thread that first
	 * loaded this class.
	 */
	private static Handler sHandler = new Handler();
	public static Bundle SCTPSBundle = new Bundle();

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
	}

	public static void showToast(final String message, final int duration) {
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				JdsuLog.i("SctpsApplicationToast", "Showing Toast message '"
						+ message + "'");
				Toast.makeText(app, message, duration).show();
			}
		});
	}

	public static void showDialog(final String title, final String message) {
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				GuiUtils.showDialog(app, title, message);
			}
		});
	}
}

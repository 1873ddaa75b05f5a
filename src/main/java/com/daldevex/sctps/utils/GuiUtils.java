package com.daldevex.sctps.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.widget.Toast;

/**
 * Screen kind checks and the app's message dialog.
 */
public class GuiUtils {

	/** The dialog last shown by showDialog, and its title (kept across a rotation). */
	public static AlertDialog mAlertbox;
	public static String currentDialogTitle;

	/** True on extra-large screens, which get the tablet layouts and in-place panels. */
	public static boolean isDeviceTypeTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		// XLARGE is the largest size class, so only extra-large screens pass.
		return size >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	public static boolean isTablet(Context context) {
		return isDeviceTypeTablet(context);
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Shows a dialog with an OK button. A context that is no activity (the Application) cannot
	 * hold a dialog window, so the title and message show as a toast there.
	 */
	public static void showDialog(Context context, String title, String message) {
		if (!(context instanceof Activity)) {
			Toast.makeText(context, title + ": " + message, Toast.LENGTH_LONG).show();
			return;
		}
		// A finishing activity's window can no longer hold a dialog.
		if (((Activity) context).isFinishing()) {
			return;
		}
		// Only one dialog at a time: the previous one is dismissed first.
		if (mAlertbox != null && mAlertbox.isShowing()) {
			mAlertbox.dismiss();
		}
		currentDialogTitle = title;
		// Cancelable, so the back key closes it as well.
		mAlertbox = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setCancelable(true)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}).create();
		mAlertbox.show();
	}
}

package com.daldevex.sctps.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Displays a alert message box to the user.
 */
public class MessageAlertDialog {
	
	/**
	 * Shared static state: each call replaces the builder, so only the most recent dialog's
	 * builder is held.
	 */
	static AlertDialog.Builder alertDialog;
	public static Dialog dialog;
	public static RelativeLayout relBtnContainer;
	public static RelativeLayout relDialog;
	public static TextView tvHeading, tvMGRP;
	public static EditText etInput;
	public static Button buttonCancel, buttonOk;
	public static boolean status = false;
	public static JSONObject structTrxResp;
	public static JSONObject jsonObject;

	/**
	 * Displays a alert message box to the user.
	 * 
	 * @param strTitle - title of the dialogue
	 * @param strMessage - message of the dialogue
	 * @param parentView - context the dialogue is shown in
	 */
	public static void showAlertDialog(String strTitle, String strMessage, Context parentView) {
		alertDialog = new AlertDialog.Builder(parentView);
		// setCancelable(true) lets Back dismiss the dialog as well as the OK button.
		alertDialog.setMessage(strMessage).setTitle(strTitle).setCancelable(true)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		alertDialog.show();

	}

	/**
	 * Prefers the parent activity as the dialog context when this activity is embedded in one, for
	 * example a tab host.
	 */
	private static Context getDialogContext(Context parentView, Activity activity) {
		if (activity.getParent() != null)
			return activity.getParent();
		else
			return parentView;
	}

}

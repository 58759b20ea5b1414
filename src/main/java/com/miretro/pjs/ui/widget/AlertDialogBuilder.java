/*
 * Builds two-button alert dialogs that run optional callbacks for the positive and negative
 * buttons, either shown at once or returned for the caller to show. Overloads without label
 * parameters use the static default labels.
 */
package com.miretro.pjs.ui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogBuilder {

	/**
	 * Default button labels for every overload that takes no labels; the six-argument overload's
	 * parameters shadow them.
	 */
	private static String positive = "确定";
	private static String negative = "取消";

	public static void showAlertDialog(Context context, String title,
			String positive, String negative, final Runnable positiveRun,
			final Runnable negativeRun) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(title);
		// One listener serves both buttons and tells them apart by which; a null callback leaves
		// the button to just close the dialog.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case AlertDialog.BUTTON_POSITIVE:
					if (positiveRun != null) {
						positiveRun.run();
					}
					break;
				case AlertDialog.BUTTON_NEGATIVE:
					if (negativeRun != null) {
						negativeRun.run();
					}
					break;
				}
			}
		};
		dialogBuilder.setPositiveButton(positive, listener);
		dialogBuilder.setNegativeButton(negative, listener);
		// show() creates and displays the dialog in one step, so nothing is returned.
		dialogBuilder.show();
	}

	public static void showAlertDialog(Context context, String title,
			final Runnable positiveRun, final Runnable negativeRun) {
		showAlertDialog(context, title, positive, negative, positiveRun,
				negativeRun);
	}

	public static Dialog build(Context context, String title,
			final Runnable positiveRun, final Runnable negativeRun) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(title);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case AlertDialog.BUTTON_POSITIVE:
					if (positiveRun != null) {
						positiveRun.run();
					}
					break;
				case AlertDialog.BUTTON_NEGATIVE:
					if (negativeRun != null) {
						negativeRun.run();
					}else{
						// Unlike the shown variant, a missing negative callback explicitly cancels
						// the dialog, which also fires any cancel listener.
						dialog.cancel();
					}
					break;
				}
			}
		};
		dialogBuilder.setPositiveButton(positive, listener);
		dialogBuilder.setNegativeButton(negative, listener);
		// Created but not shown; the caller must call show().
		return dialogBuilder.create();
	}

	public static Dialog build(Context context, String title,
			final Runnable positiveRun) {
		return build(context, title, positiveRun, null);
	}

}

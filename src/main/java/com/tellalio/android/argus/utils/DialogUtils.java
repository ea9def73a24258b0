package com.tellalio.android.argus.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tellalio.android.argus.R;

public class DialogUtils {


	/** The loading progress dialog. */
	public static ProgressDialog sProgressDialog;


    /**
     * Passed when a caller gives no action, so the OK handler can call run() without a null check.
     */
    private static final Runnable noAction = () -> {
        // No action to run
    };

    /**
     * Shows the alert dialog.
     * 
     * @param message    - the alert dialog message
	 * @param ctx
     */
	public static void showAlertDialog(String message, Context ctx){
        // Delegates with an empty title.
        showAlertDialog("", message, ctx);
	}


    /**
     * Shows the alert dialog.
     *
     * @param title      - the alert dialog title
     * @param message    - the alert dialog message
     * @param ctx
     */
    public static void showAlertDialog(String title, String message, Context ctx, Runnable action){
        // The action runs before the dialog is cancelled. A null action throws when OK is pressed.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ctx)
            .setTitle(title)
            .setMessage(message)
            .setNegativeButton(R.string.action_ok, (dialog, id) -> {
                action.run();

                dialog.cancel();
            });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Shows the alert dialog.
     *
     * @param title      - the alert dialog title
     * @param message    - the alert dialog message
     * @param ctx
     */
	public static void showAlertDialog(String title, String message, Context ctx){
	    showAlertDialog(title, message, ctx, noAction);
	}

	/**
	 * showProgress
	 * @param context
	 */
	public static void showDialog(Context context){
		// Only one progress dialog is kept. Further calls are ignored until clearDialog resets the
		// field.
		if (sProgressDialog == null) {
			sProgressDialog = new ProgressDialog(context);
			sProgressDialog.setMessage(context.getString(R.string.loading));
			sProgressDialog.show();
			sProgressDialog.setCancelable(false);
		}
	}

	/**
	 * hideProgress
	 */
	public static void clearDialog(){
		// The field is cleared even if the dialog was dismissed another way, so the next
		// showDialog shows a new one.
		if (sProgressDialog != null && sProgressDialog.isShowing()) {
			sProgressDialog.dismiss();
		}
		sProgressDialog = null;
	}

	/**
	 * Only the positive button runs an action. The negative button just cancels.
	 */
	public static void showAlertDialog(String title, String message, Context ctx,
		  Runnable positiveAction, String okText, String cancelText){

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, (dialog, id) -> {
                    positiveAction.run();
                    dialog.cancel();
                })
                .setNegativeButton(cancelText, (dialog, which) -> {
                    dialog.cancel();
                });

        AlertDialog alert = alertBuilder.create();
        alert.show();
	}
}

/*
 * Presents the five-star dialog that invites the user to rate the app in the store. The title and
 * labels come from string resources, and the String overloads defer to the parent presenter. The
 * positive listener records the click in RateUsSharedPreferences, opens the store listing and then
 * dismisses the dialog.
 */
package com.tellalio.android.argus.rate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.tellalio.android.argus.R;

import java.util.Map;

public class FiveStarScreenPresenter extends DialogPresenter {

    @Override
    public String getDialogTitle(Context context) {
        return String.format(context.getString(R.string.rater_five_star_screen_title_format));
    }

    /**
     * Returns the supplied text and ignores both the context and the map.
     */
    @Override
    public String getDialogTitle(Context context,String AZBText, Map<String, Object> AZBRaterText) {
        return AZBText;
    }

    @Override
    public String getDialogPositiveLabel(String AZBText) {
        return super.getDialogPositiveLabel(AZBText);
    }

    @Override
    public String getDialogNegativeLabel(String AZBText) {
        return super.getDialogNegativeLabel(AZBText);
    }

    @Override
    public String getDialogNegativeLabel(Context context) {
        return context.getString(R.string.five_stars_dialog_no);
    }

    @Override
    public String getDialogPositiveLabel(Context context) {
        return context.getString(R.string.five_stars_dialog_yes);
    }

    @Override
    public DialogInterface.OnClickListener getPositiveListener(TechnicalSupportPresenter.Screen screen) {
        // The preferences are built on the screen's activity, and that same activity is the
        // context later used to start the store intent.
        Activity activity = screen.getActivity();
        return new PositiveButtonOnClickListener(activity, new RateUsSharedPreferences(activity));
    }

    private static class PositiveButtonOnClickListener implements DialogInterface.OnClickListener {
        private Context context;
        private RateUsSharedPreferences rateUsSharedPreferences;

        public PositiveButtonOnClickListener(Context context, RateUsSharedPreferences rateUsSharedPreferences) {
            this.context = context;
            this.rateUsSharedPreferences = rateUsSharedPreferences;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The click is saved before the user leaves for the store, and the dialog is closed
            // afterwards.
            rateUsSharedPreferences.userClickedOnRateButton();
            openGooglePlay(context);
            dialog.dismiss();
        }

        private void openGooglePlay(Context context) {
            String packageName = "si.modula.android.instantheartratf";
            // The market: scheme is tried first, so that an app registered for it can show the
            // listing.
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                context.startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + packageName)));
            }
        }
    }



}

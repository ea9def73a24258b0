package com.tellalio.android.argus.rate;

import android.content.Context;
import android.content.DialogInterface;

import java.util.Map;

/**
 * The texts and the positive action of one second-step dialog of the rate-us flow. The String
 * overloads take the texts of AZB's two-step rater, the Context overloads the app's own.
 */
public abstract class DialogPresenter {

    public abstract String getDialogTitle(Context context);

    public String getDialogTitle(Context context, String AZBText, Map<String, Object> AZBRaterText) {
        return AZBText != null ? AZBText : getDialogTitle(context);
    }

    public String getDialogPositiveLabel(String AZBText) {
        return AZBText;
    }

    public String getDialogNegativeLabel(String AZBText) {
        return AZBText;
    }

    public abstract String getDialogNegativeLabel(Context context);

    public abstract String getDialogPositiveLabel(Context context);

    public abstract DialogInterface.OnClickListener getPositiveListener(TechnicalSupportPresenter.Screen screen);
}

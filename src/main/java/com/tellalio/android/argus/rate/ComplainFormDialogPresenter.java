/*
 * Offers the complaint dialog and opens a form page full screen when the user agrees. The positive
 * button's listener starts a UserProfileRetriever with this presenter as its listener, so
 * onRetrieved carries out the second half of the flow. Labels come from string resources, and the
 * dialog title comes from the parent presenter.
 */
package com.tellalio.android.argus.rate;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.tellalio.android.argus.FullScreenWebViewActivity;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;

public class ComplainFormDialogPresenter extends  ComplaintScreenPresenter implements UserProfileRetriever.UserRetrieveListener  {

    /**
     * Template that onRetrieved formats with the profile's email, the profile's id and a fixed
     * package name.
     */
    private static final String FORM_TEMPLATE_URL = "https://docs.google.com/forms/d/e/1FAIpQLScb_hq5qNHruXs5RaLkApjbn0Q9WhJc_7cTZnn2AVTfWIKRTg/viewform?usp=sf_link";

    @Override
    public DialogInterface.OnClickListener getPositiveListener(TechnicalSupportPresenter.Screen screen) {
        return (dialog, which) -> {
                requestUserProfile();
        };
    }



    /**
     * A new retriever is created for each click, and this presenter is registered as its listener
     * before retrieval starts, so the result arrives in onRetrieved.
     */
    private void requestUserProfile() {
        UserProfileRetriever profileRetriever = new UserProfileRetriever();
        profileRetriever.setRetrieveListener( this );
        profileRetriever.retrieveCurrentProfile();
    }

    @Override
    public String getDialogNegativeLabel(Context context) {
        return context.getString(R.string.complain_dialog_no);
    }

    @Override
    public String getDialogPositiveLabel(Context context) {
        return context.getString(R.string.complain_dialog_yes);
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        // A null profile opens nothing, so the click then has no visible effect.
        if(null != userProfile) {
            String formUrl = String.format(FORM_TEMPLATE_URL, userProfile.getEmail(), userProfile.getId(), "si.modula.android.instantheartratf");
            FullScreenWebViewActivity.start(Uri.parse(formUrl),false);
        }
    }
}

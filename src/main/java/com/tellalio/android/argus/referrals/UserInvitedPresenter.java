/*
 * Closing the page starts MainActivity from the held context and then finishes the welcome view;
 * onDestroy drops the view reference.
 */
package com.tellalio.android.argus.referrals;

import android.content.Context;
import android.content.Intent;

import com.tellalio.android.argus.main_menu.MainActivity;

/**
 * Closing the invited user's welcome goes on into the app.
 */
public class UserInvitedPresenter implements UserInvitedContract.Presenter {

    private final Context mContext;
    private UserInvitedContract.View mView;

    public UserInvitedPresenter(Context context, UserInvitedContract.View view) {
        mContext = context;
        mView = view;
    }

    @Override
    public void onPageClosed() {
        // MainActivity is started before the view finishes, so the user moves straight into the
        // app.
        mContext.startActivity(new Intent(mContext, MainActivity.class));
        mView.finish();
    }

    @Override
    public void onDestroy() {
        // onPageClosed uses the view, so it has to come before this call.
        mView = null;
    }
}

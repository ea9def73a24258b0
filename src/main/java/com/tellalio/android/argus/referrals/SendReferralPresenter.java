/*
 * Drives the referral invite screen. On creation it hides the invite button, starts a user-profile
 * lookup and loads referral display settings, using built-in defaults when no settings arrive or
 * the load fails. The settings map supplies the view's image, title, subtitle and background
 * color, and a retrieved profile reveals the invite button. Tapping invite either asks the user to
 * log in, when there is no session, or shares a referral link that is built once from the profile.
 * onDestroy cancels pending work and swaps in the NULL view, so callbacks that arrive later do not
 * reach a destroyed view.
 */
package com.tellalio.android.argus.referrals;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.tellalio.android.SchedulersHelper;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.Log;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class SendReferralPresenter implements SendReferralContract.Presenter, UserProfileRetriever.UserRetrieveListener {

    private static final String TAG = "SendReferralPresenter";

    /**
     * Set to SendReferralContract.View.NULL in onDestroy rather than to null, so callbacks that
     * arrive later still have an object to call.
     */
    private SendReferralContract.View view;
    private Context context;

    /**
     * Holds the settings subscription so that onDestroy can cancel it.
     */
    private final CompositeDisposable disposable = new CompositeDisposable();
    private final UserProfileRetriever retriever;
    /**
     * Null until onRetrieved runs. While it is null, onSendInvitation does nothing for a logged-in
     * user.
     */
    private UserProfile userProfile;
    /**
     * Caches the referral link. It is filled on the first share and reused afterwards.
     */
    private Uri generatedLink;

    public SendReferralPresenter(Context context, SendReferralContract.View view) {
        this.context = context;
        this.view = view;
        retriever = new UserProfileRetriever();
    }

    @Override
    public void onCreate() {
        // The button stays hidden until onRetrieved supplies a profile, because building the share
        // link needs one.
        view.setInviteButtonVisible(false);
        retriever.setRetrieveListener(this);
        // The listener is registered before retrieve is called, so any profile that retrieve
        // reports reaches onRetrieved.
        retriever.retrieve(UserProfileSources.LOGGED, UserProfileSources.NOT_LOGGED);
        loadAzbReferralData();
    }

    private void loadAzbReferralData() {
        // Progress stays on until presentAzbData runs, and both the success path and the error
        // path reach it.
        view.showProgress(true);
        disposable.add(
                Maybe.create(new MaybeOnSubscribe<Map<String, Object>>() {
                    @Override
                    public void subscribe(MaybeEmitter<Map<String, Object>> source) throws Exception {
                        // A null result falls back to the built-in defaults, as does a failure of
                        // this call (see the error consumer below).
                        Map<String, Object> settings = AZB.getReferralSettings();

                        // Fall back to built-in defaults when no settings are available
                        if (settings != null) {
                            source.onSuccess(settings);
                        } else {
                            source.onSuccess(createDefaultReferralData());
                        }

                        source.onComplete();
                    }
                })
                        .compose(SchedulersHelper.<Map<String, Object>>ioMaybe())
                        .subscribe(
                                new Consumer<Map<String, Object>>() {
                                    @Override
                                    public void accept(Map<String, Object> settings) {
                                        presentAzbData(settings);
                                    }
                                },
                                new Consumer<Object>() {
                                    @Override
                                    public void accept(Object error) {
                                        // On failure the error is logged and the built-in
                                        // defaults are shown, which also hides the progress.
                                        Log.e(TAG, "Failed to get AZB settings", (Throwable) error);
                                        presentAzbData(createDefaultReferralData());
                                    }
                                }));
    }

    private Map<String, Object> createDefaultReferralData() {
        Map<String, Object> data = new HashMap<>();
        // These keys must match the ones read in presentAzbData and parseBackgroundColor,
        // including the spelling backGroundColor.
        data.put("backGroundColor", DefaultAzbData.BACKGROUND_COLOR);
        data.put("imageUrl", DefaultAzbData.IMAGE_URL);
        data.put("subtitle", DefaultAzbData.SUBTITLE);
        data.put("title", DefaultAzbData.TITLE);
        return data;
    }

    private void presentAzbData(Map<String, Object> data) {
        view.showProgress(false);
        // The map is expected to hold imageUrl, title and subtitle. Each value is passed on in its
        // toString form.
        view.showInviteData(
                data.get("imageUrl").toString(),
                data.get("title").toString(),
                data.get("subtitle").toString());

        parseBackgroundColor(data);
    }

    private void parseBackgroundColor(Map<String, Object> data) {
        int parsedColor = 0;

        try {
            String color = data.get("backGroundColor").toString();
            // The stored value has no leading #, so one is added: the default "4794be" becomes
            // "#4794be" before it is parsed.
            parsedColor = Color.parseColor(String.format("#%s", color));
        } finally {
            view.setBackgroundColor(parsedColor);
        }
    }

    @Override
    public void onDestroy() {
        // clear cancels the settings load but leaves the container usable for later additions.
        disposable.clear();
        context = null;
        view = SendReferralContract.View.NULL;
    }

    @Override
    public void onSendInvitation() {
        Session session = SessionController.getDefaultSession();

        // Without a session, a non-cancelable dialog offers a login through AuthenticationActivity
        // or a cancel, and nothing is shared.
        if (session == null) {
            AlertDialog alertDialog =
                    new AlertDialog.Builder(context)
                            .setCancelable(false)
                            .setTitle(R.string.invite_activate_title)
                            .setMessage(R.string.invite_activate_text)
                            .setPositiveButton(
                                    R.string.action_log_in,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface di, int i) {
                                            AuthenticationActivity.start(
                                                    context, AuthenticationActivity.Params.SHOW_OVERLAY);
                                        }
                                    })
                            .setNegativeButton(
                                    R.string.action_cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    })
                            .create();

            alertDialog.show();

        } else if (userProfile != null) {
            // Reached only with both a session and a retrieved profile. With a session but no
            // profile yet, the tap is ignored.
            Uri uri = getInvitationLink();
            ReferralsManager.shareReferralLink(uri, context);
        }
    }

    private Uri getInvitationLink() {
        // The link is built from whichever profile is set at the first share. A later onRetrieved
        // does not rebuild it.
        if (generatedLink == null) {
            generatedLink = ReferralsManager.createReferralLink(userProfile, context);
        }

        return generatedLink;
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        this.userProfile = userProfile;
        // Reveals the invite button that onCreate hid.
        view.setInviteButtonVisible(true);
    }

    /**
     * Used when the settings are null or fail to load. Its fields are copied into the map by
     * createDefaultReferralData.
     */
    static class DefaultAzbData {
        public static final String BACKGROUND_COLOR = "4794be";
        public static final String IMAGE_URL = "http://static.invite-assets.example/assets/ihr/Invite.jpg";
        public static final String SUBTITLE = "When three friends use your link to sign up, they will each get one month of Premium.";
        public static final String TITLE = "INVITE 3 FRIENDS\nGET 1 MONTH PREMIUM";
    }
}

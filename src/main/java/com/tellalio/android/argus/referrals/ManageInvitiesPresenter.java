/*
 * Runs the invitations screen. On create it hides the premium-expiration and send-invites
 * controls, asks for the logged-in user profile and applies the last known premium status. It then
 * starts two referrals API loads, available credits and referral history, which share one progress
 * indicator and one disposable set. While the screen is resumed, premium status changes arrive
 * through update. Redeeming credits refreshes the status and reloads both lists. onDestroy cancels
 * pending API subscriptions and replaces the view with a null view so late callbacks do no harm.
 */
package com.tellalio.android.argus.referrals;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.tellalio.android.SchedulersHelper;
import com.tellalio.android.argus.api.ApiFactory;
import com.tellalio.android.argus.api.ReferralsApi;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.LooperAwareObservable;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

public class ManageInvitiesPresenter implements ManageInvitiesContract.Presenter, PremiumStatusHandler.PremiumWatcher, UserProfileRetriever.UserRetrieveListener {
    private final UserProfileRetriever retriever;
    private ManageInvitiesContract.View view;
    private ReferralsApi api;
    /**
     * Holds the API subscriptions so onDestroy can cancel any that are still pending in one call.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private Context context;
    private UserProfile userProfile;
    private Uri generatedLink;
    private PremiumStatus premiumStatus;

    public ManageInvitiesPresenter(Context context, ManageInvitiesContract.View view) {
        this.context = context;
        this.view = view;
        retriever = new UserProfileRetriever();
        retriever.setRetrieveListener(this);
    }

    @Override
    public void onCreate() {
        view.setPremiumExpirationVisible(false);
        view.setSendInvitesVisible(false);
        retriever.retrieve(UserProfileSources.LOGGED);
        // Applies the cached status right away, before any observer callback, so the expiration
        // row matches it; update ignores its observable argument, so null is passed.
        update(null, PremiumStatusHandler.getLastStatus());
        // The API must be assigned before loadRewards and loadRewardHistory, which dereference it.
        api = ApiFactory.getReferralsAPI();
        // Must come after update, because update hides the progress; in the reverse order the
        // indicator would vanish at once.
        view.showProgressVisible(true);
        loadRewards();
        loadRewardHistory();

    }

    private void loadRewardHistory() {
        // Unwraps the response's data list into single items and gathers them back into one list;
        // whichever of the two loads finishes first hides the shared progress.
        disposables.add(api.getReferralHistory().flatMap(referrals -> Observable.fromIterable(referrals.data))
                .toList()
                .compose(SchedulersHelper.ioSingle())
                .subscribe((rewards, error) -> {
                    if (error != null) {
                        onNetworkError();
                        return;
                    }
                    view.showProgressVisible(false);
                    view.showRewardHistory(rewards);
                }));
    }

    private void onNetworkError() {
        view.showProgressVisible(false);
        Toast.makeText(context, "Internet connection is not available!", Toast.LENGTH_SHORT).show();
    }

    /**
     * For example, 3 credits become ["1 month", "1 month", "1 month"], and 0 credits give an empty
     * list because range(0, 0) emits nothing.
     */
    private void loadRewards() {
        // Each available credit is listed as one month of premium
        disposables.add(api.getAvailableCredits().flatMap(credits -> Observable.range(0, credits.credits))
                .map(credit -> "1 month")
                .toList()
                .compose(SchedulersHelper.ioSingle())
                .subscribe((rewards, error) -> {
                    if (error != null) {
                        onNetworkError();
                        return;
                    }
                    view.showProgressVisible(false);
                    view.showCurrentRewards(rewards);
                }));
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        // The null view lets callbacks that arrive late call view methods without null checks; the
        // cleared context is what onPremiumRedeemed tests for.
        view = ManageInvitiesContract.View.NULL;
        context = null;
    }

    @Override
    public void onResume() {
        PremiumStatusHandler.addPremiumObserver(this);
    }

    @Override
    public void onPause() {
        PremiumStatusHandler.removePremiumObserver(this);
    }

    @Override
    public void onSendInvites() {
        // Does nothing until onRetrieved has supplied the profile, which is also when the
        // send-invites control is first shown.
        if (userProfile != null) {
            Uri invitationLink = getInvitationLink();
            ReferralsManager.shareReferralLink(invitationLink, context);
        }
    }

    private Uri getInvitationLink() {
        if (generatedLink == null) {
            generatedLink = ReferralsManager.createReferralLink(userProfile, ApplicationContextProvider.getApplicationContext());
        }
        return generatedLink;
    }

    @Override
    public void onActivateEarnedPremium() {
        // Redemption is refused only when the user is premium and that premium does not come from
        // an award, so award-based premium can still be extended.
        if (PremiumStatus.isPremium(premiumStatus) && isUserPremiumFromSubscription()) {
            view.showAlreadyPremiumMessage();
            return;
        }
        view.showProgressVisible(true);
        disposables.add(api.redeemReferrals()
                .compose(SchedulersHelper.ioCompletable())
                .subscribe(() -> onPremiumRedeemed(), e -> onRedeemFailure()));
    }

    private boolean isUserPremiumFromSubscription() {
        return premiumStatus == null || (!PremiumStatus.isPremiumFromAward(premiumStatus));
    }

    private void onRedeemFailure() {
        view.showProgressVisible(false);
        Toast.makeText(context, "Failed to redeem premium!", Toast.LENGTH_SHORT).show();
    }

    private void onPremiumRedeemed() {
        PremiumStatusHandler premiumStatusHandler = new PremiumStatusHandler();
        // This callback is not added to disposables, so it can still run after onDestroy; the
        // context check guards that case.
        premiumStatusHandler.checkUserStatus(SessionController.getDefaultSession(), (status, error) -> {
            if (context == null) {
                // The screen was destroyed while the status was fetched.
                return;
            }
            if (error != null) {
                onRedeemFailure();
                return;
            }
            view.showProgressVisible(false);
            onPremiumRefreshed(status);
        });
    }

    private void onPremiumRefreshed(PremiumStatus premiumStatus) {
        // A null status without an error is ignored, which leaves the progress hidden and the
        // lists unchanged.
        if (premiumStatus != null) {
            update(null, premiumStatus);
            loadRewards();
            loadRewardHistory();
        }
    }

    @Override
    public void update(LooperAwareObservable<PremiumStatus> observable, PremiumStatus data) {
        premiumStatus = data;
        // Every status update hides the progress, including one that arrives from the observer
        // while a load is still running.
        view.showProgressVisible(false);
        if (data == null) {
            view.setPremiumExpirationVisible(false);
        } else if (PremiumStatus.isPremium(data)) {
            view.setPremiumExpirationVisible(true);
            view.showPremiumExpirationDate(data.getExpirationDate());
        } else {
            view.setPremiumExpirationVisible(false);
        }
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        this.userProfile = userProfile;
        view.setSendInvitesVisible(true);
    }

}

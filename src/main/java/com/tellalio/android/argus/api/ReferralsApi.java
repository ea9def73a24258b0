package com.tellalio.android.argus.api;

import com.tellalio.android.argus.api.model.PremiumCredits;
import com.tellalio.android.argus.api.model.ReferralHistory;

import io.reactivex.Completable;
import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The signed-in user's referrals: the friends who joined through the user's link, the premium
 * months they earned, and redeeming them.
 */
public interface ReferralsApi {
    @GET("me/referrals")
    Observable<ReferralHistory> getReferralHistory();

    @GET("me/referrals/credits")
    Observable<PremiumCredits> getAvailableCredits();

    @POST("me/referrals/redeem")
    Completable redeemReferrals();
}

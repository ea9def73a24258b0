/*
 * Base activity that closes itself as soon as the user is found to be premium. onCreate starts a
 * profile retrieval whose result reaches onRetrieved, which finishes the activity if the premium
 * status is premium. While resumed, the activity is also a premium observer, and update finishes
 * it when a premium status arrives. refreshUserStatus starts a fresh check, and getProducts
 * supplies product ids.
 */
package com.tellalio.android.instantheartrate.activity;

import android.os.Bundle;

import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.LooperAwareObservable;

import java.util.ArrayList;
import java.util.HashMap;

public class BasePremiumActivity extends BaseCommonActivity implements
		PremiumStatusHandler.PremiumWatcher, UserProfileRetriever.UserRetrieveListener {
	private static final String LOG_TAG = BasePremiumActivity.class
			.getSimpleName();
	
	private static String PRODUCTIDS = "productIds";
	protected boolean isPremium;
	
	
	protected ArrayList<String> mProducts = new ArrayList<String>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mProducts = new ArrayList<String>();
		SettingsHelper settingsHelper = new SettingsHelper(this);
		UserProfileRetriever userProfileRetriever = new UserProfileRetriever(settingsHelper);
		userProfileRetriever.setRetrieveListener(this);
		// This activity is the retrieve listener, so the result comes back through onRetrieved.
		userProfileRetriever.retrieve(UserProfileSources.LOGGED, UserProfileSources.NOT_LOGGED);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with addPremiumObserver in onResume, so premium updates reach the activity only
		// while it is resumed.
		PremiumStatusHandler.removePremiumObserver(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PremiumStatusHandler.addPremiumObserver(this);
	}

	/**
	 * Update callback to update user premium status, when it is changed.
	 */
	@Override
	public void update(LooperAwareObservable<PremiumStatus> observable, PremiumStatus data) {
		if (PremiumStatus.isPremium(data)) {
			this.finish();
		}
	}


	@Override
	public void onRetrieved(UserProfile userProfile) {
		if (userProfile != null) {
			// When the profile is null, isPremium keeps its previous value, so a null result
			// finishes the activity only if isPremium was already true.
			isPremium = PremiumStatus.isPremium(UserProfile.getPremiumStatus());
		}
		
		if (isPremium) {
			this.finish();
		}
	}
	
	protected void refreshUserStatus() {
		Session session = SessionController.getDefaultSession();
		new PremiumStatusHandler().checkUserStatus(session);
	}
	
	
	protected ArrayList<String> getProducts(){
		HashMap<String, String> res = AZB.GetProductIds();
		if(res!=null){
			// The productIds value is split on commas, and its first two entries are added in
			// order. Fewer than two entries throw ArrayIndexOutOfBoundsException. Each call
			// appends to mProducts rather than replacing its contents.
			String[] arr = res.get(PRODUCTIDS).split(",");
			mProducts.add(arr[0]);
			mProducts.add(arr[1]);
		}else{
			// Fallback ids, used only when AZB.GetProductIds returns null.
			mProducts.add("com.fitnessbuddy.premium.instantheartratefree.1m.10usd.trial.7d");
			mProducts.add("com.fitnessbuddy.premium.instantheartratefree.1y.30usd.trial.7d");
		}
		return mProducts;
	}
}

package com.tellalio.android.argus.utils;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.tellalio.android.BackendServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AZBTest {
    @Rule
    public final BackendServerRule mServer = new BackendServerRule();

    @Test
    public void settingsTheServerHoldsAreDownloadedAnnouncedAndOthersAreNull() throws Exception {
        mServer.putSetting("onBoardingFlow", Arrays.asList("goal", "details"));
        mServer.putSetting("productIds", Collections.singletonMap("productIds", "monthly,yearly"));
        AtomicReference<Intent> announced = new AtomicReference<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                announced.set(intent);
            }
        }, new android.content.IntentFilter("settingsDownloadedEvent"));

        AZB.fetch(RuntimeEnvironment.getApplication());
        BackendServerRule.waitForMainThread(() -> AZB.getOnBoardingFlow() != null);
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals(Arrays.asList("goal", "details"), AZB.getOnBoardingFlow());
        assertEquals("monthly,yearly", AZB.GetProductIds().get("productIds"));
        assertNull(AZB.getTwoStepRater());
        assertEquals("settingsDownloadedEvent", announced.get().getAction());
    }
}

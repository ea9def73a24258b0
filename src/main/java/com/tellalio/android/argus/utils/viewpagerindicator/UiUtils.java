/*
 * Static Android view helpers that keep no shared state: convert density-independent units to
 * whole pixels, disable a view and re-enable it after an RxJava delay, and switch an activity to a
 * title-less fullscreen window.
 */
package com.tellalio.android.argus.utils.viewpagerindicator;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class UiUtils {

    public static float px(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float pixel = metrics.density * dp;
        // Rounds up before the int cast, then widens back to float, so density 1.5 × 3dp = 4.5
        // gives 5.0.
        return (int) Math.ceil(pixel);
    }

    public static void temporaryLockView(final View view) {
        temporaryLockView(view, 1, TimeUnit.SECONDS);
    }

    public static void temporaryLockView(final View view, int delayTime, TimeUnit timeUnit) {
        view.setEnabled(false);
        // The subscription is never kept, so the re-enable cannot be cancelled; observeOn delivers
        // it on the main thread, where view calls must run.
        Observable.just(1)
                  .delay(delayTime, timeUnit)
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribeOn(Schedulers.computation())
                  .subscribe(unused -> {
            if (view != null) {
                view.setEnabled(true);
            }
        });
    }

    public static void setupFullscreen(Activity activity) {
        // Android requires this before the activity's content is set.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                      WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}

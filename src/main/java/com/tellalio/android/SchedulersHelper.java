/*
 * Static factories return RxJava transformers that are applied with compose(). Each one runs the
 * upstream subscription on a background scheduler and delivers emissions on the Android main
 * thread. The io variants use the I/O scheduler for blocking work, and the computing variants use
 * the computation scheduler for CPU-bound work.
 */
package com.tellalio.android;

import io.reactivex.CompletableTransformer;
import io.reactivex.MaybeTransformer;
import io.reactivex.ObservableTransformer;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Helper for observable schedulers.
 */
public class SchedulersHelper {
    /**
     * subscribeOn decides where the source runs, and observeOn moves the downstream callbacks to
     * the main thread. Because of that, UI code in subscribe() can touch views directly.
     */
    public static <T> SingleTransformer<T, T> ioSingle() {
        return single -> single
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static CompletableTransformer ioCompletable() {
        return completable -> completable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> SingleTransformer<T, T> computingSingle() {
        return single -> single
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> MaybeTransformer<T, T> computingMaybe() {
        return maybe -> maybe
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> MaybeTransformer<T, T> ioMaybe() {
        return maybe -> maybe
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unlike the Single, Maybe and Completable variants, each emission of a multi-item stream is
     * posted separately to the main thread.
     */
    public static <T> ObservableTransformer<T, T> computingObservable() {
        return observable -> observable
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }
}

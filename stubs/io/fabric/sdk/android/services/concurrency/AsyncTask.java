package io.fabric.sdk.android.services.concurrency;

/**
 * Stand-in for Fabric's AsyncTask (the Fabric SDK is not served): Android's own AsyncTask does the
 * same work (doInBackground off the main thread, onPostExecute on it).
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}

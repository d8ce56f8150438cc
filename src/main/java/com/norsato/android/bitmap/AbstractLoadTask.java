package com.norsato.android.bitmap;

import android.os.AsyncTask;

/**
 * The background task the loaders extend: the platform's AsyncTask (doInBackground off the main
 * thread, onPostExecute back on it).
 */
public abstract class AbstractLoadTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}

package com.norsato.android.bitmap;

/**
 * The editors' name for the same background task as AbstractLoadTask.
 */
public abstract class AsyncTaskBase<Params, Progress, Result> extends AbstractLoadTask<Params, Progress, Result> {
}

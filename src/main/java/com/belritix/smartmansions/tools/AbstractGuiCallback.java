/*
 * Base GUI callback that remembers the AsyncTask it belongs to and an application context; cancel
 * and isCancelled act on that task, while onError and onProgress default to doing nothing. Until
 * taskCancel supplies a task, cancel does nothing and isCancelled reports false.
 */
package com.belritix.smartmansions.tools;

import android.content.Context;
import android.os.AsyncTask;

public abstract class AbstractGuiCallback<T> implements GuiCallback<T> {
    Context mApplicationContext;
    private AsyncTask<Void, Void, Void> mTask;


    @Override
    public void cancel() {
        if (mTask != null) {
            mTask.cancel(false);
        }
    }

    @Override
    public boolean isCancelled() {
        return (mTask != null) && mTask.isCancelled();
    }

    @Override
    public boolean onError(Exception e) {
        // default implementation returns false
        return false;
    }

    public void onProgress(Object progress) {
        // no implementation

    }

    @Override
    public void taskCancel(AsyncTask task) {
        mTask = task;
    }

    public void setApplicationContext(Context context) {
        this.mApplicationContext = context;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }
}

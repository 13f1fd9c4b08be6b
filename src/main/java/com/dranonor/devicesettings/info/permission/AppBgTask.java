/*
 * Runs a task in three steps for an activity: onPreExecute runs inside the constructor, execute
 * starts a new thread for doInBackground, and onPostExecute is then posted to the activity's UI
 * thread.
 */
package com.dranonor.devicesettings.info.permission;

import android.app.Activity;

public abstract class AppBgTask {

    public Activity mActivity;

    public AppBgTask(Activity activity) {
        mActivity = activity;
        // Runs before subclass field initializers.
        onPreExecute();
    }

    public void execute() {
        startBackground();
    }

    private void startBackground() {
        new Thread(new Runnable() {
            @Override public void run() {
                doInBackground();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute();
                    }
                });
            }
        }).start();
    }

    public abstract void onPreExecute();

    public abstract void doInBackground();

    public abstract void onPostExecute();
}

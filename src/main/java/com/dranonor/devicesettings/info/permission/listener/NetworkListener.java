package com.dranonor.devicesettings.info.permission.listener;

/**
 * Callbacks of NetworkManager.getReports, all delivered on the main thread.
 */
public interface NetworkListener {
    void onProgress(int totalApps, int finished, int percentage);

    void onSuccess();

    void onError(String message);
}

// Stand-in for the Google consent SDK's consent state: nobody answers a form here,
// so it stays UNKNOWN.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static ConsentInformation instance;
    private final ConsentStatus status = ConsentStatus.UNKNOWN;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) instance = new ConsentInformation();
        return instance;
    }

    /**
     * Publisher ids are ignored and nothing is fetched; the SDK queries Google's servers.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(status);
            }
        });
    }

    public ConsentStatus getConsentStatus() {
        return status;
    }
}

// Stand-in for the Google consent SDK's form: load() and show() report through the listener on the
// main thread; no form is drawn, so it is never closed.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {
    private final ConsentFormListener listener;
    private boolean loaded;

    private ConsentForm(ConsentFormListener listener) {
        this.listener = listener;
    }

    public void load() {
        loaded = true;
        post(true);
    }

    public void show() {
        post(false);
    }

    private void post(final boolean load) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (load) listener.onConsentFormLoaded();
                else if (loaded) listener.onConsentFormOpened();
                else listener.onConsentFormError("Consent form is not ready to be displayed.");
            }
        });
    }

    public static class Builder {
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The three ad options are ignored here; in the SDK they choose which choices the form
         * offers.
         */
        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public Builder withAdFreeOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(listener);
        }
    }
}

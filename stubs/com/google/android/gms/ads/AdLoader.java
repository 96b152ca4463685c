// Stand-in for the AdMob SDK's ad loading (not served here). There is no ad network on this
// machine, so every request ends, on the main thread, in onAdFailedToLoad with the no-fill code.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class AdLoader {
    private AdLoader() {
    }

    interface Target {
        AdListener listener();

        void finished();
    }

    static void load(final Target target) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.finished();
                AdListener listener = target.listener();
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}

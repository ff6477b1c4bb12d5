// Stand-in for what AppLovin MAX's interstitial and rewarded ads share. The ad network is not
// here: a load answers later on the main thread, with fill or without as MaxAd's switches say.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    MaxAdListener listener;
    private MaxAd ready;

    FullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }
    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }
    public boolean isReady() {
        return ready != null;
    }
    public void loadAd() {
        main.post(() -> {
            if (MaxAd.fill) {
                ready = new MaxAd(adUnitId);
                listener.onAdLoaded(ready);
            } else {
                listener.onAdLoadFailed(adUnitId, new MaxError(204, "No Fill"));
            }
        });
    }
    public void showAd() {
        final MaxAd ad = ready;
        ready = null;
        main.post(() -> {
            if (ad == null) {
                listener.onAdDisplayFailed(new MaxAd(adUnitId), new MaxError(-24, "Ad not ready"));
                return;
            }
            listener.onAdDisplayed(ad);
            played(ad);
            listener.onAdHidden(ad);
        });
    }
    /** Called between display and close: the viewer has seen the ad. */
    void played(MaxAd ad) {
    }
}

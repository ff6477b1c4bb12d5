// Stand-in for AppLovin MAX's native ad loader. The ad network is not here: a load answers later
// on the main thread, with a new view or without fill as MaxAd's switches say.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Context context;
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }
    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (MaxAd.fill) {
                listener.onNativeAdLoaded(new MaxNativeAdView(context), new MaxAd(adUnitId));
            } else {
                listener.onNativeAdLoadFailed(adUnitId, new MaxError(204, "No Fill"));
            }
        });
    }
    /** Releases a loaded ad; the stand-in holds nothing for it. */
    public void destroy(MaxAd ad) {
    }
}

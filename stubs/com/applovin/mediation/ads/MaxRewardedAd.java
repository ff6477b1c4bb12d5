// Stand-in for AppLovin MAX's rewarded ad (see FullscreenAd): one instance per ad unit id and
// activity; a viewer who watches to the end, as MaxAd.watchedToEnd says, is rewarded before close.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAd {
    private static final Map<List<Object>, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId);
    }
    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return instances.computeIfAbsent(Arrays.asList(adUnitId, activity), k -> new MaxRewardedAd(adUnitId));
    }
    @Override
    void played(MaxAd ad) {
        if (MaxAd.watchedToEnd) {
            ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward("coins", 1));
        }
    }
}

// Stand-in for Adjust's SDK (ad-revenue attribution). Its servers can't be had here, so each
// track call logs what it would send, under the tag "Adjust".
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    public static void trackEvent(AdjustEvent event) {
        Log.d("Adjust", "event token=" + event.token + " callback=" + event.callbackParameters);
    }
    public static void trackAdRevenue(AdjustAdRevenue ad) {
        Log.d("Adjust", "ad_revenue source=" + ad.source + " revenue=" + ad.revenue + " " + ad.currency
                + " network=" + ad.adRevenueNetwork + " unit=" + ad.adRevenueUnit
                + " placement=" + ad.adRevenuePlacement);
    }
}

// Stand-in for Fineboost's analytics agent. Its servers can't be had here, so an event is logged
// with its name and values, under the tag "YFDataAgent".
package com.fineboost.sdk.dataacqu;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class YFDataAgent {
    public static void trackEvents(String eventName, Map<String, Object> values) {
        Log.d("YFDataAgent", eventName + " " + new TreeMap<>(values));
    }
}

// Stand-in for Adjust's event (ad-revenue attribution): a token and its callback parameters.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    final String token;
    final Map<String, String> callbackParameters = new LinkedHashMap<>();

    public AdjustEvent(String token) {
        this.token = token;
    }
    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }
}

/* Stand-in for vivo Push's UPSNotificationMessage, a tapped notification with its custom parameters (see PushClient). */
package com.vivo.push.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UPSNotificationMessage implements Serializable {
    private final HashMap<String, String> params;

    public UPSNotificationMessage(Map<String, String> params) {
        this.params = new HashMap<>(params);
    }

    public Map<String, String> getParams() {
        return params;
    }
}

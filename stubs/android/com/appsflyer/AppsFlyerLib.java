// Stand-in for the AppsFlyer attribution SDK (not served here, and its service cannot be reached or
// pointed at this machine): it keeps the events it is given in memory and sends nothing.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    public final List<String> events = new ArrayList<>();
    private String appInviteOneLink;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void start(Context context) {
    }

    /** The OneLink template of the app's invite links. */
    public void setAppInviteOneLink(String templateId) {
        appInviteOneLink = templateId;
    }

    public String getAppInviteOneLink() {
        return appInviteOneLink;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        events.add(eventName);
    }
}

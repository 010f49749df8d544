// Stand-in for AppsFlyer's invite-link generator (not served here): it builds the link locally from
// the OneLink template id set on AppsFlyerLib, the referrer and the channel instead of asking AppsFlyer's server.
package com.appsflyer.share;

import android.content.Context;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.CreateOneLinkHttpTask;

public class LinkGenerator {
    private final String mediaSource;
    private String referrerCustomerId;
    private String channel;

    public LinkGenerator(String mediaSource) {
        this.mediaSource = mediaSource;
    }

    public LinkGenerator setReferrerCustomerId(String referrerCustomerId) {
        this.referrerCustomerId = referrerCustomerId;
        return this;
    }

    public LinkGenerator setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public void generateLink(Context context, CreateOneLinkHttpTask.ResponseListener listener) {
        if (referrerCustomerId == null || referrerCustomerId.isEmpty()) {
            listener.onResponseError("no referrer");
            return;
        }
        listener.onResponse(new Uri.Builder().scheme("https").authority("app.onelink.example").appendPath(AppsFlyerLib.getInstance().getAppInviteOneLink())
                .appendQueryParameter("pid", mediaSource).appendQueryParameter("c", channel)
                .appendQueryParameter("af_referrer_customer_id", referrerCustomerId)
                .appendQueryParameter("af_siteid", context.getPackageName()).build().toString());
    }
}

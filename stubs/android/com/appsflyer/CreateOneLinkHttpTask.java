// Stand-in for AppsFlyer's invite-link task (not served here): only its listener type is used.
package com.appsflyer;

public class CreateOneLinkHttpTask {
    public interface ResponseListener {
        void onResponse(String link);

        void onResponseError(String error);
    }
}

/*
 * Stand-in for the Weibo SDK's Oauth2AccessToken: holds a token and its expiry.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    private final String mToken;
    private final String mExpiresIn;

    public Oauth2AccessToken(String accessToken, String expiresIn) {
        mToken = accessToken;
        mExpiresIn = expiresIn;
    }

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        return bundle == null ? null : new Oauth2AccessToken(bundle.getString("access_token"), bundle.getString("expires_in"));
    }
}

// Stand-in for the Facebook SDK's access token: the signed-in user's id, token and granted
// permissions; the current one is set by a successful login.
package com.facebook;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
    private static volatile AccessToken currentAccessToken;

    private final String userId;
    private final String token;
    private final Set<String> permissions;
    private final long expiresAt;

    public AccessToken(String userId, String token, Set<String> permissions, long expiresAt) {
        this.userId = userId;
        this.token = token;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        this.expiresAt = expiresAt;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}

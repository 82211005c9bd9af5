// Stand-in for the Facebook SDK's login manager: a sign-in service. The login runs as an outside
// app; its answer is the account signed in to Facebook on this device (none at first).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    private static final int LOGIN_REQUEST_CODE = 64206;
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static LoginManager instance;
    // userId and token of the account signed in on the device, or null.
    private static volatile String[] deviceAccount;

    private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private Set<String> askedPermissions = Collections.emptySet();

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public static void signInOnDevice(String userId, String token) {
        deviceAccount = new String[] {userId, token};
    }

    public static void signOutOnDevice() {
        deviceAccount = null;
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            finishLogin(callback);
            return true;
        });
    }

    public DefaultAudience getDefaultAudience() {
        return defaultAudience;
    }

    public void setDefaultAudience(DefaultAudience defaultAudience) {
        this.defaultAudience = defaultAudience;
    }

    public LoginBehavior getLoginBehavior() {
        return loginBehavior;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    /**
     * loginBehavior is never read here, while the SDK uses it to choose how the login is shown.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        askedPermissions = permissions == null ? Collections.<String>emptySet() : new HashSet<>(permissions);
        activity.startActivityForResult(new Intent("com.facebook.login.LOGIN"), LOGIN_REQUEST_CODE);
    }

    private void finishLogin(FacebookCallback<LoginResult> callback) {
        String[] account = deviceAccount;
        if (account == null) {
            callback.onCancel();
            return;
        }
        Set<String> permissions = askedPermissions;
        // Every asked permission is granted; the SDK takes the granted set from Facebook's answer.
        AccessToken token = new AccessToken(account[0], account[1], permissions,
                System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult());
    }
}

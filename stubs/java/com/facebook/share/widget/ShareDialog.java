// Stand-in for the Facebook SDK's share dialog: posts a link with a URL or photos with bitmaps
// for the signed-in user and answers the registered callback on the main looper.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.List;

public class ShareDialog {

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    /**
     * The callback manager is ignored, and results go straight to this callback on the main
     * looper, not through onActivityResult as in the SDK.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class || contentType == SharePhotoContent.class;
    }

    public void show(Object content) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Needs a current, unexpired token, unlike the SDK's dialog, which shares through the
        // Facebook app or web without the app's own login.
        if (token == null || token.isExpired()) {
            fail("not logged in");
            return;
        }
        String posted = null;
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            if (link.getContentUrl() != null) {
                posted = link.getContentUrl().toString();
            }
        } else if (content instanceof SharePhotoContent) {
            List<SharePhoto> photos = ((SharePhotoContent) content).getPhotos();
            boolean allBitmaps = !photos.isEmpty();
            for (SharePhoto photo : photos) {
                allBitmaps &= photo.getBitmap() != null;
            }
            if (allBitmaps) {
                posted = photos.size() + " photo(s)";
            }
        }
        if (posted == null) {
            fail("nothing to share");
            return;
        }
        System.out.println("facebook: shared " + posted);
        final Sharer.Result result = new Sharer.Result();
        final FacebookCallback<Sharer.Result> cb = callback;
        // With no registered callback, a share is printed but reports nothing.
        if (cb == null) return;
        post(() -> cb.onSuccess(result));
    }

    private void fail(final String message) {
        final FacebookCallback<Sharer.Result> cb = callback;
        if (cb == null) return;
        post(() -> cb.onError(new FacebookException(message)));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

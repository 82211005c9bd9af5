// Stand-in for the Facebook SDK's default audience of posts made by the app.
package com.facebook.login;

public enum DefaultAudience { NONE, ONLY_ME, FRIENDS, EVERYONE }

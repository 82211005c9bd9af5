/*
 * Holds the SDK's global state and drives startup, login, logout and helper services around one
 * Activity passed to initSDK. Construction starts an asynchronous init request to the server,
 * retried on failure, whose response sets the feature flags and starts the float view, marquee and
 * pay services. A login() call made before init finishes is remembered and replayed once init
 * succeeds; afterwards it opens either the auto-login or the manual login screen, based on the
 * last login saved in SharedPreferences. Network callbacks arrive on background threads, so UI
 * work is posted to the Activity's UI thread.
 */
package com.selvodex.pwsdk.service;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.Gson;
import com.selvodex.playwahlesdk.R;
import com.selvodex.pwsdk.bind.PW_TouristBindInterface;
import com.selvodex.pwsdk.login.PW_LoginActivity;
import com.selvodex.pwsdk.login.PW_LoginAutoActivity;
import com.selvodex.pwsdk.login.PW_LoginInterface;
import com.selvodex.pwsdk.login.PW_LogoutInterface;
import com.selvodex.pwsdk.login.PW_ShareInterface;
import com.selvodex.pwsdk.pay.PW_PayInterface;
import com.selvodex.pwsdk.util.PW_CheckPermissionUtil;
import com.selvodex.pwsdk.util.PW_InitInfo;
import com.selvodex.pwsdk.util.PW_UserInfo;
import com.selvodex.pwsdk.util.PW_Util;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class PW_MainService {
    /**
     * Base for the API paths used here: init posts to mainUrl + "api/initialize", and
     * PW_PassWordService appends account/... paths to it.
     */
    public final String mainUrl = "https://sdk-server.example:50080/"; // 服务器主url
    public final String userCenterMainUrl = "https://sdk-admin.example:50080/Public/sdk_account?";// 会员中心URL

    /**
     * These three are fixed at construction from the initSDK arguments.
     */
    public final int game_id;// 游戏ID
    public final int game_pack_id;// 渠道ID
    public final String client_screct;// 验证参数
    public static final String LANGUAGE = "pw_sdk_language";// 语言SP_Key
    public static final String SP_NAME = "pw_sdk_info";// SP存储文件名称
    /**
     * Stays false until an init response with err 200 is parsed; login() checks it to decide
     * whether to defer.
     */
    private boolean initFinish = false; // 初始化完成
    /**
     * Reset to 0 on each login(); a value of 1 makes loginSuccess show the tourist bind screen
     * before reporting success.
     */
    public int bind_phone = 0; // 新游客是否需要绑定手机
	
	// 试玩
    public boolean isCanTouristLogin = false;
    private boolean debug = false; // 是否测试/正式模式；true测试，false正式
    /**
     * Counts init attempts; startInitData gives up once it exceeds 6.
     */
    private int failedTimes = 0; // 初始化失败次数
    /**
     * Set when login() runs before init is done, so a successful init calls login() again, or a
     * final failure reports loginFail.
     */
    private boolean needShowLoginActivity = false; // 初始化完成是否需要显示登录界面
	
	private PW_UserInfo pwUserInfo;
    /**
     * Static, so every accessor and the background callbacks share the Activity given to the
     * latest initSDK call.
     */
    private static Context _context;// 上下文
	private static PW_MainService _instance = null;
    private boolean openRegister = false;// 是否开放注册
	
    private String showMarquee = "";// 跑马灯
    private String marqueeUrl;// 跑马灯跳转Url
    private boolean isMarqueeUrl; // 是否有跳转Url
    private boolean openGoogleLogin = false; // 是否开放谷歌登录
	private boolean openFbLogin = false;// 是否开放Facebook登录
    
	// 自定义接口
	private PW_LogoutInterface logoutCallback;
	private PW_LoginInterface loginCallback;

    //检查权限工具类
    private PW_CheckPermissionUtil pw_checkPermissionUtil;
	
	/**
	 * Returns null until initSDK has run.
	 */
	public static PW_MainService getInstance() {
		return _instance;
	}
	
	// 初始化SDK:启动初始化SDK数据
	public static void initSDK(Activity activity, int gameId, int gamePackId, String secret) {
		// _context must be set before the constructor runs, because construction starts the init
		// request and the toast and string helpers read _context.
		_context = activity;
		_instance = null;
		_instance = new PW_MainService(gameId, gamePackId, secret);
		// 初始化facebook服务
		PW_FacebookService.getInstance().initFacebook();
	}
	
    private PW_MainService(int game_id, int game_pack_id, String client_screct) {
        this.game_id = game_id;
        this.game_pack_id = game_pack_id;
        this.client_screct = client_screct;
		this.failedTimes = 0;
        startInitData();
	}
    
    /**
     * 初始化SDK数据
     */
    private void startInitData() {
        // Worked count: failedTimes goes 0→1 … 6→7 over seven requests; on the eighth call 7 > 6,
        // so it stops with a toast and, if a login was waiting, a loginFail callback.
        if (failedTimes > 6) {
            // 提示初始化失败
            showToastMessage(R.string.pw_init_fail);
            if (needShowLoginActivity) {
                needShowLoginActivity = false;
                if (loginCallback != null) {
                    loginCallback.loginFail(getString(R.string.pw_init_fail));
                }
            }
            return;
        }
        failedTimes += 1;
    	
    	// Each attempt runs on a new thread after a 200 ms pause, so retries follow each other
    	// quickly rather than back to back.
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				requestInitData();
			}
		}).start();
    }
    
    /**
     * 启动初始化数据
     */
    private void requestInitData() {
		PW_Util.printMsg("PW_MainService", "SDK请求初始化数据");
        OkHttpClient okHttpClient = new OkHttpClient();
		Request request = new Request.Builder()
		.url(mainUrl+"api/initialize")
		.post(PW_Util.getRequestBody(null))
		.build();
		Call call = okHttpClient.newCall(request);
		// enqueue runs this callback on an OkHttp worker thread, not the UI thread.
		call.enqueue(new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					String body = response.body().string();
					PW_Util.printMsg(body);
					JSONObject object = new JSONObject(body);
					int code = object.getInt("err");
					// Only err 200 counts as success; any other code, a parse error or a network
					// failure starts another attempt through startInitData.
					if(code == 200) {
						PW_Util.printMsg("PW_MainService", "SDK初始化成功");
						Gson gson = new Gson();
						PW_InitInfo initInfo = gson.fromJson(object.getJSONObject("c").toString(), PW_InitInfo.class);
						// Each server flag is an int where 0 means off and any other value means
						// on.
						openRegister = initInfo.open_register == 0 ? false : true;
						isCanTouristLogin = initInfo.open_tourist_login == 0 ? false : true;
						showMarquee = initInfo.marquee;
						marqueeUrl = initInfo.marquee_url;
						openFbLogin = initInfo.open_fb_login == 0 ? false : true;
						openGoogleLogin = initInfo.open_gg_login == 0 ? false : true;
						// A URL that is empty or the literal text "null" counts as no jump target.
						isMarqueeUrl = !TextUtils.isEmpty(marqueeUrl) && !"null".equals(marqueeUrl);
						openRegister = initInfo.open_register == 0 ? false : true;
						// Set before the services start and login() is replayed, so that login()
						// goes ahead instead of deferring again.
						initFinish = true;
						
						// 初始化浮标
						PW_FloatViewController.getInstance().init(_context, initInfo.open_float_view == 1 ? true : false);
						// 初始化跑马灯
						PW_MarqueeService.getInstance().initMarquee(_context);
						// 初始化支付
						PW_PayService.getInstance().init();

                        // 初始化完成，如果有需要显示登录窗口，则显示登录窗口
                        if (needShowLoginActivity) {
                            // Cleared before calling login() so the deferred login runs only once.
                            needShowLoginActivity = false;
                            login();
                        }
					} else {
						startInitData();
					}
				} catch (Exception e) {
                    PW_Util.printMsg("PW_MainService", "初始化出错了！！！");
                    startInitData();
                }
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
                PW_Util.printMsg("PW_MainService", "初始化onFailure");
                startInitData();
            }
		});
	}

    /**
     * 登陆SDK
     * @param _loginCallback
     * @param _logoutCallback
     */
	public void loginSDK(PW_LoginInterface _loginCallback, PW_LogoutInterface _logoutCallback) {
		logoutCallback = _logoutCallback;
        loginCallback = _loginCallback;
        failedTimes = 0;
        login();
	}

	// 登陆
	public void login() {
        // Defers: the flag makes the init success path call login() again once initFinish is true.
        if (!initFinish) {
            needShowLoginActivity = true;
            startInitData();
            return;
        }
		// Clears the previous session's user and bind state before a new login.
		pwUserInfo = null;
        bind_phone = 0;

		// 隐藏悬浮框
		PW_FloatViewController.getInstance().hideFloatView();
		// 关闭跑马灯
		PW_MarqueeService.getInstance().closeMarquee();

        SharedPreferences pre = _context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        boolean is_auto_login = pre.getBoolean("auto_login", false);
        String last_username = pre.getString("last_login_username", "");
        String last_weixin_code = pre.getString("last_login_weixin_code", "");
        String last_type = pre.getString("last_login_type", "");
        // Auto-login needs the saved flag plus, by type: a username for "normal", a WeChat code
        // for "wechat", a live Facebook token for "facebook", or a cached Google account for
        // "google". Otherwise it falls through to the manual screen.
        if(is_auto_login) {
            if((!TextUtils.isEmpty(last_username) && last_type.equals("normal")) || (!TextUtils.isEmpty(last_weixin_code) && last_type.equals("wechat"))) { // 如果有上次登录的用户名并且自动登录的类型为正常登录 打开自动登录
                openAutoLoginActivity();
                return;
            } else if (last_type.equals("facebook")) {
                if (PW_FacebookService.getInstance().isHasFbToken()) {
                    openAutoLoginActivity();
                    return;
                }
            } else if(last_type.equals("google")) {
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(_context);
                if (account != null) {
                    openAutoLoginActivity();
                    return;
                }
            }
        }

        // Posted to the UI thread because login() can be reached from the OkHttp callback during
        // init.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(_context, PW_LoginActivity.class);
                _context.startActivity(intent);
            }
        });
	}

    private void openAutoLoginActivity() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(_context, PW_LoginAutoActivity.class);
                _context.startActivity(intent);
            }
        });
    }

	// 登陆成功调用
	public void loginSuccess() {
        PW_FloatViewController.getInstance().showFloatView();
        PW_MarqueeService.getInstance().openMarquee();
        PW_PayService.getInstance().searchAllOrder();
        // With bind_phone 1, confirming and cancelling the bind both end in the same loginSuccess
        // callback with the current pwUserInfo.
        if (bind_phone == 1) {
            PW_TouristBindService.getInstance().startOpenActivity(_context, new PW_TouristBindInterface() {
                @Override
                public void confirmBind() {
                    if (loginCallback != null) {
                        loginCallback.loginSuccess(pwUserInfo);
                    }
                }

                @Override
                public void cancelBind() {
                    if (loginCallback != null) {
                        loginCallback.loginSuccess(pwUserInfo);
                    }
                }
            });
        } else {
            if (loginCallback != null) {
                loginCallback.loginSuccess(pwUserInfo);
            }
        }
	}
	
	/**
	 * Keeps whatever logout callback was registered before; logoutSDK replaces it first.
	 */
	public void logout() {
		PW_LogoutService.getInstance().logoutAction();
	}
	
	// 注销SDK
	public void logoutSDK(PW_LogoutInterface _logoutCallback) {
		logoutCallback = _logoutCallback;
		PW_LogoutService.getInstance().logoutAction();
	}

	/**
	 * Runs when the logout finishes; it undoes what loginSuccess turned on.
	 */
	public void logoutSuccess() {
		// 隐藏悬浮框
		PW_FloatViewController.getInstance().hideFloatView();
		// 关闭跑马灯
		PW_MarqueeService.getInstance().closeMarquee();
		// 成功回调
		if (logoutCallback != null) {
			logoutCallback.logoutSuccess();
		}
	}

	// 支付
    public void pay(String cp_order_id, String role_id, String role_name, int role_level, String server_id, String product_id, String recharge_id, String product_name, String notify_url) {
		PW_PayService.getInstance().pay(cp_order_id, role_id, role_name, role_level, server_id, product_id, recharge_id, product_name, notify_url);
	}
	
	// 获取AndroidManifest指定metaData值
	public String getMetaDataByKey(String key) {
		String packageName = _context.getPackageName();
		try {
			Bundle bundle = _context.getPackageManager()
				.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
				.metaData;
			// A key that is not in the manifest metadata gives "" rather than null; so does an
			// unknown package name.
			String msg = bundle.getString(key);
			if(msg == null) msg = "";
			return msg;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public String getString(int resid) {
		// Without a context it returns the decimal resource id as text instead of throwing.
		if (_context == null) {
			return "" + resid;
		}
		Resources resources = _context.getResources();
		return resources.getString(resid);
	}
	
	/**
	 * Each toast overload casts _context to Activity and posts to the UI thread, so these are
	 * callable from network callbacks.
	 */
	public void showToastMessage(final String msg) {
		((Activity) _context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(_context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	public void showToastMessage(int resId) {
		Resources resources = _context.getResources();
		final String msg = resources.getString(resId);
		((Activity) _context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(_context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void showToastMessage(int resId, String msg) {
		Resources resources = _context.getResources();
		// The resource text comes first, with msg appended directly after it and no separator.
		final String s = resources.getString(resId) + msg;
		((Activity) _context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(_context, s, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void upperUserInfo(int world_id, String role_id, int role_level, int viplevel, long create_time, String role_name) {
		PW_UserInfoService.getInstance().upUserInfo(world_id, role_id, role_level, viplevel, create_time, role_name);
	}
	
	public boolean isOpenRegister() {
		return openRegister;
	}
	
	public String getShowMarquee() {
		return showMarquee;
	}

	/**
	 * The ID is worked out once and cached in its own preferences file; later calls return the
	 * stored value unchanged.
	 */
	public String getDeviceUUID() {
        SharedPreferences preferences = _context.getSharedPreferences("pw_device_id.xml", Context.MODE_PRIVATE);
        String deviceId = preferences.getString("device_id", null);
        if (TextUtils.isEmpty(deviceId)) {
            TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
            //检查权限
            if ( ActivityCompat.checkSelfPermission(_context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                // With READ_PHONE_STATE granted, API 29+ uses ANDROID_ID and older versions use
                // TelephonyManager.getDeviceId(). Without the permission, ANDROID_ID is used on
                // all versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    deviceId = Settings.Secure.getString(_context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                } else {
                    deviceId = tm.getDeviceId();
                }
            }else{
                deviceId = Settings.Secure.getString(_context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            PW_Util.printMsg("AndroidID:"+deviceId);
            //该ANDROID_ID为多台设备共用的值，改用随机UUID
            if ("9774d56d682e549c".equals(deviceId)) {
                deviceId = UUID.randomUUID().toString();
            }

            // commit() writes synchronously, so the value is on disk before it is returned.
            preferences.edit().putString("device_id", deviceId).commit();
        }

        return deviceId;
	}
	
	public boolean judgeMarqueeUrl() {
		return isMarqueeUrl;
	}
	
	public String getMarqueeUrl() {
		return marqueeUrl;
	}
	
	public Context getContext() {
		return _context;
	}
	
    // 获取给定字符串的md5
    public static String md5(String string) {
        // Null or empty input yields "" without hashing.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input hashes according to
            // that encoding.
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                // Masking with 0xff avoids sign extension, e.g. byte -1 becomes "ff", and byte 10
                // gives "a", padded to "0a". The result is 32 lowercase hex characters.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void shareWeiXin(String title, String desc, String url, PW_ShareInterface taskInterface) {
        // Sharing goes ahead only when open_fb_login was non-zero in the init response; otherwise
        // a toast is shown.
        if (!openFbLogin) {
            showToastMessage(R.string.pw_share_lock);
            return;
        }
        PW_WeiXinService.getInstance().shareWeiXin(title, desc, url, taskInterface);
    }

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		PW_FacebookService.getInstance().onActivityResult(requestCode, resultCode, data);
	}

    public void setPayCallback(PW_PayInterface callback) {
        PW_PayService.getInstance().setPayCallback(callback);
    }

    public PW_UserInfo getPwUserInfo() {
        return pwUserInfo;
    }

    public void setPwUserInfo(PW_UserInfo pwUserInfo) {
        this.pwUserInfo = pwUserInfo;
    }

    /**
     * The cast holds because _context is always the Activity passed to initSDK.
     */
    public Activity getActivity() {
        return (Activity) _context;
    }
	
	/**
	 * Clears init and session state so the next login() runs init again; _instance and _context
	 * are left in place.
	 */
	public void destroy() {
		initFinish = false;
        needShowLoginActivity = false;
        failedTimes = 0;
        pwUserInfo = null;
        PW_WeiXinService.getInstance().destroy();
	}
	
	public boolean isDebug() {
		return debug;
	}
	
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean isOpenFbLogin() {
		return openFbLogin;
	}

	public boolean isOpenGoogleLogin() {
		return openGoogleLogin;
	}
}

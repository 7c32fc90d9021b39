/*
 * Runs a quick-authorization flow that starts from an incoming scheme URI and keeps UI text
 * fetched from a server. handleScheme parses the query and enables the flow only when the string
 * contains "authorize", has a callback_url parameter, and that URL is http(s) with a host listed
 * in the SDK property gala_base_quick_auth_hosts. notifyLoginSuccess then either shows a toast
 * (user not whitelisted) or a GalaQuickAuthDialog. Confirming the dialog appends os, version and
 * code to the stored URL and opens it in a browser. Cancel, failure, whitelist rejection and a
 * completed confirm all go through resetQuickAuthState. init must supply a context before the
 * dialog, toast, browser launch or host check can work.
 */
package com.rendario.galabasesdk.quickauthlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.gala.okhttp.net.HttpsUtils;
import com.gala.okhttp.net.RequestCreateManager;
import com.gala.okhttp.net.RequestInterceptor;
import com.rendario.galabasesdk.utils.appinfo.ApplicationInfoUtil;
import com.rendario.galabasesdk.utils.dataProcessing.FileUtil;
import com.rendario.galabasesdk.utils.dataProcessing.PropertiesHelper;
import com.rendario.galabasesdk.utils.dataProcessing.PropertiesReader;
import com.rendario.galabasesdk.utils.language.LanguageEnum;
import com.rendario.galabasesdk.utils.language.LanguageUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import gala.okhttp3.Call;
import gala.okhttp3.Callback;
import gala.okhttp3.OkHttpClient;
import gala.okhttp3.Request;
import gala.okhttp3.Response;
import gala.okhttp3.ResponseBody;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class GalaQuickAuthManager {
    private static final String TAG = "GalaQuickAuthManager";
    /**
     * Created lazily by getInstance, so all flow state and the language cache below are shared by
     * every caller in the process.
     */
    private static GalaQuickAuthManager instance;
    
    // 网络线程写入、主线程读取
    private final Map<String, String> languageGroup = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Query parameters of the most recent scheme given to handleScheme; each call clears it before
     * refilling, and resetQuickAuthState empties it.
     */
    private Map<String, String> schemeParams = new HashMap<>();
    /**
     * Set by handleScheme and cleared by resetQuickAuthState or setQuickAuthDisabled;
     * notifyLoginSuccess does not consult it.
     */
    private boolean isQuickAuthEnabled = false;
    /**
     * The validated callback_url; handleUserConfirm reads it only when the user confirms, so it
     * must still be set at that time.
     */
    private String redirectUrl;
    private Context context;
    /**
     * Dialog most recently shown; showAuthDialog dismisses a visible one before replacing it, so
     * at most one is on screen from this manager.
     */
    private GalaQuickAuthDialog currentDialog;


    // Scheme parameters
    private static final String QUICK_AUTH_PARAM = "authorize";
    private static final String REDIRECT_URL_PARAM = "callback_url";
    
    private GalaQuickAuthManager() {}
    
    /**
     * The first null check skips the lock once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static GalaQuickAuthManager getInstance() {
        if (instance == null) {
            synchronized (GalaQuickAuthManager.class) {
                if (instance == null) {
                    instance = new GalaQuickAuthManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * 初始化上下文
     * @param context 上下文
     */
    public void init(Context context) {
        // Later calls replace the stored context, which is used for the dialog, toast, browser
        // intent, app version and host-list lookup.
        this.context = context;
    }
    
    /**
     * 处理传入的scheme信息
     * @param scheme scheme字符串
     * @return 是否启用了快速授权
     */
    public boolean handleScheme(String scheme) {
        // A null or empty scheme returns false without touching any stored state.
        if (TextUtils.isEmpty(scheme)) {
            GalaLogManager.d(TAG, "Scheme is empty");
            return false;
        }
        
        GalaLogManager.d(TAG, "Handle scheme: " + scheme);
        
        try {
            Uri uri = Uri.parse(scheme);
            
            // 解析scheme参数
            schemeParams.clear();
            // Uri.getQueryParameter returns the first value for a name, so for a repeated
            // parameter only its first occurrence is kept.
            for (String paramName : uri.getQueryParameterNames()) {
                String paramValue = uri.getQueryParameter(paramName);
                schemeParams.put(paramName, paramValue);
                GalaLogManager.d(TAG, "Scheme param: " + paramName + " = " + paramValue);
            }
            
            // 检查是否启用了快速授权
            isQuickAuthEnabled = scheme.contains(QUICK_AUTH_PARAM) && schemeParams.containsKey(REDIRECT_URL_PARAM);
            
            if (isQuickAuthEnabled) {
                redirectUrl = schemeParams.get(REDIRECT_URL_PARAM);
                GalaLogManager.d(TAG, "Quick auth enabled, redirect URL: " + redirectUrl);
                
                // 验证URL是否有效
                if (!isValidUrl(redirectUrl)) {
                    // Rejection clears the flag and URL but leaves schemeParams holding this
                    // scheme's parameters.
                    Log.w(TAG, "Invalid redirect URL: " + redirectUrl);
                    isQuickAuthEnabled = false;
                    redirectUrl = null;
                    return false;
                }
            }
            
            return isQuickAuthEnabled;
        } catch (Exception e) {
            GalaLogManager.e(TAG, "Error parsing scheme: " + scheme, e);
            return false;
        }
    }
    
    /**
     * 处理用户信息回调 - 显示授权弹窗
     * @param userInfo 用户信息
     */
    public void notifyLoginSuccess(QuickAuthUserInfo userInfo) {
        // Needs both a user and a prior init(); either missing returns without showing anything or
        // resetting state.
        if (userInfo == null) {
            Log.w(TAG, "User info is null");
            return;
        }
        
        if (this.context == null) {
            Log.w(TAG, "Context is null, please call init() first");
            return;
        }
        
        GalaLogManager.d(TAG, "Login success notification: " + userInfo.toString());
        
        // 检查白名单
        if (!userInfo.isWhitelistEnabled()) {
            // 显示官方渠道toast提示
            String toastMessage = getLocalizedText("gala_sdk_quick_login_only_official_tip", "仅限官方渠道使用快速登录功能");
            // The toast text comes from the fetched language group, or the built-in Chinese
            // default when requestLanguageData has not yet supplied that key or supplied it empty.
            showToast(toastMessage);
            GalaLogManager.d(TAG, "User not in whitelist, showing toast instead of dialog");

            // 重置快速授权状态
            resetQuickAuthState();
            return;
        }
        
        // Whitelisted users get the dialog; the redirect URL is read later, inside the confirm
        // callback.
        showAuthDialog(userInfo);
    }
    
    /**
     * 显示授权弹窗
     */
    private void showAuthDialog(QuickAuthUserInfo userInfo) {
        try {
            // 如果已经有弹窗在显示，先关闭
            if (currentDialog != null && currentDialog.isShowing()) {
                currentDialog.dismiss();
            }
            
            // The dialog is wired to three outcomes: confirm goes on to the browser redirect,
            // while cancel and failure only reset the stored flow state.
            currentDialog = new GalaQuickAuthDialog(context)
                    .setUserInfo(userInfo)
                    .setCallback(new QuickAuthCallback() {
                        @Override
                        public void onAuthConfirmed(QuickAuthUserInfo userInfo) {
                            GalaLogManager.d(TAG, "User confirmed auth for: " + userInfo.toString());
                            handleUserConfirm(userInfo);
                        }
                        
                        @Override
                        public void onAuthCancelled() {
                            GalaLogManager.d(TAG, "User cancelled auth");
                            // 用户点击取消，重置参数
                            resetQuickAuthState();
                        }
                        
                        @Override
                        public void onAuthFailed(String error) {
                            GalaLogManager.e(TAG, "Auth failed: " + error);
                            // 授权失败，重置参数
                            resetQuickAuthState();
                        }
                    });
            
            // If building or showing the dialog throws, the catch resets state so a later confirm
            // cannot use the stale redirect URL.
            currentDialog.show();
        } catch (Exception e) {
            GalaLogManager.e(TAG, "Error showing auth dialog", e);
            // 弹窗显示失败，重置参数
            resetQuickAuthState();
        }
    }
    
    /**
     * 处理用户确认事件
     */
    private void handleUserConfirm(QuickAuthUserInfo userInfo) {
        // Covers a confirm that arrives after a reset, or when handleScheme never stored a valid
        // URL.
        if (TextUtils.isEmpty(redirectUrl)) {
            // 用户点击确认，但回调链接为空，重置参数
            resetQuickAuthState();
            GalaLogManager.e(TAG, "Redirect URL is empty, cannot proceed");
            return;
        }
        
        try {
            // 处理回调链接，添加用户信息参数
            String finalRedirectUrl = buildFinalRedirectUrl(redirectUrl, userInfo);
            // redirectToBrowser catches its own errors, so the reset below still runs when no
            // browser can open the link and the link is not retried.
            redirectToBrowser(finalRedirectUrl);
            
            // 用户点击确认，完成跳转后重置参数
            resetQuickAuthState();
        } catch (Exception e) {
            GalaLogManager.e(TAG, "Error handling user confirm", e);
        }
    }
    
    /**
     * 构建最终的跳转URL
     */
    private String buildFinalRedirectUrl(String baseUrl, QuickAuthUserInfo userInfo) {
        try {
            // 检查URL是否包含#符号（片段标识符）
            if (baseUrl.contains("#")) {
                // 如果包含#，需要特殊处理
                return buildUrlWithFragment(baseUrl, userInfo);
            } else {
                // 正常URL处理
                Uri.Builder uriBuilder = Uri.parse(baseUrl).buildUpon();
                
                // 添加平台标识
                uriBuilder.appendQueryParameter("os", "android");
                
                // 添加应用版本号
                try {
                    // String.valueOf turns whatever getAppVersion returns into text; any exception
                    // from the lookup falls back to version 1.0.
                    String appVersion = String.valueOf(ApplicationInfoUtil.getAppVersion(context));
                    uriBuilder.appendQueryParameter("version", appVersion);
                    GalaLogManager.d(TAG, "Added app version to redirect URL: " + appVersion);
                } catch (Exception e) {
                    Log.w(TAG, "Failed to get app version, using default", e);
                    uriBuilder.appendQueryParameter("version", "1.0");
                }
                
                // 添加授权码
                if (!TextUtils.isEmpty(userInfo.getAuthToken())) {
                    // The code parameter is omitted when the token is null or empty, so the
                    // receiving page can see os and version without a code.
                    uriBuilder.appendQueryParameter("code", userInfo.getAuthToken());
                    GalaLogManager.d(TAG, "Added auth code to redirect URL");
                }
                
                return uriBuilder.build().toString();
            }
        } catch (Exception e) {
            GalaLogManager.e(TAG, "Error building final redirect URL", e);
            // On any failure the unmodified base URL is returned, and the browser then opens
            // without os, version or code.
            return baseUrl;
        }
    }
    
    /**
     * 构建包含片段标识符的URL
     */
    private String buildUrlWithFragment(String baseUrl, QuickAuthUserInfo userInfo) {
        try {
            // 分离URL和片段标识符
            String[] parts = baseUrl.split("#", 2);
            String urlPart = parts[0];
            String fragmentPart = parts.length > 1 ? parts[1] : "";
            
            // 构建新的查询参数字符串
            StringBuilder queryParams = new StringBuilder();
            
            // 添加平台标识
            queryParams.append("os=android");
            
            // 添加应用版本号
            try {
                String appVersion = String.valueOf(ApplicationInfoUtil.getAppVersion(context));
                // Unlike the code value, the version text is appended without URI encoding.
                queryParams.append("&version=").append(appVersion);
                GalaLogManager.d(TAG, "Added app version to redirect URL: " + appVersion);
            } catch (Exception e) {
                Log.w(TAG, "Failed to get app version, using default", e);
                queryParams.append("&version=1.0");
            }
            
            // 添加授权码
            if (!TextUtils.isEmpty(userInfo.getAuthToken())) {
                // Uri.encode percent-encodes the token so an '&', '=' or '#' inside it cannot
                // break the appended parameters.
                queryParams.append("&code=").append(Uri.encode(userInfo.getAuthToken()));
                GalaLogManager.d(TAG, "Added auth code to redirect URL");
            }
            
            // 重新构建URL - 将参数添加到片段标识符中
            // 检查片段部分是否已经包含查询参数
            if (fragmentPart.contains("?")) {
                // 如果已经包含查询参数，在现有参数后面添加新参数
                return urlPart + "#" + fragmentPart + "&" + queryParams.toString();
            } else {
                // 如果不包含查询参数，添加新的查询参数
                return urlPart + "#" + fragmentPart + "?" + queryParams.toString();
            }
            
        } catch (Exception e) {
            // Returning the base URL means the browser still opens, just without the added
            // parameters.
            GalaLogManager.e(TAG, "Error building URL with fragment", e);
            return baseUrl;
        }
    }
    
    /**
     * 跳转到浏览器
     */
    private void redirectToBrowser(String url) {
        try {
            // 参数已编码，原样打开
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is required because the stored context may not be an Activity, and starting
            // an activity from a non-Activity context without it throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            // 日志中不输出URL，因其包含授权码
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                // resolveActivity returning null means no installed app handles the URL; then
                // nothing opens and only a warning is logged, avoiding ActivityNotFoundException.
                context.startActivity(intent);
                GalaLogManager.d(TAG, "Successfully redirected to browser");
            } else {
                Log.w(TAG, "No browser app found to handle URL");
            }
        } catch (Exception e) {
            GalaLogManager.e(TAG, "Error redirecting to browser", e);
        }
    }
    
    /**
     * 验证URL是否有效：http(s)，且主机在 SDK 配置 gala_base_quick_auth_hosts（逗号分隔）中
     */
    private boolean isValidUrl(String url) {
        // Null or empty URLs fail before any parsing or property read.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // Wrapping the list in commas makes the host match exact per entry: the setting
            // "a.com, b.com" becomes ",a.com,b.com,", which matches host a.com but not xa.com or
            // sub.a.com. Spaces are stripped and both sides are lower-cased with Locale.ROOT so
            // the comparison does not depend on the device locale.
            String hosts = "," + FileUtil.readSDKPropertyInfo(context, "gala_base_quick_auth_hosts").replace(" ", "") + ",";
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && hosts.toLowerCase(Locale.ROOT).contains("," + uri.getHost().toLowerCase(Locale.ROOT) + ",");
        } catch (Exception e) {
            // A URL without a host makes getHost() null and the toLowerCase call throw, which
            // lands here and rejects the URL; a failing property read is rejected the same way.
            return false;
        }
    }
    
    /**
     * 重置快速授权状态
     */
    private void resetQuickAuthState() {
        // Only drops the dialog reference without dismissing it, and keeps the language cache
        // untouched.
        isQuickAuthEnabled = false;
        redirectUrl = null;
        schemeParams.clear();
        currentDialog = null;
    }
    
    /**
     * 更新多语言语言组
     * @param languageGroup 多语言数据
     */
    public void updateLanguageGroup(Map<String, String> languageGroup) {
        // Merges rather than replaces: incoming keys overwrite existing ones and earlier keys
        // absent from the new data remain until clearLanguageCache.
        this.languageGroup.putAll(languageGroup);
    }
    
    /**
     * 请求多语言数据
     * @param activity 当前Activity
     */
    public void requestLanguageData(Activity activity) {
        // A null activity stops before any configuration is read or a request is sent.
        if (activity == null) {
            GalaLogManager.w(TAG, "Activity is null, cannot request language data");
            return;
        }
        
        try {
            // 获取配置信息
            PropertiesReader propertiesReader = PropertiesHelper.getGameConfig(activity);
            String chooseServer = propertiesReader.getString("chooseServer");
            // Hyphens are removed from the game type before sending, so "ab-cd" is sent as "abcd".
            String gameType = propertiesReader.getString("gameType").replace("-", "");
            String channel = propertiesReader.getString("channel");
            String channelInfo = propertiesReader.getString("channelInfo");
            String version = String.valueOf(ApplicationInfoUtil.getAppVersion(activity));
            String language = LanguageUtil.getSystemLocale(activity).toString();
            
            GalaLogManager.d(TAG, "----请求多语言数据配置信息----");
            GalaLogManager.d(TAG, "chooseServer：" + chooseServer);
            GalaLogManager.d(TAG, "gameType：" + gameType);
            GalaLogManager.d(TAG, "channel：" + channel);
            GalaLogManager.d(TAG, "channelInfo：" + channelInfo);
            GalaLogManager.d(TAG, "version：" + version);
            GalaLogManager.d(TAG, "language：" + language);
            
            // When the locale maps to NONE, the request body carries no language field at all.
            LanguageEnum languageEnum = LanguageEnum.locale2LanguageEnum(LanguageUtil.getSystemLocale(activity));
            GalaLogManager.d(TAG, "languageEnum：" + languageEnum.name());
            
            // 构建请求参数
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("game", gameType);
            jsonObject.put("channel", channel);
            jsonObject.put("channelInfo", channelInfo);
            jsonObject.put("version", version);
            if (!languageEnum.equals(LanguageEnum.NONE)) {
                jsonObject.put("language", languageEnum.name());
            }
            
            // 发送请求
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Connection setup gives up after 1.5 seconds, while reads and writes each get 10
            // seconds.
            builder.connectTimeout(1500, TimeUnit.MILLISECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .pingInterval(20, TimeUnit.SECONDS)
                    .followRedirects(true)
                    .addInterceptor(new RequestInterceptor())
                    .sslSocketFactory(HttpsUtils.initSSLSocketFactory(), HttpsUtils.initTrustManager())
                    .proxySelector(new ProxySelector() {
                        @Override
                        public List<Proxy> select(URI uri) {
                            // Delegates to the system proxy selector; if that throws, for instance
                            // because no default selector is installed and getDefault returns
                            // null, a direct connection is used instead.
                            try {
                                return ProxySelector.getDefault().select(uri);
                            } catch (Exception e) {
                                return Collections.singletonList(Proxy.NO_PROXY);
                            }
                        }

                        @Override
                        public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                            ProxySelector.getDefault().connectFailed(uri, sa, ioe);
                        }
                    });
            
            // The path is concatenated straight onto chooseServer, so that value must be a scheme
            // and host without a trailing slash.
            Request request = RequestCreateManager.createPostRequest(chooseServer + "/configC/pt/client", jsonObject);
            OkHttpClient client = builder.build();
            
            // enqueue returns at once and the callbacks run on OkHttp's dispatcher thread, which
            // is why the language map is synchronized.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    GalaLogManager.e(TAG, "Quick auth language data request failed", e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        try {
                            // string() reads the whole body; a body that is not valid JSON throws
                            // and is logged by the catch below.
                            String responseStr = responseBody.string();
                            JSONObject responseJson = new JSONObject(responseStr);
                            GalaLogManager.i(TAG, "Quick auth language data request success: " + responseJson);
                            
                            // optInt yields 0 when ret is missing or not numeric, so a response
                            // without ret is treated as success.
                            int ret = responseJson.optInt("ret");
                            if (ret == 0) {
                                String data = responseJson.optString("data");
                                // optString returns the text "null" for a JSON null, so that
                                // literal is rejected along with an empty value.
                                if (!TextUtils.isEmpty(data) && !data.equals("null")) {
                                    // If data is already a JSON object, optString gives its JSON
                                    // text, which is parsed back into an object here.
                                    JSONObject dataJson = new JSONObject(data);
                                    JSONObject languageGroup = dataJson.optJSONObject("languageGroup");
                                    
                                    if (languageGroup != null) {
                                        // 解析多语言数据
                                        Iterator<String> languageKeys = languageGroup.keys();
                                        Map<String, String> languageMap = new HashMap<>();
                                        
                                        while (languageKeys.hasNext()) {
                                            String key = languageKeys.next();
                                            // optString converts numbers and booleans to their
                                            // text form, so every stored value is a string.
                                            String value = languageGroup.optString(key);
                                            languageMap.put(key, value);
                                        }
                                        
                                        // 更新语言组
                                        updateLanguageGroup(languageMap);
                                        GalaLogManager.d(TAG, "Updated language group with " + languageMap.size() + " items");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            GalaLogManager.e(TAG, "Error parsing language data response", e);
                        }
                    }
                }
            });
            
        } catch (Exception e) {
            GalaLogManager.e(TAG, "Error requesting language data", e);
        }
    }
    
    /**
     * 根据语言key获取本地化文本
     * @param languageKey 语言key
     * @param defaultValue 默认值
     * @return 本地化文本
     */
    public String getLocalizedText(String languageKey, String defaultValue) {
        // Missing keys and empty strings both fall back to the caller's default.
        String localizedText = languageGroup.get(languageKey);
        return !TextUtils.isEmpty(localizedText) ? localizedText : defaultValue;
    }
    
    /**
     * 检查是否启用了快速授权
     */
    public boolean isQuickAuthEnabled() {
        return isQuickAuthEnabled;
    }
    
    /**
     * 禁用快速授权
     */
    public void setQuickAuthDisabled() {
        // Clears only the flag; the stored URL and parameters stay, so confirming an already open
        // dialog still redirects.
        isQuickAuthEnabled = false;
    }
    
    /**
     * 关闭当前显示的弹窗
     */
    public void dismissCurrentDialog() {
        // The reference is kept if the dialog exists but is not showing.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }
    
    /**
     * 初始化语言数据
     * @param activity 当前Activity
     */
    public void initializeLanguageData(Activity activity) {
        if (activity == null) {
            Log.w(TAG, "Activity is null, cannot initialize language data");
            return;
        }
        
        GalaLogManager.d(TAG, "Initializing language data...");
        
        // 在后台线程中请求语言数据，不阻塞主线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread ends right after the request is queued, because requestLanguageData
                // itself sends asynchronously.
                requestLanguageData(activity);
            }
        }).start();
    }
    
    /**
     * 获取当前缓存的语言数据大小
     * @return 语言数据数量
     */
    public int getLanguageDataSize() {
        // Counts merged entries from all successful requests since the last clear.
        return languageGroup.size();
    }
    
    /**
     * 清除语言缓存
     */
    public void clearLanguageCache() {
        // Afterwards getLocalizedText returns callers' defaults until a new request succeeds.
        languageGroup.clear();
        GalaLogManager.d(TAG, "Language cache cleared");
    }
    
    /**
     * 显示Toast提示
     * @param message 提示消息
     */
    private void showToast(String message) {
        try {
            if (context != null) {
                // LENGTH_LONG keeps the official-channel notice visible longer; exceptions from
                // makeText or show are only logged.
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                GalaLogManager.d(TAG, "Showed toast: " + message);
            } else {
                Log.w(TAG, "Cannot show toast, context is null");
            }
        } catch (Exception e) {
            GalaLogManager.e(TAG, "Error showing toast", e);
        }
    }
}

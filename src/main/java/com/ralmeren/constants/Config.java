package com.ralmeren.constants;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.ralmeren.base.BaseApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings, read from its own config file, assets/config.properties. Two host sets are
 * kept, Uniportal (the default) and Vmall: a key "vmall.&lt;key&gt;" overrides "&lt;key&gt;" while the Vmall
 * set is chosen, and the choice is persisted. The JVM system property "portal.url", when set,
 * overrides the API host (and the exam host, which is the same server then).
 * <p>
 * No MMKV here: Config is read while the HTTP stack is built, before MMKV is initialised.
 */
public class Config {
    private static final String TAG = "Config";
    private static final String CONFIG_FILE = "config.properties";
    public static final String PORTAL_URL_PROPERTY = "portal.url";

    private static final String PREF_FILE = "pref_config";
    private static final String KEY_HOST_SET = "host_set";
    private static final String HOST_SET_UNIPORTAL = "uniportal";
    private static final String HOST_SET_VMALL = "vmall";

    private static final String KEY_API_HOST = "api.host.url";
    private static final String KEY_EXAM_HOST = "exam.host.url";
    private static final String KEY_H5_MOBILE_PATH = "h5.mobile.path";
    private static final String KEY_OAUTH_CLIENT_ID = "oauth.client.id";
    private static final String KEY_ORGANIZATION_CODE = "organization.code";
    private static final String KEY_SCREENSHOT_ENABLED = "screenshot.enabled";

    private static volatile Config sInstance;

    private final Properties properties = new Properties();
    private volatile String hostSet = HOST_SET_UNIPORTAL;

    public static Config getInstance() {
        if (sInstance == null) {
            synchronized (Config.class) {
                if (sInstance == null) {
                    sInstance = new Config(BaseApplication.getApplication());
                }
            }
        }
        return sInstance;
    }

    /**
     * Without a context only the system property can give a host.
     */
    private Config(Context context) {
        if (context != null) {
            try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
                properties.load(in);
            } catch (IOException e) {
                Log.e(TAG, "cannot read assets/" + CONFIG_FILE, e);
            }
            hostSet = getHostSetPrefs(context).getString(KEY_HOST_SET, HOST_SET_UNIPORTAL);
        }
    }

    private static SharedPreferences getHostSetPrefs(Context context) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    private String get(String key) {
        String value = null;
        if (HOST_SET_VMALL.equals(hostSet)) {
            value = properties.getProperty(HOST_SET_VMALL + "." + key);
        }
        if (value == null) {
            value = properties.getProperty(key);
        }
        return value == null ? null : value.trim();
    }

    /**
     * The portal set by the "portal.url" system property, without a trailing "/", or null.
     */
    private static String getPortalOverride() {
        String portal = System.getProperty(PORTAL_URL_PROPERTY);
        if (TextUtils.isEmpty(portal)) {
            return null;
        }
        portal = portal.trim();
        while (portal.endsWith("/")) {
            portal = portal.substring(0, portal.length() - 1);
        }
        return portal;
    }

    /**
     * The API host, e.g. "http://127.0.0.1:8765", with no trailing "/": callers append paths that
     * start with "/".
     */
    public String getApiHostURL() {
        String portal = getPortalOverride();
        return portal != null ? portal : get(KEY_API_HOST);
    }

    /**
     * The exam host, ending with "/": callers append "examcloud/...".
     */
    public String getExamHostUrl() {
        String portal = getPortalOverride();
        return portal != null ? portal + "/" : get(KEY_EXAM_HOST);
    }

    /**
     * Path of the H5 mobile pages, appended to the API host; it ends with "/".
     */
    public String getH5MobileUrl() {
        return get(KEY_H5_MOBILE_PATH);
    }

    public String getOAuthClientId() {
        return get(KEY_OAUTH_CLIENT_ID);
    }

    public String getOrganizationCode() {
        return get(KEY_ORGANIZATION_CODE);
    }

    public boolean isScreenShotEnabled() {
        return Boolean.parseBoolean(get(KEY_SCREENSHOT_ENABLED));
    }

    /**
     * Switches to the Vmall host set and keeps the choice for later starts. Callers reset the
     * APIs afterwards, so the new host is used.
     */
    public void changeToVmall(Context context) {
        changeHostSet(context, HOST_SET_VMALL);
    }

    public void changeToUniportal(Context context) {
        changeHostSet(context, HOST_SET_UNIPORTAL);
    }

    private void changeHostSet(Context context, String set) {
        hostSet = set;
        getHostSetPrefs(context).edit().putString(KEY_HOST_SET, set).apply();
    }
}

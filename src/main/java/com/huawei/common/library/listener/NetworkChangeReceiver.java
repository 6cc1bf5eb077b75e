/*
 * Reports connectivity changes as events on CommonRxBus. The receiver registers itself for the
 * connectivity broadcast, and on each one it reads the Wi-Fi and mobile network states and sends
 * one RXBUS_EVENT_NETWORK_CHANGE event carrying one of the NETWORK_STATE codes. Wi-Fi connected
 * wins over mobile connected, which wins over both being disconnected, and anything else is
 * reported as other.
 */
package com.huawei.common.library.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.huawei.common.utils.rxjava.CommonActionType;
import com.huawei.common.utils.rxjava.CommonRxBus;

/**
 * 统一的网络改变监听,并通过RxBus发送事件
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    // 无网状态
    public static final int NETWORK_STATE_NONE = 2;
    // WIFI
    public static final int NETWORK_STATE_WIFI = 3;
    // 流量
    public static final int NETWORK_STATE_MOBILE = 1;
    // 其他状态
    public static final int NETWORK_STATE_OTHER = 4;
    public static final String TAG = "NetworkChangeReceiver";

    /**
     * Registers on the given Context for the connectivity broadcast. Pair it with
     * unRegisterReceiver on the same Context.
     */
    public void registerReceiver(final Context context) {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, intentFilter);
    }

    public void unRegisterReceiver(final Context context) {
        // Unregistering a receiver that is not registered throws, so calling this twice, or before
        // registerReceiver, only prints a stack trace.
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        Log.i(TAG,"NetworkChangeReceiver.onReceive");
        final ConnectivityManager connectivityManager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both states stay null when the connectivity service or that network type's info is
        // missing. Example: no Wi-Fi info with mobile DISCONNECTED gives NETWORK_STATE_OTHER, not
        // NONE, because the none case needs Wi-Fi to be explicitly DISCONNECTED, while mobile may
        // be missing or DISCONNECTED.
        NetworkInfo.State wifiState = null;
        NetworkInfo.State mobileState = null;
        if (connectivityManager != null) {
            final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            final NetworkInfo networkInfoMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null) {
                wifiState = networkInfo.getState();
            }
            if (networkInfoMobile != null) {
                mobileState = networkInfoMobile.getState();
            }
        }
        // 事件标签4表示网络状态变化
        if (NetworkInfo.State.CONNECTED == wifiState) {
            Log.i(TAG,"NETWORK_STATE_WIFI");
            CommonRxBus.getInstance().send(new CommonRxBus.Event(CommonActionType.RXBUS_EVENT_NETWORK_CHANGE, NETWORK_STATE_WIFI));
        } else if (NetworkInfo.State.CONNECTED == mobileState) {
            Log.i(TAG,"NETWORK_STATE_MOBILE");
            CommonRxBus.getInstance().send(new CommonRxBus.Event(CommonActionType.RXBUS_EVENT_NETWORK_CHANGE, NETWORK_STATE_MOBILE));
        } else if (NetworkInfo.State.DISCONNECTED == wifiState &&
            (mobileState == null || NetworkInfo.State.DISCONNECTED == mobileState)) {
            Log.i(TAG,"NETWORK_STATE_NONE");
            CommonRxBus.getInstance().send(new CommonRxBus.Event(CommonActionType.RXBUS_EVENT_NETWORK_CHANGE, NETWORK_STATE_NONE));
        } else {
            Log.i(TAG,"NETWORK_STATE_OTHER");
            // Reached for in-between states such as Wi-Fi CONNECTING, or when neither state could
            // be read.
            CommonRxBus.getInstance().send(new CommonRxBus.Event(CommonActionType.RXBUS_EVENT_NETWORK_CHANGE, NETWORK_STATE_OTHER));
        }
    }
}

/*
 * Singleton that owns the bound MinaTcpService and forwards its incoming messages to registered
 * MsgCallbacks. connect stores the session credentials and either restarts an already bound
 * service or binds one, whose onServiceConnected then applies the stored reconnect time and
 * credentials; disconnect closes the channel and unbinds. init must run first because binding uses
 * the stored context.
 */
package com.lib.smartlib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.lib.smartlib.callback.MsgCallback;
import com.lib.smartlib.tcp.MinaTcpService;
import com.lib.smartlib.tcp.callback.TcpCallback;

import java.util.ArrayList;

public class TcpConnectionManager implements TcpCallback {

    private Context context = null;
    private MinaTcpService service = null;
    private String token = null;
    /**
     * Device id from the last connect call, handed to the service each time it connects.
     */
    private Long deviceId = 0L;
    private final Object lock = new Object();
    private ArrayList<MsgCallback> callbacks = new ArrayList<>();
    /**
     * Zero means never set, so the service keeps its own timeout; any other value is applied on
     * every bind.
     */
    private long reconnectTime = 0;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // The service is stored here, so sendTcp and a later connect reuse it without binding
            // again.
            service = ((MinaTcpService.LocalBinder) iBinder).getService();
            if (reconnectTime != 0) {
                service.setTimeout(reconnectTime);
            }
            // only connect once login credentials are known
            if (token != null && deviceId != null) {
                service.connect(token, deviceId);
                service.setCallback(TcpConnectionManager.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private TcpConnectionManager() {

    }

    private static class TcpManagerHolder {
        private static TcpConnectionManager instance = new TcpConnectionManager();
    }

    public static TcpConnectionManager getInstance() {
        return TcpManagerHolder.instance;
    }

    public void init(Context appContext) {
        // Keeps the application context so the binding does not depend on the lifetime of the
        // caller's component.
        this.context = appContext.getApplicationContext();
    }

    public void addMsgCallback(MsgCallback callback) {
        synchronized (lock) {
            // Duplicate registrations are ignored, so a callback receives each message once.
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public void connect(String token, Long deviceId) {
        this.token = token;
        this.deviceId = deviceId;
        if (service != null && token != null && deviceId != null) {
            // a channel already open was authenticated with the old credentials
            service.disconnect();
            service.connect(token, deviceId);
            service.setCallback(this);
        } else {
            // With no bound service the credentials wait in the fields until onServiceConnected
            // uses them.
            bindService();
        }
    }

    public void disconnect() {
        if (service != null) {
            service.disconnect();
            // Unbinding clears service, so the next connect binds again instead of reusing the old
            // reference.
            unbindService();
        }
    }

    public void removeMsgCallback(MsgCallback callback) {
        synchronized (lock) {
            if (callbacks.contains(callback)) {
                callbacks.remove(callback);
            }
        }
    }

    public void sendTcp(int groupCode, String message) {
        if (service != null) {
            service.sendData(groupCode, message);
        }
    }

    public void setReconnectTime(long reconnectTime) {
        this.reconnectTime = reconnectTime;
        if (service != null) {
            Log.d("MinaTcpManager", "setReconnectTime" + reconnectTime);
            service.setTimeout(reconnectTime);
        }
    }

    @Override
    public void onMessageReceived(long ts, int groupCode, String message) {
        synchronized (lock) {
            // Each message goes to the callbacks in registration order, all under lock, so an add
            // or remove from another thread waits until delivery ends.
            for (MsgCallback callback : callbacks) {
                callback.onMsgReceive(ts, groupCode, message);
            }
        }
    }

    private void bindService() {
        context.bindService(new Intent(context, MinaTcpService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindService() {
        if (service != null) {
            context.unbindService(serviceConnection);
            service = null;
        }
    }
}

/*
 * Keeps a TCP client connection running inside a bound Android service. Callers get the service
 * through LocalBinder, set a callback, then call connect, which stores the auth settings and posts
 * a connect message. MessageHandler runs every connect, disconnect and restart on a background
 * HandlerThread, so the client's network calls stay off the caller's thread. The single client
 * instance is shared by the handler, the public methods and the network receiver, while connection
 * is replaced on each connect and cleared on disconnect. The handler exists only after onCreate
 * has run.
 */
package com.lib.smartlib.tcp

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Binder
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Parcelable
import android.os.Process
import android.util.Log
import com.lib.smartlib.tcp.callback.TcpCallback
import com.lib.smartlib.tcp.codec.MinaConnection
import com.lib.smartlib.tcp.codec.MinaTcpClient
import com.lib.smartlib.tcp.codec.client.MinaClient
import java.lang.ref.WeakReference

class MinaTcpService : Service() {
    private val binder: IBinder = LocalBinder()
    private var handlerThread: HandlerThread? = null
    private var handler: MessageHandler? = null
    /**
     * Created by connect and set back to null by disconnect; sendData does nothing while it is
     * null.
     */
    private var connection: MinaConnection? = null
    private val client: MinaClient = MinaTcpClient()
    /**
     * Message codes for MessageHandler; the value 103 of restartMessage is also compared against
     * client.getState().
     */
    private val connectMessage = 101
    private val disconnectMessage = 102
    private val restartMessage = 103
    private val networkReceiver = NetworkReceiver()

    inner class LocalBinder : Binder() {
        // The service is held weakly, so getService throws a NullPointerException from !! once the
        // service has been garbage collected.
        private val serviceRef = WeakReference(this@MinaTcpService)
        fun getService(): MinaTcpService {
            return serviceRef.get()!!
        }
    }

    private inner class MessageHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                connectMessage -> {
                    // Connects only when the client is not connected and its state is not 103, so
                    // a repeated connect message does not open a second connection.
                    if (!client.isConnected() && client.getState() != restartMessage) {
                        Log.e("TAG", "minaTcpClient start")
                        client.connect()
                    }
                }
                disconnectMessage -> {
                    client.disconnect()
                }
                restartMessage -> {
                    if (!client.isConnected() && client.getState() != restartMessage) {
                        Log.e("TAG", "minaTcpClient restart")
                        // The old connection is closed before the new one is opened.
                        client.disconnect()
                        client.connect()
                    }
                }
            }
        }
    }

    inner class NetworkReceiver : BroadcastReceiver() {

        /**
         * Registered for three actions but reacts only to NETWORK_STATE_CHANGED_ACTION, reading
         * its NetworkInfo extra and logging whether the network is connected.
         */
        override fun onReceive(context: Context, intent: Intent) {
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION == intent.getAction()) {
                val parcelableExtra = intent.getParcelableExtra<Parcelable>(
                    WifiManager.EXTRA_NETWORK_INFO
                )
                if (null != parcelableExtra) {
                    val networkInfo = parcelableExtra as NetworkInfo
                    val state = networkInfo.state
                    val isConnected = state === NetworkInfo.State.CONNECTED
                    Log.e("TAG", "isConnected:" + isConnected)
                    if (isConnected && client.getState() == restartMessage) {
                    }

                }
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        startHandlerThread("MinaTcpClient")
        registerNetworkReceiver()
    }

    private fun startHandlerThread(name: String) {
        handlerThread = HandlerThread(
            name,
            Process.THREAD_PRIORITY_BACKGROUND
        )
        handlerThread?.start()
        // getLooper waits until the started thread has prepared its looper, so the handler is
        // bound to the background thread.
        handler = MessageHandler(handlerThread!!.looper)
    }

    private fun registerNetworkReceiver() {
        val filter = IntentFilter()
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(networkReceiver, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        // disconnect posts its message before stopHandlerThread calls quitSafely, so that message
        // is still handled before the loop ends.
        disconnect()
        stopHandlerThread()
        unregisterReceiver(networkReceiver)
    }

    private fun stopHandlerThread() {
        if (null != handlerThread) {
            if (!handlerThread?.isInterrupted()!!) {
                try {
                    // quitSafely() ends the loop once the messages already posted are handled;
                    // interrupt() follows only if the thread is not already interrupted.
                    handlerThread?.quitSafely()
                    handlerThread?.interrupt()
                } catch (e: SecurityException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * 创建tcp连接, 在调用connect之前必须设置认证之前的回调.
     * @param authCode 认证码
     * @param reconnectInterval 重连间隔
     */
    fun connect(authCode: String, reconnectInterval: Long) {
        // The auth settings reach the client before the connection object is built and before the
        // connect message is posted.
        client.setAuth(authCode, reconnectInterval)
        connection = MinaConnection(client, reconnectInterval)
        // Removing pending connect messages first collapses rapid repeated calls into one queued
        // connect; if onCreate has not run, the handler is null and nothing is posted.
        handler?.removeMessages(connectMessage)
        handler?.sendEmptyMessage(connectMessage)
    }

    /**
     * 设置回调, 应在connect之前调用.
     */
    fun setCallback(tcpCallback: TcpCallback) {
        client.setCallback(tcpCallback)
    }

    fun setTimeout(ms: Long) {
        client.setReconnectDelay(ms)
    }

    fun sendData(targetId: Int, data: String) {
        connection?.sendData(targetId, data)
    }

    /**
     * 断开TCP连接, 资源消耗在这里释放
     */
    fun disconnect() {
        connection?.disconnect()
        handler?.sendEmptyMessage(disconnectMessage)
        connection = null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to recreate the service after it is killed, passing a null
        // intent.
        return START_STICKY
    }
}

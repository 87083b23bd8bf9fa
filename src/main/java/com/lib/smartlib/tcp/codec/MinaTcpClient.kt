/*
 * Runs an Android TCP client on a MINA NioSocketConnector. connect and connectAfter start a
 * background thread that builds a fresh connector with logging, codec and keep-alive filters plus
 * a MessageHandler, then waits for the connection. A failed connect goes through reconnect, which
 * disconnects and tries again after 3000 ms. Heartbeats (command 2) are sent only once authorized
 * is true, which happens when a 32769 response of type 4 carries code 50000 after sendAuth. More
 * than five keep-alive timeouts in a row trigger a reconnect after reconnectDelay.
 */
package com.lib.smartlib.tcp.codec

import android.os.Build
import android.text.TextUtils
import android.util.Log

import com.lib.smartlib.tcp.TcpConfig
import com.lib.smartlib.tcp.callback.TcpCallback
import com.lib.smartlib.tcp.codec.client.MinaClient
import com.lib.smartlib.tcp.message.MessageType
import com.lib.smartlib.tcp.message.TCPMessage
import com.lib.smartlib.tcp.utils.ByteUtils
import com.lib.smartlib.tcp.utils.MessageBuilder
import com.lib.smartlib.tcp.utils.MessageParser2

import java.io.IOException
import java.io.InputStreamReader
import java.io.LineNumberReader
import java.net.InetSocketAddress
import java.util.Date

import org.apache.mina.core.RuntimeIoException
import org.apache.mina.core.buffer.IoBuffer
import org.apache.mina.core.session.IdleStatus
import org.apache.mina.core.session.IoSession
import org.apache.mina.filter.codec.ProtocolCodecFilter
import org.apache.mina.filter.keepalive.KeepAliveFilter
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler
import org.apache.mina.filter.logging.LoggingFilter
import org.apache.mina.transport.socket.nio.NioSocketConnector
import org.json.JSONObject

class MinaTcpClient : MinaClient {
    private var session: IoSession? = null;
    private var connector: NioSocketConnector? = null;
    private var address: InetSocketAddress? = null;
    /**
     * Holds the current connecting thread. Failure handlers compare it with Thread.currentThread,
     * and disconnect or connectAfter clear or replace it, so an older attempt stops reconnecting.
     */
    @Volatile private var thread: Thread? = null;
    private var handler: MessageHandler? = null;
    private var listener: SessionListener? = null;
    private var callback: TcpCallback? = null;
    /**
     * Set only in isResponse and reset by createConnector, so each new connection sends no
     * heartbeats until authentication succeeds again.
     */
    private var authorized = false;
    /**
     * Counts consecutive keep-alive timeouts; isResponse resets it for every message it inspects.
     */
    private var retryCount = 0;
    private var authCode = "";
    /**
     * Set by setAuth and placed unchanged into the authentication message and every heartbeat
     * message.
     */
    private var sequence = 0L;
    /**
     * Used only after repeated keep-alive timeouts; a failed connect always waits the fixed 3000
     * ms in reconnect.
     */
    private var reconnectDelay = 30000L;
    private val tag = "Mina";
    private val logFilterName = "logger";
    private val codecFilterName = "codec";
    private val heartFilterName = "heart";

    //101: 未连接, 102: 连接中, 103: 已连接
    private var state = 101;

    /**
     * The codec is added before the keep-alive filter, so that filter receives decoded TCPMessage
     * objects, which isRequest and isResponse require.
     */
    private fun createConnector() {
        address = InetSocketAddress(TcpConfig.host, TcpConfig.port)
        authorized = false
        // A new connector and filter chain are built on each attempt, so host, port and buffer
        // size are read from TcpConfig every time. The previous connector is disposed first.
        connector?.dispose()
        connector = NioSocketConnector()
        connector?.let {
            it.defaultRemoteAddress = address
            //添加日志过滤器
            if (it.filterChain[logFilterName] == null) {
                it.filterChain.addLast(logFilterName, LoggingFilter())
            }
            //添加编码过滤器
            if (it.filterChain[codecFilterName] == null) {
                it.filterChain.addLast(codecFilterName, ProtocolCodecFilter(TcpCodecFactory()))
            }
            //添加心跳过滤器
            if (it.filterChain[heartFilterName] == null) {
                val filter = createKeepAliveFilter()
                it.filterChain.addLast(heartFilterName, filter)
            }
            // Each attempt gets a new handler, so the callback is copied in here; setCallback also
            // updates the live handler.
            handler = MessageHandler();
            handler?.callback = callback
            it.handler = handler
            listener = SessionListener(this)
            it.addListener(listener)
            //读缓冲区大小和写空闲时间设置
            it.sessionConfig.readBufferSize = TcpConfig.bufferSize
            // Writer idle time is 20 s here, while the keep-alive filter reacts to reader idle.
            it.sessionConfig.setIdleTime(IdleStatus.WRITER_IDLE, 20)
            Log.d(tag, "init");
        }
    }

    /**
     * With requestInterval 20 and requestTimeout 1, both in seconds, 20 s without reading makes
     * the filter ask getRequest for a heartbeat. It then allows 1 s for a reply matched by
     * isResponse before calling KeepAliveTimeoutHandler. isForwardEvent also passes idle events on
     * to the handler.
     */
    private fun createKeepAliveFilter(): KeepAliveFilter {
        val heartBeatFactory = KeepAliveFactory()
        val heartBeat = KeepAliveFilter(
            heartBeatFactory,
            IdleStatus.READER_IDLE,
            KeepAliveTimeoutHandler() as KeepAliveRequestTimeoutHandler
        )
        heartBeat.isForwardEvent = true
        heartBeat.requestInterval = 20
        heartBeat.requestTimeout = 1
        return heartBeat
    }

    /**
     * Prefers the serial number and falls back to the wlan0 MAC address; if both are empty the
     * result is an empty string, which still goes into the sign field in sendAuth.
     */
    private fun getDeviceId(): String {
        var deviceId = getSerialNumber()
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getMacAddress()
            if (TextUtils.isEmpty(deviceId)) {
                return ""
            }
        }
        return deviceId
    }

    private fun getSerialNumber(): String {
        return Build.SERIAL
    }

    /**
     * Runs a shell cat on the wlan0 address file and keeps its first line without colons, so
     * aa:bb:cc:dd:ee:ff becomes aabbccddeeff. An IOException or no output gives an empty string.
     */
    private fun getMacAddress(): String {
        var macSerial: String? = null
        try {
            val pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ")
            try {
                val ins = pp.inputStream
                val input = LineNumberReader(InputStreamReader(ins))
                macSerial = input.use { it.readLine() }
            } finally {
                pp.destroy()
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
        return macSerial?.replace(":", "") ?: ""
    }

    /**
     * Does nothing while the connector is active. The previous thread is interrupted and then
     * replaced, after which its identity check fails and it does not reconnect.
     * awaitUninterruptibly is not ended by that interrupt.
     */
    override fun connect() {
        if (!isConnected()) {
            state = 102
            if (thread != null) {
                if (thread!!.isAlive) {
                    try {
                        thread!!.interrupt()
                    } catch (ex: Exception) {

                    }
                }
            }
            thread = Thread {
                try {
                    createConnector()
                    var future = connector!!.connect()
                    future.awaitUninterruptibly()
                    // Reading session throws RuntimeIoException when the connect failed, and that
                    // path reconnects after 3000 ms unless this attempt was replaced or stopped.
                    // Any other exception just leaves state at 101.
                    session = future.session
                    state = 103
                    Log.d(tag, "start:" + Date());
                } catch (ex: RuntimeIoException) {
                    Log.e(tag, ex.toString());
                    if (thread === Thread.currentThread()) {
                        state = 101;
                        reconnect()
                    }
                } catch (ex: Exception) {
                    Log.e(tag, ex.toString())
                    state = 101;
                }
            }
            thread!!.start()
        }
    }

    /**
     * Follows the same flow as connect, but the new thread first sleeps delay milliseconds, for
     * example 3000 from reconnect or reconnectDelay after keep-alive timeouts.
     */
    override fun connectAfter(delay: Long) {
        if (!isConnected()) {
            state = 102
            if (thread != null) {
                if (thread!!.isAlive) {
                    try {
                        // The old thread is detached, then its connector is disposed before it is
                        // interrupted, so it does not reconnect. An interrupted sleep lands in the
                        // generic catch.
                        val old = thread!!
                        thread = null
                        connector?.dispose()
                        old.interrupt()
                    } catch (ex: Exception) {
                        Log.e(tag, ex.toString())
                    }
                }
            }
            thread = Thread {
                try {
                    Thread.sleep(delay)
                    createConnector()
                    var future = connector!!.connect()
                    future.awaitUninterruptibly()
                    session = future.session
                    state = 103
                    Log.d(tag, "start:" + Date());
                } catch (ex: RuntimeIoException) {
                    Log.e(tag, ex.toString());
                    if (thread === Thread.currentThread()) {
                        state = 101;
                        reconnect()
                    }
                } catch (ex: Exception) {
                    state = 101;
                    Log.e(tag, ex.toString())
                }
            }
            thread!!.start()
        }
    }

    override fun send(tcpMessage: TCPMessage) {
        // With no active session the message is dropped without notice. Write errors are only
        // logged. The authentication is sent as the session is created, which may be before the
        // connecting thread has stored it, so the connector's session stands in until then.
        val session = this.session ?: connector?.managedSessions?.values?.firstOrNull()
        if (session != null && session.isActive) {
            try {
                session.write(tcpMessage)
            } catch (ex: Exception) {
                Log.d(tag, "客户端链接异常...")
            }
        }
    }

    /**
     * Stored for connectors built later and pushed into the current handler, so it can be set
     * before or after connect.
     */
    override fun setCallback(tcpCallback: TcpCallback) {
        callback = tcpCallback
        handler?.callback = tcpCallback
    }

    /**
     * Only stores the values; call it before sendAuth, since both are read when the authentication
     * and heartbeat messages are built.
     */
    override fun setAuth(authCode: String, sequence: Long) {
        this.authCode = authCode;
        this.sequence = sequence;
    }

    /**
     * Clearing thread makes any running attempt fail its identity check, so it logs and stops
     * instead of reconnecting. The connector, session and address are cleared only when the
     * connector is not already disposed or disposing; once connector is null, isConnected returns
     * false.
     */
    override fun disconnect() {
        Log.d(tag, "stop:" + Date());
        state = 101
        if (thread != null) {
            if (thread!!.isAlive) {
                try {
                    thread!!.interrupt()
                } catch (ex: Exception) {

                }
            }
        }
        thread = null
        if (connector != null) {
            if (!connector!!.isDisposed && !connector!!.isDisposing) {
                connector!!.dispose()
                connector = null
                session = null
                address = null
            }
        }
    }

    override fun setReconnectDelay(delay: Long) {
        Log.d(tag, "setReconnectTime:" + delay)
        reconnectDelay = delay
    }

    /**
     * Called from a failed attempt's own thread. disconnect clears thread, so connectAfter finds
     * no running attempt to stop and schedules a new one 3000 ms later.
     */
    fun reconnect() {
        disconnect()
        connectAfter(3000)
    }

    /**
     * Puts code from setAuth and sign from getDeviceId into a JSON object, converts its text with
     * ByteUtils.strToHexString and sends it as command 4 with the stored sequence. The answer
     * comes back as a 32769 response of type 4, handled in isResponse.
     */
    override fun sendAuth() {
        val jsonObject = org.json.JSONObject()
        with(jsonObject) {
            put("code", authCode)
            put("sign", getDeviceId())
        }
        val body = ByteUtils.strToHexString(jsonObject.toString())
        //4: 认证命令
        val message = MessageBuilder.build(
            4,
            sequence,
            MessageType.APP_MSG,
            body
        )
        send(message)
    }

    /**
     * Reflects only whether the connector is active, not the state field or the stored session.
     */
    override fun isConnected(): Boolean {
        return if (connector == null) false else connector!!.isActive
    }

    override fun getState(): Int {
        return this.state
    }

    /**
     * 心跳包
     */
    private inner class KeepAliveFactory : KeepAliveMessageFactory {
        /**
         * Returns null while unauthorized, and then no heartbeat is written. Once authorized, it
         * wraps the serialized command 2 message in a buffer; a build or serialize error also
         * yields null.
         */
        override fun getRequest(ioSession: IoSession): Any? {
            if (authorized) {
                try {
                    //2: 心跳命令
                    val message = MessageBuilder.build(
                        2,
                        sequence,
                        MessageType.APP_MSG, ""
                    )
                    return IoBuffer.wrap(MessageBuilder.serialize(message))
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            return null
        }

        /**
         * No reply is produced when the server sends a heartbeat request.
         */
        override fun getResponse(ioSession: IoSession, o: Any): Any? {
            return null
        }

        /**
         * Only a TCPMessage with command 2 counts as a heartbeat request.
         */
        override fun isRequest(ioSession: IoSession, o: Any): Boolean {
            var valued = false
            if (o is TCPMessage) {
                val cmd = (o as TCPMessage).command;
                valued = when (cmd) {
                    null -> false
                    2 -> true
                    else -> false
                }
            }
            return valued
        }

        /**
         * Every command 32769 message is parsed here, so authentication results are picked up too.
         * Type 2 counts as the heartbeat reply, while type 4 returns false and sets authorized:
         * code 50000 gives true, any other code false.
         */
        override fun isResponse(ioSession: IoSession, o: Any): Boolean {
            var valued = false
            if (o is TCPMessage) {
                val cmd = (o as TCPMessage).command;
                valued = when (cmd) {
                    null -> false
                    //32769: 服务端应答
                    32769 -> {
                        val response = MessageParser2.parseResponse((o as TCPMessage).body!!)
                        valued = response.type == 2
                        //4: 认证结果，50000 表示认证成功
                        if (response.type == 4) {
                            authorized = response.code == 50000
                        }
                        valued
                    }
                    else -> false
                }
            }
            retryCount = 0
            return valued
        }
    }

    /**
     * 消息回复超时时回调
     */
    private inner class KeepAliveTimeoutHandler : KeepAliveRequestTimeoutHandler {
        /**
         * retryCount rises by one per timeout up to 5. The sixth consecutive timeout finds 5,
         * resets it to 0, disconnects and calls connectAfter(reconnectDelay), which is 30000 ms
         * unless setReconnectDelay changed it.
         */
        override fun keepAliveRequestTimedOut(
            keepAliveFilter: KeepAliveFilter,
            ioSession: IoSession
        ) {
            //5次没应答则断开重连
            if (this@MinaTcpClient.retryCount < 5) {
                this@MinaTcpClient.retryCount += 1
                Log.d(tag, "time out count:" + retryCount)
            } else {
                Log.d(tag, "time out reconnect")
                this@MinaTcpClient.retryCount = 0
                disconnect()
                connectAfter(reconnectDelay);
            }
        }
    }
}

package com.lib.smartlib.tcp.codec.client

import com.lib.smartlib.tcp.callback.TcpCallback
import com.lib.smartlib.tcp.message.TCPMessage

/** The TCP client the service drives. State: 101 not connected, 102 connecting, 103 connected. */
interface MinaClient {
    fun connect()
    fun connectAfter(delay: Long)
    fun send(tcpMessage: TCPMessage)
    fun setCallback(tcpCallback: TcpCallback)
    fun setAuth(authCode: String, sequence: Long)
    fun disconnect()
    fun setReconnectDelay(delay: Long)
    fun sendAuth()
    fun isConnected(): Boolean
    fun getState(): Int
}

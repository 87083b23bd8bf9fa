package com.lib.smartlib.tcp.callback

/**
 * What the TCP channel hands on: a message of a group (its command), with the sequence it came
 * under as its time stamp, and its body as text.
 */
interface TcpCallback {
    fun onMessageReceived(ts: Long, groupCode: Int, message: String)
}

package com.lib.smartlib.tcp.error

/** A failure of the TCP channel: its code and message. */
interface ErrorCode {
    val code: Int
    val message: String
}

package com.lib.smartlib.tcp.message

/** The type byte of a frame. */
enum class MessageType(val value: Int) {
    APP_MSG(1)
}

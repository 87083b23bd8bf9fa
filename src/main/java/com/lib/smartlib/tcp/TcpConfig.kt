package com.lib.smartlib.tcp

class TcpConfig {

    companion object {
        /**
         * Gates the stack trace and JSON log written by BusinessException.
         */
        val debugEnabled = false
        val host = "203.0.113.10"
        val port = 6666
        val bufferSize = 1024
        val charset = "UTF-8"
    }

}

package com.lib.smartlib.tcp

class TcpConfig {

    companion object {
        /**
         * Gates the stack trace and JSON log written by BusinessException.
         */
        val debugEnabled = false
        // settings homeiot.hope.host / homeiot.hope.port point the channel at another server
        val host = System.getProperty("homeiot.hope.host", "203.0.113.10")
        val port = Integer.getInteger("homeiot.hope.port", 6666)
        val bufferSize = 1024
        val charset = "UTF-8"
    }

}

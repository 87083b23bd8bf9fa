/*
 * Runtime exception carrying the code and message of an ErrorCode. It prints itself when
 * constructed. That print shows the stack trace and logs a JSON object with code and message only
 * when TcpConfig.debugEnabled is true.
 */
package com.lib.smartlib.tcp.exception

import android.util.Log
import com.lib.smartlib.tcp.TcpConfig
import com.lib.smartlib.tcp.error.ErrorCode
import org.json.JSONObject

class BusinessException(definition: ErrorCode) : RuntimeException(definition.message) {
    var code: Int? = null

    init {
        this.code = definition.code
        printStackTrace()
    }

    override fun printStackTrace() {
        if (TcpConfig.debugEnabled) {
            super.printStackTrace()
            var jsonObject = JSONObject()
            jsonObject.put("code", code)
            jsonObject.put("message", message)
            Log.e("BussinessException", jsonObject.toString())
        }
    }

    companion object {

        private val serialVersionUID = -5887614766085105133L
    }

}

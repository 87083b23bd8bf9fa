package com.lib.smartlib.tcp.utils

/** A message body (hex) as the text it carries. */
object PayloadDecoder {
    fun decode(body: String): String = ByteUtils.hexStringToStr(body)
}

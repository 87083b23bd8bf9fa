/*
 * Error codes with messages for an invalid command or sequence.
 */
package com.lib.smartlib.tcp.error

enum class ErrorType(override val code: Int, override val message: String) : ErrorCode {
    MSG_IDER(40001, "消息命令无效"),
    MSG_DEER(40002, "消息序号无效")
}

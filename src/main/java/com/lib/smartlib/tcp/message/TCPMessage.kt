package com.lib.smartlib.tcp.message

/** One frame: command, sequence, type and the body as a hex string. */
class TCPMessage(var command: Int?, var sequence: Long?, var type: Int?, var body: String?)

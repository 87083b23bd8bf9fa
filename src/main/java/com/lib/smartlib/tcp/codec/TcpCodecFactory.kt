/*
 * Supplies MINA with the codec for the TCP channel. Outgoing TCPMessage objects are serialized
 * into a buffer. Incoming bytes are split into frames bounded by marker bytes and parsed into
 * messages. One encoder and one decoder are created with the factory and returned for every
 * session. The decoder relies on CumulativeProtocolDecoder to keep unread bytes between calls.
 */
package com.lib.smartlib.tcp.codec

import com.lib.smartlib.tcp.message.TCPMessage
import com.lib.smartlib.tcp.protocol.ProtocolConstants
import com.lib.smartlib.tcp.utils.MessageSerializer
import com.lib.smartlib.tcp.utils.MessageParser2
import java.util.LinkedList
import org.apache.mina.core.buffer.IoBuffer
import org.apache.mina.core.session.IoSession
import org.apache.mina.filter.codec.CumulativeProtocolDecoder
import org.apache.mina.filter.codec.ProtocolCodecFactory
import org.apache.mina.filter.codec.ProtocolDecoder
import org.apache.mina.filter.codec.ProtocolDecoderOutput
import org.apache.mina.filter.codec.ProtocolEncoder
import org.apache.mina.filter.codec.ProtocolEncoderAdapter
import org.apache.mina.filter.codec.ProtocolEncoderOutput

class TcpCodecFactory : ProtocolCodecFactory {
    /**
     * 编码器
     */
    private var encoder: MessageEncoder
    /**
     * 解码器
     */
    private var decoder: MessageDecoder

    init {
        this.encoder = MessageEncoder()
        this.decoder = MessageDecoder()
    }

    override fun getDecoder(session: IoSession?): ProtocolDecoder {
        return decoder
    }

    override fun getEncoder(session: IoSession?): ProtocolEncoder {
        return encoder
    }

    /**
     * tcp编码器
     *
     */
    class MessageEncoder : ProtocolEncoderAdapter() {
        override fun encode(session: IoSession?, message: Any?, out: ProtocolEncoderOutput?) {
            // The cast sits outside the try, so an object that is not a TCPMessage fails with
            // ClassCastException without its stack trace being printed here.
            val tcpMessage = message as TCPMessage
            try {
                val bytes = MessageSerializer.serialize(tcpMessage)
                val buffer = IoBuffer.allocate(256)
                // 256 bytes is only the starting size; auto-expand lets longer serialized messages
                // grow the buffer, and flip then sets the limit to the bytes written and the
                // position to zero for writing.
                buffer.setAutoExpand(true)
                buffer.put(bytes)
                buffer.flip()
                out?.write(buffer)
                out?.flush()
                buffer.free()
            } catch (e: Exception) {
                e.printStackTrace()
                // Rethrowing after printing passes the encoding failure on to MINA's write path.
                throw e
            }
        }
    }

    /**
     * tcp解码器
     *
     */
    class MessageDecoder : CumulativeProtocolDecoder() {

        // 接收数据时的解析
        override fun doDecode(session: IoSession?, inBuffer: IoBuffer?, out: ProtocolDecoderOutput?): Boolean {
            val remaining = inBuffer?.remaining()
            // 至少要有最小帧长度的字节
            if (null != remaining && remaining >= ProtocolConstants.minFrameLength()) {
                // 本消息临时缓存
                var currentMsgList = LinkedList<Byte>()
                var readLength = 0

                // mark records the start, so reset can rewind an incomplete frame and rescan it
                // once more bytes have arrived.
                inBuffer!!.mark()

                // 逐字节读取, 读到第二个帧标志字节时即为一条完整消息
                while (inBuffer!!.hasRemaining()) {
                    val value = inBuffer!!.get()
                    currentMsgList.add(value)
                    if (value == ProtocolConstants.frameMarker()) {
                        readLength++
                    }
                    if (readLength == 2) {
                        break
                    }
                }

                if (readLength != 2) {
                    // 未读到消息尾, 重置流, 等待下一次数据流
                    inBuffer!!.reset()
                    return false
                }

                val messageBuffer = ByteArray(currentMsgList.size)
                for (i in 0..messageBuffer.size - 1) {
                    messageBuffer[i] = currentMsgList.get(i)
                }
                val message = MessageParser2.parse(messageBuffer)
                out?.write(message)
                // Returning true makes CumulativeProtocolDecoder call doDecode again while bytes
                // remain, so several frames from one read are decoded in turn.
                return true
            }
            // 读取字节流, 如果字节流是本系统约定的协议数据包, 则读出并返回true, 如果消息不完整或者尚未取得一个完整的消息, 则返回flase, 等待下一次数据流
            return false
        }
    }
}

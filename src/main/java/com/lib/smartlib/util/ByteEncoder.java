package com.lib.smartlib.util;

/** Base64 (no line breaks). */
public class ByteEncoder {
    public static byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }
}

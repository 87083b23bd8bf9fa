package com.lib.smartlib.http.crypto;

import com.lib.smartlib.util.Md5Hasher;

/** A password as it is sent: never in clear, but its MD5. */
public class PasswordEncoder {
    public static String encode(String password) {
        return Md5Hasher.md5(password);
    }
}

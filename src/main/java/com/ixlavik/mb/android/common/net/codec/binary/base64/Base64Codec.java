/*
 * Wraps java.util.Base64. encode gives a single line with '=' padding. decode uses the MIME
 * decoder, and the String form first turns the text into ASCII bytes.
 */
package com.ixlavik.mb.android.common.net.codec.binary.base64;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Standard Base64. Decoding skips line breaks and other characters outside the alphabet, so text
 * read from files decodes as it is.
 */
public class Base64Codec {

    public String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public byte[] decode(byte[] data) {
        return Base64.getMimeDecoder().decode(data);
    }

    public byte[] decode(String data) {
        return decode(data.getBytes(StandardCharsets.US_ASCII));
    }
}

/*
 * Builds an HTTP GET request to the "glepay" URL that ApiConfig resolves, sending caller-supplied
 * query parameters and returning a ResponseResult of Order to a listener. The constructor is
 * private, so instances come only from create, which takes the Order-typed response listener. A
 * private helper turns a string into an uppercase hexadecimal MD5 digest.
 */
package com.ixlavik.mb.android.google.pay.request;

import com.ixlavik.mb.android.common.config.ApiConfig;
import com.ixlavik.mb.android.common.net.base.ApiRequest;
import com.ixlavik.mb.android.common.net.base.ResponseResult;
import com.ixlavik.mb.android.common.net.listener.OnBaseHttpResponseListener;
import com.ixlavik.mb.android.common.net.listener.OnHttpResponseListener;
import com.ixlavik.mb.android.google.pay.bean.Order;

import java.security.MessageDigest;
import java.util.HashMap;

public final class OrderRequest extends ApiRequest<ResponseResult<Order>> {
    // Request to the "glepay" endpoint with the purchase parameters
    private OrderRequest(HashMap<String, String> params, OnBaseHttpResponseListener<ResponseResult<Order>> listener) {
        super(ApiConfig.getUrl("glepay"), Method.GET, params, listener);
    }

    public static OrderRequest create(HashMap<String, String> params,
                                      OnHttpResponseListener<Order> responseListener) {
        return new OrderRequest(params, responseListener);
    }

    private static String md5(String str) {
        char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            // getBytes() uses the platform default charset, so for non-ASCII input the digest
            // depends on that encoding.
            byte[] strTemp = str.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            // MD5 always yields 16 bytes, so the result is 32 hex characters, two per byte.
            char[] hexChars = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte digestByte = md[i];
                // Shift binds tighter than &, and the byte is sign-extended to int first; the mask
                // keeps only the high nibble. For byte 0xA7 the int is 0xFFFFFFA7, >>> 4 gives
                // 0x0FFFFFFA, and & 0xf gives 0xA, so this writes 'A' and the next line writes
                // '7'.
                hexChars[k++] = HEX_DIGITS[digestByte >>> 4 & 0xf];
                hexChars[k++] = HEX_DIGITS[digestByte & 0xf];
            }
            return new String(hexChars);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

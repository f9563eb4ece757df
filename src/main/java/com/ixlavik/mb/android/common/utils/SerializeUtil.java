package com.ixlavik.mb.android.common.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * 序列化工具类
 * <p>
 *     将 HashMap<String, String> 通过序列化保存为 byte[]
 *     或者从 byte[] 反序列化为 HashMap<String, String>
 * </p>
 *
 */
public final class SerializeUtil {

    /**
     * 将 HashMap<String, String> 序列化为 byte[]
     *
     * @param hashMap 要序列化的 HashMap<String, String>
     * @return 序列化失败的话返回的是 null
     */
    public static byte[] serialize(HashMap<String, String> hashMap) {
        byte[] ret = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(hashMap);
            // The stream must be closed, which flushes it, before toByteArray. Otherwise buffered
            // data is missing from the result.
            oos.close();
            bos.close();
            ret = bos.toByteArray();
        } catch (IOException e) {
            // 失败时返回 null
        }
        return ret;
    }

    /**
     * 反序列化 byte[] 为 HashMap<String, String>
     *
     * @param in 要反序列化的 byte[]
     * @return 反序列化失败的话返回的是 null
     */
    public static HashMap<String, String> deserialize(byte[] in) {
        HashMap ret;
        try {
            // A null array throws NullPointerException here, which is not caught, instead of
            // returning null.
            ByteArrayInputStream bis = new ByteArrayInputStream(in);
            ObjectInputStream ois = new ObjectInputStream(bis);
            // The cast is unchecked. A map holding non-String entries passes here and fails only
            // where values are read as String. A non-HashMap object throws ClassCastException,
            // which this catch does not handle.
            ret = (HashMap) ois.readObject();
            ois.close();
            bis.close();
        } catch (ClassNotFoundException | IOException e) {
            ret = null;
        }
        return ret;
    }
}

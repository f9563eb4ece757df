/*
 * Generic reply holder. code and msg have getters and setters, but result has only a getter, so it
 * is filled only by writing the field directly.
 */
package com.ixlavik.mb.android.common.net.base;

/**
 * The server's reply envelope {"code":..., "msg":..., "result":...}; "E00000000" is success.
 */
public class ResponseResult<T> {
    private String code;
    private String msg;
    private T result;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getResult() {
        return result;
    }
}

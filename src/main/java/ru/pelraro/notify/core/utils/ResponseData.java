package ru.pelraro.notify.core.utils;

/**
 * An HTTP answer: its status code and body bytes.
 */
public final class ResponseData {
    public final int code;
    public final byte[] body;

    public ResponseData(int code, byte[] body) {
        this.code = code;
        this.body = body;
    }
}

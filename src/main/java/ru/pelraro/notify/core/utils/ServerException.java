package ru.pelraro.notify.core.utils;

/**
 * The server answered a request with an HTTP error status.
 */
public class ServerException extends Exception {
    private final int code;

    public ServerException(int code, String message) {
        super("HTTP " + code + ": " + message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

package ru.pelraro.notify.core.utils;

/**
 * A request could not be built or sent from this side.
 */
public class ClientException extends Exception {

    public enum ClientReason {
        DEFAULT,
        NO_NETWORK,
    }

    private final ClientReason reason;

    public ClientException(String message, ClientReason reason) {
        super(message);
        this.reason = reason;
    }

    public ClientException(Throwable cause) {
        super(cause);
        this.reason = ClientReason.DEFAULT;
    }

    public ClientReason getReason() {
        return reason;
    }
}

package ru.pelraro.notify.core.utils.json;

/**
 * A JSON text that does not read into the asked type.
 */
public class JsonParseException extends RuntimeException {
    public JsonParseException(Throwable cause) {
        super(cause);
    }
}

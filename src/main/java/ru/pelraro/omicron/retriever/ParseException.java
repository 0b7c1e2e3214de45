package ru.pelraro.omicron.retriever;

/**
 * The server's response is not a config.
 */
public class ParseException extends Exception {

    public ParseException(final String message, final Throwable cause) {
        super(message, cause);
    }
}

package ru.pelraro.channel.misc.streams;

import java.io.ByteArrayInputStream;

/**
 * Reads the first count bytes of a buffer, without copying it.
 */
public class ByteArrayInput extends ByteArrayInputStream {
    public ByteArrayInput(byte[] buf, int count) {
        super(buf, 0, count);
    }
}

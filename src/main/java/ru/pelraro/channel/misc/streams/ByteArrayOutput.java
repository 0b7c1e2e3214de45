package ru.pelraro.channel.misc.streams;

import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayOutputStream whose buffer and count can be read without a copy.
 */
public class ByteArrayOutput extends ByteArrayOutputStream {
    public byte[] getBuf() {
        return buf;
    }

    public int getCount() {
        return count;
    }
}

package CalroVia;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Writes numbers, bytes and text in a chosen byte order (BE: most significant byte first).
 */
public interface DataSink {
    void writeByte(int value) throws IOException;

    void writeShortBE(int value) throws IOException;

    void writeMediumBE(int value) throws IOException;

    void writeIntBE(int value) throws IOException;

    void writeLongBE(long value) throws IOException;

    void writeShortLE(int value) throws IOException;

    void writeMediumLE(int value) throws IOException;

    void writeIntLE(int value) throws IOException;

    void writeLongLE(long value) throws IOException;

    void writeBytes(byte[] bytes) throws IOException;

    /** Writes the text in the charset; returns the count of bytes written. */
    int writeString(String value, Charset charset) throws IOException;

    void writeFloatBE(float value) throws IOException;

    void writeFloatLE(float value) throws IOException;

    void writeDoubleBE(double value) throws IOException;

    void writeDoubleLE(double value) throws IOException;
}

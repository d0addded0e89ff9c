package CalroVia;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public abstract class BinaryWriter implements DataSink {
    private byte[] buffer = new byte[255];

    public abstract void write(byte[] bArr, int i, int i2) throws IOException;

    public abstract int getPosition() throws IOException;

    protected BinaryWriter() {
    }

    public static void putShortLE(byte[] bytes, int offset, int shortValue) {
        bytes[0 + offset] = (byte) (shortValue & 255);
        bytes[1 + offset] = (byte) ((shortValue >>> 8) & 255);
    }

    public static void putIntLE(byte[] bytes, int offset, int intValue) {
        bytes[0 + offset] = (byte) (intValue & 255);
        bytes[1 + offset] = (byte) ((intValue >>> 8) & 255);
        bytes[2 + offset] = (byte) ((intValue >>> 16) & 255);
        bytes[3 + offset] = (byte) ((intValue >>> 24) & 255);
    }

    public static void putLongLE(byte[] bytes, int offset, long longValue) {
        bytes[0 + offset] = (byte) ((int) (255 & longValue));
        bytes[1 + offset] = (byte) ((int) ((longValue >>> 8) & 255));
        bytes[2 + offset] = (byte) ((int) ((longValue >>> 16) & 255));
        bytes[3 + offset] = (byte) ((int) ((longValue >>> 24) & 255));
        bytes[4 + offset] = (byte) ((int) ((longValue >>> 32) & 255));
        bytes[5 + offset] = (byte) ((int) ((longValue >>> 40) & 255));
        bytes[6 + offset] = (byte) ((int) ((longValue >>> 48) & 255));
        bytes[7 + offset] = (byte) ((int) ((longValue >>> 56) & 255));
    }

    public static void putShortBE(byte[] bytes, int offset, int shortValue) {
        bytes[1 + offset] = (byte) (shortValue & 255);
        bytes[0 + offset] = (byte) ((shortValue >>> 8) & 255);
    }

    public static void putIntBE(byte[] bytes, int offset, int intValue) {
        bytes[3 + offset] = (byte) (255 & intValue);
        bytes[2 + offset] = (byte) ((intValue >>> 8) & 255);
        bytes[1 + offset] = (byte) ((intValue >>> 16) & 255);
        bytes[0 + offset] = (byte) ((intValue >>> 24) & 255);
    }

    public static void putLongBE(byte[] bytes, int offset, long longValue) {
        bytes[7 + offset] = (byte) ((int) (255 & longValue));
        bytes[6 + offset] = (byte) ((int) ((longValue >>> 8) & 255));
        bytes[5 + offset] = (byte) ((int) ((longValue >>> 16) & 255));
        bytes[4 + offset] = (byte) ((int) ((longValue >>> 24) & 255));
        bytes[3 + offset] = (byte) ((int) ((longValue >>> 32) & 255));
        bytes[2 + offset] = (byte) ((int) ((longValue >>> 40) & 255));
        bytes[1 + offset] = (byte) ((int) ((longValue >>> 48) & 255));
        bytes[0 + offset] = (byte) ((int) ((longValue >>> 56) & 255));
    }

    @Override // CalroVia.DataSink
    public void writeByte(int value) throws IOException {
        this.buffer[0] = (byte) (value & 255);
        write(this.buffer, 0, 1);
    }

    @Override // CalroVia.DataSink
    public void writeShortBE(int value) throws IOException {
        this.buffer[1] = (byte) (value & 255);
        this.buffer[0] = (byte) ((value >>> 8) & 255);
        write(this.buffer, 0, 2);
    }

    @Override // CalroVia.DataSink
    public void writeMediumBE(int value) throws IOException {
        this.buffer[2] = (byte) (value & 255);
        this.buffer[1] = (byte) ((value >>> 8) & 255);
        this.buffer[0] = (byte) ((value >>> 16) & 255);
        write(this.buffer, 0, 3);
    }

    @Override // CalroVia.DataSink
    public void writeIntBE(int value) throws IOException {
        this.buffer[3] = (byte) (value & 255);
        this.buffer[2] = (byte) ((value >>> 8) & 255);
        this.buffer[1] = (byte) ((value >>> 16) & 255);
        this.buffer[0] = (byte) ((value >>> 24) & 255);
        write(this.buffer, 0, 4);
    }

    @Override // CalroVia.DataSink
    public void writeLongBE(long value) throws IOException {
        this.buffer[7] = (byte) ((int) (255 & value));
        this.buffer[6] = (byte) ((int) ((value >>> 8) & 255));
        this.buffer[5] = (byte) ((int) ((value >>> 16) & 255));
        this.buffer[4] = (byte) ((int) ((value >>> 24) & 255));
        this.buffer[3] = (byte) ((int) ((value >>> 32) & 255));
        this.buffer[2] = (byte) ((int) ((value >>> 40) & 255));
        this.buffer[1] = (byte) ((int) ((value >>> 48) & 255));
        this.buffer[0] = (byte) ((int) ((value >>> 56) & 255));
        write(this.buffer, 0, 8);
    }

    @Override // CalroVia.DataSink
    public void writeShortLE(int value) throws IOException {
        this.buffer[0] = (byte) (value & 255);
        this.buffer[1] = (byte) ((value >>> 8) & 255);
        write(this.buffer, 0, 2);
    }

    @Override // CalroVia.DataSink
    public void writeMediumLE(int value) throws IOException {
        this.buffer[0] = (byte) (value & 255);
        this.buffer[1] = (byte) ((value >>> 8) & 255);
        this.buffer[2] = (byte) ((value >>> 16) & 255);
        write(this.buffer, 0, 3);
    }

    @Override // CalroVia.DataSink
    public void writeIntLE(int value) throws IOException {
        this.buffer[0] = (byte) (value & 255);
        this.buffer[1] = (byte) ((value >>> 8) & 255);
        this.buffer[2] = (byte) ((value >>> 16) & 255);
        this.buffer[3] = (byte) ((value >>> 24) & 255);
        write(this.buffer, 0, 4);
    }

    @Override // CalroVia.DataSink
    public void writeLongLE(long value) throws IOException {
        this.buffer[0] = (byte) ((int) (255 & value));
        this.buffer[1] = (byte) ((int) ((value >>> 8) & 255));
        this.buffer[2] = (byte) ((int) ((value >>> 16) & 255));
        this.buffer[3] = (byte) ((int) ((value >>> 24) & 255));
        this.buffer[4] = (byte) ((int) ((value >>> 32) & 255));
        this.buffer[5] = (byte) ((int) ((value >>> 40) & 255));
        this.buffer[6] = (byte) ((int) ((value >>> 48) & 255));
        this.buffer[7] = (byte) ((int) ((value >>> 56) & 255));
        write(this.buffer, 0, 8);
    }

    @Override // CalroVia.DataSink
    public void writeBytes(byte[] bytes) throws IOException {
        write(bytes, 0, bytes.length);
    }

    @Override // CalroVia.DataSink
    public int writeString(String value, Charset charset) throws IOException {
        byte[] bytes = encodeString(value, charset);
        writeBytes(bytes);
        return bytes.length;
    }

    @Override // CalroVia.DataSink
    public void writeFloatBE(float value) throws IOException {
        byte[] bytes = floatToBytes(value);
        writeBytes(bytes);
    }

    @Override // CalroVia.DataSink
    public void writeFloatLE(float value) throws IOException {
        byte[] bytes = floatToBytes(value);
        writeBytes(reverseBytes(bytes));
    }

    @Override // CalroVia.DataSink
    public void writeDoubleBE(double value) throws IOException {
        byte[] bytes = doubleToBytes(value);
        writeBytes(bytes);
    }

    @Override // CalroVia.DataSink
    public void writeDoubleLE(double value) throws IOException {
        byte[] bytes = doubleToBytes(value);
        writeBytes(reverseBytes(bytes));
    }

    public static byte[] floatToBytes(float value) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putFloat(value);
        return buffer.array();
    }

    public static byte[] doubleToBytes(double value) {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.putDouble(value);
        return buffer.array();
    }

    public static byte[] encodeString(String value, Charset charset) throws IOException {
        if (value == null) {
            return null;
        }
        try {
            return value.getBytes(charset.name());
        } catch (Exception ex) {
            throw new IOException(null, ex);
        }
    }

    protected void throwWriteError(Exception ex) throws IOException {
        if (ex != null) {
            String message = "";
            throw new IOException(ex.getMessage());
        }
        throw new IOException("Cannot write bytes to the stream.");
    }

    public static byte[] reverseBytes(byte[] bytes) {
        byte[] result = new byte[bytes.length];
        int index = bytes.length - 1;
        for (byte b : bytes) {
            result[index] = b;
            index--;
        }
        return result;
    }

    public abstract void flush() throws IOException;

    public abstract byte[] toByteArray() throws IOException;
}

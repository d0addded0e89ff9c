package CalroVia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteBuffer;
import org.junit.jupiter.api.Test;

class CodecTest {

    @Test
    void coderBaseWritesIntsInStreamOrderAfterTheLoadedBytes() {
        CoderBase writer = new CoderBase(new byte[] {9, 8, 7}, 1, 2);
        writer.writeInt(0x01020304);
        writer.writeInt(-2);
        assertArrayEquals(ByteBuffer.allocate(10).put((byte) 8).put((byte) 7).putInt(0x01020304).putInt(-2).array(), writer.toByteArray());
    }
}

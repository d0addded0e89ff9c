package CalroVia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class NewlineNormalizingInputStreamTest {

    @Test
    void everyLineBreakBecomesCrLf() throws Exception {
        byte[] in = "a\rb\nc\r\nd\n\re".getBytes(StandardCharsets.US_ASCII);
        byte[] out = new NewlineNormalizingInputStream(new ByteArrayInputStream(in)).readAllBytes();
        assertEquals("a\r\nb\r\nc\r\nd\r\n\r\ne", new String(out, StandardCharsets.US_ASCII));
    }
}

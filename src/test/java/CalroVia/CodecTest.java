package CalroVia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.PriorityQueue;
import java.util.Random;
import java.util.zip.GZIPOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.tukaani.xz.rangecoder.RangeCoder;
import org.tukaani.xz.rangecoder.RangeDecoderFromStream;

class CodecTest {

    private static byte[] sample(int size) {
        byte[] data = new byte[size];
        Random random = new Random(25);
        for (int i = 0; i < size; i++) {
            data[i] = (byte) ("CalroVia gzip ".charAt(i % 14) + (random.nextInt(8) == 0 ? 1 : 0));
        }
        return data;
    }

    /** A GZIPOutputStream member, with an FNAME field put in its header. */
    private static byte[] gzipWithName(byte[] data, String name) throws IOException {
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write(data);
        }
        byte[] plain = gz.toByteArray();
        ByteArrayOutputStream named = new ByteArrayOutputStream();
        named.write(plain, 0, 10);
        named.write((name + "\0").getBytes(StandardCharsets.ISO_8859_1));
        named.write(plain, 10, plain.length - 10);
        byte[] bytes = named.toByteArray();
        bytes[3] = 8;
        return bytes;
    }

    private static int codeOf(Executable call) {
        return assertThrows(CodecException.class, call::run).getCode();
    }

    interface Executable {
        void run() throws Exception;
    }

    @Test
    void coderBaseWritesIntsInStreamOrderAfterTheLoadedBytes() {
        CoderBase writer = new CoderBase(new byte[] {9, 8, 7}, 1, 2);
        writer.writeInt(0x01020304);
        writer.writeInt(-2);
        assertArrayEquals(ByteBuffer.allocate(10).put((byte) 8).put((byte) 7).putInt(0x01020304).putInt(-2).array(), writer.toByteArray());
    }

    @Test
    void gzipInputStreamReadsWhatGzipOutputStreamWrote() throws IOException {
        byte[] data = sample(20000);
        GzipInputStream in = new GzipInputStream(new ByteArrayInputStream(gzipWithName(data, "a.txt")));
        in.readHeader("ISO-8859-1");
        assertArrayEquals(data, in.readAllBytes());
        assertEquals("a.txt", in.getFileName());
    }

    @Test
    void gzipInputStreamRefusesAWrongMagicAndAWrongCrc() throws IOException {
        byte[] bytes = gzipWithName(sample(3000), "a.txt");
        byte[] badMagic = bytes.clone();
        badMagic[1] = (byte) 0x8c;
        assertEquals(102, codeOf(() -> new GzipInputStream(new ByteArrayInputStream(badMagic)).readHeader("")));
        byte[] badCrc = bytes.clone();
        badCrc[badCrc.length - 8] ^= 1;
        GzipInputStream in = new GzipInputStream(new ByteArrayInputStream(badCrc));
        in.readHeader("");
        assertEquals(127, codeOf(in::readAllBytes));
    }

    @Test
    void deflaterStreamWritesRawDeflateThatTheJdkInflates() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DeflaterStream deflater = new DeflaterStream(new OutputSink() {
            public void write(byte[] bytes, int offset, int length) { out.write(bytes, offset, length); }
            public void writeByte(int value) { out.write(value); }
            public void flush() { }
            public void commit() { }
        });
        byte[] data = sample(5000);
        deflater.deflateInput(data, 0, 3000);
        deflater.finishDeflate();
        java.util.zip.Inflater inflater = new java.util.zip.Inflater(true);
        inflater.setInput(out.toByteArray());
        byte[] first = new byte[3000];
        assertEquals(3000, inflater.inflate(first));
        assertArrayEquals(Arrays.copyOf(data, 3000), first);
        deflater.deflateInput(data, 3000, 2000);
        deflater.finishAll();
        inflater = new java.util.zip.Inflater(true);
        inflater.setInput(out.toByteArray());
        byte[] all = new byte[6000];
        assertEquals(5000, inflater.inflate(all));
        assertTrue(inflater.finished());
        assertArrayEquals(data, Arrays.copyOf(all, 5000));
    }

    @Test
    void rangeEncoderOutputDecodesWithXz() throws IOException {
        Random random = new Random(3);
        int[] bits = new int[300];
        int[] symbols = new int[50];
        for (int i = 0; i < bits.length; i++) bits[i] = random.nextInt(10) < 8 ? 0 : 1;
        for (int i = 0; i < symbols.length; i++) symbols[i] = random.nextInt(64);
        short[] probs = new short[2];
        short[] tree = new short[64];
        short[] reverseTree = new short[64];
        RangeCoder.initProbs(probs);
        RangeCoder.initProbs(tree);
        RangeCoder.initProbs(reverseTree);
        RangeEncoder encoder = new RangeEncoder(4096);
        for (int bit : bits) encoder.encodeBit(probs, 1, bit);
        for (int symbol : symbols) {
            encoder.bitTreeEncode(tree, symbol);
            encoder.bitTreeReverseEncode(reverseTree, symbol);
            encoder.encodeDirectBits(symbol * 1000, 16);
        }
        encoder.flush();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encoder.writeTo(out);

        RangeDecoderFromStream decoder = new RangeDecoderFromStream(new ByteArrayInputStream(out.toByteArray()));
        RangeCoder.initProbs(probs);
        RangeCoder.initProbs(tree);
        RangeCoder.initProbs(reverseTree);
        for (int bit : bits) assertEquals(bit, decoder.decodeBit(probs, 1));
        for (int symbol : symbols) {
            assertEquals(symbol, decoder.decodeBitTree(tree));
            assertEquals(symbol, decoder.decodeReverseBitTree(reverseTree));
            assertEquals(symbol * 1000, decoder.decodeDirectBits(16));
        }
        assertTrue(decoder.isFinished());
    }

    @Test
    void minHeapExtractsInThePriorityQueueOrder() {
        short[] counts = new short[40];
        PriorityQueue<Integer> queue = new PriorityQueue<>();
        Random random = new Random(5);
        for (int i = 0; i < counts.length; i += 2) {
            counts[i] = (short) (1 + random.nextInt(1000) * 40 + i);
            queue.add((int) counts[i]);
        }
        MinHeap heap = new MinHeap(counts, 30);
        heap.insert(new HeapNode(17, 99));
        queue.add(17);
        while (!queue.isEmpty()) {
            assertEquals(queue.poll(), heap.extractMin().key);
        }
        short[] one = new short[10];
        one[4] = 3;
        assertEquals(132, codeOf(() -> new MinHeap(one, 10)));
    }

    @Test
    void binaryWriterWritesTheByteOrdersOfByteBuffer() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BinaryWriter writer = new BinaryWriter() {
            public void write(byte[] bytes, int offset, int length) { out.write(bytes, offset, length); }
            public int getPosition() { return out.size(); }
            public void flush() { }
            public byte[] toByteArray() { return out.toByteArray(); }
        };
        writer.writeIntLE(0x11223344);
        writer.writeLongBE(0x0102030405060708L);
        writer.writeDoubleLE(1.5);
        ByteBuffer expected = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).putInt(0x11223344);
        expected.order(ByteOrder.BIG_ENDIAN).putLong(0x0102030405060708L);
        expected.order(ByteOrder.LITTLE_ENDIAN).putDouble(1.5);
        assertArrayEquals(expected.array(), writer.toByteArray());
    }

    @Test
    void pooledBufferCopiesAsArraysCopyOf() throws Exception {
        PooledBuffer buffer = new PooledBuffer(16, null);
        byte[] data = sample(10);
        buffer.write(data, 0, 10);
        assertArrayEquals(Arrays.copyOf(buffer.getBuffer(), 12), buffer.copyOf(12).getBuffer());
    }

    @Test
    void loggingOutputStreamPassesTheBytesOnAndTracesTheHeader() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream traced = new ByteArrayOutputStream();
        TraceLog log = new TraceLog() {
            public boolean isEnabled() { return true; }
            public void trace(String name, byte[] data, int offset, int length) { traced.write(data, offset, length); }
        };
        LoggingOutputStream stream = new LoggingOutputStream(out, log, "out", "POST / HTTP/1.1\r\nHost: x");
        stream.write("body".getBytes(StandardCharsets.ISO_8859_1));
        stream.write('!');
        assertEquals("body!", out.toString(StandardCharsets.ISO_8859_1));
        assertEquals("POST / HTTP/1.1\r\nHost: x\r\n\r\nbody!", traced.toString(StandardCharsets.ISO_8859_1));
    }

    @Test
    void fileTransferKeepsAnExistingFileWithoutOverwrite(@TempDir Path dir) throws IOException {
        Path source = Files.writeString(dir.resolve("report.txt"), "data");
        Path target = Files.createDirectory(dir.resolve("target"));
        Files.writeString(target.resolve("report.txt"), "old");
        FileTransfer transfer = new FileTransfer(0);
        transfer.openInput(source.toString(), null, null);
        assertEquals("report.txt", transfer.fileName);
        assertEquals(java.time.Instant.ofEpochMilli(new File(source.toString()).lastModified()).toString().replaceAll("\\.\\d+Z$", "Z"), transfer.modified);
        assertEquals(613, codeOf(() -> transfer.openOutput(target.toString(), null, false)));
        transfer.closeStreams(true);
    }
    @Test
    void streamsOverASinkAndASourcePassTheBytesOn() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DelegatingOutputStream stream = new DelegatingOutputStream(new OutputSink() {
            public void write(byte[] bytes, int offset, int length) { out.write(bytes, offset, length); }
            public void writeByte(int value) { out.write(value); }
            public void flush() { }
            public void commit() { }
        });
        stream.write(1);
        stream.write(new byte[] {2, 3, 4}, 1, 2);
        assertArrayEquals(new byte[] {1, 3, 4}, out.toByteArray());
        ByteArrayInputStream bytes = new ByteArrayInputStream(sample(700));
        ResultInputStream in = new ResultInputStream(new ResultByteSource() {
            public int readByte() { return bytes.read(); }
            public int read(byte[] b, int off, int len) { return bytes.read(b, off, len); }
        });
        assertArrayEquals(sample(700), in.readAllBytes());
    }
}

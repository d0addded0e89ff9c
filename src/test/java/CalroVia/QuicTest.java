package CalroVia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QuicTest {

    @Test
    void varintsAreThoseOfRfc9000() {
        String[] hex = { "25", "7bbd", "9d7f3e7d", "c2197c5eff14e88c" };
        long[] values = { 37, 15293, 494878333, 151288809941952652L };
        for (int i = 0; i < hex.length; i++) {
            byte[] bytes = HexFormat.of().parseHex(hex[i]);
            assertEquals(values[i], new PacketBuffer(bytes).readVarLong());
            PacketBuffer out = new PacketBuffer();
            out.writeVarInt(values[i]);
            assertArrayEquals(bytes, out.getBytes());
        }
        assertEquals(37, new PacketBuffer(HexFormat.of().parseHex("4025")).readVarInt());
    }

    @Test
    void framesAreParsedAndWrittenBackByTheirLayout() {
        // CRYPTO offset 0 "abc"; STREAM 0x0e id 4 offset 5 length 2; RESET_STREAM (4) id 4 error 9 final size 300; an unknown type
        byte[] bytes = HexFormat.of().parseHex("060003616263" + "0e0405027879" + "040409412c" + "3f");
        Vector frames = TypedElement.parseAll(bytes);
        CryptoFrame crypto = (CryptoFrame) frames.get(0);
        assertEquals("0abc", crypto.offset + new String(crypto.data));
        StreamFrame stream = (StreamFrame) frames.get(1);
        assertEquals("4 5 xy false", stream.streamId + " " + stream.offset + " " + new String(stream.data) + " " + stream.isFin());
        assertArrayEquals(new long[] { 4, 9, 300 }, ((StopSendingFrame) frames.get(2)).values);
        assertEquals(TypedElement.class, frames.get(3).getClass());
        PacketBuffer out = new PacketBuffer();
        for (Object frame : frames) {
            ((TypedElement) frame).writeTo(out);
        }
        assertArrayEquals(HexFormat.of().parseHex("060003616263" + "0e0405027879" + "040409412c"), out.getBytes());
    }

    @Test
    void aStreamKeepsToItsCreditAndDirection() {
        TestChannel channel = new TestChannel();
        QuicStream stream = new QuicStream(channel, 0);
        CodecException full = assertThrows(CodecException.class, () -> stream.write(new byte[150], 0, 150, false));
        assertEquals(135, full.getCode());
        StreamFrame frame = stream.readFrame(1000);
        assertEquals(100, frame.data.length);
        stream.acknowledgeFrame(frame);
        assertEquals(List.of(0L), channel.writable);
        CodecException wrongWay = assertThrows(CodecException.class, () -> new QuicStream(channel, 3).write(new byte[1], 0, 1, false));
        assertEquals(1003, wrongWay.getCode());
    }

    @Test
    void aStreamPutsReceivedFramesBackInOrder() {
        QuicStream stream = new QuicStream(new TestChannel(), 1);
        assertEquals("", new String(stream.receive(new StreamFrame(1, 3, 3, "def".getBytes(), false))));
        assertEquals("abcdef", new String(stream.receive(new StreamFrame(1, 0, 3, "abc".getBytes(), false))));
        assertEquals("", new String(stream.receive(new StreamFrame(1, 0, 3, "abc".getBytes(), false))));
    }

    @Test
    void versionNegotiationIsReadAndWrittenBack() {
        // long header: type, version 0, destination id 01 02, source id 03; then versions 1 and 0xff00001d
        byte[] bytes = HexFormat.of().parseHex("80" + "00000000" + "020102" + "0103" + "00000001" + "ff00001d");
        VersionNegotiation packet = new VersionNegotiation();
        packet.readFrom(new PacketBuffer(bytes), new ProtocolContext());
        assertArrayEquals(new long[] { 1, 0xff00001dL }, packet.getSupportedVersions());
        assertArrayEquals(new byte[] { 3 }, packet.getSource());
        PacketBuffer out = new PacketBuffer();
        packet.writeTo(out, new ProtocolContext());
        assertArrayEquals(bytes, out.getBytes());
        assertEquals("[VERSION_NEG] Ver(0x00000000), Src(03), Dest(0102), SupportedVers(00000001, ff00001d)", packet.toString());
    }

    @Test
    void aRangeSetHoldsTheRunsOfItsValues() {
        Random random = new Random(3);
        LongRangeSet set = new LongRangeSet();
        TreeSet<Long> expected = new TreeSet<>();
        for (int i = 0; i < 300; i++) {
            long value = random.nextInt(200);
            assertEquals(expected.add(value), set.addValue(value));
        }
        assertEquals(runs(expected), ranges(set));
        long[] remove = { 10, 40, 90, 95, 150, 400 };
        TreeSet<Long> gone = new TreeSet<>();
        for (int i = 0; i < remove.length; i += 2) {
            gone.addAll(expected.subSet(remove[i], true, remove[i + 1], true));
        }
        expected.removeAll(gone);
        Vector removed = set.removeRanges(remove);
        TreeSet<Long> reported = new TreeSet<>();
        for (int i = 0; i < removed.size(); i += 2) {
            for (long v = (Long) removed.get(i); v <= (Long) removed.get(i + 1); v++) {
                reported.add(v);
            }
        }
        assertEquals(gone, reported);
        assertEquals(runs(expected), ranges(set));
    }

    private static List<String> runs(TreeSet<Long> values) {
        List<String> out = new ArrayList<>();
        Long start = null, prev = null;
        for (Long v : values) {
            if (prev == null || v != prev + 1) {
                if (prev != null) {
                    out.add(start + "-" + prev);
                }
                start = v;
            }
            prev = v;
        }
        if (prev != null) {
            out.add(start + "-" + prev);
        }
        return out;
    }

    private static List<String> ranges(LongRangeSet set) {
        List<String> out = new ArrayList<>();
        for (Object o : set.getRanges()) {
            out.add(((RangeNode) o).start + "-" + ((RangeNode) o).end);
        }
        return out;
    }

    @Test
    void theDisablerRejectsTheCertificate() {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        boolean[] result = { true };
        SslValidationDisabler.INSTANCE.validateConnection(new Logger2(1, new PrintStream(log)), new byte[0], null, result);
        assertEquals(false, result[0]);
        assertTrue(log.toString().startsWith("[SSL] Cannot validate SSL connection"));
    }

    @Test
    void aFileHandleReadsAndWritesTheFileAtPositions(@TempDir Path dir) throws Exception {
        Path path = dir.resolve("a.bin");
        FileHandle handle = new FileHandle(dir.toString(), false);
        handle.setCurrentDir(path.toString());
        assertEquals(2, handle.open(0, 1, null, 0));
        assertEquals(0, handle.open(0, 1 | 2 | 8, null, 0));
        handle.write("world".getBytes(), 6);
        handle.write("hello ".getBytes(), 0);
        byte[] read = new byte[5];
        assertEquals(5, handle.read(read, 6));
        handle.close();
        assertArrayEquals(Files.readAllBytes(path), "hello world".getBytes());
        assertEquals("world", new String(read));
        assertEquals(11, handle.open(0, 2 | 8 | 32, null, 0));

        Files.createFile(dir.resolve(".hidden"));
        FileHandle listing = new FileHandle(dir.toString(), true);
        listing.setCurrentDir(dir.toString());
        assertEquals(0, listing.open(0, 1, null, 0));
        String[] name = new String[1];
        List<String> names = new ArrayList<>();
        while (listing.nextChild(name, null, true)) {
            names.add(name[0]);
        }
        assertEquals(List.of("a.bin"), names);
    }

    @Test
    void theIdleTimerClosesConnectionsIdleTooLong() throws Exception {
        CountDownLatch closed = new CountDownLatch(1);
        IdleConnectionManager.getInstance().add(closed::countDown, 0);
        IdleTimer timer = new IdleTimer();
        timer.scheduleIdle(0, 10);
        assertTrue(closed.await(5, TimeUnit.SECONDS));
        timer.stopIdle();
    }

    /** A client connection with a stream limit of 100 bytes and room for 1000 on the connection. */
    static class TestChannel implements Channel {
        final FlowController connectionWindow;
        final List<Long> writable = new ArrayList<>();
        final TransportParams params = new TransportParams();

        TestChannel() {
            connectionWindow = new FlowController(this);
            connectionWindow.increaseSendWindow(1000);
            params.selfMaxStreamData = 100;
            params.peerMaxStreamData = 100;
            params.hasMaxStreamData = 100;
        }

        public RttEstimator getRttEstimator() { return new RttEstimator(); }
        public boolean isDebugEnabled() { return false; }
        public void log(String message) { }
        public FlowController getConnectionWindow() { return connectionWindow; }
        public void sendWindowUpdate(boolean stream, long streamId) { }
        public Handshake getHandshake() { return () -> params; }
        public boolean isClient() { return true; }
        public boolean isEstablished() { return true; }
        public long getFlowContext() { return 1000; }
        public long getFlowSettings() { return 4000; }
        public int getWriteTimeout() { return 0; }
        public void onStreamWritable(long streamId) { writable.add(streamId); }
        public long getConnectionSendCredit() { return 1000; }
    }
}

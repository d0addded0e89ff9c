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
import jakarta.mail.Header;
import jakarta.mail.internet.ContentDisposition;
import jakarta.mail.internet.InternetHeaders;
import jakarta.mail.internet.MimeUtility;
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

    /** A GZIPOutputStream member, with an FEXTRA field of extra bytes and an FNAME field put in its header. */
    private static byte[] gzipWithName(byte[] data, String name, int extra) throws IOException {
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write(data);
        }
        byte[] plain = gz.toByteArray();
        ByteArrayOutputStream named = new ByteArrayOutputStream();
        named.write(plain, 0, 10);
        named.write(extra & 0xff);
        named.write(extra >> 8);
        named.write(new byte[extra], 0, extra);
        named.write((name + "\0").getBytes(StandardCharsets.ISO_8859_1));
        named.write(plain, 10, plain.length - 10);
        byte[] bytes = named.toByteArray();
        bytes[3] = 8 | 4;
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
        java.util.Set<Boolean> crcs = new java.util.HashSet<>();
        for (int size : new int[] {20000, 20002}) {
            byte[] data = sample(size);
            java.util.zip.CRC32 crc = new java.util.zip.CRC32();
            crc.update(data);
            GzipInputStream in = new GzipInputStream(new ByteArrayInputStream(gzipWithName(data, "a.txt", 200)));
            in.readHeader("ISO-8859-1");
            assertArrayEquals(data, in.readAllBytes());
            assertEquals("a.txt", in.getFileName());
            crcs.add(crc.getValue() >= 0x80000000L);
        }
        assertEquals(java.util.Set.of(true, false), crcs);
    }

    @Test
    void gzipInputStreamRefusesAWrongMagicAndAWrongCrc() throws IOException {
        byte[] bytes = gzipWithName(sample(3000), "a.txt", 0);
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
    @Test
    void mimeCodecEncodesAndDecodesHeadersAsAngusMailDoes() throws Exception {
        assertEquals("Grüße", MimeUtility.decodeText(MimeCodec.encodeHeaderText("", "Grüße", 76, "")));
        String longText = "Grüße aus Köln, von der schönen Domplatte, mit vielen lieben Grüßen an alle Mitglieder";
        String folded = MimeCodec.encodeHeaderText("Subject: ", longText, 76, "");
        for (String line : folded.split("\r\n")) {
            assertTrue(line.length() <= 76, line);
        }
        assertEquals(longText, MimeUtility.decodeText(MimeUtility.unfold(folded.substring(9))));
        assertEquals("Grüße aus Köln", MimeCodec.decodeHeader(MimeUtility.encodeText("Grüße aus Köln", "UTF-8", "Q")));
        assertEquals("Grüße aus Köln", MimeCodec.decodeHeader(MimeUtility.encodeText("Grüße aus Köln", "UTF-8", "B")));
        assertEquals("Re: Grüße", MimeCodec.decodeHeader("Re: " + MimeUtility.encodeText("Grüße", "ISO-8859-1", "Q")));
    }

    @Test
    void mimeCodecDotStuffsEveryLineThatStartsWithADot() {
        ByteBuffer2 text = new ByteBuffer2();
        text.append("\n.a\n.b\nc.");
        assertEquals("\n..a\n..b\nc.", MimeCodec.dotStuff(text).getValue());
        text.setValue(".x");
        assertEquals("..x", MimeCodec.dotStuff(text).getValue());
    }

    @Test
    void headerListAgreesWithInternetHeaders() throws Exception {
        String block = "Subject: a long\r\n subject line\r\nTo: \"A: B\" <a@example.com>\r\nDate: Fri, 11 Dec 2026 00:00:00 +0000\r\nX-Empty:\r\n";
        InternetHeaders expected = new InternetHeaders(new ByteArrayInputStream((block + "\r\n").getBytes(StandardCharsets.ISO_8859_1)));
        HeaderList headers = new HeaderList(block);
        java.util.List<Header> all = java.util.Collections.list(expected.getAllHeaders());
        assertEquals(all.size(), headers.getCount());
        for (int i = 0; i < all.size(); i++) {
            assertEquals(all.get(i).getName(), headers.getNameAt(i));
            assertEquals(all.get(i).getValue().trim(), headers.getValueAt(i));
        }
        assertEquals(MimeUtility.unfold(expected.getHeader("subject", null)), HeaderList.unfold(headers.getValueAt(0)));
        java.util.Vector entries = new java.util.Vector();
        HeaderList.parseHeaders(entries, block);
        assertEquals(expected.getHeader("Date", null), HeaderList.getValue(entries, "date"));
        String[] error = new String[1];
        HeaderList.parseHeadersWithError(entries, "Subject: x\r\nno colon here\r\n", error);
        assertEquals(1, entries.size());
        assertEquals("Invalid header line 'no colon here'.", error[0]);
    }
    /** The example of RFC 6350, section 8. */
    private static final String RFC6350_CARD = String.join("\r\n",
            "BEGIN:VCARD", "VERSION:4.0", "FN:Simon Perreault", "N:Perreault;Simon;;;ing. jr,M.Sc.",
            "BDAY:--0203", "ANNIVERSARY:20090808T1430-0500", "GENDER:M", "LANG;PREF=1:fr", "LANG;PREF=2:en",
            "ORG;TYPE=work:Viagenie", "ADR;TYPE=work:;Suite D2-630;2875 Laurier;", " Quebec;QC;G1V 2M2;Canada",
            "TEL;VALUE=uri;TYPE=\"work,voice\";PREF=1:tel:+1-418-656-9254;ext=102",
            "TEL;VALUE=uri;TYPE=\"work,cell,voice,video,text\":tel:+1-418-262-6501",
            "EMAIL;TYPE=work:simon.perreault@viagenie.ca", "GEO;TYPE=work:geo:46.772673,-71.282945",
            "KEY;TYPE=work;VALUE=uri:", " http://www.viagenie.ca/simon.perreault/simon.asc",
            "TZ:-0500", "URL;TYPE=home:http://nomis80.org", "END:VCARD", "");

    @Test
    void vCardCodecReadsTheCardOfRfc6350AndWritesOne() throws Exception {
        ServiceContext store = new ServiceContext(null, new MapRecord(), row -> { });
        VCardCodec codec = new VCardCodec();
        codec.setStore(store);
        codec.read(new java.io.InputStreamReader(new ByteArrayInputStream(RFC6350_CARD.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
        ChoiceRecord card = store.getOutput();
        assertEquals("Simon Perreault", card.getValue("fn#1"));
        assertEquals("Perreault|Simon|ing. jr,M.Sc.", card.getValue("familyname") + "|" + card.getValue("givenname") + "|" + card.getValue("honorificsuffixes"));
        assertEquals("+1-418-656-9254|102|work,voice|1", card.getValue("tel#1") + "|" + card.getValue("ext#1") + "|" + card.getValue("tel_type#1") + "|" + card.getValue("tel_pref#1"));
        assertEquals("+1-418-262-6501", card.getValue("tel#2"));
        assertEquals("en|male|2875 Laurier|Canada", card.getValue("lang#2") + "|" + card.getValue("gender") + "|" + card.getValue("adr_street#1") + "|" + card.getValue("adr_country#1"));
        assertEquals("http://www.viagenie.ca/simon.perreault/simon.asc", card.getValue("key#1"));
        assertTrue(card.getValue("Simon Perreault").startsWith("<table><tr><td>version#1</td><td>4.0</td></tr>"));
        MapRecord input = new MapRecord();
        input.setValue("note", "line one\nline two");
        codec.setStore(new ServiceContext(null, input, row -> { }));
        java.io.ByteArrayOutputStream written = new java.io.ByteArrayOutputStream();
        java.io.OutputStreamWriter out = new java.io.OutputStreamWriter(written, StandardCharsets.UTF_8);
        codec.write(out);
        out.flush();
        assertEquals("BEGIN:VCARD\r\nNOTE:line one\\nline two\r\nEND:VCARD\r\n", written.toString(StandardCharsets.UTF_8));
    }
    private static org.w3c.dom.Document parseXml(String xml) throws Exception {
        return javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void xmlNodeWritesXmlThatDocumentBuilderReadsBack() throws Exception {
        XmlNode item = new XmlNode("item", "");
        item.setValueAt("title", "Fish & Chips <hot>");
        item.setValueAt("link@href", "http://x/?a=1&b=\"2\"");
        item.setValueAt("link", "L");
        item.add(new XmlNode("empty", ""));
        StringBuffer text = new StringBuffer();
        item.write(text);
        org.w3c.dom.Element root = parseXml(text.toString()).getDocumentElement();
        assertEquals("item", root.getTagName());
        assertEquals(item.lookupValue("title"), root.getElementsByTagName("title").item(0).getTextContent());
        org.w3c.dom.Element link = (org.w3c.dom.Element) root.getElementsByTagName("link").item(0);
        assertEquals(item.lookupValue("link@href"), link.getAttribute("href"));
        assertEquals(item.lookupValue("link"), link.getTextContent());
        assertEquals(String.valueOf(root.getElementsByTagName("link").getLength()), item.countChildrenNamed("link"));
        assertEquals(0, root.getElementsByTagName("empty").item(0).getChildNodes().getLength());

        String source = "<item>own<title>T</title><link>L</link></item>";
        ParsedNode parsed = new ParsedNode("item", null);
        parsed.text = "own";
        parsed.start = source.indexOf("own");
        parsed.end = source.indexOf("</item>");
        ParsedNode title = new ParsedNode("title", parsed);
        title.from = source.indexOf("<title>");
        title.to = source.indexOf("<link>");
        ParsedNode second = new ParsedNode("link", parsed);
        second.from = title.to;
        second.to = parsed.end;
        assertEquals("own<title>T</title><link>L</link>", new XmlNode(new SourceText(source), parsed, true).getValue());
    }

    private static JsonPathNode jsonChild(JsonPathNode parent, String name, String text) {
        JsonPathNode node = new JsonPathNode(parent, name, 0);
        node.setText(text);
        parent.appendChild(node);
        return node;
    }

    @Test
    void jsonPathNodePathsMatchTheSameXPathOverAnEqualXmlTree() throws Exception {
        String[][] items = { {"book", "A"}, {"magazine", "M"}, {"book", "B"}, {"book", "C"} };
        JsonPathNode root = new JsonPathNode(null, "json", 0);
        JsonPathNode store = jsonChild(root, "store", "");
        StringBuilder xml = new StringBuilder("<json><store>");
        for (String[] item : items) {
            jsonChild(jsonChild(store, item[0], ""), "title", item[1]);
            xml.append("<" + item[0] + "><title>" + item[1] + "</title></" + item[0] + ">");
        }
        org.w3c.dom.Document document = parseXml(xml.append("</store></json>").toString());
        javax.xml.xpath.XPath xpath = javax.xml.xpath.XPathFactory.newInstance().newXPath();
        String[][] paths = {
            {"$.store.book[1].title", "store/book[2]/title", "/json/store/book[2]/title"},
            {"$['store']['book'][0].title", "store/book[1]/title", "/json/store/book[1]/title"},
            {"$.store.book[last()-1].title", "store/book[last()-1]/title", "/json/store/book[last()-1]/title"},
            {"$.store.magazine.title", "store/magazine/title", "/json/store/magazine/title"},
        };
        for (String[] path : paths) {
            String expected = xpath.evaluate(path[2], document);
            assertEquals(expected, root.resolve(new PathSegment(path[0])).getText(), path[0]);
            assertEquals(expected, root.selectNode(new java.util.StringTokenizer(path[1], "/"), false, false).getText(), path[1]);
        }
        assertEquals(null, root.resolve(new PathSegment("$.store.book[7].title")));
        JsonPathNode inserted = new JsonPathNode(null, "book", 0);
        assertTrue(store.findChild("magazine").insertAt(inserted, 0));
        jsonChild(inserted, "title", "D");
        assertEquals("/json/store/book/title", inserted.getFirstChild().getSimplePath());
        assertEquals("D", root.resolve(new PathSegment("$.store.book[1].title")).getText());
    }
    @Test
    void streamParserHandlerSplitsAnXmppStreamIntoStanzas() throws Exception {
        java.util.List<String> parts = new java.util.ArrayList<>();
        StreamParserListener listener = new StreamParserListener() {
            public void onStreamStart(String text) { parts.add("start " + text); }
            public void onStanza(String text) { parts.add(text); }
            public void onStreamEnd(String text) { parts.add("end " + text); }
        };
        String open = "<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' to='example.com'>";
        String message = "<message to='a@example.com' note='1 > 0'><body>fish &amp; chips</body><!-- a <comment> --></message>";
        String stream = open + message + "<presence/></stream:stream>";
        StreamParserHandler handler = new StreamParserHandler(listener, null);
        for (int i = 0; i < stream.length(); i += 7) {
            handler.characters(stream.substring(i, Math.min(stream.length(), i + 7)));
        }
        assertEquals(java.util.List.of("start " + open, message, "<presence/>", "end </stream:stream>"), parts);
        assertEquals("fish & chips", parseXml(parts.get(1)).getDocumentElement().getTextContent());
        handler.reset();
        assertEquals(603, codeOf(() -> handler.characters("<stream xmlns='jabber:client'>")));
    }
    @Test
    void binaryAttachmentSavesItsDataUnderItsFileName(@TempDir Path dir) throws Exception {
        byte[] data = sample(500);
        BinaryAttachment attachment = new BinaryAttachment(data, "report.txt", "cid1", "text/plain", "");
        attachment.setSaveDirectory(dir.toString());
        assertEquals(dir.resolve("report.txt").toString(), attachment.getFilePath());
        assertArrayEquals(data, Files.readAllBytes(dir.resolve("report.txt")));
        assertArrayEquals(data, attachment.getInputStream().readAllBytes());
        ContentDisposition disposition = new ContentDisposition(attachment.getDisposition());
        assertEquals("attachment|report.txt", disposition.getDisposition() + "|" + disposition.getParameter("filename"));

        BinaryAttachment fromFile = new BinaryAttachment(dir.resolve("report.txt").toString());
        assertArrayEquals(data, fromFile.getData());
        try (java.io.OutputStream out = fromFile.getOutputStream()) {
            out.write(new byte[] {1, 2});
        }
        assertArrayEquals(new byte[] {1, 2}, fromFile.getData());
    }
}

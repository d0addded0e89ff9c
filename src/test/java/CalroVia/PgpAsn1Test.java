package CalroVia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.cert.CertificateFactory;
import java.util.HexFormat;
import java.util.List;
import javax.crypto.spec.RC2ParameterSpec;
import org.ietf.jgss.Oid;
import org.junit.jupiter.api.Test;

class PgpAsn1Test {

    private static byte[] hex(String text) {
        return HexFormat.of().parseHex(text);
    }

    private static String hex(byte[] bytes) {
        return HexFormat.of().formatHex(bytes);
    }

    private static byte[] concat(String hexPrefix, String text) {
        byte[] prefix = hex(hexPrefix), body = text.getBytes(StandardCharsets.US_ASCII);
        byte[] all = java.util.Arrays.copyOf(prefix, prefix.length + body.length);
        System.arraycopy(body, 0, all, prefix.length, body.length);
        return all;
    }

    @Test
    void pgpPacketLengthsFollowTheRfc4880Examples() {
        String[] expected = { "64", "c5fb", "ff000186a0" };
        int[] lengths = { 100, 1723, 100000 };
        for (int i = 0; i < lengths.length; ++i) {
            ByteBuffer2 header = new ByteBuffer2();
            PgpPacket.writeLength(header, lengths[i], false);
            assertEquals(expected[i], hex(header.getBytes()));
            assertEquals(lengths[i], PgpPacket.decodeLength(header.getBytes(), true, false));
        }
        assertTrue(PgpPacket.isPartialLength((byte) 0xef));
        assertEquals(32768, PgpPacket.decodeLength(new byte[] { (byte) 0xef }, true, false));
    }

    @Test
    void onePassSignaturePacketWritesAndReadsVersions3And6() {
        byte[] id = hex("0102030405060708");
        OnePassSignaturePacket v3 = new OnePassSignaturePacket();
        v3.setKeyId(id, 8);
        v3.setHashAlgorithm(8);
        byte[] body = v3.getBytes();
        assertEquals("03000801" + "0102030405060708" + "01", hex(body));
        assertTrue(v3.toString().contains("One-Pass Signature,\tlen: 13\r\n\tVersion: 3\r\n\tSignature Type: 0, Binary document\r\n\tHash Algorithm: SHA2-256"));
        assertTrue(v3.toString().contains("KeyId: 0102030405060708"));
        OnePassSignaturePacket read = new OnePassSignaturePacket();
        read.appendBytes(body, body.length);
        assertArrayEquals(id, read.getKeyId());
        assertEquals(8, read.getHashAlgorithm());
        assertFalse(read.isNested());

        OnePassSignaturePacket v6 = new OnePassSignaturePacket();
        v6.setVersion(6);
        v6.setHashAlgorithm(10);
        v6.setFingerprint(new byte[32], 32);
        v6.setNested(true);
        byte[] body6 = v6.getBytes();
        assertEquals(4 + 1 + 32 + 32 + 1, body6.length);
        OnePassSignaturePacket read6 = new OnePassSignaturePacket();
        read6.appendBytes(body6, body6.length);
        assertEquals(6, read6.getVersion());
        assertArrayEquals(v6.getSalt(), read6.getSalt());
        assertTrue(read6.isNested());

        OnePassSignaturePacket v4 = new OnePassSignaturePacket();
        v4.appendBytes(hex("04000801"), 4);
        assertEquals(108, assertThrows(CodecException.class, v4::getVersion).getCode());
        assertEquals(114, assertThrows(CodecException.class, () -> new OnePassSignaturePacket().getBytes()).getCode());
    }

    @Test
    void oidValueReadsAndWritesTheJdkEncoding() throws Exception {
        byte[] der = new Oid("1.2.840.113549.1.7.2").getDER();
        OidValue oid = new OidValue();
        oid.load(der);
        assertEquals("1.2.840.113549.1.7.2", oid.oid);
        PayloadWriter out = new PayloadWriter();
        oid.writeTo(out);
        assertArrayEquals(der, out.toByteArray());
    }

    @Test
    void rc2CipherWritesTheParametersAsTheJdkDoes() throws Exception {
        byte[] iv = hex("0001020304050607");
        for (int bits : new int[] { 128, 40 }) {
            RC2Cipher rc2 = new RC2Cipher();
            rc2.setKeySize(bits);
            rc2.cbcState.bytes = iv;
            PayloadWriter out = new PayloadWriter();
            rc2.writeTo(out);
            AlgorithmParameters jdk = AlgorithmParameters.getInstance("RC2");
            jdk.init(new RC2ParameterSpec(bits, iv));
            assertArrayEquals(jdk.getEncoded(), out.toByteArray());
            RC2Cipher read = new RC2Cipher();
            read.load(out.toByteArray());
            assertEquals(bits, read.getKeySize());
            assertArrayEquals(iv, read.cbcState.bytes);
        }
        assertEquals(223, assertThrows(CodecException.class, () -> new RC2Cipher().setKeySize(56)).getCode());
    }

    @Test
    void cmsSignedDataOfTheJdkIsReadAndWrittenBack() throws Exception {
        byte[] pkcs7 = CertificateFactory.getInstance("X.509").generateCertPath(List.of()).getEncoded("PKCS7");
        CompositeEncoder contentInfo = new CompositeEncoder();
        contentInfo.load(pkcs7);
        assertTrue(contentInfo.decoded);
        assertEquals("1.2.840.113549.1.7.2", contentInfo.firstPart.oid);
        PayloadCodec signedData = new PayloadCodec();
        signedData.load(contentInfo.secondPart.bytes);
        assertTrue(signedData.decoded);
        assertEquals(1, signedData.versionField.value);
        assertTrue(signedData.trailer.decoded);
        assertEquals(0, signedData.trailer.items.size());
        PayloadWriter out = new PayloadWriter();
        signedData.writeTo(out);
        assertArrayEquals(contentInfo.secondPart.bytes, out.toByteArray());
        out = new PayloadWriter();
        contentInfo.writeTo(out);
        assertArrayEquals(pkcs7, out.toByteArray());
    }

    @Test
    void utcTimeValueGivesTheFourDigitYear() {
        UtcTimeValue time = new UtcTimeValue();
        time.load(concat("170d", "250101000000Z"));
        assertEquals("20250101000000", time.getDateString());
        assertThrows(CodecException.class, () -> new UtcTimeValue("25010100000").getDateString());
    }

    @Test
    void generalNameReadsAndWritesSubjectAltNames() throws Exception {
        GeneralName dns = new GeneralName();
        dns.decode(concat("820b", "example.com"), 0);
        assertEquals("example.com", dns.value);
        GeneralName ip = new GeneralName();
        ip.decode(hex("87040a000001"), 0);
        assertEquals("10.0.0.1", ip.value);
        PayloadWriter out = new PayloadWriter();
        ip.writeTo(out);
        assertEquals("87040a000001", hex(out.toByteArray()));

        byte[] upnOid = new Oid("1.3.6.1.4.1.311.20.2.3").getDER();
        byte[] upn = concat("a0" + Integer.toHexString(upnOid.length + 20) + hex(upnOid) + "a0120c10", "user@example.com");
        GeneralName other = new GeneralName();
        assertEquals(upn.length, other.decode(upn, 0));
        assertEquals("user@example.com", other.value);

        GeneralName bad = new GeneralName();
        bad.setTag(0x87);
        bad.value = "1.2.3";
        assertThrows(CodecException.class, () -> bad.writeTo(new PayloadWriter()));
    }

    @Test
    void stringDecoderReadsTheNestedString() {
        StringDecoder decoder = new StringDecoder();
        decoder.load(concat("300ba00930070405", "hello"));
        assertEquals("hello", decoder.decoded);
    }

    @Test
    void protocolInfoReadsTheTextAndTheOptionalCode() {
        ProtocolInfo info = new ProtocolInfo();
        info.readFrom(new TagReader(join(concat("300a0403", "abc"), hex("a003020105"))), 0x30);
        assertEquals("abc", info.text);
        assertEquals(5, info.code);
        ProtocolInfo plain = new ProtocolInfo();
        plain.readFrom(new TagReader(concat("30050403", "abc")), 0x30);
        assertEquals("abc", plain.text);
        assertEquals(-1, plain.code);
    }

    private static byte[] join(byte[] a, byte[] b) {
        byte[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}

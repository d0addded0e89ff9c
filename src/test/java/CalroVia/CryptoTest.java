package CalroVia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.KeyPair;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Random;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class CryptoTest {

    private static byte[] hex(String text) {
        return HexFormat.of().parseHex(text);
    }

    private static byte[] random(int length) {
        byte[] bytes = new byte[length];
        new Random(length).nextBytes(bytes);
        return bytes;
    }

    @Test
    void teaGivesThePublishedVectorAndCbcRoundTrips() throws Exception {
        // mode 4 runs TEA forward alone (ECB), 3 forward chained (CBC), 1 backward chained
        assertEquals("41ea3a0a94baa940", HexFormat.of().formatHex(
                new DesBlockCipher(new byte[16], null, 4, 1, 32, 0).doFinal(new byte[8], 0, 8)));
        byte[] key = random(16), iv = random(8), data = random(20);
        byte[] sealed = new DesBlockCipher(key, iv, 3, 2, 32, 0).doFinal(data, 0, data.length);
        assertEquals(24, sealed.length);
        byte[] first = data.clone();
        for (int i = 0; i < 8; ++i) first[i] ^= iv[i];
        assertArrayEquals(Arrays.copyOf(sealed, 8), new DesBlockCipher(key, null, 4, 1, 32, 0).doFinal(first, 0, 8));
        assertArrayEquals(data, new DesBlockCipher(key, iv, 1, 2, 32, 0).doFinal(sealed, 0, sealed.length));
        assertThrows(CryptoException.class, () -> new DesBlockCipher(key, iv, 3, 1, 32, 0).doFinal(data, 0, 7));
    }

    @Test
    void cipherStreamEngineIsTwofishOnThePublishedVectors() throws Exception {
        assertEquals("9f589f5cf6122c32b6bfec2f2ae8c35a", HexFormat.of().formatHex(
                new CipherStreamEngine(new byte[16], null, 4, 1, 0).doFinal(new byte[16], 0, 16)));
        assertEquals("cfd1d2e5a9be9cdf501f13b892bd2248", HexFormat.of().formatHex(
                new CipherStreamEngine(hex("0123456789abcdeffedcba98765432100011223344556677"), null, 4, 1, 0).doFinal(new byte[16], 0, 16)));
        assertEquals("37527be0052334b89f0cfccae87cfa20", HexFormat.of().formatHex(
                new CipherStreamEngine(hex("0123456789abcdeffedcba987654321000112233445566778899aabbccddeeff"), null, 4, 1, 0).doFinal(new byte[16], 0, 16)));
    }

    @Test
    void aesCipherSpecEncryptsTheNistCbcVector() throws Exception {
        byte[] key = hex("603deb1015ca71be2b73aef0857d77811f352c073b6108d72d9810a30914dff4");
        byte[] iv = hex("000102030405060708090a0b0c0d0e0f");
        byte[] plain = hex("6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51");
        byte[] sealed = new AesCipherSpec().createEncryptor(key, iv).doFinal(plain, 0, plain.length);
        assertEquals("f58c4c04d6e5f1ba779eabfb5f7bfbd69cfc4e967edb808d679f777bc6702c7d", HexFormat.of().formatHex(sealed));
        javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance("AES/CBC/NoPadding");
        jdk.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        assertArrayEquals(jdk.doFinal(plain), sealed);
        assertArrayEquals(plain, new AesCipherSpec().createDecryptor(key, iv).doFinal(sealed, 0, sealed.length));
    }

    /** XTS with the JDK's AES: big-endian tweak of the counter, a new counter each 512 bytes, ciphertext stealing. */
    private static byte[] xtsReference(byte[] key, long counter, byte[] data) throws Exception {
        javax.crypto.Cipher data1 = javax.crypto.Cipher.getInstance("AES/ECB/NoPadding");
        data1.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"));
        javax.crypto.Cipher tweak = javax.crypto.Cipher.getInstance("AES/ECB/NoPadding");
        tweak.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 16, 16, "AES"));
        int tail = data.length % 16, whole = data.length / 16 - (tail > 0 ? 1 : 0);
        byte[] out = new byte[data.length];
        byte[] t = null;
        for (int j = 0; j <= whole; ++j) {
            if (j % 32 == 0) {
                t = tweak.doFinal(Xts.bigEndian(counter + j / 32));
            }
            if (j == whole) {
                break;
            }
            System.arraycopy(xorEncrypt(data1, Arrays.copyOfRange(data, 16 * j, 16 * j + 16), t), 0, out, 16 * j, 16);
            t = Xts.times2(t);
        }
        if (tail > 0) {
            byte[] cc = xorEncrypt(data1, Arrays.copyOfRange(data, 16 * whole, 16 * whole + 16), t);
            byte[] pp = cc.clone();
            System.arraycopy(data, 16 * whole + 16, pp, 0, tail);
            System.arraycopy(xorEncrypt(data1, pp, Xts.times2(t)), 0, out, 16 * whole, 16);
            System.arraycopy(cc, 0, out, 16 * whole + 16, tail);
        }
        return out;
    }

    private static byte[] xorEncrypt(javax.crypto.Cipher cipher, byte[] block, byte[] t) throws Exception {
        for (int i = 0; i < 16; ++i) block[i] ^= t[i];
        byte[] out = cipher.doFinal(block);
        for (int i = 0; i < 16; ++i) out[i] ^= t[i];
        return out;
    }

    private static class Xts {
        static byte[] bigEndian(long value) {
            byte[] bytes = new byte[16];
            for (int i = 0; i < 8; ++i) bytes[15 - i] = (byte) (value >>> (8 * i));
            return bytes;
        }

        static byte[] times2(byte[] t) {
            byte[] out = new byte[16];
            int carry = 0;
            for (int i = 0; i < 16; ++i) {
                out[i] = (byte) ((t[i] << 1) | carry);
                carry = (t[i] >>> 7) & 1;
            }
            if (carry != 0) out[0] ^= (byte) 0x87;
            return out;
        }
    }

    @Test
    void ocbCipherIsXtsOnTheIeeeVectorAndTheJdkAes() throws Exception {
        assertEquals("917cf69ebd68b2ec9b9fe9a3eadda692cd43d2f59598ed858c02c2652fbf922e", HexFormat.of().formatHex(
                new OcbCipher(new byte[32], true).doFinal(new byte[32], 0, 32)));
        byte[] key = random(32), data = random(600);
        OcbCipher encryptor = new OcbCipher(key, true);
        encryptor.setCounter(5);
        byte[] sealed = encryptor.doFinal(data, 0, data.length);
        assertArrayEquals(xtsReference(key, 5, data), sealed);
        OcbCipher decryptor = new OcbCipher(key, false);
        decryptor.setCounter(5);
        assertArrayEquals(data, decryptor.doFinal(sealed, 0, sealed.length));
        assertEquals("Invalid Input.", assertThrows(CryptoException.class, () -> encryptor.doFinal(data, 0, 10)).getMessage());
    }

    @Test
    void gcmRecordCipherSealsRecordsTheJdkOpens() throws Exception {
        byte[] data = "record body".getBytes(StandardCharsets.UTF_8);
        for (String flags : new String[] { "AES128GCM", "AES256" }) {
            GcmRecordCipher sender = new GcmRecordCipher();
            sender.initialize(flags, "secret", "salt", true);
            sender.applyAead(true, data, 0, data.length);
            byte[] record = sender.encrypt(data, 0, data.length);

            boolean gcm = flags.endsWith("GCM");
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec("secret".toCharArray(), "salt".getBytes(StandardCharsets.ISO_8859_1), 1024, gcm ? 128 : 256)).getEncoded();
            int ivLength = gcm ? 12 : 16;
            javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance(gcm ? "AES/GCM/NoPadding" : "AES/CBC/NoPadding");
            if (gcm) {
                assertEquals("5876f6d53c4da65c9914f1606a97969b", HexFormat.of().formatHex(key));
                jdk.init(javax.crypto.Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, record, 0, 12));
                jdk.updateAAD("NSRUDP_tag".getBytes(StandardCharsets.ISO_8859_1));
            } else {
                jdk.init(javax.crypto.Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(record, 0, 16));
            }
            byte[] plain = jdk.doFinal(record, ivLength, record.length - ivLength);
            assertEquals(16, plain.length);
            assertArrayEquals(data, Arrays.copyOfRange(plain, 1 + plain[0], plain.length));
            assertArrayEquals(new byte[plain[0]], Arrays.copyOfRange(plain, 1, 1 + plain[0]));

            GcmRecordCipher receiver = new GcmRecordCipher();
            receiver.initialize(flags, "secret", "salt", false);
            receiver.applyAead(false, record, 0, record.length);
            assertArrayEquals(data, receiver.decrypt(record, 0, record.length));
        }
    }

    @Test
    void sha384HashGivesTheFipsVector() throws Exception {
        byte[] abc = "abc".getBytes(StandardCharsets.US_ASCII);
        byte[] digest = new Sha384Hash().digest(abc);
        assertEquals("cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed8086072ba1e7cc2358baeca134c825a7", HexFormat.of().formatHex(digest));
        assertArrayEquals(MessageDigest.getInstance("SHA-384").digest(abc), digest);
        assertThrows(CryptoException.class, () -> new Sha384Hash(new byte[16]));
    }

    @Test
    void keyMaterialCompletesRsaAndDsaKeysAsTheJdkMadeThem() throws Exception {
        KeyPairGenerator rsaGenerator = KeyPairGenerator.getInstance("RSA");
        rsaGenerator.initialize(1024);
        RSAPrivateCrtKey rsa = (RSAPrivateCrtKey) rsaGenerator.generateKeyPair().getPrivate();
        KeyMaterial material = new KeyMaterial();
        material.keyType = 1;
        material.rsaParams.modulus = rsa.getModulus().toByteArray();
        material.rsaParams.exponent = rsa.getPublicExponent().toByteArray();
        material.rsaParams.privateExponent = rsa.getPrivateExponent().toByteArray();
        material.rsaParams.p = rsa.getPrimeP().toByteArray();
        material.rsaParams.q = rsa.getPrimeQ().toByteArray();
        RsaKeyData exported = material.exportRsaPrivate();
        assertEquals(rsa.getPrimeExponentP(), new BigInteger(1, exported.dp));
        assertEquals(rsa.getPrimeExponentQ(), new BigInteger(1, exported.dq));
        assertEquals(rsa.getCrtCoefficient(), new BigInteger(1, exported.inverseQ));

        KeyPair dsa = KeyPairGenerator.getInstance("DSA").generateKeyPair();
        DSAPrivateKey x = (DSAPrivateKey) dsa.getPrivate();
        material.reset();
        material.keyType = 2;
        material.dsaParams.p = x.getParams().getP().toByteArray();
        material.dsaParams.q = x.getParams().getQ().toByteArray();
        material.dsaParams.g = x.getParams().getG().toByteArray();
        material.dsaParams.x = x.getX().toByteArray();
        assertEquals(((DSAPublicKey) dsa.getPublic()).getY(), new BigInteger(1, material.exportDsaPublic().y));
        assertEquals(288, assertThrows(CodecException.class, material::exportRsaPublic).getCode());
    }
}

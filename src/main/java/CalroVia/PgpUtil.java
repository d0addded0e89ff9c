package CalroVia;

import java.nio.charset.StandardCharsets;

/**
 * OpenPGP helpers (RFC 4880, RFC 9580): big-endian numbers, bits and hex, salts, the
 * names of packet tags, subpacket types and algorithm ids, and the packet error messages.
 */
class PgpUtil
{
  private static final String[] PACKET_NAMES = { "Reserved", "Public-Key Encrypted Session Key", "Signature",
    "Symmetric-Key Encrypted Session Key", "One-Pass Signature", "Secret-Key", "Public-Key", "Secret-Subkey",
    "Compressed Data", "Symmetrically Encrypted Data", "Marker", "Literal Data", "Trust", "User ID",
    "Public-Subkey", null, null, "User Attribute", "Symmetrically Encrypted and Integrity Protected Data",
    "Modification Detection Code", null, "Padding" };
  private static final String[] SUBPACKET_NAMES = { null, null, "Signature Creation Time",
    "Signature Expiration Time", "Exportable Certification", "Trust Signature", "Regular Expression",
    "Revocable", null, "Key Expiration Time", null, "Preferred Symmetric Ciphers", "Revocation Key", null,
    null, null, "Issuer Key ID", null, null, null, "Notation Data", "Preferred Hash Algorithms",
    "Preferred Compression Algorithms", "Key Server Preferences", "Preferred Key Server", "Primary User ID",
    "Policy URI", "Key Flags", "Signer's User ID", "Reason for Revocation", "Features", "Signature Target",
    "Embedded Signature", "Issuer Fingerprint", null, "Intended Recipient Fingerprint", null,
    null, null, "Preferred AEAD Ciphersuites" };
  private static final String[] HASH_NAMES = { null, "MD5", "SHA-1", "RIPEMD-160", null, null, null, null,
    "SHA2-256", "SHA2-384", "SHA2-512", "SHA2-224", "SHA3-256", null, "SHA3-512" };
  private static final String[] PUBLIC_KEY_NAMES = { null, "RSA (Encrypt or Sign)", "RSA Encrypt-Only",
    "RSA Sign-Only", null, null, null, null, null, null, null, null, null, null, null, null, "Elgamal (Encrypt-Only)",
    "DSA", "ECDH", "ECDSA", null, null, "EdDSALegacy", null, null, "X25519", "X448", "Ed25519", "Ed448" };

  /** The length bytes at off as a big-endian number. */
  static int readInt(byte[] bytes, int off, int len)
  {
    return (int) readLong(bytes, off, len);
  }

  /** The length bytes at off as a big-endian number. */
  static long readLong(byte[] bytes, int off, int len)
  {
    long value = 0;
    for (int i = 0; i < len; ++i) {
      value = (value << 8) | (bytes[off + i] & 0xFF);
    }
    return value;
  }

  /** Appends the low len bytes of value, big-endian. */
  static void writeInt(ByteBuffer2 body, int value, int len)
  {
    for (int i = len - 1; i >= 0; --i) {
      body.append((byte) (value >>> (8 * i)));
    }
  }

  /** True when bit (0 the lowest, 7 the highest) of value is set. */
  static boolean isBitSet(byte value, int bit)
  {
    return ((value >> bit) & 1) != 0;
  }

  /** Appends len bytes of bytes from off. */
  static void appendRange(ByteBuffer2 body, byte[] bytes, int off, int len)
  {
    body.append(ByteArrays.slice(bytes, off, len));
  }

  /** A text as OpenPGP writes it (UTF-8). */
  static byte[] encodeString(String value)
  {
    return value.getBytes(StandardCharsets.UTF_8);
  }

  /** Appends the first len bytes of bytes in hex. */
  static void appendHex(byte[] bytes, int len, ByteBuffer2 out)
  {
    out.append(ByteArrays.toHexString(ByteArrays.slice(bytes, 0, len)));
  }

  /** The v6 signature salt size of a hash algorithm (RFC 9580 table 23); 0 where none is defined. */
  static int getSaltSize(int hashAlgorithm)
  {
    switch (hashAlgorithm) {
      case 8: case 11: case 12: return 16;
      case 9: return 24;
      case 10: case 14: return 32;
    }
    return 0;
  }

  /** Appends len random salt bytes. */
  static void fillSalt(ByteBuffer2 salt, int len)
  {
    salt.append(RandomBytes.generate(len));
  }

  private static String name(String[] names, int id)
  {
    return id >= 0 && id < names.length && names[id] != null ? names[id] : "Unknown (" + id + ")";
  }

  static String getPacketName(int tag) { return name(PACKET_NAMES, tag); }

  static String getSubpacketName(int type) { return name(SUBPACKET_NAMES, type); }

  static String getHashAlgorithmName(int id) { return name(HASH_NAMES, id); }

  static String getPublicKeyAlgorithmName(int id) { return name(PUBLIC_KEY_NAMES, id); }

  static String getSignatureTypeName(int type)
  {
    switch (type) {
      case 0x00: return "Binary document";
      case 0x01: return "Canonical text document";
      case 0x02: return "Standalone";
      case 0x10: return "Generic certification";
      case 0x11: return "Persona certification";
      case 0x12: return "Casual certification";
      case 0x13: return "Positive certification";
      case 0x18: return "Subkey binding";
      case 0x19: return "Primary key binding";
      case 0x1F: return "Direct key";
      case 0x20: return "Key revocation";
      case 0x28: return "Subkey revocation";
      case 0x30: return "Certification revocation";
      case 0x40: return "Timestamp";
      case 0x50: return "Third-party confirmation";
    }
    return "Unknown (" + type + ")";
  }

  /** The packet error messages: 105 reading, 106 writing, 114 a missing key id or fingerprint. */
  static String getErrorMessage(int code)
  {
    switch (code) {
      case 105: return "Invalid packet: the data ends too soon or a length is invalid.";
      case 106: return "Cannot write the packet: a value is missing or out of range.";
      case 114: return "The signing key's ID or fingerprint is not set.";
    }
    return "Packet error " + code + ".";
  }
}

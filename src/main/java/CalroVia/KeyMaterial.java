/*
 * Holds one asymmetric key whose algorithm is chosen by keyType (1 RSA, 2 DSA, 3 ECDSA, 4 EdDSA, 0
 * after reset), with one parameter object per algorithm and a property table for a key name and a
 * PEM body. The export methods copy chosen fields into a fresh parameter object and throw
 * CodecException when the type differs or private data is missing. RSA and DSA exports first fill
 * in derivable values through the private complete helpers. copy builds a new instance from the
 * public export alone, and matches compares two instances field by field.
 */
package CalroVia;

import java.math.BigInteger;
import java.util.Hashtable;

class KeyMaterial
{
  /**
   * Only values 1 to 4 name a key type; for any other value hasKeyData and matches return false
   * and every export throws.
   */
  public int keyType;
  public RsaKeyData rsaParams = new RsaKeyData();
  
  public DsaKeyData dsaParams = new DsaKeyData();
  
  public EcKeyData ecdsaParams = new EcKeyData();
  
  public EcKeyData eddsaParams = new EcKeyData();
  
  /**
   * Used for the __KEY_NAME__ and __PUBLIC_KEY_PEM_BODY__ entries; reset clears it.
   */
  public Hashtable properties = new Hashtable();
  
  public KeyMaterial()
  {
    // reset replaces every parameter object, so a new instance starts with keyType 0 and empty
    // parameters.
    reset();
  }
  
  public boolean hasKeyData()
  {
    switch (keyType)
    {
    case 1: 
      // An RSA key counts as private when it has a modulus plus either the private exponent or all
      // four of p, q, dp and dq; inverseQ is not needed.
      return ((rsaParams.modulus != null) && (rsaParams.modulus.length > 0)) && (((rsaParams.privateExponent != null) && (rsaParams.privateExponent.length > 0)) || ((rsaParams.p != null) && (rsaParams.p.length > 0) && (rsaParams.q != null) && (rsaParams.q.length > 0) && (rsaParams.dp != null) && (rsaParams.dp.length > 0) && (rsaParams.dq != null) && (rsaParams.dq.length > 0)));
    case 2: 
      // DSA needs p, q, g and x; y is not checked because completeDsaKey can derive it.
      return (dsaParams.p != null) && (dsaParams.p.length > 0) && (dsaParams.q != null) && (dsaParams.q.length > 0) && (dsaParams.g != null) && (dsaParams.g.length > 0) && (dsaParams.x != null) && (dsaParams.x.length > 0);
    case 3: 
      return (ecdsaParams.privateScalar != null) && (ecdsaParams.privateScalar.length > 0);
    case 4: 
      return (eddsaParams.privateKey != null) && (eddsaParams.privateKey.length > 0);
    }
    return false;
  }
  
  public boolean isRsa()
  {
    return keyType == 1;
  }
  
  public boolean isDsa()
  {
    return keyType == 2;
  }
  
  public boolean isEcdsa()
  {
    return keyType == 3;
  }
  
  public boolean isEddsa()
  {
    return keyType == 4;
  }
  
  public RsaKeyData exportRsaPublic()
  {
    if (keyType == 1)
    {
      RsaKeyData keyData = new RsaKeyData();
      // The arrays are assigned by reference, so the exported object shares them with this key.
      keyData.exponent = rsaParams.exponent;
      keyData.modulus = rsaParams.modulus;
      return keyData;
    }
    throw new CodecException(288, "Cannot export RSA parameters from a non-RSA key store.");
  }
  
  public RsaKeyData exportRsaPrivate()
  {
    if (keyType == 1)
    {
      if (hasKeyData())
      {
        RsaKeyData keyData = new RsaKeyData();
        keyData.exponent = rsaParams.exponent;
        keyData.modulus = rsaParams.modulus;
        keyData.p = rsaParams.p;
        keyData.q = rsaParams.q;
        keyData.dp = rsaParams.dp;
        keyData.dq = rsaParams.dq;
        keyData.inverseQ = rsaParams.inverseQ;
        keyData.privateExponent = rsaParams.privateExponent;
        
        // completeRsaKey may fill dp, dq and inverseQ on the new object only; rsaParams keeps its
        // own values.
        keyData = completeRsaKey(keyData);
        return keyData; }
      throw new CodecException(288, "Cannot export RSA private parameters.");
    }
    throw new CodecException(288, "Cannot export RSA parameters from a non-RSA key store.");
  }
  
  public DsaKeyData exportDsaPublic()
  {
    if (keyType == 2)
    {
      DsaKeyData keyData = new DsaKeyData();
      keyData.p = dsaParams.p;
      keyData.q = dsaParams.q;
      keyData.g = dsaParams.g;
      // A missing y is derived from x, and the completed object is stored back as dsaParams, so
      // later calls reuse the derived y.
      if (dsaParams.y == null)
      {
        if (dsaParams.x == null) {
          throw new CodecException(280, "DSA key data contained no public or private values.");
        }
        dsaParams = completeDsaKey(dsaParams);
      }
      keyData.y = dsaParams.y;
      
      return keyData;
    }
    throw new CodecException(288, "Cannot export DSA parameters from a non-DSA key store.");
  }
  
  public DsaKeyData exportDsaPrivate()
  {
    if (keyType == 2)
    {
      if (hasKeyData())
      {
        DsaKeyData keyData = new DsaKeyData();
        // Completion runs on dsaParams itself, so a derived y is kept on this key before the
        // fields are copied out.
        dsaParams = completeDsaKey(dsaParams);
        keyData.p = dsaParams.p;
        keyData.q = dsaParams.q;
        keyData.g = dsaParams.g;
        keyData.y = dsaParams.y;
        keyData.x = dsaParams.x;
        return keyData; }
      throw new CodecException(288, "Cannot export DSA private parameters.");
    }
    throw new CodecException(288, "Cannot export DSA parameters from a non-DSA key store.");
  }
  
  public EcKeyData exportEcdsaPublic()
  {
    if (keyType == 3)
    {
      EcKeyData keyData = new EcKeyData();
      keyData.curveType = ecdsaParams.curveType;
      keyData.curveName = ecdsaParams.curveName;
      // Public ECDSA export makes no checks, so x and y can be null when they were never set.
      keyData.x = ecdsaParams.x;
      keyData.y = ecdsaParams.y;
      
      return keyData;
    }
    throw new CodecException(288, "Cannot export ECDSA parameters from a non-ECDSA key store.");
  }
  
  public EcKeyData exportEcdsaPrivate()
  {
    if (keyType == 3)
    {
      if (hasKeyData())
      {
        EcKeyData keyData = new EcKeyData();
        keyData.curveType = ecdsaParams.curveType;
        keyData.curveName = ecdsaParams.curveName;
        keyData.x = ecdsaParams.x;
        keyData.y = ecdsaParams.y;
        keyData.privateScalar = ecdsaParams.privateScalar;
        return keyData; }
      throw new CodecException(288, "Cannot export ECDSA private parameters.");
    }
    throw new CodecException(288, "Cannot export ECDSA parameters from a non-ECDSA key store.");
  }
  
  public EcKeyData exportEddsaPublic()
  {
    if (keyType == 4)
    {
      // Unlike the ECDSA export, the EdDSA public export throws when EcKeyData reports no public
      // key.
      if (eddsaParams.hasPublicKey())
      {
        EcKeyData keyData = new EcKeyData();
        keyData.curveType = eddsaParams.curveType;
        keyData.curveName = eddsaParams.curveName;
        keyData.publicKey = eddsaParams.publicKey;
        return keyData; }
      throw new CodecException(288, "Cannot export EdDSA public parameters.");
    }
    throw new CodecException(288, "Cannot export EdDSA parameters from a non-EdDSA key store.");
  }
  
  public EcKeyData exportEddsaPrivate()
  {
    if (keyType == 4)
    {
      if (eddsaParams.hasPrivateKey())
      {
        EcKeyData keyData = new EcKeyData();
        keyData.curveType = eddsaParams.curveType;
        keyData.curveName = eddsaParams.curveName;
        keyData.publicKey = eddsaParams.publicKey;
        keyData.privateKey = eddsaParams.privateKey;
        return keyData; }
      throw new CodecException(288, "Cannot export EdDSA private parameters.");
    }
    throw new CodecException(288, "Cannot export EdDSA parameters from a non-EdDSA key store.");
  }
  
  public KeyMaterial copy()
  {
    // The copy carries only public values and no properties. For DSA it can throw or derive y as
    // exportDsaPublic does, and for EdDSA it throws when no public key is present.
    KeyMaterial keyMaterial = new KeyMaterial();
    keyMaterial.keyType = keyType;
    if (isRsa()) {
      keyMaterial.rsaParams = exportRsaPublic();
    } else if (isDsa()) {
      keyMaterial.dsaParams = exportDsaPublic();
    } else if (isEcdsa()) {
      keyMaterial.ecdsaParams = exportEcdsaPublic();
    } else if (isEddsa()) {
      keyMaterial.eddsaParams = exportEddsaPublic();
    }
    return keyMaterial;
  }
  
  public boolean matches(KeyMaterial material)
  {
    if ((isRsa()) && (material.isRsa())) {
      // Every field must agree, so a public-only key never matches the same key holding private
      // values; two keys of different types fall through to false.
      return (bytesEqual(rsaParams.exponent, material.rsaParams.exponent)) && (bytesEqual(rsaParams.modulus, material.rsaParams.modulus)) && (bytesEqual(rsaParams.p, material.rsaParams.p)) && (bytesEqual(rsaParams.q, material.rsaParams.q)) && (bytesEqual(rsaParams.dp, material.rsaParams.dp)) && (bytesEqual(rsaParams.dq, material.rsaParams.dq)) && (bytesEqual(rsaParams.inverseQ, material.rsaParams.inverseQ)) && (bytesEqual(rsaParams.privateExponent, material.rsaParams.privateExponent));
    }
    if ((isDsa()) && (material.isDsa())) {
      // For DSA, j, seed and counter are compared as well as the key values.
      return (bytesEqual(dsaParams.p, material.dsaParams.p)) && (bytesEqual(dsaParams.q, material.dsaParams.q)) && (bytesEqual(dsaParams.g, material.dsaParams.g)) && (bytesEqual(dsaParams.y, material.dsaParams.y)) && (bytesEqual(dsaParams.j, material.dsaParams.j)) && (bytesEqual(dsaParams.x, material.dsaParams.x)) && (bytesEqual(dsaParams.seed, material.dsaParams.seed)) && (dsaParams.counter == material.dsaParams.counter);
    }
    if ((isEcdsa()) && (material.isEcdsa())) {
      return (ecdsaParams.curveType == material.ecdsaParams.curveType) && (bytesEqual(ecdsaParams.x, material.ecdsaParams.x)) && (bytesEqual(ecdsaParams.y, material.ecdsaParams.y)) && (bytesEqual(ecdsaParams.privateScalar, material.ecdsaParams.privateScalar));
    }
    if ((isEddsa()) && (material.isEddsa())) {
      return (eddsaParams.curveType == material.eddsaParams.curveType) && (bytesEqual(eddsaParams.publicKey, material.eddsaParams.publicKey)) && (bytesEqual(eddsaParams.privateKey, material.eddsaParams.privateKey));
    }
    return false;
  }
  
  public void reset()
  {
    keyType = 0;
    // Fresh objects are created instead of clearing fields, so arrays handed out earlier by the
    // exports are left as they were.
    rsaParams = new RsaKeyData();
    dsaParams = new DsaKeyData();
    ecdsaParams = new EcKeyData();
    eddsaParams = new EcKeyData();
    properties.clear();
  }
  
  private RsaKeyData completeRsaKey(RsaKeyData keyData)
  {
    if (keyData.modulus == null) {
      throw new CodecException(280, "RSA key data contained no modulus.");
    }
    // When the public exponent is absent but the private exponent is present, the data is returned
    // as is and no CRT values are derived.
    if (keyData.exponent == null)
    {
      if (keyData.privateExponent == null) {
        throw new CodecException(280, "RSA key data contained no public or private values.");
      }
    }
    else {
      try
      {
        // derive the CRT values that are missing
        if ((keyData.privateExponent != null) && (keyData.exponent != null) && (keyData.p != null) && (keyData.q != null))
        {
          // n holds the private exponent d, so dp = d mod (p-1) and dq = d mod (q-1); for example
          // d=7 and p=5 give dp = 7 mod 4 = 3.
          BigInteger n = new BigInteger(1, keyData.privateExponent);
          BigInteger p = new BigInteger(1, keyData.p);
          BigInteger q = new BigInteger(1, keyData.q);
          if (keyData.dp == null) {
            // toByteArray gives big-endian two's complement, so the result can begin with an extra
            // zero byte when its top bit is set.
            keyData.dp = n.mod(p.subtract(BigInteger.ONE)).toByteArray();
          }
          if (keyData.dq == null) {
            keyData.dq = n.mod(q.subtract(BigInteger.ONE)).toByteArray();
          }
          if (keyData.inverseQ == null) {
            // inverseQ = q^-1 mod p, for example q=3 and p=5 give 2 because 3*2 = 6 ≡ 1. When no
            // inverse exists, modInverse throws ArithmeticException, which the catch turns into a
            // CodecException.
            keyData.inverseQ = q.modInverse(p).toByteArray();
          }
        }
      }
      catch (Exception e)
      {
        throw new CodecException(280, "Could not validate RSA key data.");
      }
    }
    return keyData;
  }
  
  private DsaKeyData completeDsaKey(DsaKeyData keyData)
  {
    // Both callers pass dsaParams itself, so these checks read the same object as the argument.
    if ((dsaParams.p == null) || (dsaParams.q == null) || (keyData.g == null)) {
      throw new CodecException(280, "DSA key data is missing one or more parameters.");
    }
    if (keyData.y == null)
    {
      if (keyData.x == null) {
        throw new CodecException(280, "DSA key data contained no public or private values.");
      }
      // public value y = g^x mod p
      BigInteger g = new BigInteger(1, keyData.g);
      BigInteger p = new BigInteger(1, keyData.p);
      BigInteger x = new BigInteger(1, keyData.x);
      // For example g=2, x=3 and p=11 give y = 8 mod 11 = 8.
      keyData.y = g.modPow(x, p).toByteArray();
    }
    return keyData;
  }
  
  public String getKeyName()
  {
    // An unset name yields the empty string rather than null.
    if (!properties.containsKey("__KEY_NAME__")) {
      return "";
    }
    return (String)properties.get("__KEY_NAME__");
  }
  
  public void setKeyName(String keyName)
  {
    properties.put("__KEY_NAME__", keyName);
  }
  
  public void setPublicKeyPem(byte[] pemKeyBody)
  {
    properties.put("__PUBLIC_KEY_PEM_BODY__", pemKeyBody);
  }
  
  public byte[] getPublicKeyPem()
  {
    if (!properties.containsKey("__PUBLIC_KEY_PEM_BODY__")) {
      // Returns the shared Constants.EMPTY_BYTES when no PEM body was set.
      return Constants.EMPTY_BYTES;
    }
    return (byte[])properties.get("__PUBLIC_KEY_PEM_BODY__");
  }
  
  private boolean bytesEqual(byte[] b1, byte[] b2)
  {
    // Two nulls are equal, a null and an array are not, and two arrays compare by content.
    if ((b1 == null) && (b2 == null)) {
      return true;
    }
    if ((b1 != null) && (b2 != null) && (java.util.Arrays.equals(b1, b2))) {
      return true;
    }
    return false;
  }
}

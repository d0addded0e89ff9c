package CalroVia;

import java.util.Locale;
import java.util.Vector;

/**
 * The MimeCodec class supports the decoding of MIME data
 * as well as the encoding and decoding of character data
 * with specific character sets.
 * <p>
 * The decoding of MIME message components is accomplished by
 * first reassembling many fragmented lines and then interpreting
 * the bytes in the complete data string.  The characters in the
 * data string may not match the actual characters of the text being
 * presented since multi-byte characters may have been split across
 * multiple lines.  Further, a particular byte in the data string may
 * represent different characters, depending on the preceding bytes in
 * the data string.
 * <p>
 * Once a MIME component (header value or message body part) has been
 * completely reassembled, the decodeHeader and decode methods provided
 * by this class are capable of reinterpreting the data string to return
 * the actual characters in the MIME component.  Some character sets include
 * bytes that can indicate a "shift-out" or a "shift-in".  When a shift-out
 * byte is encountered during processing of a character sequence,
 * two or more bytes in the data string following the shift-out byte
 * are to be interpreted together as a single character.
*/

class MimeCodec extends MimeCodecBase
{
  /**
   * Set only through setMode, which clamps any value other than 0 or 1 to 0.
   */
  private int mode;                           // 0 = default, 1 = Japanese
  private String primaryCharset;              // Primary character set
  private String secondaryCharset;            // Secondary character set
  private Vector charsets = new Vector();     // Vector of character sets
  /**
   * The list of character set names known to the MimeCodec class.
   */
  private static Vector charsetNames = new Vector();

  static
  {
    // The two sets that encodeSegments writes without RFC 2047 encoding.
    charsetNames.addElement("");
    charsetNames.addElement("US-ASCII");
  }

  /**
   * Constructs a MimeCodec instance whose mode depends on the default
   * locale of the JVM in which the MimeCodec is executing.
   *
   * @see #setMode
   */
  
  public MimeCodec()
  {
    this(true);
  }

  /**
   * Constructs a MimeCodec instance that, when languageSensitive is set,
   * uses the Japanese mode for a Japanese default locale and the default
   * mode otherwise.
   *
   * @see #setMode
   */
  
  public MimeCodec(boolean languageSensitive)
  {
    // When languageSensitive is false, setMode is never called. mode stays 0, charsets is empty
    // and both charsets stay null until set directly.
    if (languageSensitive)
    {
      Locale locale = Locale.getDefault();
     
      // Locale.JAPAN is ja_JP and Locale.JAPANESE is ja; a Japanese locale with any other country
      // or a variant gets mode 0.
      if (locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE))
      {
        setMode(1);
      }
      else
      {
        setMode(0);
      }
    }
  }

  /**
   * Sets the character sets to be used
   * by the MimeCodec for decoding and encoding data.
   *
   * @param newmode 0 - default character sets;
   *                1 - ISO-2022-JP as secondary character set.
   *                Any other value is treated as 0.
   */
  
  void setMode(int newmode)
  {
    this.mode = (newmode >= 0 && newmode < 2) ? newmode : 0;
    charsets = new Vector();
    switch (mode)
    {
      case 0:
         // In mode 0 the null primary blocks parseCharset. Mode 1 sets "" instead, so parseCharset
         // can still store a charset read from a header.
         primaryCharset = null;
         secondaryCharset = null;
         charsets.addElement("");
         charsets.addElement("US-ASCII");
         break;
      case 1:
         primaryCharset = "";
         secondaryCharset = "ISO-2022-JP";
         charsets.addElement("");
         charsets.addElement("US-ASCII");
         charsets.addElement("ISO-2022-JP");
         break;
    }
  }

  /**
   * Gets the current MODE.
   *
   * @return the current mode
   */
  int getMode()
  {
    return this.mode;
  }

  /**
   * Resets the MimeCodec to its initial configuration
   */
  void reset()
  {
    // Re-applies the current mode, discarding charsets set through setCharsetSpec, the setters or
    // parseCharset.
    setMode(mode);
  }

  /**
   * Gets the character set specification.
   *
   * @return the character set spec as a combination of 
   * the PrimaryCharset and SecondaryCharset in the format:
   * <PrimaryCharset>/<SecondaryCharset>
   */
  String getCharsetSpec()
  {
    // Examples: "" and "ISO-2022-JP" give "ISO-2022-JP"; "UTF-8" and "ISO-2022-JP" give
    // "UTF-8/ISO-2022-JP"; two equal sets appear once.
    String charSpec = primaryCharset==null ? "" : primaryCharset;
    
    if (secondaryCharset != null && 
        (secondaryCharset.length() > 0) &&
        !charSpec.equals(secondaryCharset) )
    {
      if (charSpec.length() > 0)
      {
        charSpec += "/";
      }
      charSpec += secondaryCharset;
    }
    return charSpec;
  }

  
  /**
   * Sets both character sets from a spec of the form
   * <PrimaryCharset>/<SecondaryCharset>; without a slash both get the whole spec.
   * Use setPrimaryCharset to set the primary charset directly.
   */
  void setCharsetSpec(String charSpec)
  {
    if (charSpec==null)
    {
      charSpec = "";
    }
    // Only the first slash splits. Example: "UTF-8/ISO-2022-JP" gives UTF-8 and ISO-2022-JP;
    // "UTF-8" sets both to UTF-8; null sets both to "".
    int slash = charSpec.indexOf("/");
    primaryCharset = (slash==-1) ? charSpec : charSpec.substring(0,slash);
    secondaryCharset = (slash==-1) ? charSpec : charSpec.substring(slash+1);
  }

  /**
   * Gets the primary character set.
   *
   * @return the name of the primary character set
   */
  String getPrimaryCharset()
  {
    return primaryCharset==null ? "" : primaryCharset;
  }

  /**
   * Sets the primary character set.
   *
   * @param charset the name of the primary character set
   */
  void setPrimaryCharset(String charset)
  {
    // Unlike setSecondaryCharset, null is stored as given, which makes parseCharset ignore later
    // headers.
    primaryCharset = charset;
  }
  
  /**
   * Sets the secondary character set.
   *
   * @param charset the name of the secondary character set
   */
  void setSecondaryCharset(String charset)
  {
    secondaryCharset = charset == null ? "" : charset;
  }
  
  /**
   * Gets the secondary character set.
   *
   * @return the name of the secondary character set
   */
  String getSecondaryCharset()
  {
    return secondaryCharset==null ? "" : secondaryCharset;
  }

  /**
   * Return the character set that is to be used in
   * an RFC2047 MIME-encoded string that corresponds to a Unicode character.
   *
   * @param c a Unicode character
   *
   * @return "UTF-8" for a non-ASCII character, otherwise a zero-length string.
   */
  private static String charsetFor(char c)
  {
    // Any character above 0x7F has a bit outside the low seven set, so only ASCII maps to "".
    if ((c & 0xff80) != 0)
    {
      return "UTF-8";
    }
    return "";
  }

  /**
   * Encodes a string using RFC 2047 encoding, ensuring that no line in the
   * string exceeds the specified length.
   *
   * @param s String to be encoded
   * @param len the maximum length of a line in the string
   *
   * @return the encoded string
   */
  String encodeHeader(String s, int len)
  {
    return encodeHeaderText("", s, len, "");
  }

  /**
   * Encodes a string using RFC 2047 encoding, ensuring that no line in the
   * header value exceeds the specified length for the specified header.  The
   * name of the header is assumed to be in ASCII.
   *
   * @param hdr The header name ("Subject")
   * @param val the contents of the header
   * @param len  the maximum length of a line in the string
   *
   * @return the encoded string
   */
  String encodeHeaderValue(String hdr, String val, int len)
  {
    return encodeHeaderText(hdr, val, len,
      secondaryCharset==null ? "" : secondaryCharset);
  }
  
  
  /**
   * Appends the specified text to the buffer. Text in a character set other than
   * "" or US-ASCII is written as RFC 2047 encoded-words ('<code>=?<charset>?B?...?=</code>'),
   * split into chunks that fit the line length; other text is written word by word.
   * Lines that become too long are folded at the last line break.
   *
   * @param buf           where the resulting text is added
   * @param text          the text to be encoded
   * @param charset       the charset to be used
   * @param spacing       the charset of the preceding segment; when empty, a leading
   *                      space or tab is written unencoded
   * @param maxLineLength the maximum length of each line
   */
  private static void encodeSegments(ByteBuffer2 buf, String text, String charset,
    String spacing, int maxLineLength)
  {
    // lastIndexOf gives -1 when no break exists, so 1 here means the whole buffer is the current
    // line.
    int posEOL = buf.lastIndexOf(BREAK_BYTES) + 2;
    if (posEOL == 1)
    {
      posEOL = 0;
    }
    int posLineLen = buf.length() - posEOL;

    if (!charset.equals("") && !charset.equals("US-ASCII"))
    {
      ByteBuffer2 chunk = new ByteBuffer2();

      CodecStream encoder = new CodecStream(null, new Object());
      encoder.setCoding(1);
      encoder.setWrap(false);


      int pos = 0;

      // Without a preceding charset, a leading space or tab is written unencoded
      if (spacing.equals(""))
      {
        char c = text.charAt(pos);
        if (c == ' ' || c == '\t')
        {
          // Add character as first character of line
          ++pos;
          posLineLen = appendLine(buf, new byte[]{(byte)c}, posLineLen, maxLineLength);
        }
      }
      else
      {
        // After a preceding encoded run, the chunk begins with EOL_BYTES to separate the two runs.
        chunk.setValue(EOL_BYTES, EOL_BYTES.length);
      }

      byte[] header = toBytes("=?" + charset + "?B?");
      byte[] footer = toBytes("?=");

      // Maximum characters we can get into the line
      int maxEncLen = (maxLineLength - 4 - (header.length + footer.length)) * 3 / 4;

      while (pos < text.length())
      {
        try
        {
          int len = maxEncLen - posLineLen;

          //
          // First try to fill remaining space on current line. If no room, go to next line.
          //
          if (len < 16)
          {
            int posEOLTmp = Math.max(buf.lastIndexOf(EOL_BYTES), buf.lastIndexOf(ALT_EOL_BYTES));
            len = maxEncLen - (buf.length() - posEOLTmp);
          }

          // Safety net to always have minimum characters on next line
          if (len < 16)
          {
            len = maxEncLen - 1;
          }

          // Each group of 3 bytes gets encoded into 4 bytes.
          len = (len * 3) / 4;

          // Approximate number of characters to include
          // In the worst case each character converts to two bytes
          int posNextEnd = pos + len / 2;
          // Example: len 45 becomes 33 bytes, so 33 / 2 = 16 characters minus the margin of 2
          // takes 14 characters. Only the final piece keeps the exact text end.
          if (posNextEnd > text.length())
          {
            posNextEnd = text.length();
          }
          else
          {
            posNextEnd -= 2;
          }

          // Add as much as possible
          String sub = text.substring(pos, posNextEnd);
          encoder.setInput(encodeWith(sub, charset));
          encoder.run();
          byte[] enc = encoder.getEncoded();
          chunk.append(header, header.length);
          chunk.append(enc, enc.length);
          chunk.append(footer, footer.length);

          // Add a line break if more text follows
          if (posNextEnd < text.length())
          {
            chunk.append(BREAK_BYTES, BREAK_BYTES.length);
          }

          // The wrap check for encoded chunks uses maxEncLen, not maxLineLength.
          posLineLen =
            appendLine(buf, chunk.getBytes(), posLineLen, maxEncLen);

          // An exception in encodeWith or the encoder ends the loop, so the rest of the segment is
          // dropped.
          pos = posNextEnd;

          // Clear the buffer
          chunk.setValue(EOL_BYTES, EOL_BYTES.length);
        }
        catch (Exception e)
        {
          // the remaining text of this segment is not written
          break;
        }
      }
    }
    else
    {
      //
      // Parse into words and handle wrapping at word boundaries.
      //
      StringBuffer word = new StringBuffer();

      for (int pos = 0; pos < text.length(); ++pos)
      {
        char c = text.charAt(pos);
        if (c == ' ' || c == '\t' || c == '\r' || c == '\n')
        {
          // We have a full word; the whitespace starts the next one
          posLineLen = appendLine(buf, toBytes(word.toString()),
            posLineLen, maxLineLength);
          // The whitespace character starts the next word, so a wrap always breaks before the
          // space and never after it.
          word = new StringBuffer(c + "");
        }
        else
        {
          word.append(c);
        }
      }
      // Include the final word
      appendLine(buf, toBytes(word.toString()), posLineLen, maxLineLength);
    }
  }

  /**
   * Appends data and returns the new length of the current line. Once that length passes
   * maxLineLen, everything from the last EOL onward moves to a new line after BREAK_BYTES. If only
   * spaces or tabs lie between that EOL and an earlier CR or LF, the line is left unbroken.
   */
  private static int appendLine(ByteBuffer2 buf, byte[] data, int posLineLen, int maxLineLen)
  {
    buf.append(data);
    posLineLen += data.length;
    if (posLineLen > maxLineLen)
    {
      // Start a new line
      int posEOL = Math.max(buf.lastIndexOf(EOL_BYTES), buf.lastIndexOf(ALT_EOL_BYTES));
      for (int posLWSP = posEOL - 1; posLWSP > 0; --posLWSP)
      {
        byte b = buf.byteAt(posLWSP);
        if (b == '\n' || b == '\r') return posLineLen;
        if (b != ' ' && b != '\t') break;
      }

      byte[] tmp = buf.bytesFrom(posEOL);
      buf.keepRange(0, posEOL);
      buf.append(BREAK_BYTES);
      buf.append(tmp);
      posLineLen = tmp.length;
    }
    return posLineLen;
  }

  /**
   * The output starts with headerName. Text is split at spaces and tabs into runs sharing a
   * charset, and each run goes through encodeSegments. A quote ends the current run and is written
   * plain.
   */
  public static String encodeHeaderText(String headerName, String text,
    int maxLineLength, String secondaryCharset)
  {
    ByteBuffer2 buf = new ByteBuffer2();
    buf.append(headerName);

    String wordSegment = "";
    String segment = "";
    String charset = "";
    String wordCharset = "";
    String prevCharset = "";

    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      // Line breaks in the input become spaces, so none of them reach the header.
      if (c == '\r' || c == '\n') c = ' ';

      if (c == ' ' || c == '\t')
      {
        wordSegment += segment;
        segment = c + "";
        charset = "";
        continue;
      }

      // Always treat quoted string as part of word
      if (c == '"')
      {
        // A quote after a backslash is escaped and stays inside the word.
        if (!segment.toString().endsWith("\\"))
        {
          // Time to encode waiting words
          String toEncode = wordSegment + segment;
          if (toEncode.length() > 0)
            encodeSegments(buf, toEncode.toString(), wordCharset, prevCharset, maxLineLength);
          wordSegment = "";
          encodeSegments(buf, "\"", "", wordCharset, maxLineLength);
          segment = "";
          prevCharset = "";
          wordCharset = "";
          charset = "";
        }
        else
        {
          segment += c;
        }
        continue;
      }

      // Segment by character sets.
      String newCharset = charsetFor(c);
      if (!newCharset.equals(charset))
      {
        if (newCharset.equals(wordCharset))
        {
          // Word uses this character set
          charset = newCharset;
        }
        else
        {
          // With a secondary charset, the first non-ASCII character moves the current word and all
          // later ones to that charset until the next quote. Without one, UTF-8 is used in the
          // same way.
          if (!wordCharset.equals(secondaryCharset) && secondaryCharset.length() > 0)
          {
            // Encode the preceding words and continue with the secondary character set
            if (wordSegment.length() > 0)
            {
              encodeSegments(buf, wordSegment.toString(), wordCharset, prevCharset, maxLineLength);
            }
            wordSegment = "";
            prevCharset = wordCharset;
            wordCharset = secondaryCharset;
            charset = secondaryCharset;
          }
          else if (!newCharset.equals("") && secondaryCharset.length() == 0)
          {
            // Encode the preceding words and continue with the character's own character set
            if (wordSegment.length() > 0)
            {
              encodeSegments(buf, wordSegment.toString(), wordCharset, prevCharset, maxLineLength);
            }
            wordSegment = "";
            prevCharset = wordCharset;
            wordCharset = newCharset;
            charset = newCharset;

          }
        }
      }
      segment += c;
    }
    // Use the final word as there wasn't a whitespace.
    encodeSegments(buf, (wordSegment + segment).toString(), wordCharset, prevCharset, maxLineLength);

    return toText(buf.getBytes());
  }

  /**
   * Decodes the specified string.
   *
   * @param text the string to be decoded
   *
   * @return the decoded text or header value
   * @see #decodeHeader
   */
  String decode(String text)
  {
    return decodeHeader(text);
  }

  /**
   * Decodes the contents of the specified string according to RFC 2047
   * character decoding, followed by ISO-2022-JP decoding of escaped sequences.
   *
   * @param text the string to be decoded
   *
   * @return the decoded text or header value
   */
  public static String decodeHeader(String text)
  {
    // Two passes. RFC 2047 encoded words are decoded first, then ISO-2022-JP runs found in the
    // result.
    int posToDecode = 0;
    String buf = "";
    CodecStream decoder = new CodecStream(null, new Object());
    while (true)
    {
      int posStart = text.indexOf("=?", posToDecode);
      if (posStart == -1) break;
      posStart += 2;
      if (text.indexOf("?=", posStart) == -1) break;

      // Text between encoded words is trimmed once something has been decoded.
      String strTemp = text.substring(posToDecode, posStart - 2);
      // Trimming drops the whitespace between two adjacent encoded words, as RFC 2047 requires.
      buf += (buf.length() > 0) ? strTemp.trim() : strTemp;

      int posSep = text.indexOf("?", posStart);
      if (posSep == -1) break;
      String charset = text.substring(posStart, posSep);
      posSep++;
      int posType = text.indexOf("?", posSep);
      if (posType == -1) break;
      String type = text.substring(posSep, posType);
      posType++;
      posToDecode = text.indexOf("?=", posType);
      if (posToDecode == -1)
      {
        // The encoded word is the rest of the text
        posToDecode = posStart - 2;
        break;
      }

      String encodedTextToDecode = text.substring(posType, posToDecode);
      try
      {
        // 1 = base64, 2 = quoted-printable
        int coding = type.equalsIgnoreCase("b") ? 1 : 2;
        if (coding == 2)
        {
          // Q encoding uses underscores for spaces
          encodedTextToDecode = encodedTextToDecode.replace('_', ' ');
        }
        decoder.setSource(toBytes(encodedTextToDecode));
        decoder.setCoding(coding);
        decoder.setCharsetMode(1);
        buf += decodeWith(decoder.getDecoded(), charset);
      }
      catch (Exception exc)
      {
        // Unknown encoding, unknown character set, or unknown character; the word is dropped.
      }
      // Steps past the "?=" that closes the encoded word.
      posToDecode += 2;
      // Skip a space that directly follows an encoded word
      if (text.indexOf(" ", posToDecode) == posToDecode)
      {
        ++posToDecode;
      }

      // Continue searching for more encoded words
    }

    // Append the remaining text
    buf += text.substring(posToDecode);

    //
    // Decode ISO-2022-JP sequences between a shift-out and a shift-in escape
    //
    String result = "";
    int posDone = 0;
    while (true)
    {
      // Look for next escape sequences
      int posEsc = buf.indexOf("\033$@", posDone);
      if (posEsc == -1)
      {
        posEsc = buf.indexOf("\033$B", posDone);
      }
      if (posEsc == -1) break;

      // Find matching shift-in
      int posEnd = buf.indexOf("\033(B", posEsc);
      if (posEnd == -1) posEnd = buf.indexOf("\033(J", posEsc);
      if (posEnd == -1) break;
      // The 3-byte shift-in is part of the range handed to the ISO-2022-JP decoder.
      posEnd += 3;

      result += buf.substring(posDone, posEsc);
      try
      {
        // A run that fails to decode is dropped from the result.
        result += decodeWith(toBytes(buf.substring(
          posEsc, posEnd)), "ISO-2022-JP");
      }
      catch (Exception exc)
      {
        // Unknown encoding, unknown character set or unknown character.
      }
      posDone = posEnd;
    }
    
    if (posDone < buf.length() && posDone >= 0)
    {
      result += buf.substring(posDone);
    }
    
    return result.trim();
  }

  /**
   *
   * Decode bytes to text according to the current character set.
   * The current character set is used. Use setPrimaryCharset to change.
   */
  String decodeBytes(byte[] bytes, int len, int offset)
  {
    // An empty or null primary falls back to the default decoding.
    if (primaryCharset != null && primaryCharset.length() > 0)
    {
      return decodeRangeWith(bytes, len, offset, primaryCharset);
    }
    return decodeRange(bytes, len, offset);
  }
  /**
   *
   * Decode bytes to text according to the current character set.
   * The current character set is used. Use setPrimaryCharset to change.
   */
  String decodeWithCharset(byte[] bytes)
  {
    if (primaryCharset != null && primaryCharset.length() > 0)
    {
      return decodeWith(bytes, primaryCharset);
    }
    return decodeDefault(bytes);
  }

  /**
   *
   * Encode text into bytes according to the secondary character set.
   * Use setSecondaryCharset to change.
   */
  byte[] encodeToBytes(String text) throws CoreException
  {
    if (secondaryCharset != null && secondaryCharset.length() > 0)
    {
      return encodeWith(text, secondaryCharset);
    }
    return encodeDefault(text);
  }

  /**
   * Parse the given header value to get the charset to use for decoding the body of the message.
   * Alter the current character set. Finds "charset=" and stores the quoted or unquoted value
   * as the primary character set. Nothing changes if the primary character set is null or the
   * value has no charset.
   * <p>e.g. charset="shift_jis"
   * @param headerVal the header value (e.g. text/plain; charset="shift_jis")
   */
  void parseCharset(String headerVal)
  {
    // A null primary, as in mode 0 or after setPrimaryCharset(null), keeps this from changing
    // anything.
    if (primaryCharset == null) return;

    // Find the charset parameter.
    int posKey = headerVal.toLowerCase().indexOf("charset");
    if (posKey == -1)
    {
      // No charset specified - keep the current one
      return;
    }
    int posEquals = headerVal.indexOf("=", posKey);
    if (posEquals == -1) return;
    int posStartName = posEquals + 1; // allows for no whitespace around equal
    int posEndName = headerVal.indexOf(";", posStartName);
    // Example: 'text/plain; charset="shift_jis"; format=flowed' stores shift_jis.
    primaryCharset = (posEndName == -1) ?
      headerVal.substring(posStartName) :
      headerVal.substring(posStartName, posEndName);
    // It could be quoted or have extra whitespace
    primaryCharset = primaryCharset.trim();

    // Remove a single quote character from start and end if present
    if (   primaryCharset.startsWith("\"")
      || primaryCharset.startsWith("'")
      )
    {
      primaryCharset = primaryCharset.substring(1);
    }
    if (   primaryCharset.endsWith("\"")
      || primaryCharset.endsWith("'")
      )
    {
      primaryCharset = primaryCharset.substring(0, primaryCharset.length() - 1);
    }
    return;
  }

  /**
   * Replace lines that start with a dot with 2 dots.
   *
   * @param in data to be manipulated
   *
   */
  static ByteBuffer2 dotStuff(ByteBuffer2 in)
  {
    // Examples: "a\n.b" becomes "a\n..b", and ".x" becomes "..x".
    int pos = 0;
    final byte[] dot = toBytes(".");
    final byte[] lineStartingWithDot = toBytes("\n.");
    ByteBuffer2 buf = new ByteBuffer2();
    if (in.indexOf(dot, 0) == 0)
    {
      // start of text begins with a dot. Make 2 dots...
      buf.append(dot); buf.append(dot);
      // The leading dot was already written twice, so copying resumes after it.
      pos = 1;
    }

    int posNext;
    while ((posNext = in.indexOf(lineStartingWithDot, pos)) >= 0)
    {
      // Means we found a linefeed followed by a dot (ie line starts with a dot).
      buf.append(in.slice(pos, posNext)); buf.append(lineStartingWithDot); buf.append(dot);
      pos = (posNext + 2); // include the \n AND the dot in positions previously processed
    }
    // must include everything starting at pos
    buf.append(in.slice(pos, in.length()));
    return buf;
  }
}

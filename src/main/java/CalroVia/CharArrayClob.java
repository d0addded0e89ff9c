package CalroVia;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * Represents CharArrayClob instance.
 */
class CharArrayClob implements Clob
{
  // //////////////////////////////////////////////////////////////////////////
  //
  // Member Varriables.
  //
  // //////////////////////////////////////////////////////////////////////////

  /** char[] representation of this character large object */
  private char[] chars;

  // //////////////////////////////////////////////////////////////////////////
  //
  // Constructors.
  //
  // //////////////////////////////////////////////////////////////////////////

  /** Constructor */
  public CharArrayClob( char[] chars ) { super(); this.chars = chars; }

  // //////////////////////////////////////////////////////////////////////////
  //
  // Public Methods implements Clob interface.
  //
  // //////////////////////////////////////////////////////////////////////////

  /**
   * Returns the number of characters in this Clob value.
   *
   * @return the length of the char array
   */
  @Override
  public long length() throws SQLException
  {
    return chars.length;
  }

  /**
   * Returns a copy of the specified substring in this Clob value.
   *
   * @param pos
   *          the position of the first character in the substring to be
   *          extracted. The first character is at position 1.
   * @param length
   *          the number of consecutive characters to be copied.
   * @return a String that is the specified substring in this Clob value
   */
  @Override
  public String getSubString( long pos, int length ) throws SQLException
  {
    // Positions are 1-based and checkRange applies the same int cast. For example, pos 3 and
    // length 2 on "abcdef" give offset 2 and return "cd".
    checkRange( pos, length );
    return new String( chars, (int) pos - 1, length );
  }

  /**
   * Returns a Reader object to read a character stream from this CLOB value
   *
   * @return a Reader object from which the Clob value may be read
   */
  @Override
  public Reader getCharacterStream() throws SQLException
  {
    return new CharArrayReader( chars );
  }

  /**
   * Returns an InputStream over the encoded characters, or null if encoding
   * fails.
   */
  @Override
  public InputStream getAsciiStream() throws SQLException
  {
    // The conversion to bytes is left to StringUtils.getBytes, and any failure in it makes this
    // method return null instead of throwing, so callers must check for null.
    String text = new String( chars );
    try {
      return new ByteArrayInputStream( StringUtils.getBytes( text ) );
    } catch ( Exception ex ) {
      return null;
    }
  }


  /**
   * Not supported; always throws.
   */
  @Override
  public long position( String searchstr, long start )
    throws
      SQLException
  {
    throw new SQLException( "position() is not supported." );
  }

  /**
   * Not supported; always throws.
   */
  @Override
  public long position( Clob searchClob, long start ) throws SQLException
  {
    throw new SQLException( "position() is not supported." );
  }

  /**
   * Not supported; always throws.
   */
  @Override
  public int setString( long pos, String str ) throws SQLException
  {
    // Every write method throws, so the content only changes through the array that was passed to
    // the constructor, whose reference is kept as is.
    throw new SQLException( "setString() is not supported." );
  }

  /**
   * Not supported; always throws.
   */
  @Override
  public int setString( long pos, String str, int offset, int len )
    throws
      SQLException
  {
    throw new SQLException( "setString() is not supported." );
  }


  /**
   * Not supported; always throws.
   */
  @Override
  public OutputStream setAsciiStream( long pos ) throws SQLException
  {
    throw new SQLException( "setAsciiStream() is not supported." );
  }

  /**
   * Not supported; always throws.
   */
  @Override
  public Writer setCharacterStream( long pos ) throws SQLException
  {
    throw new SQLException( "setCharacterStream() is not supported." );
  }

  /* Not supported; always throws. */
  @Override
  public void truncate( long len ) throws SQLException
  {
    throw new SQLException( "truncate() is not supported." );
  }

  /**
   * Frees resources occupied by this Clob.
   */
  @Override
  public void free() throws SQLException
  {
    // Nothing to release.
  } 
  
  /**
   * Returns this set of Clob element as a java.io.Reader.
   *          
   * @param pos
   *          the first element you want to become part of the returned reader
   * @param length
   *          Numer of elements you want to read.
   * @return a reader that reads in the desired info from this existing Clob
   */
  @Override
  public Reader getCharacterStream( long pos, long length ) throws SQLException
  {
    checkRange( pos, length );
    // After checkRange, begin + length is at most chars.length, so the int cast of length cannot
    // reach past the end.
    return new CharArrayReader( chars, (int) pos - 1, (int) length );
  }

  /**
   * Checks if requested area is inside char array bounds.
   * <p>
   * If requested area is outside the boundaries of the char array an
   * {@code SQLException} is thrown.
   * </p>
   * @param beginIndex
   *          position of the first char
   * @param length
   *          requested length
   * @throws SQLException
   *           if the area to check is not inside the bounds of the char
   *           array
   */
  private void checkRange( long beginIndex, long length )
    throws
      SQLException
  {

    // This converts the 1-based position to a 0-based offset. Position 0 or a negative position
    // gives begin < 0 and is rejected.
    int begin = ( int ) beginIndex - 1;
    // The start must be inside the array. An empty array rejects every position, even for a
    // request of length 0.
    if ( begin < 0 || begin >= chars.length ) {
      throw new SQLException(
        MessageFormatter.format( "{0} out of range: The '{1}' must be between {2} and {3}.",
                          "Index",
                          "pos",
                          1, length()
                        )
        );
    } else if( begin + length > chars.length ) {
      // The range may end exactly at the array end. For example, pos 5 and length 2 on six chars
      // gives begin 4, and 4 + 2 = 6 is accepted; length 3 is rejected.
      throw new SQLException(
        MessageFormatter.format( "{0} out of range: The '{1}' must be less than {2}.",
                          "Length",
                          "length",
                          chars.length
                        )
        );
    }
  }

}

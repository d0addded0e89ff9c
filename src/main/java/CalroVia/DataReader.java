package CalroVia;

import java.io.IOException;
import java.nio.charset.Charset;

/** the reader frontend definition */
public interface DataReader {

	/**
	* Reads a boolean value.
	*
	* @return     the <code>boolean</code> value read.
	* @exception  IOException  if an I/O error occurs.
	*/
	abstract boolean readBoolean() throws IOException;

	/**
	* Reads a signed byte.
	*
	* @return     the 8-bit value read.
	* @exception  IOException  if an I/O error occurs.
	*/
	abstract int readByte() throws IOException;

	/**
	* Reads an unsigned byte.
	*
	* @return     the unsigned 8-bit value read.
	* @exception  IOException  if an I/O error occurs.
	*/
	abstract int readUnsignedByte() throws IOException;

	/**
	* Reads a signed 16-bit value.
	*
	* @return     the 16-bit value read.
	* @exception  IOException  if an I/O error occurs.
	*/
	abstract int readShort() throws IOException;

	/**
	* Reads an unsigned 16-bit value.
	*
	* @return     the 16-bit value read.
	* @exception  IOException  if an I/O error occurs.
	*/
	abstract int readUnsignedShort() throws IOException;

	/**
	* 64-bit read
	*
	* @return the read value
	* @throws IOException
	*/
	abstract long readLong() throws IOException;

	/**
	 * 32-bit fp read
	 *
	 * @return the read value
	 * @throws IOException
	 */
	abstract float readFloat() throws IOException;

	/**
	 * 64-bit fp read
	 *
	 * @return the read value
	 * @throws IOException
	 */
	abstract double readDouble() throws IOException;

	/**
	* 16-bit character read
	*
	* @return the read value
	* @throws IOException
	*/
	abstract int readChar() throws IOException;

	/**
	* 32-bit integer value read
	*
	* @return the read value
	* @throws IOException
	*/
	abstract int readInt() throws IOException;

	/**
	* 32-bit unsigned integer value read
	*
	* @return the read value
	* @throws IOException
	*/
	abstract int readUnsignedInt() throws IOException;

	/**
	* 64-bit double word read
	*
	* @return the read value
	* @throws IOException
	*/
	abstract long readLongBits() throws IOException;

	/**
	* read a float
	*
	* @return the read value
	* @throws IOException
	*/
	abstract float readFloatBits() throws IOException;

	/**
	* read a double
	* @return the read value
	* @throws IOException
	*/
	abstract double readDoubleBits() throws IOException;

	/**
	* read n amount of bytes
	* @param length the amount of bytes to read in
	* @return the byte array
	* @throws IOException
	*/
	abstract byte[] readBytes(int length) throws IOException;

	/**
	* read a variable length string.
	* @param length the length of the string in bytes
	* @param set the charset of the string
	* @return the string read
	* @throws IOException
	*/
	abstract String readString(int length, Charset set) throws IOException;

}

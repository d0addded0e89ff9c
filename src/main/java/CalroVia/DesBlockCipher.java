/*
 * Runs the Tea routines as an 8-byte block engine: the constructor loads the key into a four-int
 * schedule and takes the round count, and process() encrypts the block in modes 3 and 4 and
 * decrypts it otherwise.
 */
package CalroVia;

class DesBlockCipher extends BlockCipherEngine
{
    private int[]   keySchedule = new int[4];
    private int     bitCount = 32;

    DesBlockCipher(byte[] key, byte[] iv, int op, int format, int roundCount, int flags)
    {
        super(iv, 8, 8, op, format, flags);

        //Generate the key schedule using the supplied key
        Tea.loadKey(key, keySchedule);
        bitCount = roundCount;

        hasKey = true;
        hasIv = true;
    }

    @Override
    protected void process() throws Exception
    {
        if(mode == 4 || mode == 3)
        {
            Tea.encrypt(block, keySchedule, bitCount);
        }
        else
        {
            Tea.decrypt(block, keySchedule, bitCount);
        }
    }
}

/*
 * Reads a range-coded bit stream. init primes a 32-bit code from the input. decodeBit then returns
 * bits whose probabilities adapt on each call, and decodeDirect returns bits at even odds.
 * Whenever the range's top byte becomes zero, one more input byte is shifted in. setInput must be
 * called before init.
 */
package CalroVia;

import java.io.IOException;
import java.io.InputStream;

public class RangeDecoder {

    int range;
    int code;
    InputStream input;

    public final void setInput(InputStream input) {
        this.input = input;
    }

    public final void clearInput() {
        input = null;
    }
    
    public final void init() throws IOException {
        code = 0;
        // -1 has all 32 bits set, the largest range when read as unsigned.
        range = -1;
        // Five bytes are shifted in, and the first one is pushed out past bit 31, so only the last
        // four remain in code.
        for (int i = 0; i < 5; i++)
            code = (code << 8) | input.read();
    }


    // Decodes bits with fixed, equal probability
    public final int decodeDirect(int numTotalBits) throws IOException {
        int result = 0;
        for (int i = numTotalBits; i != 0; i--) {
            range >>>= 1;
            // t is the sign bit of code minus range. When t is 1, code is below the halved range:
            // code stays as it is and the bit is 0. When t is 0, t - 1 is all ones, so range is
            // subtracted and the bit is 1.
            int t = (code - range) >>> 31;
            code -= range & (t - 1);
            result = (result << 1) | (1 - t);

            if ((range & 0xff000000) == 0) {
                code = (code << 8) | input.read();
                range <<= 8;
            }
        }
        return result;
    }


    // Decodes one bit and adapts its probability
    public int decodeBit(short[] probsArr, int index) throws IOException {
        short prob = probsArr[index];
        // Probabilities are 11-bit values out of 2048, and the bound splits range in that
        // proportion. XOR with 0x80000000 makes the signed comparison behave as unsigned.
        int newBound = (range >>> 11) * prob;
        if ((code ^ 0x80000000) < (newBound ^ 0x80000000)) {
            range = newBound;
            // A 0 bit moves prob 1/32 of the way toward 2048, so 1024 becomes 1056. A 1 bit lowers
            // it by 1/32, so 1024 becomes 992.
            probsArr[index] = (short) (prob + ((2048 - prob) >>> 5));
            if ((range & 0xff000000) == 0) {
                code = (code << 8) | input.read();
                range <<= 8;
            }
            return 0;
        } else {
            range -= newBound;
            code -= newBound;
            probsArr[index] = (short) (prob - (prob >>> 5));
            if ((range & 0xff000000) == 0) {
                code = (code << 8) | input.read();
                range <<= 8;
            }
            return 1;
        }
    }


    /**
     * 1024 is half of 2048, so every bit starts at even odds before any adapting.
     */
    public static void initProbs(short[] probs) {
        for (int i = 0; i < probs.length; i++)
            probs[i] = 1024;
    }

}

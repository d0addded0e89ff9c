package CalroVia;

/**
 * A byte-wise stream cipher (ZIP's traditional encryption): the key byte for the next byte,
 * and the key state updated with each plain byte.
 */
interface StreamCipher
{
    int nextKeyByte();

    void update(byte plain);
}

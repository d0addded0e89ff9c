/*
 * Base type for elements identified by an integer code, with a factory mapping codes to subclasses
 * and a parser that reads a byte array as a run of such elements. parseAll reads a variable-length
 * code, builds the matching element, lets it read its own body from the same buffer, and repeats
 * while bytes remain. The base class reads and writes nothing, and size() measures an element by
 * encoding it into a scratch buffer.
 */
package CalroVia;

import java.util.Vector;

class TypedElement
{
    /**
     * -1 until create assigns the code that built this element.
     */
    protected int type = -1;

    public int getType()
    {
        return type;
    }

    public boolean isValid()
    {
        return true;
    }

    public void readFrom(PacketBuffer payload)
    {
        //do nothing the base class has nothing to read, derived classes should override this.
    }

    public void writeTo(PacketBuffer payload)
    {
        //do nothing the base class has nothing to write, derived classes should override this.
    }

    public int size()
    {
        PacketBuffer payload = new PacketBuffer();

        // Each call encodes the whole element again just to count its bytes.
        writeTo(payload);

        return payload.length();
    }

    public static TypedElement create(int type)
    {
        TypedElement newElement = null;

        // Several codes share one class (2-3, 8-15, 18-19, 22-23), and any unlisted code, e.g. 31,
        // falls back to a plain TypedElement.
        switch(type)
        {
            case 0:     newElement = new PaddingFrame();          break;
            case 1:     newElement = new PingFrame();           break;
            case 2:
            case 3:     newElement = new AckFrame();               break;
            case 4:     newElement = new StopSendingFrame();        break;
            case 5:     newElement = new ResetFrame();     break;
            case 6:     newElement = new CryptoFrame();              break;
            case 7:     newElement = new NewTokenFrame();         break;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:    newElement = new StreamFrame();             break;
            case 16:    newElement = new MaxDataFrame();             break;
            case 17:    newElement = new MaxStreamDataFrame();             break;
            case 18:
            case 19:    newElement = new MaxStreamsFrame();             break;
            case 20:    newElement = new DataBlockedFrame();         break;
            case 21:    newElement = new StreamDataBlockedFrame();     break;
            case 22:
            case 23:    newElement = new StreamsBlockedFrame(); break;
            case 24:    newElement = new NewConnectionIdFrame();   break;
            case 25:    newElement = new RetireConnectionIdFrame();       break;
            case 26:    newElement = new PathChallengeFrame();        break;
            case 27:    newElement = new PathResponseFrame(); break;
            case 28:    newElement = new ConnectionCloseFrame(28); break;
            case 29:    newElement = new ConnectionCloseFrame(29);  break;
            case 30:    newElement = new HandshakeDoneFrame();    break;
            default:    newElement = new TypedElement();                break;
        }

        // Set after construction so grouped codes keep their exact value, e.g. 11 rather than 8
        // for a StreamFrame, readable through getType.
        newElement.type = type;

        return newElement;
    }

    public static Vector parseAll(byte[] data)
    {
        Vector outList = new Vector();
        PacketBuffer pb = new PacketBuffer(data);

        while(pb.remaining() > 0)
        {
            TypedElement ele = TypedElement.create(pb.readVarInt());
            // A fallback element reads no body, so for an unlisted code the next bytes are read as
            // the following element's code.
            ele.readFrom(pb);
            outList.add(ele);
        }

        return outList;
    }
}

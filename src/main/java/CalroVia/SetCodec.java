package CalroVia;

import java.util.ArrayList;
import java.util.List;

/**
 * An ASN.1 SET OF (or SEQUENCE OF): its items, each decoded by the element createItem makes.
 */
abstract class SetCodec extends BaseCodec
{
  List<BaseCodec> items = new ArrayList<>();

  /** A new, empty item to decode into. */
  protected abstract BaseCodec createItem();

  @Override
  protected int decodeBytes(byte[] data, int offset)
  {
    items.clear();
    while (offset < contentEnd) {
      BaseCodec item = createItem();
      offset = item.decode(data, offset);
      if (!item.decoded) {
        return offset;
      }
      items.add(item);
    }
    return finishDecode(data, offset);
  }
}

/*
 * Encodes a set whose items must all be BaseCodec instances. Each item writes into a scratch
 * writer, which is wrapped under tag 49 and copied to the target; new items are created with tag
 * 0x30.
 */
package CalroVia;

class SignerInfoSet extends SetCodec {
  public SignerInfoSet() {
    tag = 49;
  }

  @Override
  public void writeTo(PayloadWriter os) throws CodecException {
    PayloadWriter os1 = new PayloadWriter();
    for (int i = 0; i < items.size(); i++) {
      if (items.get(i) instanceof BaseCodec) {
        ((BaseCodec) items.get(i)).writeTo(os1);
      } else {
        throw new CodecException(222, "Type validation error in SignerInfos.");
      }
    }
    os1.wrap(tag);

    os.write(os1.toByteArray());
  }

  @Override
  protected BaseCodec createItem() {
    return new BaseCodec(0x30);
  }
}

package CalroVia;

class SignerInfoSet extends SetCodec {
  public SignerInfoSet() {
    tagNumber = 49;
  }

  @Override
  public void writeTo(PayloadWriter os) throws CodecException {
    PayloadWriter os1 = new PayloadWriter();
    for (int i = 0; i < items.size(); i++) {
      if (items.get(i) instanceof SignerInfo) {
        ((SignerInfo) items.get(i)).encodeTo(os1);
      } else {
        throw new CodecException(222, "Type validation error in SignerInfos.");
      }
    }
    os1.wrapWithTag(tagNumber);

    os.write(os1.toByteArray());
  }

  @Override
  protected BaseCodec createItem() {
    return new SignerInfo();
  }
}

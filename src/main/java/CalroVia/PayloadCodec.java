package CalroVia;

class PayloadCodec extends BaseCodec {

  IntegerElement versionField = new IntegerElement();
  BaseCodec timeField = new BaseCodec(0x31);
  DataField dataField = new DataField();
  BaseCodec optionalA = new BaseCodec(0xa0);
  BaseCodec optionalB = new BaseCodec(0xa1);
  SignerInfoSet trailer = new SignerInfoSet();

  private boolean flagARead = false;
  private boolean flagBRead = false;

  public PayloadCodec(Session2 session) {
    super();
    dataField = new DataField(session);

    tag = 0x30;
    optionalA.tag = 0xa0;
    optionalB.setPresent(false);
  }

  public PayloadCodec() {
    super();

    tag = 0x30;
    optionalA.tag = 0xa0;
    optionalB.setPresent(false);
  }

  @Override
  public void writeTo(PayloadWriter out) throws CodecException {
    PayloadWriter tempOut = new PayloadWriter();

    versionField.value = 1;
    versionField.writeTo(tempOut);
    timeField.writeTo(tempOut);
    dataField.writeTo(tempOut);

    if (optionalA.isPresent()) {
      optionalA.setTag(0xa0);
      optionalA.writeTo(tempOut);
    }

    if (optionalB.isPresent()) {
      optionalB.setTag(0xa1);
      optionalB.writeTo(tempOut);
    }

    trailer.writeTo(tempOut);

    tempOut.wrap(tag);

    out.write(tempOut.toByteArray());
  }

  @Override
  protected int decodeBytes(byte[] data, int ix) {
    if (!versionField.decoded) {
      ix = versionField.decode(data, ix);
      if (!versionField.decoded) {
        return ix;
      }
    }

    if (!timeField.decoded) {
      ix = timeField.decode(data, ix);
      if (!timeField.decoded) {
        return ix;
      }
    }

    if (!dataField.decoded) {
      ix = dataField.decode(data, ix);
      if (!dataField.decoded) {
        return ix;
      }
    }

    if (!flagARead) {
      if (ix >= data.length) {
        return ix;
      }
      readFlagA(data, ix);
    }

    if (optionalA.isPresent()) {
      if (!optionalA.decoded) {
        ix = optionalA.decode(data, ix);
        if (!optionalA.decoded) {
          return ix;
        }
      }
    }

    if (!flagBRead) {
      if (ix >= data.length) {
        return ix;
      }
      readFlagB(data, ix);
    }

    if (optionalB.isPresent()) {
      if (!optionalB.decoded) {
        ix = optionalB.decode(data, ix);
        if (!optionalB.decoded) {
          return ix;
        }
      }
    }

    if (!trailer.decoded) {
      ix = trailer.decode(data, ix);
      if (!trailer.decoded) {
        return ix;
      }
    }

    return finishDecode(data, ix);
  }

  // The first optional field is present when the next tag is 0xa0.
  private void readFlagA(byte[] data, int ix) {
    if (peekTag(data, ix) == 0xa0) {
      optionalA.setPresent(true);
    } else {
      optionalA.setPresent(false);
    }

    flagARead = true;
  }

  // The second optional field is present when the next tag is 0xa1.
  private void readFlagB(byte[] data, int ix) {
    if (peekTag(data, ix) == 0xa1) {
      optionalB.setPresent(true);
    } else {
      optionalB.setPresent(false);
    }

    flagBRead = true;
  }
}

package CalroVia;

class BaseRecordDelegate extends BaseDelegate<ConnectionSettings3, FileInfo,
    ItemInfo> implements RecordListener {

  public BaseRecordDelegate(DelegateContext context) {
    super(context);
  }
}

package CalroVia;

class BaseRecordDelegate extends BaseDelegate<ConnectionSettings3, FileInfo,
    RecordInfo> implements RecordListener {

  public BaseRecordDelegate(DelegateContext context) {
    super(context);
  }
}

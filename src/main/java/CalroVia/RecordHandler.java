package CalroVia;

public interface RecordHandler {
  void handle(ChoiceRecord choice) throws ServiceException;
}

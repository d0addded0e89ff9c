package CalroVia;

import java.util.Hashtable;
import java.util.Map;

/**
 * Reads the JSON body of one request of a batch (a record, or an error) into a row: the value
 * at each path of the column map under its column name (every field of the element at the
 * path when there is no map), then tells the listener that the row is ready.
 */
public class BatchResultParser extends JsonStreamWriter implements ServiceTable {

   private boolean strict = true;
   private TableListener listener;
   private Hashtable columnMap;
   private ChoiceRecord row;

   public BatchResultParser(DataConnection settings) throws ServiceException {
      super(settings, false);
   }

   /**
    * @param strict whether a body that is not JSON is an error (else it gives an empty row)
    */
   public void setStrict(boolean strict) {
      this.strict = strict;
   }

   public void setListener(TableListener listener) {
      this.listener = listener;
   }

   /**
    * @param columnMap the path of a value ("/json/result/sys_id") to its column name
    */
   public void setColumnMap(Hashtable columnMap) {
      this.columnMap = columnMap;
   }

   public void parse(String body, String path) throws ServiceException {
      row = RowFactory.create();
      Object document = null;
      try {
         document = parse(body);
      } catch (ServiceException e) {
         if (strict) {
            throw e;
         }
      }
      if (columnMap != null) {
         for (Object key : columnMap.keySet()) {
            Object value = find(document, (String) key);
            if (value != null) {
               row.setValue((String) columnMap.get(key), RuntimeContext.textOf(value));
            }
         }
      } else if (find(document, path) instanceof Map) {
         for (Map.Entry<?, ?> field : ((Map<?, ?>) find(document, path)).entrySet()) {
            row.setValue(String.valueOf(field.getKey()), RuntimeContext.textOf(field.getValue()));
         }
      }
      listener.onTableReady(this);
   }

   /**
    * The element of the document at the path ("/json/a/b"), or null.
    */
   private static Object find(Object document, String path) {
      Object node = document;
      String[] names = path.split("/");
      for (int i = 2; i < names.length && node != null; i++) {
         node = node instanceof Map ? ((Map<?, ?>) node).get(names[i]) : null;
      }
      return node;
   }

   @Override
   public ChoiceRecord getRow() {
      return row;
   }
}

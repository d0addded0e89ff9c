package CalroVia;

/**
 * A table that holds the row just read (the response body of one request of a batch).
 */
public interface ServiceTable {
   ChoiceRecord getRow();
}

/*
 * Extends DataSink with writes of records and their parts: whole records keyed by table and id;
 * binary, text and chunked data; and edits to fields, labels and rows addressed by integer index.
 */
package CalroVia;

public interface RecordWriter extends DataSink{

	public void putEntry(String name, String src);

	public void putBlob(String table ,String id, String name, byte[] data);
	
	public void putText(String table ,String id, String name, String text);

	public void setField(int col, String val);

	public void updateField(int col, String val);

	public void removeField(int col);

	public void setLabel(int oLabel, String cLabel);

	public void putProperty(String name, String value);

	public void putRecord(String table, String id, String txid, String seq, String msg, boolean agg);

	public void removeRow(int index);

	public void writeChunk(int field, long id, int seq, byte[] data);

	public void putArray(String name, String[] ids, String params, boolean[] arg);
}

/*
 * Extends SessionWriter with calls that send groups of request, token and configuration
 * parameters. It also sets headers, cookies, flags and parameters by key and index, and writes
 * byte chunks, lists, blob entries and log entries keyed by product and page. The interface fixes
 * only the signatures, so the order of calls and any buffering are up to each implementation.
 */
package CalroVia;

public interface SessionSender extends SessionWriter
{
  /**
   * Several parameters are arrays, and nothing in this signature ties their lengths to offset or
   * to one another.
   */
  void sendRequestParams(String url, String locale, String credentials, int offset, int width[], boolean enabled[], int typeCode[], String token[]);
  
  void sendTokenParams(String actionsFieldName, String nextFormCmd, String initAskPassword, String ucStatus, String forceChange, 
			boolean[] secure2, String[] encryptionKey, boolean[] disableNagle, int[] ioTimeout, String[] ini);
  
  /**
   * setHeader, setCookie and addParameter share one shape: a string key, an int index and a string
   * value.
   */
  void setHeader(String targetPublickey, int index, String stringStringConstraint);
  
  /**
   * Takes a boolean array instead of a string value, unlike its neighbouring setters.
   */
  void checkFlag(String mapElementAttributeDecl, int index, boolean []blnConstraint);
  
  void setCookie(String mapElementAttributeDecl, int index, String stringStringConstraint);
  
  void addParameter(String mapElementAttributeDecl, int index, String stringStringConstraint);
  
  void sendFullRequest(String mapElementAttributeDecl, int index, String method, String isPriv, String primMktDesc, String itemChainAtt, String itemChainAttGrp, int unconfirmedQty, String cat, long total, String salesOrderNum, boolean[] bool);
  
  /**
   * Each write here except open takes a product string and a page number as its first two
   * arguments.
   */
  void writeBytesChunk(java.lang.String product, int page, byte[] access, int periodDiscount, java.lang.String rePack);
  
  void open(java.lang.String target);
  
void writeList(java.lang.String product, int page, java.lang.String[] readFvxml, java.lang.String eventString, java.lang.String eventType, java.lang.String pwImaDefChoice, java.lang.String taskName);
  
  void writeBlobEntry(java.lang.String product, int page, java.lang.String category, java.lang.String eventString, java.lang.String extraValue, java.lang.String service, java.lang.String reference, long title, byte[] componentCase);
  
  void setTimeout(java.lang.String product, java.lang.String eventString, int year);
  
  void sendConfig(java.lang.String legend, java.lang.String product, java.lang.String limit, java.lang.String fieldName, java.lang.String eventString, java.lang.String root, int banNum, java.lang.String sourceSort, java.lang.String[] tableName, java.lang.String mapName, int radix);
  
  void logEntry(java.lang.String product, int page, java.lang.String height, java.lang.String bnPositive);
}

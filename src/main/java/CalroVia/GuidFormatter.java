/*
 * Ignores its input value and returns a fresh GUID from StringUtils.newGuid, by default with every
 * hyphen removed.
 */
package CalroVia;

public class GuidFormatter extends AttributeFormatter implements FunctionInfo
{
	@Override
	public String getDescription() {
		return 
		"<rsb:info title='[rss:attr | guid([printslashes])]' desc='Returns a new GUID.  " +
		"If true is specified as a parameter, the slashes will be included.'>" +
				"<ns prefix=Miscellaneous    name=http://www.vendor.example/formatters/misc />"+
				"<input name='printslashes' desc='The optional boolean value specifying whether to include slashes in the new GUID.' default='False'/>"+
				"<output desc='The new GUID.'/>"+
		"</rsb:info>";
	}
   @Override
   public String formatValue(String value, String[] params) throws ServiceException 
   {
	  boolean printslashes = false;
	  // Only the first parameter is read, and anything that does not convert to true leaves the
	  // default false.
	  if (params != null && params.length > 0)
		printslashes = StringUtils.toBoolean(params[0], false);
     String r = StringUtils.newGuid();
     // replaceAll takes a regular expression, but "-" has no special meaning there, so each hyphen
     // is simply removed.
     if (!printslashes)
    	 r = r.replaceAll("-", "");
     return r;
   }
}

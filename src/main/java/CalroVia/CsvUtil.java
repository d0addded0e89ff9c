/*
 * Support routines for a CSV-handling service that reads its settings from a ServiceContext.
 * readData returns inline data when it is given, and otherwise reads the named file through the
 * file service stored in the context; writeData and deleteFile use that same service and do
 * nothing when no file is named. List and map parameters are parsed from comma-separated values
 * and from input names that match a wildcard pattern, and column names can be checked against a
 * lower-case header. The remaining helpers quote fields for output, compare values as numbers,
 * dates or text, and build safe names.
 */
package CalroVia;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class CsvUtil {

	public static final String NAMESPACE_DECL  = "<ns prefix=csv name=http://www.vendor.example/ns?CsvOps/v2/>";
	
	public static final String TYPE_NAME              = "rsb:csv";
	
	/**
	 * Input names read from the ServiceContext; those ending in '*' are patterns passed to
	 * findNames, and parseMapParam relies on that trailing character when it strips the prefix
	 * from each match.
	 */
	public static final String FILE_PARAM             = "file";
	public static final String DATA_PARAM             = "data";
	public static final String FROM_ROW_PARAM         = "fromrow";
	public static final String MAX_ROWS_PARAM         = "maxrows";
	public static final String REC_PARAM              = "rec:*";
	public static final String NEW_PARAM              = "new:*";
	public static final String OP_PARAM               = "op:*";
	public static final String COLS_PARAM             = "cols";
	public static final String COL_NAMES_PARAM        = "colnames";
	public static final String SORT_PARAM             = "sort";
	public static final String MAP_PARAM              = "map:*";
	/**
	 * When this input is non-blank, readData returns the data input as it is, even if blank, and
	 * never opens a file.
	 */
	public static final String UNIT_TEST_PARAM        = "thisisunittestflg";
	public static final String SEPARATOR_PARAM        = "separator";
	public static final String REQUIRE_HEADER_PARAM   = "requireheader";
	
	public static final String WILDCARD          = "*";
	
	/**
	 * Default skip count; matches the default given in FROM_ROW_INPUT_DOC.
	 */
	public static final int    DEFAULT_FROM_ROW  = 0;
	/**
	 * Row limit meaning no limit; matches the default given in MAX_ROWS_INPUT_DOC.
	 */
	public static final int    NO_MAX_ROWS       = -1;

	/**
	 * Descriptor strings for each input, in the same attribute style as OUTPUT_DOC; the values
	 * listed in SEPARATOR_INPUT_DOC are the two names getSeparator accepts.
	 */
	public static final String FILE_INPUT_DOC        = "<input name=file desc='The path to the comma delimited file.'/>";
	public static final String DATA_INPUT_DOC        = "<input name=data desc='The data of the comma delimited file.' style='multiline'/>";
	public static final String FROM_ROW_INPUT_DOC    = "<input name=fromrow desc='Number of rows to skip from start. Default (0) starts at the first row.' default='0'/>";
	public static final String MAX_ROWS_INPUT_DOC    = "<input name=maxrows desc='Maximum number of rows to return from the database. Default (-1) gets all of the results.' default='-1'/>";
	public static final String REC_INPUT_DOC         = "<input name=rec:* desc='The record attributes that will be used for searching.'/>";
	public static final String NEW_INPUT_DOC         = "<input name=new:* desc='The record attributes that will be used for the update.' required=true/>";
	public static final String OP_INPUT_DOC          = "<input name=op:* desc='The operator used to filter rows as per criteria specified using rec:*.' values='=,<>,>,<,>=,<=,LIKE' default='='/>";
	public static final String COLS_INPUT_DOC        = "<input name=cols desc='The columns that will constitute the result. These can be comma separated. Default (*) includes all columns.' default='*' required=true/>";
	public static final String COL_NAMES_INPUT_DOC   = "<input name=colnames desc='The column names that will be used for the result. These can be comma separated.' />";
	public static final String SORT_INPUT_DOC        = "<input name=sort desc='The columns used to sort the result preceded with +/- for ascending or descending. These can be comma separated.'/>";
	public static final String SEPARATOR_INPUT_DOC   = "<input name=separator desc='The separator used to seperate columns.' values='comma,tab' default='comma' />";
	public static final String REQUIRE_HEADER_INPUT_DOC   = "<input name=requireheader desc='The boolean value that indicates whether the first row of data was treated as column header. If FALSE, use generic column names (i.e. c1, c2, etc).' values='TRUE,FALSE' default='TRUE' />";
	
	public static final String OUTPUT_DOC            = "<output name=* desc='Output varies based upon the cols parameter and table definition.' />";
	
	/**
	 * Context key under which getFileService looks up the file service.
	 */
	private static final String SERVICE_NAME = "file.service";
	
	/**
	 * Character set used both when reading and when writing files.
	 */
	private static String CHARSET_NAME    = "UTF-8";

	/**
	 * pat is a regular expression, not a literal, so characters such as '.' or '(' keep their
	 * regex meaning.
	 */
	public static String replaceAllMatches(String str, String pat, String value) {
	    return str.replaceAll(pat, value);
	}

	/**
	 * Expects an Integer; any other type fails with ClassCastException, and null fails with
	 * NullPointerException on unboxing.
	 */
	public static int toInteger(Object i) {
	    return ((Integer) i).intValue();
	}

	public static int toInt(String i) throws NumberFormatException {
	    return Integer.parseInt(i);
	}

	/**
	 * Only null or length zero counts as blank; a string of spaces is not blank, which matters in
	 * parseListParam.
	 */
	public static boolean isBlank(String s) {
	    return s == null || s.length() <= 0;
	}
	
	/**
	 * Fails as soon as any input name matches the map:* pattern, whatever its value.
	 */
	public static void checkNoColumnMappings(ServiceContext params) throws ServiceException {
		String[] colMappings = params.getInput().findNames(MAP_PARAM);
		if (colMappings != null && colMappings.length > 0) {
		    throw ErrorFactory2.create(new ErrorInfo("Column mappings are not supported in this version."));
		}
	}
	
	/**
	 * Returns the data input when it is non-blank. Otherwise, unless the unit-test flag is set,
	 * the file input is required, and the whole file is decoded with CHARSET_NAME and returned.
	 */
	public static String readData(ServiceContext params) throws ServiceException {
		String filePath = getTrimmedParam(params, FILE_PARAM);
		
		String data = params.getInputValue(DATA_PARAM);
		if (isBlank(data) && isBlank(params.getInputValue(UNIT_TEST_PARAM))) {
			if (isBlank(filePath)) {
				throw ErrorFactory2.create(new ErrorInfo("The data and file"
										  + " should not be both empty."));
			}
			// Relative paths are resolved by the context before the file service sees them.
			filePath = params.resolvePath(filePath);
			
		    StringBuffer sb = new StringBuffer();
		    InputStream iStream = null;
		    InputStreamReader iReader = null;
		    try {
		        iStream = getFileService(params).openInput(filePath, "r", false);
		        iReader = new InputStreamReader(iStream, CHARSET_NAME);
		        int i = -1;
		        // Reads one character at a time until read returns -1; the int is cast only after
		        // the end check, so -1 is never appended.
		        while((i = iReader.read()) != -1) {
		            sb.append((char) i);
		        }
		        return sb.toString();
		    } catch (Throwable t) {
		        String errMsg = "Unable to read the file " + filePath + ". Error: " + t.getMessage();
		        ErrorInfo ei = new ErrorInfo(errMsg);
		        if (t instanceof Exception) {
		            throw ErrorFactory2.wrapException((Exception) t, ei);
		        } else {
		            throw ErrorFactory2.create(ei);
		        }
		    } finally {
		        if (iReader != null) {
		            try {
		                iReader.close();
		            } catch (IOException e) {
		                throw ErrorFactory2.wrap((Throwable) e);
		            }
		        }
		        if (iStream != null) {
		            try {
		                iStream.close();
		            } catch (IOException e) {
		                throw ErrorFactory2.wrap((Throwable) e);
		            }
		        }
		    }
        }
		return data;
	}
	
	/**
	 * Writes data, encoded with CHARSET_NAME, to the file named by the file input; with no file
	 * input it returns without writing.
	 */
	public static void writeData(ServiceContext params, String data) throws ServiceException {

	    String relFilePath = getTrimmedParam(params, FILE_PARAM);
	    if (isBlank(relFilePath)) {
	        return;
	    }
	    
	    String filePath = params.resolvePath(relFilePath);
	    
	    OutputStream oStream = null;
	    OutputStreamWriter oWriter = null;
	    try {
	        oStream = getFileService(params).openOutput(filePath, "w", true);
	        oWriter = new OutputStreamWriter(oStream, CHARSET_NAME);
	        oWriter.write(data);
	    } catch (Throwable t) {
	        String errMsg = "Failed to create new file " + filePath + ". " + t.getMessage();
	        ErrorInfo ei = new ErrorInfo(errMsg);
	        if (t instanceof Exception) {
	            throw ErrorFactory2.wrapException((Exception) t, ei);
	        } else {
	            throw ErrorFactory2.create(ei);
	        }
	    } finally {
	        if (oWriter != null) {
	            try {
	                oWriter.close();
	            } catch (IOException e) {
	                throw ErrorFactory2.wrap((Throwable) e);
	            }
	        }
	        if (oStream != null) {
	            try {
	                oStream.close();
	            } catch (IOException e) {
	                throw ErrorFactory2.wrap((Throwable) e);
	            }
	        }
	    }
	}
	
    /**
     * Deletes the named file through the file service; a blank file input makes this a no-op, and
     * an IOException is wrapped with a message naming the path.
     */
    public static void deleteFile(ServiceContext params) throws ServiceException {
    	   String relFilePath = getTrimmedParam(params, FILE_PARAM);
           if (isBlank(relFilePath)) {
               return;
           }

           String filePath = params.resolvePath(relFilePath);

           try {
               getFileService(params).delete(filePath);
           } catch (IOException ex) {
               String errMsg = "Unable to delete " + filePath + ". Error: " + ex.getMessage();
               ErrorInfo errInfo = new ErrorInfo(errMsg);
               throw ErrorFactory2.wrapException(ex, errInfo);
           }
    }
    
    /**
     * Never returns null: a missing or empty input gives an empty string, and anything else is
     * trimmed.
     */
    public static String getTrimmedParam(ServiceContext params, String param) throws ServiceException {
    	String s = params.getInputValue(param);    
    	if (isBlank(s)) {
    		return "";
    	}
    	else {
    		return s.trim();
    	}
    }
    
    public static String[] getListParam(ServiceContext params, String param) throws ServiceException {
        return getListParamOpt(params, param, true);
    }
    
    public static String[] getListParamOpt(ServiceContext params, String param, boolean removeBlanks) throws ServiceException {
    	return parseListParam(params, param, removeBlanks, false, null);
    }
    
    /**
     * Splits the trimmed input on commas and trims each item. It returns null when the input is
     * blank or, with removeBlanks, when every item is empty. Because isBlank checks only length,
     * 'a,,b' drops the empty middle item to give [a, b], but 'a, ,b' keeps ' ' and yields an empty
     * string there after trimming. String.split also drops trailing empty items, so 'a,b,' gives
     * [a, b]. With checkMembership, each trimmed item must be in header, which must then be
     * non-null.
     */
    public static String[] parseListParam(ServiceContext params, String param, boolean removeBlanks, boolean checkMembership, Vector header) throws ServiceException {
    	String str = getTrimmedParam(params, param);
    	if( isBlank(str) ){
    		return null;
        }
    	
        String[] lstArr = str.split(",");
        if (removeBlanks) {
        	Vector lst = new Vector();
	        for (int i = 0; i < lstArr.length; i++) {
	       		if (!isBlank(lstArr[i]))
	       			 lst.add(lstArr[i]);
	       	}
	        if (lst.size() == 0)
	        	return null;
	        lstArr = new String[lst.size()];
	        lst.toArray(lstArr);
        }
        
        for (int i = 0; i < lstArr.length; i++) {
        	lstArr[i] = lstArr[i].trim();
        
        	if (checkMembership)
        		checkColumnExistsIn(lstArr[i], header, param);
        }
      
        return lstArr;
    }
    
    public static Hashtable getMapParam(ServiceContext params, String paramPrefix) throws ServiceException {
       return parseMapParam(params, paramPrefix, false, null);        
    }
    
    /**
     * Builds a table from each input whose name matches paramPrefix. Each key is the input name
     * minus the prefix without its final '*', and each value is that input's value; for prefix
     * 'map:*' and input 'map:city', the key is 'city'. Returns null when nothing matches.
     */
    public static Hashtable parseMapParam(ServiceContext params, String paramPrefix, boolean checkMembership, Vector header) throws ServiceException {
    	String[] mappingParams = params.getInput().findNames(paramPrefix);    
    	if (mappingParams != null && mappingParams.length > 0 ) {
		    Hashtable map = new Hashtable();
        	for (int i = 0; i < mappingParams.length; i++) {
        		String oldColName = mappingParams[i];
        		
        		// The key is checked against header, and the full input name is given as the
        		// source in any error.
        		if (checkMembership)
        			checkColumnExistsIn(oldColName.substring(paramPrefix.length() - 1), header, oldColName);
        		        		
        		String newColName = params.getInputValue(oldColName);
        		map.put(oldColName.substring(paramPrefix.length() - 1), newColName);
        	}
        
        	return map;
    	}
    	return null;
    }
    
    public static void checkColumnExists(String name, Vector header) throws ServiceException {
    	checkColumnExistsIn(name, header, null);    	 
    }
    
    /**
     * Lower-cases name before the lookup, so header must hold lower-case names for a match and
     * must be non-null; source is appended to the error message as given.
     */
    public static void checkColumnExistsIn(String name, Vector header, String source) throws ServiceException {    
    	if (name != null)
    		name = name.toLowerCase();
    	    	    		
    	if( !header.contains(name) ){
    		throw ErrorFactory2.create(new ErrorInfo("The column name " + name + " could not be found in the data. " + source));
        }
    }
    
    /**
     * Accepts only generic names of the form c followed by an integer, case-insensitively, and
     * returns that integer as written, so 'C3' gives 3. No range check is made, and a name like
     * 'col1' or a blank name throws.
     */
    public static int  columnIndex(String name) throws ServiceException {
    	if (!isBlank(name)) {
    		name = name.toLowerCase();
    		if (name.startsWith("c")) {
    			name = name.substring("c".length());
    			
    			try {
    				return toInt(name);
    				
    			} catch (Exception e) {
    				// Do nothing, we will throw an error
    			}
    		}
    	
	    }
    	
    	throw ErrorFactory2.create(new ErrorInfo("The column name " + name + " could not be found in the data. "));    	
    }
        
    /**
     * The service must be stored in the context under SERVICE_NAME as a ConnectionFileSystem; when
     * it is absent this throws rather than returning null.
     */
    public static ConnectionFileSystem getFileService(ServiceContext params) throws ServiceException {
        ConnectionFileSystem fileService = (ConnectionFileSystem) params.getValue(SERVICE_NAME);
        if (fileService == null) {
            throw ErrorFactory2.create(new ErrorInfo("The Service 'file.service' can not be found."));
        }
        return fileService;
    }
    
    /**
     * Keeps letters, digits, '-', '_' and ':', turns each run of other characters into one '_',
     * and turns a ':' after the first kept character into '_'. For example, 'my col:x' becomes
     * 'my_col_x', while a leading colon, as in ':a', is kept.
     */
    public static String toSafeName(String name)
    {
        StringBuffer out = new StringBuffer();
        boolean isFirstLetter = false;
        char lastChar = '.';
        char[] chars = name.toCharArray();

        for (int iChar = 0; iChar < chars.length; iChar++) {
            char ch = chars[iChar];

            if (Character.isLetterOrDigit(ch) || ch == '-' || ch == '_' || ch == ':') {
                // isFirstLetter becomes true once any character is kept; lastChar prevents two
                // generated underscores in a row.
                if (ch == ':' && isFirstLetter && lastChar != '_') {
                    // A colon after the first kept character becomes an underscore
                    out.append("_");
                    lastChar = '_';
                }
                else {
                    isFirstLetter=true;
                    lastChar=ch;
                    out.append(ch);
                }
            }
            else {
                if (lastChar != '_') {
                    out.append("_");
                    lastChar = '_';
                }
            }
        }

        // A single replaceAll pass merges adjacent underscores, such as a converted colon next to
        // a kept '_', so 'a:_b' gives 'a_b'. It works on non-overlapping pairs, so 'a___b' becomes
        // 'a__b'.
        return replaceAllMatches(out.toString(), "__", "_");
    }
    
    /**
     * Maps the separator input to a delimiter: blank means comma, 'comma' gives ',' and 'tab'
     * gives a tab character. Matching is case-sensitive, so 'TAB' throws.
     */
    public static String getSeparator(ServiceContext params) throws ServiceException  {
    	String separator = getTrimmedParam(params, SEPARATOR_PARAM);
    	if (CsvUtil.isBlank(separator))
    		separator = "comma";
    	    	
       	if ("comma".equals(separator))
       		return ",";
       	else if ("tab".equals(separator)) {
       		return "\t";
       	}
       	else  {
        	throw ErrorFactory2.create(new ErrorInfo("Invalid operator " + separator));    
       	}	
    }
    
    /**
     * True only for the exact trimmed text TRUE; 'true', any other text, or a missing input all
     * give false.
     */
    public static boolean getBooleanParam(ServiceContext params, String param) throws ServiceException  {
    	    String requireHeader = getTrimmedParam(params, param);  	
    	    return  "TRUE".equals(requireHeader);
    }
    
    public static boolean isRequireHeader(ServiceContext params) throws ServiceException  {
    	return getBooleanParam(params, REQUIRE_HEADER_PARAM);
    }
    
    /**
     * Classifies a raw value for comparison: a Double when it parses as a number, otherwise a Date
     * when the default-locale date format parses it, otherwise the string itself.
     */
    private static Object parseValue(String value) { 
    	try {
    		return new Double(Double.parseDouble(value));
    	}
    	catch (Exception e) {    		
    	   		
    	}
    
	    try {
	    		return DateFormat.getDateInstance().parse(value);
	    }
	    	catch (Exception e) {
	    		
	    	}
	    	
    	return value;
    }
    
    /**
     * Orders two raw values. Null sorts before any non-null value, and two nulls are equal. When
     * both parse as numbers they compare numerically, when both parse as dates they compare by
     * date, and otherwise by the raw strings, so '10' sorts after '9' but before 'x'. Parsed forms
     * are stored in cache, keyed by the raw string, so calls sharing the cache skip reparsing;
     * cache must be non-null whenever value1 is.
     */
    public static int compareValues(String value1, String value2, Hashtable cache) {
     
    	int result = 0;
    	if( value1 == null ){
            if (value2 != null)
              result = -1;
      }
    
      else {      	    
	     	  if (value2 == null)
	     		  return 1;
	     	  Object val1 = cache.containsKey(value1) ? cache.get(value1) : parseValue(value1);
	     	  Object val2 = cache.containsKey(value2) ? cache.get(value2) : parseValue(value2);
	    
	     	  if (val1 instanceof Double && val2 instanceof Double) 
	     		  result = Double.compare(((Double) val1).doubleValue(), ((Double) val2).doubleValue());
	     	  else if (val1 instanceof Date && val2 instanceof Date) 
	     		  result = ((Date) val1).compareTo((Date) val2);
	     	  else 
	     		  result = value1.compareTo(value2);
	     	 	     	 
	     	 // Caches the parsed form of each value only after the comparison; values already
	     	 // present are left as stored.
	     	 if (!cache.containsKey(value1))
	     		 cache.put(value1, val1);
	     	 if (!cache.containsKey(value2))
	      		 cache.put(value2, val2);
    	}    	  
		     	 		   
		 return result;		
    }
    
    /**
     * Quotes a field for a comma-separated line.
     */
    public static String quoteField(String field)
    {
    	return quoteFieldWith(field, ",");
    }
    
    public static String quoteFieldWith(String field, String sep)
    {
    	return quoteFieldWithAny(field, new String[] {sep});
    }

    /**
     * Surrounds the field with double quotes, doubling any inner quote, when it contains a
     * separator, a quote, a newline or a carriage return; with a comma separator, a"b,c becomes
     * "a""b,c". An empty field becomes two quote characters. The loop stops after the first
     * quoting, so a field is never wrapped twice.
     */
    public static String quoteFieldWithAny(String field, String[] separators)
    {
        String s = field;
        boolean doSurround = false;
        
        for(String separator : separators) 
        {
           // The separator test looks at s, but the quote and line-break tests look at the
           // original field.
           if( !StringUtils.isNullOrEmpty(s) && (s.indexOf(separator) >= 0 || field.indexOf('"') >= 0 || field.indexOf('\n') >= 0 || field.indexOf('\r') >= 0) )
           {
              doSurround = true;
           }
        
           else if( "".equals(s) )
           {
              s = "\"\"";
           }
        
           if (doSurround) 
           {
                int len = s.length();
                StringBuilder sb = new StringBuilder(len);
                sb.append("\"");
                for(int j = 0; j < len; j++) { //process each character
                    char ch = s.charAt(j);
                    if (ch == '"') {
                        sb.append("\"\"");
                    }
                    else {
                        sb.append(ch);
                    }
                }
                sb.append("\"");
                s = sb.toString();

                if( doSurround ) break;
                doSurround = false;
           }
        }

      return s;
    }
}

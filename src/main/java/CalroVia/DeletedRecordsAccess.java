/*
 * Lists deleted records for a table and its descendant tables by querying the sys_audit_delete
 * resource one page at a time. The first call of execute has no queued page, so it queues one
 * "0:<tables>" page per chunk of table names. Each later call reads a queued "<skip>:<tables>"
 * value and fetches that page; when skip is 0 it also queues the remaining offsets. Fetched
 * payloads reach handle, which parses rows scoped to the tables held in lastSysId.
 */
package CalroVia;

import java.util.ArrayList;
import java.util.HashMap;

public class DeletedRecordsAccess extends AbstractTableSource implements AuthConfigurer, RecordHandler
{
	/**
	 * Upper bound, in characters, on each comma-joined table list built by splitIntoChunks; a
	 * single table name longer than this still forms its own chunk.
	 */
	public static int maxListLength = 1500;

	private String separator = ":";
	protected PageProvider pageProvider;

	private String tableName = "";
	/**
	 * Comma-separated table names of the page being fetched; set in execute before the request
	 * runs so handle can build its scopes from it.
	 */
	private String lastSysId = "";

	public DeletedRecordsAccess()
	{
	}

	@Override
	public String getName()
	{
		return null;
	}

	@Override
	public void execute(DataConnection table) throws ServiceException
	{
		prepare(table, QueryType.GETDELETED);

		tableName = resolveName(statement.getSource(), false).toLowerCase();

		// A queued page has the form "<skip>:<tables>"
		pageProvider = PageProvider.of(serviceConnection);
		// An absent value becomes empty, which takes the first-call branch below.
		String rows = StringUtils.valueOrDefault(serviceConnection.getInputValue("rows@next"), "");
		if (StringUtils.contains(rows, separator, true))
		{
			String[] nids = StringUtils.split(rows, separator);
			pageProvider.setSkip(nids[0]);
			lastSysId = nids[1];

			// Only the first page of a table chunk, with skip "0", queues the further offsets, so
			// each offset is queued once.
			boolean skipCheck = StringUtils.equalsIgnoreCase("0", nids[0]);
			String url = record.getValue("BaseUrl") + "sys_audit_delete" + pageProvider.buildQuery(pageProvider.getFilter(builder, statement), tableName, lastSysId);

			record.setValue("url", url);
			record.setValue("repeatelementxpath", "/json/result");
			record.setValue("requesttype", "get");
			// Passing this as handler routes each fetched record to handle, which reads lastSysId,
			// so lastSysId must be set before the request runs.
			RetryingRequest request = new RetryingRequest(serviceConnection, record, this, "GetDeleted");

			request.execute();
			writeRecordChunks(statement, request.getAffectedRows(), lastSysId, skipCheck);
		}
		else
		{
			// Include the descendant tables of the requested table
			String childTables = StringUtils.valueOrDefault(collectChildTables(), "");
			// Example: table "incident" with descendants "a,b" queues the single page
			// "0:incident,a,b" while the list fits within maxListLength.
			writeChunks(splitIntoChunks(StringUtils.isNullOrEmpty(childTables) ? tableName : tableName + "," + childTables));
		}
		pageProvider.nextPage(serviceConnection);
	}

	private void writeChunks(ArrayList<String> tableNames) throws ServiceException
	{
		for (int i = 0; i < tableNames.size(); i++)
		{
			String next = tableNames.get(i);
			if (!StringUtils.isNullOrEmpty(next))
			{
				// Empty chunks, such as the one splitIntoChunks returns for an empty list, queue
				// nothing.
				pageProvider.addPage("0" + separator + next);
			}
		}
	}
	private void writeRecordChunks(SqlStatement x, int resultSize, String lastSysId, boolean skipCheck) throws ServiceException
	{
		if (skipCheck)
		{
			// A positive limit caps the number of rows to page through
			int limit = countRows(x);
			// Example with a pageSize of 100: limit 0 and 250 result rows give total 250, queuing
			// "100:<tables>" and "200:<tables>"; limit 120 gives total 120 and queues only
			// "100:<tables>".
			int total = limit > 0 ? Math.min(limit, resultSize) : resultSize;

			// Nothing more to queue if everything fits in the first page
			if (total <= pageSize)
			{
			}
			else
			{
				// Queue one page per further block of pageSize rows
				for (int pos = pageSize; pos < total; pos += pageSize)
				{
					pageProvider.addPage(pos + separator + lastSysId);
				}
			}
		}
	}
	private ArrayList<String> splitIntoChunks(String list)
	{
		ArrayList<String> chunks = new ArrayList<String>();

		// No list yields a single empty chunk
		if (StringUtils.isNullOrEmpty(list))
		{
			chunks.add("");
			return chunks;
		}

		// Split by the comma
		int maxLen = maxListLength;
		String[] split = list.split(",");
		StringBuilder builder = new StringBuilder();

		// Iterate while there are tables
		for (int i = 0; i < split.length; ++i)
		{
			String tableName = split[i];

			// Start a new chunk once the current one would exceed the maximum length
			if (builder.length() > 0 && builder.length() + 1 + tableName.length() > maxLen)
			{
				// A chunk is closed only when it is non-empty, so a single name longer than maxLen
				// is kept whole as its own chunk; the 1 counts the joining comma.
				chunks.add(builder.toString());
				builder = new StringBuilder();
			}

			// Add the next table
			if (builder.length() > 0) builder.append(",");
			builder.append(tableName);
		}

		// Add any remaining tables
		if (builder.length() > 0) chunks.add(builder.toString());

		return chunks;
	}
	private String collectChildTables()
	{
		  TableInfoList tables = null;
		  try
		  {
		    // Any failure reading the table metadata yields null, which execute treats as having
		    // no descendants.
		    tables = connection.getTables(null, null, null, false);
		  }
		  catch (Exception e)
		  {
		    return null;
		  }
		  // The first pass maps each table's parentsysid attribute to its normalized internal
		  // name, so the second pass can resolve a parenttableid to a parent name.
		  HashMap<String, String> tableNameBySysId = new HashMap<String, String>();
		  for (TableRecord record : tables) {
		    String sysId = record.getAttribute("other:parentsysid");
		    String name = record.getAttribute("other:internalname");
		    if ((!StringUtils.isNullOrEmpty(sysId)) && (!StringUtils.isNullOrEmpty(name))) {
		      tableNameBySysId.put(sysId, StringUtils.normalize(name));
		    }
		  }
		  HashMap<String, ArrayList<String>> childrenByParent = new HashMap<String, ArrayList<String>>();
		  for (TableRecord record : tables) {
		    String parentSysId = record.getAttribute("other:parenttableid");
		    String name = record.getAttribute("other:internalname");
		    if ((!StringUtils.isNullOrEmpty(parentSysId)) && (!StringUtils.isNullOrEmpty(name))) {
		      String parentName = (String)tableNameBySysId.get(parentSysId);
		      // Tables whose parent id matches no entry are left out.
		      if (parentName != null)
		      {

		        ArrayList<String> children = (ArrayList<String>)childrenByParent.get(parentName);
		        if (children == null) {
		          children = new ArrayList<String>();
		          childrenByParent.put(parentName, children);
		        }
		        children.add(StringUtils.normalize(name));
		      }
		    }
		  }
		  ArrayList<String> descendantsList = new ArrayList<String>();
		  collectDescendants(tableName, childrenByParent, descendantsList);
		  // Returns null when the requested table has no listed children, otherwise the
		  // descendants joined by commas.
		  if (descendantsList.size() == 0) {
		    return null;
		  }
		  StringBuilder builder = new StringBuilder();
		  for (int i = 0; i < descendantsList.size(); i++) {
		    if (i > 0) {
		      builder.append(",");
		    }
		    builder.append((String)descendantsList.get(i));
		  }
		  return builder.toString();
	}

	/**
	 * Appends every child of parentName to output and recurses into it, so each parent comes
	 * before its subtree; a name with no entry ends that branch.
	 */
	private void collectDescendants(String parentName, HashMap<String, ArrayList<String>> childrenByParent, ArrayList<String> output)
	{
		  ArrayList<String> children = (ArrayList)childrenByParent.get(parentName);
		  if (children == null) {
		    return;
		  }
		  for (String child : children) {
		    output.add(child);
		    collectDescendants(child, childrenByParent, output);
		  }
	}

	@Override
	public void handle(ChoiceRecord record) throws ServiceException{
		HashMap fieldIndex = record.getIndexMap();
		// The payload column is located by name through the record's index map.
		String payload = (String) record.getValues().get((Integer) fieldIndex.get("payload"));
		serviceConnection.setProperty("Streaming", "false");
		serviceConnection.setProperty("Columns", "*");

		ArrayList<String> scopes = new ArrayList<String>();
		if(!StringUtils.isNullOrEmpty(lastSysId)){
			String[] splitSysIds = lastSysId.split(",");
			for(String sysId : splitSysIds){
				// Each table of the current page becomes a scope "/<name>", e.g. "a,b" gives "/a"
				// and "/b".
				scopes.add("/" + sysId);
			}
		}

		PayloadProcessor res = new PayloadProcessor(serviceConnection);
		res.setCallback(new RowCallback(serviceConnection));
		res.process(payload, null, scopes, true);
	}
}

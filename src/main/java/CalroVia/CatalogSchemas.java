/*
 * Holds named schema scripts (table definitions ending in .RSD and procedure definitions ending in
 * .RSB) and view metadata for a catalog, and answers lookups for them. A static initializer fills
 * two class-wide tables keyed by upper-cased catalog name, and the only catalog it registers is
 * ServiceNow. Callers get an instance through getCatalog, getServiceNow or
 * getServiceNow(connection). The instance points at the shared script table and view list, and the
 * connection variant also sets a Location folder. getDefinition and getDefinitionNames check that
 * folder's files first and then fall back to the built-in scripts, merging the names from both
 * sources.
 */
package CalroVia;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

public class CatalogSchemas {
    // Script definitions and view definitions keyed by upper-cased catalog name.
    private static Hashtable<String,Hashtable<String,String>> catalogs = new Hashtable<String,Hashtable<String,String>>();
    private static Hashtable<String,List<String[]>> viewDefinitions = new Hashtable<String,List<String[]>>();
    /**
     * Per-instance script table, keyed by upper-cased file name such as "ITEMS.RSD". getCatalog
     * replaces this empty default with the class-wide table for a known catalog, so every instance
     * of that catalog reads the same map. For an unknown catalog it stays empty.
     */
    private Hashtable<String,String> scripts = new Hashtable<String,String>();
    /**
     * Each entry is a flat array: element 0 names the kind ("VIEW"), and the remaining elements
     * alternate attribute name and value. For a known catalog getCatalog swaps in the shared list
     * from viewDefinitions.
     */
    private List<String[]> views = new ArrayList<String[]>();
    /**
     * Folder searched for schema files before the built-in scripts. It stays null unless
     * getServiceNow(connection) sets it, and while it is null getLocationDefinition and
     * getLocationDefinitionNames find nothing.
     */
    private File location = null;

    static {
        // Fills viewDefinitions before the catalog scripts. The two tables are independent, so
        // this order only matters in that both are complete once class initialization finishes.
        initViewDefinitions();

        // Table for the ServiceNow catalog. It maps each upper-cased script file name to the full
        // XML text of that script.
        Hashtable<String,String> servicenow = new Hashtable<String,String>();
        StringBuilder script = null;
        
        // The table is registered before it is filled. This works because catalogs holds the same
        // object by reference, so every later put in this block is visible through the registered
        // entry.
        catalogs.put("ServiceNow".toUpperCase(), servicenow);

        // The three appends below join into one XML document for the Items table. The split points
        // fall inside words and attribute values (the attribute name "Picture" is divided across
        // two appends), so the pieces must stay in this order with nothing inserted between them.
        script = new StringBuilder();
        script.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"Items\" description=\"Lists all catalog items available in the Service Catalog, including names, categories, and availability.\"><attr name=\"ID\" xs:type=\"string\" readonly=\"true\" key=\"true\" other:internalName=\"sys_id\" other:isResourceId=\"true\" desc=\"Provides the unique identifier of the item, used to distinguish it from other catalog entries.\" /><attr name=\"Name\" xs:type=\"string\" readonly=\"true\" other:internalName=\"name\" desc=\"Displays the name of the item as it appears in the service catalog.\" /><attr name=\"ShortDescription\" xs:type=\"string\" readonly=\"true\" other:internalName=\"short_description\" desc=\"Gives a brief overview of the item to help users quickly understand its purpose.\" /><attr name=\"Price\" xs:type=\"decimal\" readonly=\"true\" other:internalName=\"price\" desc=\"Specifies the one-time price of the item, expressed in the currency defined by the PriceCurrency patameter.\" other:internaldatatype=\"currency\" /><attr name=\"PriceCurrency\" xs:type=\"string\" readonly=\"true\" other:internalName=\"price_currency\" desc=\"Indicates the currency code in which the item\u2019s price is expressed, such as USD or EUR.\" /><attr name=\"Type\" xs:type=\"string\" readonly=\"true\" other:internalName=\"type\" desc=\"Defines the type of catalog item, such as product, service, or request.\" /><attr name=\"Description\" xs:type=\"string\" readonly=\"true\" other:internalName=\"description\" desc=\"Contains a detailed description explaining the item\u2019s purpose, use, and features.\" /><attr name=\"Icon\" xs:type=\"string\" readonly=\"true\" other:internalName=\"icon\" desc=\"Specifies the path or source of the small icon displayed next to the item name.\" /><attr name=\"URL\" xs:type=\"string\" readonly=\"true\" other:internalName=\"url\" desc=\"Provides the web address (URL) that links directly to the item\u2019s catalog page or external resource.\" /><attr name=\"Pic");
        script.append("ture\" xs:type=\"string\" readonly=\"true\" other:internalName=\"picture\" desc=\"Defines the path to the image file used to visually represent the item in the catalog.\" /><attr name=\"KBArticle\" xs:type=\"string\" readonly=\"true\" other:internalName=\"kb_article\" desc=\"References the Knowledge Base (KB) article associated with the item for additional documentation or support.\" /><attr name=\"MandatoryAttachment\" xs:type=\"boolean\" readonly=\"true\" other:internalName=\"mandatory_attachment\" desc=\"Indicates whether an attachment is required when submitting a request for this item.\" /><attr name=\"RequestMethod\" xs:type=\"string\" readonly=\"true\" other:internalName=\"request_method\" desc=\"Specifies the request method used to submit or process the item, such as a form or API call.\" /><attr name=\"VisibleStandalone\" xs:type=\"boolean\" readonly=\"true\" other:internalName=\"visible_standalone\" desc=\"Indicates whether this item can be displayed and requested independently, outside of bundles or guides.\" /><attr name=\"LocalCurrency\" xs:type=\"string\" readonly=\"true\" other:internalName=\"local_currency\" desc=\"Specifies the currency code used for local pricing, based on the requester\u2019s location.\" /><attr name=\"SystemClassName\" xs:type=\"string\" readonly=\"true\" other:internalName=\"sys_class_name\" desc=\"Defines the system class or table name to which the record belongs, such as sc_cat_item_producer.\" /><attr name=\"Order\" xs:type=\"int\" readonly=\"true\" other:internalName=\"order\" desc=\"Specifies the display order of the item within its category or catalog list.\" /><attr name=\"RecurringPrice\" xs:type=\"decimal\" readonly=\"true\" other:internalName=\"recurring_price\" desc=\"Displays the recurring charge associated with the item, such as a monthly or annual fee.\" other:internaldatatype=\"currency\" /><attr name=\"RecurringPriceCurrency\" xs:type=\"string\" readonly=\"true\" other:internalName=\"recurring_price_currency\" desc=\"");
        script.append("Indicates the currency code used for recurring price calculations.\" /><attr name=\"LocalizedPrice\" xs:type=\"decimal\" readonly=\"true\" other:internalName=\"localized_price\" desc=\"Shows the localized one-time price of the item, expressed in the currency defined by the LocalCurrency parameter.\" other:internaldatatype=\"currency\" /><attr name=\"LocalizedRecurringPrice\" xs:type=\"decimal\" readonly=\"true\" other:internalName=\"localized_recurring_price\" desc=\"Shows the localized recurring fee for the item, expressed in the currency defined by LocalCurrency.\" other:internaldatatype=\"currency\" /><attr name=\"Category\" xs:type=\"string\" readonly=\"true\" desc=\"Lists the categories that include this item, helping organize it within the service catalog.\" other:aggregate=\"/json/result/category\" /><attr name=\"Catalogs\" xs:type=\"string\" readonly=\"true\" desc=\"Lists the catalogs where this item is published and available to users.\" other:aggregate=\"/json/result/catalogs\" /></rsb:info><rsb:script method=\"GET\"><rsb:call op=\"servicenowadoSelect\" out=\"toout\"><rsb:push item=\"toout\" /></rsb:call></rsb:script></rsb:script>");
        // Keys are stored upper-cased because getDefinition upper-cases the requested name before
        // lookup. A key with any lower-case letter could never be found there, although it would
        // still be listed by getDefinitionNames.
        servicenow.put(("ITEMS.RSD"), script.toString());
        // toString has already copied the builder's contents into the stored string, so clearing
        // the builder does not affect the entry just put in the table.
        script.setLength(0);

        // Fixed system tables follow. Each is an .RSD script whose info block declares its columns
        // (attr) and inputs, and whose body pushes or calls one operation by name. Sys_Data also
        // maps GET, POST, MERGE, GETDELETED and DELETE to separate operations.
        servicenow.put(("SYS_CONNECT.RSD"), "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"Sys_Connect\" description=\"This is a system table that allows you to test a connection.\"></rsb:info><rsb:call op=\"servicenowadoTestConnection\"><rsb:push /></rsb:call></rsb:script>");
        servicenow.put(("SYS_DATA.RSD"), "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"Sys_Data\" description=\"This is a system table that provides data from the specified Service-Now List. Normally you do not use this table directly. It is used when you access data from custom lists.\"><input name=\"*\" desc=\"Input varies depending on the table.\" /><input name=\"Table\" desc=\"The name of the table.\" required=\"true\" /><input name=\"SQL\" desc=\"Specifies the SQL query to execute against the Service-Now servers. If this pseudo column is set from the WHERE clause it will take precedence over the original query.\" /><input name=\"ExternalIdColumn\" desc=\"Specifies the external Id column to use if performing an Insert. If this value is specified, an upsert will be used when the insert command is called.\" /></rsb:info><rsb:script method=\"GET\"><rsb:push op=\"servicenowadoSelect\" input=\"_input\" /></rsb:script><rsb:script method=\"POST\"><rsb:push op=\"servicenowadoInsert\" input=\"_input\" /></rsb:script><rsb:script method=\"MERGE\"><rsb:push op=\"servicenowadoUpdate\" input=\"_input\" /></rsb:script><rsb:script method=\"GETDELETED\"><rsb:push op=\"servicenowadoGetDeleted\" input=\"_input\" /></rsb:script><rsb:script method=\"DELETE\"><rsb:push op=\"servicenowadoDelete\" input=\"_input\" /></rsb:script></rsb:script>");
        servicenow.put(("SYS_INDEXES.RSD"), "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"Sys_Indexes\" description=\"This is a system table that lists the indexes of the table.\"><attr name=\"IndexName\" desc=\"The name of the index.\" /><attr name=\"ColumnName\" desc=\"The name of the column.\" /><attr name=\"CatalogName\" desc=\"The name of the catalog.\" /><attr name=\"SchemaName\" desc=\"The name of the schema.\" /><attr name=\"TableName\" desc=\"The name of the table.\" /><attr name=\"IsUnique\" xs:type=\"boolean\" desc=\"Indicates whether the index value is unique.\" /><attr name=\"IsPrimary\" xs:type=\"boolean\" desc=\"Indicates whether the column is primary key.\" /><attr name=\"Type\" desc=\"The type of the column.\" /><attr name=\"SortOrder\" desc=\"The order used in the collation of the index.\" /><input name=\"TableName\" desc=\"The name of the table to list indexes for.\" /></rsb:info><rsb:push op=\"coreListIndexes\" /></rsb:script>");
        servicenow.put(("SYS_TABLECOLUMNS.RSD"), "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"Sys_TableColumns\" description=\"This is a system table that lists the metadata of the table columns.\"><attr name=\"ColumnName\" desc=\"The name of the column.\" /><attr name=\"IsKey\" desc=\"Whether or not the column is a key.\" xs:type=\"boolean\" /><attr name=\"SystemDataType\" desc=\"The data type of the column.\" /><attr name=\"IsReadOnly\" desc=\"Whether or not the column is read-only.\" xs:type=\"boolean\" /><attr name=\"IsNullable\" desc=\"Whether or not the column is nullable.\" xs:type=\"boolean\" /><attr name=\"IsDBGenerated\" desc=\"Whether or not the column will have a default value in Service-Now.\" xs:type=\"string\" /><attr name=\"Description\" desc=\"The description of the column.\" /><input name=\"TableName\" desc=\"The name of the table to describe.\" /></rsb:info><rsb:call op=\"servicenowadoListColumns\"><rsb:push /></rsb:call></rsb:script>");
        servicenow.put(("SYS_TABLES.RSD"), "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"Sys_Tables\" description=\"This is a system table that provides a list of tables.\"><attr name=\"Id\" desc=\"The Id of the column.\" /><attr name=\"SchemaName\" desc=\"The name of the Schema.\" /><attr name=\"CatalogName\" desc=\"The name of the Catalogue.\" /><attr name=\"TableType#\" desc=\"Type of columns\" /><attr name=\"TableName\" desc=\"The name of the table.\" /></rsb:info><rsb:call op=\"servicenowadoListTables\"><rsb:push /></rsb:call></rsb:script>");
        // Procedures follow, each stored under a ".RSB" key. Each one declares its inputs and
        // outputs, sets operationName to its own title, and in most cases sets constraintType
        // (insert, update, delete or select) before calling the shared execute operation. The
        // attribute set before the call is what tells the single operation which procedure is
        // running.
        servicenow.put("ADDTOCART.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"AddToCart\" description=\"Adds a specified item to the current user's cart in the Service Catalog.\"><input name=\"ID\" description=\"Specifies the unique Id of the catalog item to add to the current user's shopping cart, linking the request to a specific ServiceNow record.\" required=\"true\" /><input name=\"Quantity\" description=\"Defines the number of catalog items to add to the cart, ensuring the requested quantity is valid and available for order.\" required=\"true\" /><output name=\"Success\" description=\"Indicates whether the AddToCart operation completed successfully and the item was added to the user's cart without errors.\" /></rsb:info><rsb:set attr=\"operationName\" value=\"AddToCart\" /><rsb:set attr=\"constraintType\" value=\"insert\" /><rsb:call op=\"servicenowadoExecuteOperation\" out=\"out\"><rsb:push item=\"out\" /></rsb:call></rsb:script>");
        servicenow.put("CREATERECORD.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"CreateRecord\" description=\"Inserts a new record into a specified ServiceNow table.\"><input name=\"TableName\" description=\"Specifies the name of the ServiceNow table where the new record will be created, such as 'incident' or 'task'.\" xs:type=\"string\" required=\"true\" /><input name=\"Payload\" description=\"Provides a JSON object containing the data fields and values to insert into the specified table, ensuring it follows the table's schema and required field structure.\" xs:type=\"string\" required=\"true\" /><output name=\"Success\" description=\"Indicates whether the record creation operation completed successfully and the new entry was added to the target table.\" xs:type=\"boolean\" /><output name=\"SysId\" description=\"Returns the system identifier (sys_id) assigned to the newly created record in ServiceNow after successful execution.\" xs:type=\"string\" /></rsb:info><rsb:set attr=\"operationName\" value=\"CreateRecord\" /><rsb:set attr=\"constraintType\" value=\"insert\" /><rsb:call op=\"servicenowadoExecuteOperation\" out=\"out\"><rsb:push item=\"out\" /></rsb:call></rsb:script>");
        // Unlike the other procedures, CreateSchema passes the select, update, insert and delete
        // operation names through _input. It calls the operation without an out item and pushes
        // nothing named.
        servicenow.put("CREATESCHEMA.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"CreateSchema\" desc=\"Creates a schema file for a specified table or view, saving it to the directory defined in the 'Location' connection property.\"><input name=\"TableName\" desc=\"Specifies the name of the ServiceNow table or view for which the schema file should be generated.\" required=\"True\" /><input name=\"FileName\" desc=\"Defines the full name of the schema file to generate, such as 'CartItems.rsd', and determines where the generated schema will be saved.\" other:ispath=\"true\" /><input name=\"FileStream\" desc=\"Provides an output stream where the schema file data is written when the FileName input is not provided, allowing programmatic file handling.\" streamoutput=\"true\" /><output name=\"Result\" desc=\"Indicates whether the schema creation operation succeeded or failed, returning a corresponding status message.\" /><output name=\"FileData\" desc=\"Returns the generated schema file content as output when the FileName input is not provided.\" /></rsb:info><rsb:set attr=\"operationName\" value=\"CreateSchema\" /><rsb:set attr=\"_input.getop\" value=\"servicenowadoSelect\" /><rsb:set attr=\"_input.mergeop\" value=\"servicenowadoUpdate\" /><rsb:set attr=\"_input.postop\" value=\"servicenowadoInsert\" /><rsb:set attr=\"_input.deleteop\" value=\"servicenowadoDelete\" /><rsb:call op=\"servicenowadoExecuteOperation\"><rsb:push /></rsb:call></rsb:script>");
        servicenow.put("DELETERECORD.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"DeleteRecord\" description=\"Deletes a specified record from a target table in ServiceNow.\"><input name=\"TableName\" description=\"Specifies the name of the ServiceNow table from which the record should be deleted, such as 'incident' or 'task'.\" xs:type=\"string\" required=\"true\" /><input name=\"SysId\" description=\"Identifies the system identifier (sys_id) of the record to delete from the specified table, ensuring the correct entry is targeted.\" xs:type=\"string\" required=\"true\" /><output name=\"Success\" description=\"Indicates whether the delete operation completed successfully and the specified record was removed from the table.\" xs:type=\"boolean\" /></rsb:info><rsb:set attr=\"operationName\" value=\"DeleteRecord\" /><rsb:set attr=\"constraintType\" value=\"delete\" /><rsb:call op=\"servicenowadoExecuteOperation\" out=\"out\"><rsb:push item=\"out\" /></rsb:call></rsb:script>");
        servicenow.put("DOWNLOADATTACHMENT.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"DownloadAttachment\" description=\"Downloads a file attachment from a specified record.\"><input name=\"SysId\" description=\"Specifies the system identifier (sys_id) of the attachment file to download from the ServiceNow record.\" required=\"true\" /><input name=\"LocalPath\" description=\"Defines the full local file path where the downloaded attachment should be saved on disk.\" other:ispath=\"true\" /><input name=\"FileStream\" description=\"Provides an output stream to write the attachment data to when the LocalPath input is not provided, allowing programmatic handling of the file content.\" streamoutput=\"true\" /><output name=\"Success\" description=\"Indicates whether the attachment download operation completed successfully and the file was retrieved without errors.\" /><output name=\"FileData\" description=\"Returns the attachment file content encoded in Base64 when both LocalPath and FileStream inputs are not provided.\" /></rsb:info><rsb:set attr=\"operationName\" value=\"DownloadAttachment\" /><rsb:call op=\"servicenowadoExecuteOperation\" out=\"out\"><rsb:push item=\"out\" /></rsb:call></rsb:script>");
        servicenow.put("GETALLRECORDS.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"GetAllRecords\" description=\"Retrieves records of the target table in ServiceNow.\"><input name=\"TableName\" description=\"The name of the ServiceNow table where the records should be retrieved (e.g., 'incident', 'task').\" xs:type=\"string\" required=\"true\" /><output name=\"*\" desc=\"All columns from the specified ServiceNow table.\" /></rsb:info><rsb:set attr=\"operationName\" value=\"GetAllRecords\" /><rsb:set attr=\"constraintType\" value=\"select\" /><rsb:call op=\"servicenowadoExecuteOperation\" out=\"out\"><rsb:push item=\"out\" /></rsb:call></rsb:script>");
        servicenow.put("GETOAUTHACCESSTOKEN.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"GetOAuthAccessToken\" description=\"Gets the OAuth access token from ServiceNow. \"><input name=\"CallbackUrl\" description=\"The URL the user will be redirected to after authorizing your application.\" /><input name=\"State\" description=\"An arbitrary string of your choosing that is returned to your app; a successful roundtrip of this string helps ensure that your app initiated the request.\" default=\"state\" /><input name=\"Authmode\" description=\"The type of authentication mode to use. Select App for getting authentication tokens via a desktop app. Select Web for getting authentication tokens via a Web app.\" values=\"APP,WEB\" default=\"APP\" /><input name=\"Verifier\" description=\"The verifier token returned by ServiceNow after using the URL obtained with GetOAuthAuthorizationUrl.\" /><input name=\"*\" /><output name=\"OAuthAccessToken\" desc=\"The OAuth token.\" /><output name=\"OAuthRefreshToken\" desc=\"The OAuth refresh token.\" /><output name=\"ExpiresIn\" desc=\"The remaining lifetime for the access token in seconds.\" /></rsb:info><rsb:set attr=\"operationName\" value=\"GetOAuthAccessToken\" /><rsb:call op=\"servicenowadoExecuteOperation\" out=\"out\"><rsb:push item=\"out\" /></rsb:call></rsb:script>");
        servicenow.put("GETOAUTHAUTHORIZATIONURL.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"GetOAuthAuthorizationURL\" description=\"Gets the Service Now authorization URL. Access the URL returned in the output in a Web browser. This requests the access token that can be used as part of the connection string to Service Now.\"><input name=\"CallbackUrl\" desc=\"The URL that Service Now will return to after the user has authorized your app.\" required=\"true\" /><input name=\"State\" desc=\"An arbitrary string of your choosing that is returned to your app; a successful roundtrip of this string helps ensure that your app initiated the request.\" default=\"state\" /><input name=\"*\" /><output name=\"URL\" desc=\"The URL to be entered into a Web browser to obtain the verifier token and authorize the data provider with.\" /></rsb:info><rsb:set attr=\"operationName\" value=\"GetOAuthAuthorizationURL\" /><rsb:call op=\"servicenowadoExecuteOperation\" out=\"out\"><rsb:push item=\"out\" /></rsb:call></rsb:script>");
        servicenow.put("GETRECORD.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"GetRecord\" description=\"Retrieves a specified record from a target table in ServiceNow without requiring metadata permissions.\"><input name=\"TableName\" description=\"Specifies the name of the ServiceNow table from which the record should be retrieved, such as 'incident' or 'task'.\" xs:type=\"string\" required=\"true\" /><input name=\"SysId\" description=\"Defines the system identifier (sys_id) of the record to retrieve from the specified ServiceNow table.\" xs:type=\"string\" required=\"true\" /><output name=\"Success\" description=\"Indicates whether the record retrieval operation completed successfully and the requested record was found.\" xs:type=\"boolean\" /><output name=\"*\" description=\"Returns all fields and values of the retrieved record as output columns when the operation is successful.\" /></rsb:info><rsb:set attr=\"operationName\" value=\"GetRecord\" /><rsb:set attr=\"constraintType\" value=\"select\" /><rsb:call op=\"servicenowadoExecuteOperation\" out=\"out\"><rsb:push item=\"out\" /></rsb:call></rsb:script>");
        servicenow.put("GETTABLESCHEMA.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"GetTableSchema\" description=\"Generates a JSON schema for a specified table to describe its structure and field definitions.\"><input name=\"TableName\" description=\"Specifies the name of the ServiceNow table for which the JSON schema should be generated, such as 'incident' or 'task'.\" xs:type=\"string\" required=\"true\" /><output name=\"JSONSchema\" description=\"Returns the JSON schema describing the structure of the specified table and its parent tables, including fields and relationships.\" xs:type=\"string\" /><output name=\"Success\" description=\"Indicates whether the schema generation operation completed successfully and the data structure was returned as expected.\" xs:type=\"boolean\" /></rsb:info><rsb:set attr=\"operationName\" value=\"GetTableSchema\" /><rsb:set attr=\"constraintType\" value=\"insert\" /><rsb:call op=\"servicenowadoExecuteOperation\" out=\"out\"><rsb:push item=\"out\" /></rsb:call></rsb:script>");
        // This script names its output item "toout", while the neighbouring procedures use "out".
        // The push item must match the call's out name for the result to be emitted.
        servicenow.put("REFRESHOAUTHACCESSTOKEN.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"RefreshOAuthAccessToken\" description=\"Refreshes the OAuth access token used for authentication with various ServiceNow services.\"><input name=\"OAuthRefreshToken\" desc=\"The refresh token returned with the previous access token.\" required=\"true\" /><input name=\"*\" /><output name=\"OAuthAccessToken\" desc='The authentication token returned from ServiceNow. This can be used in subsequent calls to other operations for this particular service.' /><output name=\"OAuthRefreshToken\" desc='A token that may be used to obtain a new access token.' /><output name=\"ExpiresIn\" desc='The remaining lifetime on the access token.' /></rsb:info><rsb:set attr=\"operationName\" value=\"RefreshOAuthAccessToken\" /><rsb:call op=\"servicenowadoExecuteOperation\" out=\"toout\"><rsb:push item=\"toout\" /></rsb:call></rsb:script>");
        servicenow.put("SUBMITORDER.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"SubmitOrder\" description=\"Submits the current user's cart order based on the configured checkout process.\"><output name=\"Success\" description=\"Indicates whether the order submission operation completed successfully and the user's cart was processed without errors.\" /></rsb:info><rsb:set attr=\"operationName\" value=\"SubmitOrder\" /><rsb:set attr=\"constraintType\" value=\"insert\" /><rsb:call op=\"servicenowadoExecuteOperation\" out=\"out\"><rsb:push item=\"out\" /></rsb:call></rsb:script>");
        servicenow.put("UPDATERECORD.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"UpdateRecord\" description=\"Updates an existing record in a target table in ServiceNow.\"><input name=\"TableName\" description=\"Specifies the name of the ServiceNow table containing the record to update, such as 'incident' or 'task'.\" xs:type=\"string\" required=\"true\" /><input name=\"Payload\" description=\"Provides a JSON object containing the field names and updated values to apply to the specified record, ensuring it follows the table's schema and field constraints.\" xs:type=\"string\" required=\"true\" /><input name=\"SysId\" description=\"Identifies the system identifier (sys_id) of the record to update in the target table.\" xs:type=\"string\" required=\"true\" /><output name=\"Success\" description=\"Indicates whether the record update operation completed successfully and the changes were saved in ServiceNow.\" xs:type=\"boolean\" /></rsb:info><rsb:set attr=\"operationName\" value=\"UpdateRecord\" /><rsb:set attr=\"constraintType\" value=\"update\" /><rsb:call op=\"servicenowadoExecuteOperation\" out=\"out\"><rsb:push item=\"out\" /></rsb:call></rsb:script>");
        servicenow.put("UPLOADATTACHMENT.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"UploadAttachment\" description=\"Uploads a file as an attachment to a specified record.\"><input name=\"TableName\" description=\"Specifies the name of the ServiceNow table that the attachment will be linked to.\" required=\"true\" /><input name=\"TableSysId\" description=\"Defines the system identifier (sys_id) of the record in the specified table to which the file will be attached.\" required=\"true\" /><input name=\"FileName\" description=\"Specifies the name to assign to the uploaded attachment, including its file extension. This field is optional when the LocalPath input is provided.\" /><input name=\"LocalPath\" description=\"Defines the full local path of the attachment file to upload from the user's system.\" other:ispath=\"true\" /><input name=\"Content\" description=\"Provides an alternative input source to LocalPath, allowing the attachment data to be read directly from an input stream.\" streaminput=\"true\" /><output name=\"SysId\" description=\"Returns the sys_id assigned to the uploaded attachment file in ServiceNow.\" /><output name=\"FileName\" description=\"Returns the name of the uploaded attachment file, including its extension.\" /><output name=\"TableSysId\" description=\"Returns the sys_id of the record in the target table that the attachment is linked to.\" /><output name=\"TableName\" description=\"Returns the name of the table to which the attachment is associated.\" /><output name=\"DownloadLink\" description=\"Provides the URL used to download the uploaded attachment from the ServiceNow instance.\" /><output name=\"ContentType\" description=\"Indicates the content type of the attachment file, such as image/jpeg or application/pdf.\" /><output name=\"SizeBytes\" description=\"Shows the size of the uploaded attachment in bytes.\" /><output name=\"ChunkSizeBytes\" description=\"Specifies the chunk size in bytes used during file upload for handling large attachments.\" /><output name=\"Compressed\" description=\"Indicates whether the attachment file is stored in a compressed format.\" /><output name=\"SizeCompressed\" description=\"Shows the size of the compressed version of the attachment file in bytes if compression is applied.\" /><output name=\"SysTags\" description=\"Lists any system tags automatically or manually associated with the uploaded attachment file.\" /><output name=\"ImageHeight\" description=\"Shows the height in pixels if the uploaded attachment is an image file.\" /><output name=\"ImageWidth\" description=\"Shows the width in pixels if the uploaded attachment is an image file.\" /><output name=\"AverageImageColor\" description=\"Provides the average color value calculated from all pixels if the attachment is an image.\" /><output name=\"SysModCount\" description=\"Displays the number of times the attachment has been modified or reuploaded to the instance.\" /><output name=\"Hash\" description=\"Returns the hash value generated for the attachment to verify file integrity.\" /><output name=\"State\" description=\"Indicates the current state of the attachment, such as active or archived.\" /><output name=\"SysUpdatedBy\" description=\"Shows the user or system entity that last updated the attachment file.\" /><output name=\"SysUpdatedOn\" description=\"Displays the date and time when the attachment file was last updated in ServiceNow.\" /><output name=\"SysCreatedBy\" description=\"Shows the user or process that originally uploaded the attachment file.\" /><output name=\"SysCreatedOn\" description=\"Displays the date and time when the attachment file was initially created in the ServiceNow instance.\" /></rsb:info><rsb:set attr=\"operationName\" value=\"UploadAttachment\" /><rsb:call op=\"servicenowadoExecuteOperation\" out=\"out\"><rsb:push item=\"out\" /></rsb:call></rsb:script>");

        // Hidden system procedures follow (other:ishidden="true"). They push core license and
        // metadata-cache operations instead of the execute operation.
        servicenow.put(("SYS_ACTIVATELICENSE.RSB"), "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"SYS_ACTIVATELICENSE\" description=\"\" other:ishidden=\"true\"><input name=\"ProductKey\" required=\"true\" desc=\"The product key to be activated.\" /><input name=\"FileLocation\" required=\"true\" desc=\"The location to store the license file.\" /></rsb:info><rsb:push op=\"coreInstallLicense\" /></rsb:script>");
        servicenow.put(("SYS_CLEARMETADATACACHE.RSB"), "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"SYS_CLEARMETADATACACHE\" description=\"\" other:ishidden=\"true\"><input name=\"CacheType\" desc=\"The cache type.\" values=\"All,Tables,Views,TableColumns,Procedures,ProcedureParameters\" /><input name=\"Name\" desc=\"The table or procedure name.\" /></rsb:info><rsb:push op=\"coreClearMetadataCache\" /></rsb:script>");
        servicenow.put(("SYS_INSTALLTRIALLICENSE.RSB"), "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"SYS_INSTALLTRIALLICENSE\" description=\"\" other:ishidden=\"true\"><input name=\"Name\" required=\"true\" desc=\"The user name.\" /><input name=\"Email\" required=\"true\" desc=\"The user email address.\" /><input name=\"FileLocation\" required=\"true\" desc=\"The location to store the license file.\" /></rsb:info><rsb:push op=\"coreInstallLicense\" /></rsb:script>");

        // Internal extension-column table. It declares one NextPageToken column tagged
        // other:extension="api_call" and has no script body, so it only describes metadata.
        servicenow.put(("SYS_EXTENSIONCOLUMNS.RSD"), "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_extensionColumns\" description=\"A list of extension columns\" other:isinternal=\"true\"><attr name=\"NextPageToken\" xs:type=\"string\" columnsize=\"255\" description=\"The token of the next page data.\" other:extension=\"api_call\" /></rsb:info></rsb:script>");
    }

    /**
     * Private, so instances come only from getCatalog and the getServiceNow methods, which pair
     * the instance with a catalog's tables.
     */
    private CatalogSchemas() {}

    /**
     * Resolves a script's text in two steps. First getLocationDefinition looks in the Location
     * folder, ignoring case. If nothing is found and the name is non-empty, the upper-cased name
     * is looked up in the built-in table. For example, "items.rsd" with no such file in the folder
     * becomes "ITEMS.RSD" and returns the built-in Items script. A null or empty name returns
     * null.
     */
    public String getDefinition(String name) throws ServiceException {
        // A file in the Location folder overrides a built-in script of the same name. A read
        // failure surfaces here as ServiceException before the built-in script is tried.
        String res = getLocationDefinition(name);
        if ((res == null) && (name != null) && (name.length() > 0)) {
            name = name.toUpperCase();
            if (scripts.containsKey(name))
                res = scripts.get(name);
        }
        return res;
    }

    /**
     * Returns the list itself, not a copy. For a known catalog this is the class-wide list, so a
     * change made through one instance is seen by every instance of that catalog.
     */
    public List<String[]> getViews() {
        return views;
    }

    /**
     * Goes through the full getDefinition path, so it reads the matching Location file's contents
     * just to test existence. It can throw ServiceException if that read fails.
     */
    public boolean hasDefinition(String name) throws ServiceException {
        return (getDefinition(name) != null);
    }

    /**
     * Merges built-in keys with Location file names into one upper-cased set, so a file
     * "Items.rsd" and the built-in "ITEMS.RSD" give a single "ITEMS.RSD". The result order is
     * whatever the HashSet yields.
     */
    public String[] getDefinitionNames() {
        Enumeration<String> keys = scripts.keys();
        // The array is sized from the table's current size and filled from its key enumeration.
        // Both read the same Hashtable, so the counts agree unless another thread changes the
        // table between the two calls.
        String[] names = new String[scripts.size()];
        int count = 0;

        while (keys.hasMoreElements()) {
            names[count++] = keys.nextElement();
        }

        HashSet<String> all = new HashSet<String>(Arrays.asList(names));
        for (String name : getLocationDefinitionNames()) {
            // getLocationDefinitionNames returns names in their on-disk case. Upper-casing them
            // here makes them match the form of the built-in keys, which the set then uses for
            // de-duplication.
            all.add(name.toUpperCase());
        }
        return all.toArray(new String[0]);
    }

    /**
     * The schema files of the Location folder (.rsd tables and views, .rsb procedures), by their
     * file names; none when there is no Location or the folder does not exist.
     */
    public String[] getLocationDefinitionNames() {
        // File.listFiles returns null when the path is not a directory or cannot be read. In that
        // case the loop condition below ends at once and an empty array results.
        File[] files = location == null ? null : location.listFiles();
        List<String> names = new ArrayList<String>();
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName().toUpperCase();
            // The extension is tested on the upper-cased name, so "cart.rsd" and "Cart.RSB" both
            // qualify. Subdirectories are skipped even if their names end in .rsd.
            if (files[i].isFile() && (name.endsWith(".RSD") || name.endsWith(".RSB"))) {
                // Adds the name in its original case. Callers that need the built-in key form,
                // such as getDefinitionNames, upper-case it themselves.
                names.add(files[i].getName());
            }
        }
        return names.toArray(new String[0]);
    }

    /**
     * The text of the Location folder's file of that name (case does not matter), or null.
     */
    public String getLocationDefinition(String name) throws ServiceException {
        // A null name or null location skips the directory listing entirely, so the method returns
        // null without touching the file system.
        File[] files = location == null || name == null ? null : location.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            // The first file whose name equals the request, ignoring case, is read. On a
            // case-sensitive file system where "Items.rsd" and "ITEMS.RSD" both exist, which one
            // wins depends on listFiles order, which is not specified.
            if (files[i].isFile() && files[i].getName().equalsIgnoreCase(name)) {
                try {
                    // Reads the whole file as UTF-8 on every call. There is no caching, so edits
                    // to the folder take effect on the next lookup.
                    return new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8);
                } catch (java.io.IOException e) {
                    // Wraps the IOException with the file path and message and keeps it as the
                    // cause. A read error therefore stops the lookup instead of falling back to a
                    // built-in script.
                    throw new ServiceException("CatalogSchemas", "Cannot read the schema file '" + files[i] + "': " + e.getMessage(), e);
                }
            }
        }
        return null;
    }

    /**
     * Built-in scripts only: the returned instance has no Location, so folder lookups are skipped.
     */
    public static CatalogSchemas getServiceNow() throws ServiceException {
        return getCatalog("ServiceNow");
    }

    /**
     * The ServiceNow catalog as the connection sees it: the files of its Location folder (the
     * Location property, else ConnectorConfig's default) come before the built-in scripts.
     */
    public static CatalogSchemas getServiceNow(Connection2 connection) throws ServiceException {
        // getServiceNow builds a fresh instance on each call, so setting location here affects
        // only this connection's instance, even though the script table is shared.
        CatalogSchemas rsd = getServiceNow();
        rsd.location = new File(StringUtils.coalesce(connection.getString("Location"), ConnectorConfig.getProviderInfo("DefaultLocation")));
        return rsd;
    }

    /**
     * Upper-cases the name to match the stored keys, so "servicenow" and "ServiceNow" both return
     * true. A null argument throws NullPointerException from toUpperCase.
     */
    public static boolean hasCatalog(String catalog) {
        catalog = catalog.toUpperCase();
        return catalogs.containsKey(catalog);
    }

    /**
     * Upper-cases the name, so getCatalog("servicenow") finds the "SERVICENOW" entry. An unknown
     * name does not fail; it returns an instance with an empty script table, an empty view list
     * and no Location. A null name throws NullPointerException.
     */
    public static CatalogSchemas getCatalog(String catalog) throws ServiceException {
        catalog = catalog.toUpperCase();
        CatalogSchemas rsd = new CatalogSchemas();

        if (catalogs.containsKey(catalog)) {
            // Assigns the class-wide table by reference rather than copying it. A put through this
            // instance's scripts would change the catalog for every instance.
            rsd.scripts = catalogs.get(catalog);
            // Relies on viewDefinitions having an entry under the same key. For a catalog present
            // in catalogs but not in viewDefinitions, views would become null.
            rsd.views = viewDefinitions.get(catalog);
        }

        return rsd;
    }

    /**
     * Builds a new set on each call, so callers may modify it freely. The names are the stored
     * upper-cased keys, which here gives {"SERVICENOW"}.
     */
    public static HashSet<String> getCatalogNames() {
        HashSet<String> names = new HashSet<String>();
        Enumeration<String> keys = catalogs.keys();

        while (keys.hasMoreElements()) {
            names.add(keys.nextElement());
        }
        return names;
    }

    private static void initViewDefinitions() {
        List<String[]> servicenow = new ArrayList<String[]>();
        // Uses the same upper-cased key as catalogs so that getCatalog finds the scripts and the
        // views under one name.
        viewDefinitions.put("ServiceNow".toUpperCase(), servicenow);

        addItemsView(servicenow);
    }

    private static void addItemsView(List<String[]> servicenow) {
        // Layout: "VIEW", then the pairs title=Items, a description, and isInsertable,
        // isUpdateable and isDeletable all set to "false", which marks the view read-only. The
        // title matches the info title of the ITEMS.RSD script.
        String[] view = {"VIEW", "title", "Items", "description", "Lists all catalog items available in the Service Catalog, including names, categories, and availability.", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"};
        servicenow.add(view);
    }
}

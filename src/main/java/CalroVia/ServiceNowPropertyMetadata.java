/*
 * Supplies a fixed table of connection-property descriptions for a ServiceNow connection, handed
 * out by getConnectionProperties as one flat array of strings. The first call builds the table
 * from an array literal and keeps it in propertyInfo, and later calls on the same object return
 * that same array. Callers read the array in fixed-width records, each describing one property by
 * name, label, value type, default, allowed values, description, category and further marker
 * slots. The static instance field offers one shared object, so everyone who calls through it
 * shares its cache.
 */
package CalroVia;

/**
 * Holds no state except the cached table and answers getConnectionProperties with the whole table
 * at once, so a caller that needs one property has to find its record in the array by itself.
 */
class ServiceNowPropertyMetadata implements ConnectionPropertyProvider {
  /**
   * Created when the class is initialized, but its table stays unbuilt until the first
   * getConnectionProperties call on it. The class keeps its default package-level constructor, so
   * an object made with new has its own separate cache and builds its own table.
   */
  public static ServiceNowPropertyMetadata instance = new ServiceNowPropertyMetadata();

  /**
   * Null until the first getConnectionProperties call, then the array that call built. The
   * method's null check uses this field as its only sign that the table exists. Nothing in this
   * class clears it, so once set it points at the same array for the life of the object.
   */
  private String[] propertyInfo;

  /**
   * Returns the table as records of nineteen strings, and the record for property k starts at
   * index 19*k. Slot 0 is the property name and slot 1 a spaced label. Slot 2 is the value type
   * (String, boolean or int), slot 3 the default as text, slot 4 a comma-separated list of allowed
   * values or empty, and slot 5 a description. Slot 7 names a category and slot 11 holds a number
   * paired with it, such as Firewall with 25 or Logging with 30. Slot 10 orders records within a
   * category, and slot 15 repeats the name.
   */
  @Override
  public String[] getConnectionProperties() {
    // Slot 9 marks a value as PASSWORD or SENSITIVE. Slot 12 holds a condition written as another
    // property's name, then '=', then a comma-separated list of that property's values, for
    // example AuthScheme=OAuthJWT. Slot 14 holds space-separated tags such as MULTILINE,
    // FOLDERSELECTOR or CATORDINAL=1. Slot 16 holds RequiredBasic, UnrequiredBasic or Advanced,
    // and slot 17 a sample value, as for SSOProperties. Slots 6, 8, 13 and 18 hold "true", "false"
    // or empty. The leading records, AuthScheme through Views, carry "true" in slot 8, and those
    // from AutoCache onward carry "false".
    if (propertyInfo != null) {
      // Returns the cached array itself, not a copy. A caller that writes into it changes what
      // every later caller of this object sees.
      return propertyInfo;
    }

    // Each connection property takes nineteen consecutive entries.
    final String[] toReturn = {
      "AuthScheme","Auth Scheme","String","Basic","Basic,OAuth,OAuthPassword,OAuthJWT,OKTA,ADFS,OneLogin,PingFederate","Specifies the authentication method that the provider uses to connect to ServiceNow.","false","Authentication","true","","1","1","","","","AuthScheme","RequiredBasic","","",

      "BrowsableSchemas","Browsable Schemas","String","","","Optional setting that restricts the schemas reported to a subset of all available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC .","false","Schema","true","","2","35","","","","BrowsableSchemas","","","",

      "DisplayValue","Display Value","String","FALSE","TRUE,FALSE,ALL","Specifies whether the provider retrieves display values, actual system values, or both when querying data from ServiceNow.","false","","true","","","99","","","","DisplayValue","","","",

      "DisplayValueColumnName","Display Value Column Name","String","{0}_display_value","","Specifies the naming pattern used for columns that contain display values when the DisplayValue property is set to ALL.","false","","true","","","","","","","DisplayValueColumnName","","","",

      "EnforceColumnValues","Enforce Column Values","boolean","false","","Specifies whether the provider validates column values against the allowed choices defined in ServiceNow when executing INSERT or UPDATE statements.","false","","true","","","99","","","","EnforceColumnValues","","","",

      "ExcludeReferenceLink","Exclude Reference Link","boolean","false","","Specifies whether the provider omits reference fields from query results.","false","","true","","","99","","","","ExcludeReferenceLink","","","",

      "FirewallPassword","Firewall Password","String","","","Specifies the password of the user account authenticating to a proxy-based firewall.","false","Firewall","true","PASSWORD","5","25","","","","FirewallPassword","","","",

      "FirewallPort","Firewall Port","int","0","","Specifies the TCP port to be used for a proxy-based firewall.","false","Firewall","true","","3","25","","","","FirewallPort","","","",

      "FirewallServer","Firewall Server","String","","","Identifies the IP address, DNS name, or host name of a proxy used to traverse a firewall and relay user queries to network resources.","false","Firewall","true","","2","25","","","","FirewallServer","","","",

      "FirewallType","Firewall Type","String","NONE","NONE,TUNNEL,SOCKS4,SOCKS5","Specifies the protocol the provider uses to tunnel traffic through a proxy-based firewall.","false","Firewall","true","","1","25","","","","FirewallType","","","",

      "FirewallUser","Firewall User","String","","","Identifies the user ID of the account authenticating to a proxy-based firewall.","false","Firewall","true","","4","25","","","","FirewallUser","","","",

      "FullOrderByPushDown","Full Order By Push Down","boolean","false","","Specifies how the provider handles ORDER BY clauses in SELECT statements.","false","","true","","","99","","","","FullOrderByPushDown","","","",

      "GetColumnsMetadata","Get Columns Metadata","String","OnStart","OnStart,OnUse","Specifies when the provider retrieves column metadata from ServiceNow.","false","","true","","","99","","","","GetColumnsMetadata","","","",

      "IncludeDatabaseViews","Include Database Views","boolean","false","","Specifies whether the provider includes database views from ServiceNow in the available schema.","false","Schema","true","","5","35","","","","IncludeDatabaseViews","","","",

      "IncludeSystemTables","Include System Tables","boolean","True","","Specifies whether the provider includes system tables from ServiceNow in the available schema.","false","Schema","true","","5","35","","","","IncludeSystemTables","","","",

      "JTIClaimName","JTI Claim Name","String","jti","","If you have different claim name for uniqueness identification of the JWT, update the claim name.","false","JWT OAuth","true","","","11","AuthScheme=OAuthJWT","","","JTIClaimName","UnrequiredBasic","","",

      "Location","Location","String","","","Specifies the location of a directory containing schema files that define tables, views, and stored procedures. Depending on your service's requirements, this may be expressed as either an absolute path or a relative path.","false","Schema","true","","1","35","","","DEFAULT FOLDERSELECTOR","Location","","","",

      "LogModules","Log Modules","String","","","Specifies the core modules to include in the log file. Use a semicolon-separated list of module names. By default, all modules are logged.","false","Logging","true","","6","30","","","","LogModules","","","",

      "MaxLogFileCount","Max Log File Count","int","-1","","Specifies the maximum number of log files the provider retains. When the limit is reached, the oldest log file is deleted to make space for a new one.","false","Logging","true","","11","30","","","","MaxLogFileCount","","","",

      "MaxLogFileSize","Max Log File Size","String","100MB","","Specifies the maximum size of a single log file in bytes. For example, '10 MB'. When the file reaches the limit, the provider creates a new log file with the date and time appended to the name.","false","Logging","true","","10","30","","","","MaxLogFileSize","","","",

      "MaxRows","Max Rows","int","-1","","Specifies the maximum number of rows returned for queries that do not include either aggregation or GROUP BY.","false","","true","","","99","","","","MaxRows","","","",

      "OAuthJWTCert","OAuth JWT Cert","String","","","Supplies the name of the client certificate's JWT Certificate store.","false","JWT OAuth","true","SENSITIVE","1","11","AuthScheme=OAuthJWT","","MULTILINE UNREQUIREDJITTERBIT","OAuthJWTCert","RequiredBasic","","false",

      "OAuthJWTCertPassword","OAuth JWT Cert Password","String","","","Provides the password for the OAuth JWT certificate used to access a password-protected certificate store. If the certificate store does not require a password, leave this property blank.","false","JWT OAuth","true","PASSWORD","3","11","AuthScheme=OAuthJWT","","","OAuthJWTCertPassword","UnrequiredBasic","","",

      "OAuthJWTCertSubject","OAuth JWT Cert Subject","String","*","","Identifies the subject of the OAuth JWT certificate used to locate a matching certificate in the store. Supports partial matches and the wildcard '*' to select the first certificate.","false","JWT OAuth","true","","4","11","AuthScheme=OAuthJWT","","","OAuthJWTCertSubject","UnrequiredBasic","","",

      "OAuthJWTCertType","OAuth JWT Cert Type","String","USER","USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB,BCFKSFILE,BCFKSBLOB","Identifies the type of key store containing the JWT Certificate.","false","JWT OAuth","true","","2","11","AuthScheme=OAuthJWT","","UNREQUIREDJITTERBIT","OAuthJWTCertType","RequiredBasic","","",

      "OAuthJWTEncryption","OAuth JWT Encryption","String","RS256","RS256,RS384,RS512,ES256,ES384,ES512,HS256,HS384,HS512","The encryption algorithm to be used in JWT authentication.","false","JWT OAuth","true","","","11","AuthScheme=OAuthJWT","","","OAuthJWTEncryption","Advanced","","",

      "OAuthJWTEncryptionKey","OAuth JWT Encryption Key","String","","","The key used for HMAC signatures with JWT tokens.","false","JWT OAuth","true","PASSWORD","6","11","AuthScheme=OAuthJWT","","","OAuthJWTEncryptionKey","","","",

      "OAuthJWTHeaders","OAuth JWT Headers","String","","","A collection of extra headers to include in the JWT.","false","JWT OAuth","true","","","11","AuthScheme=OAuthJWT","","","OAuthJWTHeaders","Advanced","","",

      "OAuthJWTIssuer","OAuth JWT Issuer","String","","","The issuer of the Java Web Token.","false","JWT OAuth","true","","5","11","AuthScheme=OAuthJWT","","","OAuthJWTIssuer","RequiredBasic","","",

      "OAuthJWTSubject","OAuth JWT Subject","String","","","The user subject for which the application is requesting delegated access.","false","JWT OAuth","true","","6","11","AuthScheme=OAuthJWT","","","OAuthJWTSubject","RequiredBasic","","",

      "OAuthJWTValidityTime","OAuth JWT Validity Time","int","3600","","How long the JWT should remain valid, in seconds.","false","JWT OAuth","true","","","11","AuthScheme=OAuthJWT","","","OAuthJWTValidityTime","","","",

      "Other","Other","String","","","Specifies advanced connection properties for specialized scenarios. Use this property only under the guidance of our Support team to address specific issues.","false","","true","","","99","","","","Other","","","",

      "Pagesize","Pagesize","int","5000","","Specifies the maximum number of records per page the provider returns when requesting data from ServiceNow.","false","","true","","","","","","","Pagesize","","","",

      "Password","Password","String","","","Specifies the authenticating user's password.","false","Authentication","true","PASSWORD","6","1","AuthScheme=Basic,OAuthPassword,OKTA,ADFS,OneLogin,PingFederate","","","Password","RequiredBasic","","true",

      "ProxyAuthScheme","Proxy Auth Scheme","String","BASIC","BASIC,DIGEST,NONE,NEGOTIATE,NTLM","Specifies the authentication method the provider uses when authenticating to the proxy server specified in the ProxyServer connection property.","false","Proxy","true","","4","26","","","","ProxyAuthScheme","","","",

      "ProxyAutoDetect","Proxy Auto Detect","boolean","True","","Specifies whether the provider checks your system proxy settings for existing proxy server configurations, rather than using a manually specified proxy server.","false","Proxy","true","","1","26","","","","ProxyAutoDetect","","","",

      "ProxyExceptions","Proxy Exceptions","String","","","Specifies a semicolon-separated list of destination hostnames or IPs that are exempt from connecting through the proxy server set in the ProxyServer connection property.","false","Proxy","true","","10","26","","","","ProxyExceptions","","","",

      "ProxyPassword","Proxy Password","String","","","Specifies the password of the user specified in the ProxyUser connection property.","false","Proxy","true","PASSWORD","6","26","","","","ProxyPassword","","","",

      "ProxyPort","Proxy Port","int","80","","Identifies the TCP port on your specified proxy server that has been reserved for routing HTTP traffic to and from the client.","false","Proxy","true","","3","26","","","","ProxyPort","","","",

      "ProxyServer","Proxy Server","String","","","Identifies the hostname or IP address of the proxy server through which you want to route HTTP traffic.","false","Proxy","true","","2","26","","","","ProxyServer","","","",

      "ProxySSLType","Proxy SSL Type","String","AUTO","AUTO,ALWAYS,NEVER,TUNNEL","Specifies the SSL type to use when connecting to the proxy server specified in the ProxyServer connection property.","false","Proxy","true","","7","26","","","","ProxySSLType","","","",

      "ProxyUser","Proxy User","String","","","Provides the username of a user account registered with the proxy server specified in the ProxyServer connection property.","false","Proxy","true","","5","26","","","","ProxyUser","","","",

      "PseudoColumns","Pseudo Columns","String","","","Specifies the pseudocolumns to expose as table columns, expressed as a string in the format 'TableName=ColumnName;TableName=ColumnName'.","false","","true","","","99","","","","PseudoColumns","","","",

      "PushEmptyValuesAsNull","Push Empty Values As Null","boolean","false","","Specifies whether empty values should be interpreted as empty strings or as NULL.","false","Data Formatting","true","","14","96","","","","PushEmptyValuesAsNull","","","",

      "Readonly","Readonly","boolean","false","","Toggles read-only access to ServiceNow from the provider.","false","","true","","","99","","","","Readonly","","","",

      "ShowDescriptions","Show Descriptions","String","NONE","NONE,TableLabels,ColumnLabels,TableAndColumnLabels,ColumnComments","Specifies whether the provider retrieves and returns table and column descriptions from ServiceNow metadata endpoints.","false","","true","","","99","","","","ShowDescriptions","","","",

      "SSLServerCert","SSL Server Cert","String","","","Specifies the certificate to be accepted from the server when connecting using TLS/SSL.","false","SSL","true","SENSITIVE","11","20","","","MULTILINE","SSLServerCert","","","",

      "SSOLoginURL","SSO Login URL","String","","","The identity provider's login URL.","false","SSO","true","","8","5","AuthScheme=ADFS,OKTA,PingFederate,Crowd,CyberArk","","","SSOLoginURL","RequiredBasic","","",

      "SSOProperties","SSO Properties","String","","","Additional properties required to connect to the identity provider, formatted as a semicolon-separated list.","false","SSO","true","","10","5","AuthScheme=ADFS,OKTA,OneLogin,PingFederate,AzureAD,CyberArk","","","SSOProperties","RequiredBasic","e.g. SSOProperty1=value1;SSOProperty2=value2;","",

      "Tables","Tables","String","","","Optional setting that restricts the tables reported to a subset of all available tables. For example, Tables=TableA,TableB,TableC .","false","Schema","true","","3","35","","","","Tables","","","",

      "Timeout","Timeout","int","60","","Specifies the maximum time, in seconds, that the provider waits for a server response before throwing a timeout error.","false","","true","","","99","","","ASTERIABASIC","Timeout","","","",

      "URL","URL","String","","","Specifies the base URL of your ServiceNow instance.","true","Authentication","true","","3","1","","","","URL","RequiredBasic","https://MyInstance12345.service-now.com/","",

      "UseDisplayColumnNames","Use Display Column Names","boolean","False","","Specifies whether the provider uses display (GUI) names instead of API names for columns in ServiceNow.","false","","true","","","99","","","","UseDisplayColumnNames","","","",

      "UseDisplayTableNames","Use Display Table Names","boolean","False","","Specifies whether the provider uses display (GUI) names instead of API names for tables in ServiceNow.","false","","true","","","99","","","","UseDisplayTableNames","","","",

      "User","User","String","","","Specifies the authenticating user's user ID.","false","Authentication","true","","5","1","AuthScheme=Basic,OAuthPassword,OKTA,ADFS,OneLogin,PingFederate","","","User","RequiredBasic","","true",

      "UserDefinedViews","User Defined Views","String","","","Specifies a filepath to a JSON configuration file that defines custom views. The provider automatically detects and uses the views specified in this file.","false","","true","","","","","","","UserDefinedViews","","","",

      "Verbosity","Verbosity","String","1","","Specifies the verbosity level of the log file, which controls the amount of detail logged. Supported values range from 1 to 5.","false","Logging","true","","5","30","","","","Verbosity","","","",

      "Views","Views","String","","","Optional setting that restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC .","false","Schema","true","","4","35","","","","Views","","","",

      "AutoCache","Auto Cache","boolean","false","","","false","Caching","false","","1","40","","","","AutoCache","","","",
      "CacheConnection","Cache Connection","String","","","","false","Caching","false","","5","40","","","","CacheConnection","","","",
      "CacheLocation","Cache Location","String","","","","false","Caching","false","","10","40","","","FOLDERSELECTOR","CacheLocation","","","",
      "CacheMetadata","Cache Metadata","boolean","false","","","false","Caching","false","","20","40","","","","CacheMetadata","","","",
      "CacheTolerance","Cache Tolerance","int","600","","","false","Caching","false","","15","40","","","","CacheTolerance","","","",

      "CallbackURL","Callback URL","String","http://localhost:33333","","","false","OAuth","false","","15","10","AuthScheme=OAuth,OAuth2,AzureAD","","CATORDINAL=1","CallbackURL","","","",
      "InitiateOAuth","Initiate OAuth","String","OFF","OFF,REFRESH,GETANDREFRESH","","false","OAuth","false","","1","10","AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal,AzureServicePrincipalCert","","CATORDINAL=1","InitiateOAuth","","","",

      "Logfile","Logfile","String","","","","false","Logging","false","","1","30","","","FILESELECTOR","Logfile","","","",

      "OAuthAccessToken","OAuth Access Token","String","","","","true","OAuth","false","SENSITIVE","5","10","InitiateOAuth=REFRESH,OFF","true","OAUTHREQ UNREQUIREDJITTERBIT CATORDINAL=1","OAuthAccessToken","","","true",
      "OAuthClientId","OAuth Client Id","String","","","","true","OAuth","false","","3","10","AuthScheme=OAuth,OAuthPassword,OAuthJWT","","OAUTHFIELD UNREQUIREDJITTERBIT CATORDINAL=1","OAuthClientId","RequiredBasic","","",
      "OAuthClientSecret","OAuth Client Secret","String","","","","true","OAuth","false","SENSITIVE","4","10","AuthScheme=OAuth,OAuthPassword,OAuthJWT","","OAUTHFIELD UNREQUIREDJITTERBIT CATORDINAL=1","OAuthClientSecret","RequiredBasic","","",
      "OAuthExpiresIn","OAuth Expires In","String","","","","false","OAuth","false","","37","10","AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal,AzureServicePrincipalCert","true","CATORDINAL=1 UNREQUIREDJITTERBIT","OAuthExpiresIn","","","true",
      "OAuthRefreshToken","OAuth Refresh Token","String","","","","false","OAuth","false","SENSITIVE","36","10","AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal,AzureServicePrincipalCert","true","CATORDINAL=1 UNREQUIREDJITTERBIT","OAuthRefreshToken","","","true",
      "OAuthTokenTimestamp","OAuth Token Timestamp","String","","","","false","OAuth","false","","40","10","AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal,AzureServicePrincipalCert","true","CATORDINAL=1 UNREQUIREDJITTERBIT","OAuthTokenTimestamp","","","",
      "OAuthVerifier","OAuth Verifier","String","","","","false","OAuth","false","SENSITIVE","30","10","AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal,AzureServicePrincipalCert","","CATORDINAL=1","OAuthVerifier","","","true",
      "Offline","Offline","boolean","false","","","false","Caching","false","","16","40","","","","Offline","","","",

      "RTK","RTK","String","","","","false","","false","","","99","","","","RTK","","","",
      "AllowNormalizeBitAsBool","Allow Normalize Bit As Bool","boolean","false","","","false","","false","","","","","","","AllowNormalizeBitAsBool","","","",
      "AllowReadOnlyColumnsInUpdate","Allow Read Only Columns In Update","boolean","false","","","false","","false","","","","","","","AllowReadOnlyColumnsInUpdate","","","",
      "AppendZeroSuffixToDecimal","Append Zero Suffix To Decimal","boolean","True","","","false","","false","","","","","","","AppendZeroSuffixToDecimal","","","",
      "BooleanAsBit","Boolean As Bit","boolean","True","","","false","","false","","","","","","","BooleanAsBit","","","",
      "BooleanColumnSize","Boolean Column Size","String","","","","false","","false","","","","","","","BooleanColumnSize","","","",
      "CacheCommandTimeout","Cache Command Timeout","String","300","","","false","Caching","false","","50","40","","","","CacheCommandTimeout","","","",
      "CacheDbHasPoolingEnabled","Cache Db Has Pooling Enabled","boolean","false","","","false","","false","","","","","","","CacheDbHasPoolingEnabled","","","",
      "CacheOptions","Cache Options","String","","","","false","Caching","false","","53","40","","","","CacheOptions","","","",
      "CacheSchema","Cache Schema","String","","","","false","Caching","false","","25","40","","","","CacheSchema","","","",
      "CacheStatusConnection","Cache Status Connection","String","","","","false","Caching","false","","54","40","","","","CacheStatusConnection","","","",
      "CacheStatusProvider","Cache Status Provider","String","","","","false","Caching","false","","55","40","","","","CacheStatusProvider","","","",
      "CacheTransactionSize","Cache Transaction Size","String","","","","false","Caching","false","","56","40","","","","CacheTransactionSize","","","",
      "Charset","Charset","String","","","","false","","false","","","","","","","Charset","","","",
      "CheckPromptMode","Check Prompt Mode","boolean","True","","","false","","false","","","","","","","CheckPromptMode","","","",
      "Class","Class","String","","","","false","","false","","","","","","","Class","","","",
      "ClientCulture","Client Culture","String","","","","false","","false","","","","","","","ClientCulture","","","",
      "ConnectTimeout","Connect Timeout","String","","","","false","","false","","","","","","","ConnectTimeout","","","",
      "ContentBidiFormatStr","Content Bidi Format Str","String","","","","false","","false","","","","","","","ContentBidiFormatStr","","","",
      "ConvertDatetimeToGMT","Convert Datetime To GMT","boolean","","","","false","","false","","","","","","","ConvertDatetimeToGMT","","","",
      "Culture","Culture","String","","","","false","","false","","","","","","","Culture","","","",
      "CustomizedDefaultCatalogName","Customized Default Catalog Name","String","","","","false","","false","","","","","","","CustomizedDefaultCatalogName","","","",
      "CustomizedDefaultSchemaName","Customized Default Schema Name","String","","","","false","","false","","","","","","","CustomizedDefaultSchemaName","","","",
      "CustomizedLog","Customized Log","String","","","","false","","false","","","","","","","CustomizedLog","","","",
      "Database","Database","String","","","","false","","false","","","","","","","Database","","","",
      "DateStringFormat","Date String Format","String","","","","false","","false","","","","","","","DateStringFormat","","","",
      "DateTimeStringFormat","Date Time String Format","String","","","","false","","false","","","","","","","DateTimeStringFormat","","","",
      "DbTable","Db Table","String","","","","false","Spark","false","","1","51","","","","DbTable","","","",
      "DecimalRoundingMode","Decimal Rounding Mode","String","HalfEven","HalfEven,HalfUp","","false","","false","","","","","","","DecimalRoundingMode","","","",
      "DefaultBinarySize","Default Binary Size","String","","","","false","","false","","","","","","","DefaultBinarySize","","","",
      "DefaultColumnSize","Default Column Size","String","","","","false","","false","","","","","","","DefaultColumnSize","","","",
      "DefaultDecimalPrecision","Default Decimal Precision","String","","","","false","","false","","","","","","","DefaultDecimalPrecision","","","",
      "DefaultDecimalScale","Default Decimal Scale","String","","","","false","","false","","","","","","","DefaultDecimalScale","","","",
      "DefaultLongVarcharColumnSize","Default Long Varchar Column Size","String","","","","false","","false","","","","","","","DefaultLongVarcharColumnSize","","","",
      "DefaultTimestampScale","Default Timestamp Scale","String","","","","false","","false","","","","","","","DefaultTimestampScale","","","",
      "DisableTelemetry","Disable Telemetry","String","","","","false","","false","","","","","","","DisableTelemetry","","","",
      "Driver","Driver","String","","","","false","","false","","","","","","","Driver","","","",
      "DriverConfigOnly","Driver Config Only","String","","","","false","","false","","","","","","","DriverConfigOnly","","","",
      "EmptyDateValue","Empty Date Value","String","","","","false","","false","","","","","","","EmptyDateValue","","","",
      "EnabledScriptTypes","Enabled Script Types","String","","","","false","","false","","","99","","","","EnabledScriptTypes","","","",
      "EnableExecSpSchemaOnlyQuery","Enable Exec Sp Schema Only Query","boolean","false","","","false","","false","","","","","","","EnableExecSpSchemaOnlyQuery","","","",
      "EnableLooseCriteriaEvaluation","Enable Loose Criteria Evaluation","boolean","false","","","false","","false","","","","","","","EnableLooseCriteriaEvaluation","","","",
      "EnableMultipeSyncs","Enable Multipe Syncs","boolean","false","","","false","","false","","","","","","","EnableMultipeSyncs","","","",
      "EnablePowerBICriteriaModifier","Enable Power BI Criteria Modifier","boolean","false","","","false","","false","","","","","","","EnablePowerBICriteriaModifier","","","",
      "EncAlgo","Enc Algo","String","","","","false","","false","","","","","","","EncAlgo","","","",
      "EncIV","Enc IV","String","","","","false","","false","","","","","","","EncIV","","","",
      "EncKey","Enc Key","String","","","","false","","false","","","","","","","EncKey","","","",
      "EncKeyLen","Enc Key Len","String","","","","false","","false","","","","","","","EncKeyLen","","","",
      "ExcludeEmbeddedSchemas","Exclude Embedded Schemas","boolean","False","","","false","","false","","","","","","","ExcludeEmbeddedSchemas","","","",
      "ExecuteStoredProcForSchema","Execute Stored Proc For Schema","boolean","True","","","false","","false","","","","","","","ExecuteStoredProcForSchema","","","",
      "FetchSize","Fetch Size","int","","","","false","Spark","false","","3","51","","","","FetchSize","","","",
      "HideConnectionStringInLog","Hide Connection String In Log","boolean","false","","","false","","false","","","","","","","HideConnectionStringInLog","","","",
      "HideCustomerDataInExceptions","Hide Customer Data In Exceptions","boolean","false","","","false","","false","","","","","","","HideCustomerDataInExceptions","","","",
      "HideProperties","Hide Properties","String","","","","false","","false","","","99","","","","HideProperties","","","",
      "IdentifierQuoteString","Identifier Quote String","String","","","","false","","false","","","","","","","IdentifierQuoteString","","","",
      "IgnoreTypeErrors","Ignore Type Errors","String","","","","false","","false","","","","","","","IgnoreTypeErrors","","","",
      "IgnoreTypes","Ignore Types","String","","","","false","","false","","","","","","","IgnoreTypes","","","",
      "IncludeSpResultColumns","Include Sp Result Columns","boolean","false","","","false","","false","","","","","","","IncludeSpResultColumns","","","",
      "IncludeSynonyms","Include Synonyms","String","","","","false","","false","","","","","","","IncludeSynonyms","","","",
      "Instance","Instance","String","","","","false","Authentication","false","","4","1","","","","Instance","","","",
      "InvariantDecimalString","Invariant Decimal String","boolean","False","","","false","","false","","","","","","","InvariantDecimalString","","","",
      "Jar","Jar","String","","","","false","","false","","","","","","","Jar","","","",
      "JavaTrustStorePassword","Java Trust Store Password","String","","","","false","","false","","","","","","","JavaTrustStorePassword","","","",
      "JavaTrustStorePath","Java Trust Store Path","String","","","","false","","false","","","","","","","JavaTrustStorePath","","","",
      "JavaTrustStoreProvider","Java Trust Store Provider","String","","","","false","","false","","","","","","","JavaTrustStoreProvider","","","",
      "JavaTrustStoreType","Java Trust Store Type","String","","","","false","","false","","","","","","","JavaTrustStoreType","","","",
      "JdbcDriverClassName","Jdbc Driver Class Name","String","","","","false","","false","","","","","","","JdbcDriverClassName","","","",
      "JdbcURL","Jdbc URL","String","","","","false","","false","","","","","","","JdbcURL","","","",
      "LogPrefix","Log Prefix","String","","","","false","Logging","false","","20","30","","","","LogPrefix","","","",
      "MaxBinarySize","Max Binary Size","String","","","","false","","false","","","","","","","MaxBinarySize","","","",
      "MaxKeyColumnSize","Max Key Column Size","String","","","","false","","false","","","","","","","MaxKeyColumnSize","","","",
      "MaxPrecision","Max Precision","String","","","","false","","false","","","","","","","MaxPrecision","","","",
      "MaxThreads","Max Threads","String","5","","","false","","false","","","","","","","MaxThreads","","","",
      "MetadataBidiFormatStr","Metadata Bidi Format Str","String","","","","false","","false","","","","","","","MetadataBidiFormatStr","","","",
      "MetadataSources","Metadata Sources","String","ALL","ALL,User","","false","","false","","","","","","","MetadataSources","","","",
      "MinimumDateTime","Minimum Date Time","boolean","","","","false","","false","","","","","","","MinimumDateTime","","","",
      "MinimumDecimalPrecision","Minimum Decimal Precision","int","0","","","false","","false","","","99","","","","MinimumDecimalPrecision","","","",
      "OAuthEncryptKey","OAuth Encrypt Key","String","","","","false","OAuth","false","SENSITIVE","60","10","","","","OAuthEncryptKey","","","",
      "OAuthGrantType","OAuth Grant Type","String","CODE","CODE,CLIENT,PASSWORD,IMPLICIT,SAML_1","","false","OAuth","false","","20","10","AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal,AzureServicePrincipalCert","","CATORDINAL=1","OAuthGrantType","","","",
      "OAuthRefreshContext","OAuth Refresh Context","String","","","","false","OAuth","false","","","","","true","","OAuthRefreshContext","","","",
      "OdaDriverClass","Oda Driver Class","String","","","","false","","false","","","","","","","OdaDriverClass","","","",
      "OdaJndiName","Oda Jndi Name","String","","","","false","","false","","","","","","","OdaJndiName","","","",
      "OdaPassword","Oda Password","String","","","","false","","false","PASSWORD","","","","","","OdaPassword","","","",
      "OdaPropertyConfigId","Oda Property Config Id","String","","","","false","","false","","","","","","","OdaPropertyConfigId","","","",
      "OdaURL","Oda URL","String","","","","false","","false","","","","","","","OdaURL","","","",
      "OdaUser","Oda User","String","","","","false","","false","","","","","","","OdaUser","","","",
      "OEMKey","OEM Key","String","","","","false","","false","SENSITIVE","","","","","","OEMKey","","","",
      "PlatformSSLValidatorMode","Platform SSL Validator Mode","String","ChainAndHostname","ChainAndHostname,ChainOnly,None","","false","","false","","","","","","","PlatformSSLValidatorMode","","","",
      "PLI","PLI","String","","","","false","","false","SENSITIVE","","","","","","PLI","","","",
      "PreferredDateFormats","Preferred Date Formats","String","","","","false","","false","","","","","","","PreferredDateFormats","","","",
      "PreferredTimeFormats","Preferred Time Formats","String","","","","false","","false","","","","","","","PreferredTimeFormats","","","",
      "PreloadDataLocation","Preload Data Location","String","","","","false","","false","","","","","","FILESELECTOR","PreloadDataLocation","","","",
      "Prompt","Prompt","String","","","","false","","false","","","","","","","Prompt","","","",
      "ProviderPermissions","Provider Permissions","String","All","","","false","","false","","","","","","","ProviderPermissions","","","",
      "PWD","PWD","String","","","","false","","false","PASSWORD","","","","","","PWD","","","",
      "Query","Query","String","","","","false","Spark","false","","2","51","","","","Query","","","",
      "QueryCache","Query Cache","String","","","","false","Caching","false","","57","40","","","","QueryCache","","","",
      "QueryEngineMode","Query Engine Mode","String","CaseInsensitive","CaseInsensitive,CaseSensitive","","false","","false","","","","","","","QueryEngineMode","","","",
      "QueryParameter","Query Parameter","String","","","","false","","false","","","99","","","","QueryParameter","","","",
      "RefreshMetadataOnSchemaDiscovery","Refresh Metadata On Schema Discovery","boolean","False","","","false","","false","","","","","","","RefreshMetadataOnSchemaDiscovery","","","",
      "RemarksReporting","Remarks Reporting","String","","","","false","","false","","","","","","","RemarksReporting","","","",
      "ReplaceInvalidDatesWithNull","Replace Invalid Dates With Null","boolean","false","","","false","","false","","","","","","","ReplaceInvalidDatesWithNull","","","",
      "ReplaceInvalidTypesWithNull","Replace Invalid Types With Null","boolean","false","","","false","","false","","","","","","","ReplaceInvalidTypesWithNull","","","",
      "ReplaceInvalidValuesWithNull","Replace Invalid Values With Null","boolean","false","","","false","","false","","","","","","","ReplaceInvalidValuesWithNull","","","",
      "ReplicateIgnoreDeletedErrors","Replicate Ignore Deleted Errors","boolean","false","","","false","Caching","false","","58","40","","","","ReplicateIgnoreDeletedErrors","","","",
      "ReplicateInterval","Replicate Interval","String","","","","false","Caching","false","","59","40","","","","ReplicateInterval","","","",
      "ReplicateStartDate","Replicate Start Date","String","","","","false","Caching","false","","60","40","","","","ReplicateStartDate","","","",
      "ReportMetadataExceptions","Report Metadata Exceptions","String","None","None,Fatal,All","","false","","false","","","","","","","ReportMetadataExceptions","","","",
      "ReturnCatalog","Return Catalog","boolean","","","","false","","false","","","","","","","ReturnCatalog","","","",
      "ReturnSchema","Return Schema","boolean","","","","false","","false","","","","","","","ReturnSchema","","","",
      "ReturnViewsAsTables","Return Views As Tables","String","","","","false","","false","","","","","","","ReturnViewsAsTables","","","",
      "SchemaCacheDuration","Schema Cache Duration","String","3600","","","false","","false","","","","","","","SchemaCacheDuration","","","",
      "Scope","Scope","String","","","","false","OAuth","false","","16","10","AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal,AzureServicePrincipalCert","","","Scope","","","",
      "SelectMethod","Select Method","String","","","","false","","false","","","","","","","SelectMethod","","","",
      "Serialization.Format","Serialization.Format","String","","","","false","Spark","false","","4","51","","","","Serialization.Format","","","",
      "SetBigStringTryClob","Set Big String Try Clob","boolean","","","","false","","false","","","","","","","SetBigStringTryClob","","","",
      "SQLDBMSName","SQLDBMS Name","String","","","","false","","false","","","","","","","SQLDBMSName","","","",
      "SSLCert","SSL Cert","String","","","","false","","false","SENSITIVE","","","","","MULTILINE","SSLCert","","","",
      "SSOPassword","SSO Password","String","","","","false","SSO","false","PASSWORD","100","5","","","","SSOPassword","","","",
      "SSOProvider","SSO Provider","String","OKTA","OKTA,OneLogin,ADFS","","false","SSO","false","","101","5","","","","SSOProvider","","","",
      "SSOUser","SSO User","String","","","","false","SSO","false","","99","5","","","","SSOUser","","","",
      "SupportAccessLinkedMode","Support Access Linked Mode","boolean","True","","","false","","false","","","","","","","SupportAccessLinkedMode","","","",
      "SupportEnhancedSQL","Support Enhanced SQL","boolean","true","","","false","","false","","","99","","","","SupportEnhancedSQL","","","",
      "SupportNativeDataType","Support Native Data Type","boolean","False","","","false","","false","","","","","","","SupportNativeDataType","","","",
      "SupportsCatalogsInTableDefinitions","Supports Catalogs In Table Definitions","boolean","False","","","false","","false","","","","","","","SupportsCatalogsInTableDefinitions","","","",
      "SupportsSchemasInTableDefinitions","Supports Schemas In Table Definitions","boolean","False","","","false","","false","","","","","","","SupportsSchemasInTableDefinitions","","","",
      "TableList","Table List","String","","","","false","","false","","","99","","","","TableList","","","",
      "TestPooledConnection","Test Pooled Connection","boolean","false","","","false","","false","","","99","","","","TestPooledConnection","","","",
      "ThrowsKeyNotFound","Throws Key Not Found","boolean","false","","","false","","false","","","","","","","ThrowsKeyNotFound","","","",
      "TimeStringFormat","Time String Format","String","","","","false","","false","","","","","","","TimeStringFormat","","","",
      "TokenStoreContext","Token Store Context","String","","","","false","OAuth","false","","","","","","","TokenStoreContext","","","",
      "TransactionAsBatch","Transaction As Batch","boolean","false","","","false","","false","","","","","","","TransactionAsBatch","","","",
      "UID","UID","String","","","","false","","false","","","","","","","UID","","","",
      "UseCacheInAccessLinkedMode","Use Cache In Access Linked Mode","String","","","","false","","false","","","","","","","UseCacheInAccessLinkedMode","","","",
      "UseColumnLabelAsColumnName","Use Column Label As Column Name","boolean","false","","","false","","false","","","","","","","UseColumnLabelAsColumnName","","","",
      "UseInternalSecurityAPI","Use Internal Security API","boolean","","","","false","","false","","","","","","","UseInternalSecurityAPI","","","",
      "UsePlatformSSLValidator","Use Platform SSL Validator","boolean","","","","false","","false","","","","","","","UsePlatformSSLValidator","","","",
      "UserAgent","User Agent","String","","","","false","","false","","","","","","","UserAgent","","","",
      "UserId","User Id","String","","","","false","","false","","","","","","","UserId","","","",
      "Username","Username","String","","","","true","Authentication","false","","2","1","","","","Username","","","",
      "UserViewsSchemaName","User Views Schema Name","String","","","","false","","false","","","","","","","UserViewsSchemaName","","","",
      "UseSimpleNames","Use Simple Names","boolean","false","","","false","","false","","","99","","","","UseSimpleNames","","","",
      "UseSSO","Use SSO","boolean","false","","","false","SSO","false","","7","5","AuthScheme=OKTA,ADFS,OneLogin,PingFederate","","","UseSSO","","","",
      "ValidateStoredProcedureParameters","Validate Stored Procedure Parameters","boolean","True","","","false","","false","","","","","","","ValidateStoredProcedureParameters","","","",
      "ValidateUpdates","Validate Updates","boolean","true","","","false","","false","","","99","","","","ValidateUpdates","","","",
      "ViewList","View List","String","","","","false","","false","","","99","","","","ViewList","","","",
      "WebServerTimeout","Web Server Timeout","int","120","","","false","OAuth","false","","","","","","","WebServerTimeout","","","",
    };
    // Storing the array before returning makes the next call take the early return. Worked lookup:
    // FirewallPort is the eighth record, so it starts at 7*19 = 133. Index 136 holds its default
    // "0", index 140 its category "Firewall", and index 143 its order "3", after FirewallType at 1
    // and FirewallServer at 2. The array length has to stay a multiple of nineteen. A record
    // written with eighteen or twenty strings would shift every later record, so a reader at 19*k
    // would take a label as a type.
    this.propertyInfo = toReturn;
    // Returns the array just stored, the same reference that later calls will return. Defaults are
    // kept exactly as written: boolean defaults appear as true, True, false, False or empty, and
    // int defaults include -1 (MaxRows, MaxLogFileCount) and empty (FetchSize). Nothing in this
    // class parses or normalizes them.
    return toReturn;
  }
}

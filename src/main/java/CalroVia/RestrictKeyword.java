/*
 * Implements the restrict script keyword, which limits a script or a block of it to permitted HTTP
 * methods, users, roles or tokens. Constructing from a script node parses the attributes into
 * expressions. A node with children runs in nested mode; one without must sit at the top of the
 * script. At run time, nested mode calls isAuthorized2 and then runs either the children or an
 * attached else branch. isAuthorized2 checks the method filter, then the user, role and token
 * lists, then the optional SSO and basic authorization procedures on a child connection. In
 * standalone mode a failure also sets a WWW-Authenticate header and a 401 or 403 status. At
 * compile time, generate emits an if block for nested mode and compileInit emits an initializer
 * call for standalone mode.
 */
package CalroVia;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Handles the restrict keyword.
 *  1. Parses the keyword element and its attributes.
 *  2. Verifies whether a request is authorized.
 *  3. Generates the corresponding code at compile time.
 */

public class RestrictKeyword extends KeywordStatement {
    
    /**
     * The tag accepts four element names, and nameFor records which one a given node used.
     */
    static final KeywordTag KEYWORD =
        new KeywordTag("restrict", "rsb:restrict", "api:restrict", "arc:restrict");
    
    public final static int MODE_STANDALONE = 0,
        MODE_NESTED = 1;
    
    private String keyword = null;
    
    /**
     * Set from the visibility attribute: any value other than "local", compared
     * case-insensitively, leaves it true.
     */
    public boolean remote = true;

    public int mode = MODE_STANDALONE;
    
    private ScriptNode element;

    /**
     * Only set by attach, and only for an else statement; it runs in nested mode when
     * authorization fails.
     */
    private ScriptStatement elseHandler;

    /**
     * Each expression is evaluated per request, and a null one means that filter is absent.
     */
    private ScriptExpression role = null,
    user = null,
    authToken = null,
    authScheme = null,
    method = null;
    
    /**
     * Overwritten by each authorization procedure call that returns a row, so these hold the most
     * recent procedure's answer.
     */
    private String authUser = "";
    private String authRealm = "";
    private String filePath = null;

    /**
     * Parses a script node. The mode is fixed before attribute parsing so the top-of-script rule
     * applies only to the childless form.
     */
    public RestrictKeyword(ScriptNode e) throws SourceLocationException {
        super(KEYWORD, e);
        // load for compilation
        this.element = e;
        this.keyword = KEYWORD.nameFor(e);
        this.filePath = element.origin.path;
        this.elseHandler = null;

        // a keyword with child elements runs in nested mode
        Vector children = element.getChildren();
        if (children != null && children.size() > 0) {
          mode = RestrictKeyword.MODE_NESTED;
        }

        // load for execution
        if (mode == RestrictKeyword.MODE_STANDALONE) {
            ParserState.setPosition(e.getPosition());
            // A standalone restrict must be a direct child of the script root; anywhere else it is
            // a source error.
            if (e.parent != e.origin) {
                throw new SourceLocationException(getKeyword(), getKeyword() + " can only appear at the top of the script.", e);
            }
        }

        int nAttributes = 0;
        Enumeration en = e.attributes.elements();
        while (en.hasMoreElements()) {
            ScriptAttribute at = (ScriptAttribute) en.nextElement();
            String name = at.getName();
            String value = at.getValue();
            
            // Any attribute whose name starts with "user", such as "users", sets the user filter,
            // and a later one replaces an earlier one.
            if (name.toLowerCase().startsWith("user")) {
                this.user = new ScriptExpression(value, element);
            } else if (name.equalsIgnoreCase("role")) {
                this.role = new ScriptExpression(value, element);
            } else if (name.equalsIgnoreCase("authtoken")) { 
                this.authToken = new ScriptExpression(value, element);
            } else if (name.equalsIgnoreCase("visibility")) {
                remote = !value.equalsIgnoreCase("local");
            } else if (name.equalsIgnoreCase("authscheme")) {
                this.authScheme = new ScriptExpression(value, element);
            } else if (name.equalsIgnoreCase("method")) {
                this.method = new ScriptExpression(value, element);
            } else {
                // Any other attribute name aborts construction with a located source error.
                throw new SourceLocationException(getKeyword(), 
                    "Unknown attribute " + name + ".",
                    e);
            }
            nAttributes++;
        }
    }

    /**
     * Builds a check from plain strings with no node. Blank user or role values leave that filter
     * out, and the mode stays MODE_STANDALONE, so run does nothing for this instance.
     */
    public RestrictKeyword(String user, String role, String path) throws SourceLocationException {
        super(KEYWORD, null);
        if (!StringUtils.isBlank(user))
            this.user = new ScriptExpression(user, null);
        if (!StringUtils.isBlank(role))
            this.role = new ScriptExpression(role, null);
        this.filePath = path;
    }

    @Override
    protected void run(Connection3 c3) throws ServiceException {
        // Only nested mode does anything here. Children run in document order, and child nodes
        // without a statement are skipped.
        if (this.mode == MODE_NESTED) {
            if (isAuthorized2(c3)) {
                // run children
                Enumeration en = element.getChildren().elements();
                while (en.hasMoreElements()) {
                    ScriptNode child = (ScriptNode) en.nextElement();
                    ScriptStatement handler = child.statement;
                    if (handler != null)
                        handler.execute(c3);
                }
            } else if (this.elseHandler != null) {
                this.elseHandler.execute(c3);
            }
        }
    }
    
    public boolean isAuthorized2(Connection3 c3) throws ServiceException {

      // ac may be null when no request context exists; the method then comes from the connection,
      // and the cookie, header and path token sources are skipped.
      RequestInfo ac = RequestHolder.current();

      // check http methods
      String httpMethod = (ac == null ? c3.getMethod() : ac.getRequest().getMethod());
      String methodFilter = (method == null ? null : method.evaluate(c3));
      if (methodFilter != null) {
          int successCount = 0;
          // "*" matches any method, and other tokens compare case-insensitively. For example,
          // tokens GET and POST with a "post" request give successCount 1. The loop stops at the
          // first match, and no match rejects the request before any identity check.
          String[] methods = StringUtils.splitTokens(methodFilter, true, new char[] {}, true, true);
          if (methods != null && methods.length > 0) {
              for (int i = 0; successCount == 0 && i < methods.length; i++) {
                  successCount = (StringUtils.equalsIgnoreCase("*", methods[i]) || StringUtils.equalsIgnoreCase(httpMethod, methods[i])) ? 1 : 0;
              }
          }
          if (successCount == 0) {
              return false;
          }
      }

      // verify the logged in user against the user list, the roles and the auth tokens
      boolean verified = false;
      String checkUser = (user == null ? null : user.evaluate(c3));
      String checkRole = (role == null ? null : role.evaluate(c3));
      // roles is null when no role filter is set, which skips the role loop.
      String[] roles = splitValues(checkRole);
      String[] tokens = (authToken == null ? null : StringUtils.splitTokens(authToken.evaluate(c3), true, new char[] {}, true, true));

      String currentUser = null;
      String token = null;
      boolean identity = false;

      // Token sources are tried in order: the cookie parameter, the header parameter, the query
      // parameter, an "@identity" path parameter, and finally the first "@" fragment of the path.
      // identity records whether the token came from the path.
      if (ac != null) {
          currentUser = ac.getUserName();
          token = ac.getRequest().getParam(ParamNames.COOKIE_NAME);
          if (token == null) {
              token = ac.getRequest().getParam(ParamNames.HEADER_NAME);
          }
          if (token == null) {
              token = ac.getRequest().getParam(ParamNames.QUERY_PARAM);
          }
          if (token == null) {
              token = ac.getRequest().getPathParam("@" + ParamNames.IDENTITY);
              // identity is true only when "@" plus the identity name appears after the first
              // character of the path.
              identity = (ac.getRequest().getPath().indexOf("@" + ParamNames.IDENTITY) > 0);
          }
          if (token == null) {
              token = extractPathIdentity(ac);
              if (token != null) {
                  identity = true;
              }
          }
      }

      if (token == null) {
          // Without any request token, the user name stored on the connection's request acts as
          // the token.
          token = c3.request.currentUser;
      }

      // currentUser is only ever set from ac here, so a non-blank currentUser also means ac is
      // non-null for the role loop below.
      if (checkUser != null && !StringUtils.isBlank(currentUser))
          verified = StringUtils.containsAny(currentUser, splitValues(checkUser));
      if (roles != null && !verified && !StringUtils.isBlank(currentUser)) {
          for (int i = 0; i < roles.length; i++) {
              if (ac.hasRole(roles[i])) {
                  verified = true;
                  break;
              }
          }
      }
      if (tokens != null && !verified && !StringUtils.isBlank(token)) {
          for (int i = 0; i < tokens.length; i++) {
              // Token matching is exact and case-sensitive, unlike the method filter.
              if (token.equals(tokens[i])) {
                  verified = true;
                  break;
              }
          }
      }

      if (!verified) {
          // Procedures run on a child connection whose request has its query string cleared.
          Connection3 c4 = c3.createChild(c3.getNext(), null, null);
          c4.request = RequestSpec.copy(c3.request);
          c4.request.queryString = null;

          // check Authorization procedures
          ServiceContext sess = new ServiceContext(c4);
          String basePath = ResourceUtils.normalize(filePath);
          String requestPath = ResourceUtils.normalize(c3.request.basePath);
          // Strips the request base from the script path when the base occurs in it and is
          // shorter. For example, "/app/api/x.rsb" with base "/app" gives "/api/x.rsb", which is
          // sent as the resource path.
          if (basePath.indexOf(requestPath) != -1 && requestPath.length() < basePath.length()) {
              basePath = basePath.substring(requestPath.length());
          }

          // First SSO pass, with SSO_FLAG "true", runs only when a logged-in user name exists.
          if (!StringUtils.isNullOrEmpty(ConnectorRegistry.SSO_PROCEDURE) && !StringUtils.isNullOrEmpty(currentUser)) {
              // Execute single sign on procedure.
              ChoiceRecord mr = sess.newRecord();
              mr.setValue(ParamNames.USER, currentUser);
              mr.setValue(ParamNames.DOMAIN, "");

              if (ac != null) {
                  mr.setValue(ParamNames.HTTP_METHOD, httpMethod);
                  mr.setValue(ParamNames.REMOTE_USER, ac.getRequest().getRemoteUser());
              } else {
                  mr.setValue(ParamNames.HTTP_METHOD, httpMethod);
              }
              mr.setValue(ParamNames.RESOURCE_PATH, basePath);
              mr.setValue(ParamNames.IDENTITY, token);
              mr.setValue(ParamNames.USER_FILTER, checkUser);
              mr.setValue(ParamNames.ROLE_FILTER, checkRole);
              mr.setValue(ParamNames.SSO_FLAG, "true");
              ChoiceRecord[] choices = sess.getRows(ConnectorRegistry.SSO_PROCEDURE, mr);
              if (choices != null && choices.length > 0) {
                  ChoiceRecord choice = choices[0];
                  String returned = choice.getValue(ParamNames.ALLOWED);
                  this.authUser = choice.getValue(ParamNames.RESULT_USER);
                  this.authRealm = choice.getValue(ParamNames.REALM);
                  // Only a returned allowed value of "true", compared case-insensitively, grants
                  // access; other values or no rows leave verified false.
                  if (returned != null && returned.equalsIgnoreCase("true")) {
                      verified = true; // step complete - don't check basic auth
                  }
              }

              if (!verified) {
                  // Clearing the name makes the basic step fall back to header credentials, and
                  // makes an eventual failure report 401 rather than 403.
                  currentUser = null;
              }

          }

          if (!verified) {
              String pass = "";
              String loginUser = currentUser;
              String authType = "";

              if (ac != null) {
                  ParamMap headerMap = c3.getParamMap("_httpheaders");
                  String authHeader = headerMap.getValue("Authorization");
                  if (authHeader != null && authHeader.length() > 0) {
                      // The header is split on single spaces. For "Basic <b64>", the decoded text
                      // is split at its first colon into user and password, and without a colon it
                      // is all user with an empty password. A bearer credential becomes the
                      // password with an empty user, and other schemes keep currentUser with no
                      // password.
                      String[] authParts = authHeader.split(" ");
                      if (authParts.length > 1) {
                          authType = authParts[0];
                          String credentials = authParts[1];

                          // parse based on the authorization scheme
                          if (authType.toLowerCase().equals("basic")) {
                              loginUser = ResourceUtils.decodeBase64(credentials);
                              int colon = loginUser.indexOf(':');
                              if (colon >= 0) {
                                  pass = loginUser.substring(colon + 1);
                                  loginUser = loginUser.substring(0, colon);
                              }
                          } else if (authType.toLowerCase().equals("bearer")) {
                              loginUser = "";
                              pass = credentials;
                          }
                      }
                  }
              }

              // The basic procedure runs only when it is configured and there is a login name or a
              // token to pass.
              if(!StringUtils.isNullOrEmpty(ConnectorRegistry.BASIC_PROCEDURE) &&
                (!StringUtils.isBlank(loginUser) || !StringUtils.isBlank(token))) {
                  ChoiceRecord mr = sess.newRecord();
                  mr.setValue(ParamNames.USER, loginUser);
                  mr.setValue(ParamNames.PASSWORD, pass);
                  mr.setValue(ParamNames.AUTH_SCHEME, authType);
                  mr.setValue(ParamNames.IDENTITY, token); 
                  mr.setValue(ParamNames.FROM_PATH, identity + "");
                  ChoiceRecord[] choices = sess.getRows(ConnectorRegistry.BASIC_PROCEDURE, mr);
                  if (choices != null && choices.length > 0) {
                      ChoiceRecord choice = choices[0];
                      String returned = choice.getValue(ParamNames.ALLOWED);
                      this.authUser = choice.getValue(ParamNames.RESULT_USER);
                      this.authRealm = choice.getValue(ParamNames.REALM);
                      if (returned != null && returned.equalsIgnoreCase("true")) {
                          // The request's user name is kept only when it matches the returned user
                          // case-insensitively; otherwise the returned user replaces it.
                          if (ac != null) {
                              currentUser = ac.getUserName();
                          }
                          if (StringUtils.isBlank(currentUser)) {
                              currentUser = choice.getValue(ParamNames.USER);
                          } else if (!StringUtils.equalsIgnoreCase(currentUser, choice.getValue(ParamNames.USER))) {
                              currentUser = choice.getValue(ParamNames.USER);
                          }
                          // the SSO procedure, when there is one, checks the user and role filters below
                          verified = StringUtils.isNullOrEmpty(ConnectorRegistry.SSO_PROCEDURE);
                      }
                  }
              }

              // check user + role filter for SSO
              if (!StringUtils.isNullOrEmpty(ConnectorRegistry.SSO_PROCEDURE) && 
                (!StringUtils.isBlank(currentUser) || !StringUtils.isBlank(token))) {
                  // Second SSO pass, with SSO_FLAG "false", checks the user and role filters for
                  // whoever the earlier steps produced. It also runs after a successful basic
                  // procedure, because verified stays false whenever an SSO procedure exists.
                  ChoiceRecord mr = sess.newRecord();
                  mr.setValue(ParamNames.USER, currentUser);
                  mr.setValue(ParamNames.DOMAIN, "");

                  mr.setValue(ParamNames.HTTP_METHOD, httpMethod);
                  if (ac != null) {
                      mr.setValue(ParamNames.REMOTE_USER, ac.getRequest().getRemoteUser());
                  }
                  mr.setValue(ParamNames.RESOURCE_PATH, basePath);
                  mr.setValue(ParamNames.USER_FILTER, checkUser);
                  mr.setValue(ParamNames.ROLE_FILTER, checkRole);
                  mr.setValue(ParamNames.SSO_FLAG, "false");
                  ChoiceRecord[] choices = sess.getRows(ConnectorRegistry.SSO_PROCEDURE, mr);
                  if (choices != null && choices.length > 0) {
                      ChoiceRecord choice = choices[0];
                      String returned = choice.getValue(ParamNames.ALLOWED);
                      this.authUser = choice.getValue(ParamNames.RESULT_USER);
                      this.authRealm = choice.getValue(ParamNames.REALM);
                      if (returned != null && returned.equalsIgnoreCase("true")) {
                          verified = true;
                      }
                  }
              }
          }
      }

      // set current user to authUser
      if (verified && !StringUtils.isBlank(currentUser)) {
        // Stores the resolved name on the request, so code running after the check sees the
        // authenticated user.
        RequestSpec uc = c3.request;
        uc.currentUser = currentUser;
      }

      // send headers
      if (this.mode != MODE_NESTED && !verified && ac != null) {
          // Challenge headers and status codes are set only for standalone checks with a request
          // context; nested blocks fall through to their else branch instead.
          ParamMap am = c3.getParamMap("_httpheaders");
          // The scheme defaults to Basic. An empty scheme sets an empty header, and a scheme
          // matching none of the four cases adds no header.
          String scheme = (authScheme == null ? "Basic" : authScheme.evaluate(c3));

          if (StringUtils.equalsIgnoreCase(scheme, "Basic")) {
              am.setValue("WWW-Authenticate","Basic realm=\"Example Realm\"");
          }
          if (StringUtils.equalsIgnoreCase(scheme, "")) {
              am.setValue("WWW-Authenticate","");
          }
          if (StringUtils.equalsIgnoreCase(scheme, "Negotiate")) {
              am.setValue("WWW-Authenticate","Negotiate");
          }
          if (StringUtils.equalsIgnoreCase(scheme, "Digest")) {
              am.setValue("WWW-Authenticate","Digest");
          }

          ParamMap rs = c3.getParamMap("_response");
          // No known user gives 401 Unauthorized, and a known user who was refused gives 403
          // Forbidden.
          if (StringUtils.isBlank(currentUser)) {
              rs.setValue("statuscode", "401");
              rs.setValue("statusdescription", "Unauthorized.");
              ac.setStatus(401, "Unauthorized.");
          } else {
              rs.setValue("statuscode", "403");
              rs.setValue("statusdescription", "Forbidden.");
              ac.setStatus(403, "Forbidden.");
          }
      }
      
      return verified;
  }
  
  public String getAuthUser() {
      return this.authUser;
  }
  
  public String getAuthRealm() {
      return this.authRealm;
  }

  @Override
  public void attach(ScriptNode e) {
    // Only an else statement is adopted; its node moves under this element so that generate and
    // run can reach it.
    if (e.statement instanceof ElseKeyword) {
      this.element.takeNode(e);
      this.elseHandler = (ElseKeyword)e.statement;
    }
  }


  /**
   * Extracts an identifier from the URL path for authentication / authorization.
   * @param auth authentication context
   * @return a @identity, or null if the URL path does not define an identity.
   */
  public static String extractPathIdentity(RequestInfo auth) {
      // Takes the path after the base path and returns the text after "@" in the first fragment
      // that has more than the "@". For example, base "/api" and full path "/api/orders/@42/items"
      // give "42". The substring assumes the full path is at least as long as the base path.
      if (auth == null)
          return null;
      String result = null;
      String fullPath = auth.getRequest().getFullPath().substring(auth.getRequest().getBasePath().length());
      if (fullPath.length() > 1) {
          String[] fragments = fullPath.split("/");
          for (String fragment : fragments) {
              if (fragment.startsWith("@") && fragment.length() > 1) {
                  return fragment.substring(1);
              }
          }
      }
      return result;
  }
  
  /**
   * Returns null for null or empty input. Without a backslash the plain split is returned.
   * Otherwise the plain and escaped splits are interleaved pairwise, so two tokens each give
   * [plain0, escaped0, plain1, escaped1].
   */
  private static String[] splitValues(String values) {
      if (StringUtils.isNullOrEmpty(values))
          return null;
      String[] result = StringUtils.splitTokens(values, true, new char[] {},  true,  true);
      if (values.indexOf('\\') < 0)
          return result;
      // split again with escaping and interleave both results
      String[] resultEscaped = StringUtils.splitTokens(values, true, new char[] {},  true,  true, true);
      String[] result2 = new String[result.length + resultEscaped.length];
      for (int i = 0; i < result.length && i < resultEscaped.length; i++) {
          result2[i * 2] = result[i];
          result2[i * 2 + 1] = resultEscaped[i];
      }
      return result2;
  }
  

//////////////////////// Compile-time services //////////////////////////

    public String getKeyword() {
        return keyword;
    }

    /**
     * Builds the statement from raw attribute strings without a node; a null raw value leaves that
     * expression absent.
     */
    public RestrictKeyword(
            String keyword, int mode,
            String rawUser, String rawRole, String rawAuthToken,
            boolean bRemote, String rawAuthScheme,
            String rawMethod,
            String sourcePath
    ) throws SourceLocationException {
        super(KEYWORD, null);
        this.keyword = keyword;
        this.mode = mode;
        if (rawUser != null)
            this.user = new ScriptExpression(rawUser, null);
        if (rawRole != null)
            this.role = new ScriptExpression(rawRole, null);
        if (rawAuthToken != null)
            this.authToken = new ScriptExpression(rawAuthToken, null);
        this.remote = bRemote;
        if (rawAuthScheme != null)
            this.authScheme = new ScriptExpression(rawAuthScheme, null);
        if (rawMethod != null)
            this.method = new ScriptExpression(rawMethod, null);
        this.filePath = sourcePath;
    }


    @Override
    public void generate(NameUtils cw) throws ServiceException {
      // Only nested blocks are emitted inline; a CodeWriter gets the full if block, and any other
      // writer just gets the keyword name.
      if (mode == MODE_STANDALONE) {
        throw new ServiceException(
                KeywordTag.format(getKeyword(), "compile"),
                "The file RSBRestrictKeyWord only should be compiled via " + "RSBRootKeyWord.");
      }
      if (cw instanceof CodeWriter) {
        this.writeCode((CodeWriter)cw);
      }
      else {
        cw.write(getKeyword());
      }
    }

    private void writeCode(CodeWriter w) throws ServiceException {
      if (this.element != null) {
        w.writeLocation(this.element).newLine();
      }

      // The emitted shape is "if (<instance>.isAuthorized(<context>)) { children } else { else
      // branch }", where the else part appears only when an else statement was attached.
      w.write("if (");
      w.writeInstance(
              "RSBRestrictKeyWord", getKeyword(), this.mode,
              this.user, this.role, this.authToken,
              this.remote, this.authScheme, this.method,
              "getFileBeingParsed()"
      ).write(".isAuthorized(");
      
      w.writeContextName().write(")) {")
      .newLine().indent();

      // compile the children
      Enumeration en = element.getChildren().elements();
      while (en.hasMoreElements()) {
        // Each child emits its own code inside the indented block; children without a statement
        // produce nothing.
        ScriptNode child = (ScriptNode) en.nextElement();
        ScriptStatement handler = child.statement;
        if (handler != null)
          handler.generate(w);
      }
      if (this.elseHandler != null) {
        w.unindent().write("} else {")
        .newLine().indent();

        this.elseHandler.generate(w);
      }

      w.unindent().write("}").newLine();
    }


    public String compileInit(NameUtils cw) throws ServiceException {
      // The reverse of generate: only standalone checks become an initializer, whose returned name
      // identifies the generated call. Writers other than CodeWriter get the keyword and a null
      // result.
      if (mode == MODE_NESTED) {
        throw new ServiceException(
                KeywordTag.format(getKeyword(), "compile"),
                "The block RSBRestrictKeyWord only should not be compiled via " + "compileInit.");
      }
      if (cw instanceof CodeWriter) {
         return writeInit((CodeWriter)cw);
      }
      cw.write(getKeyword());
      return null;
    }

    private String writeInit(CodeWriter w) throws ServiceException {
      if (this.element != null) {
        w.writeLocation(this.element).newLine();
      }

      String fieldRestrict = w.initCall(
              "RSBRestrictKeyWord", getKeyword(), this.mode,
              this.user, this.role, this.authToken,
              this.remote, this.authScheme, this.method,
              "getFileBeingParsed()"
      );
      w.newLine();

      return fieldRestrict;
    }

    /**
     * The source path stored here is the one later normalised into the resource path sent to the
     * procedures.
     */
    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}

/*
 * Parses and runs the set keyword of the script language. The parsing constructor collects the
 * item, attr, value, ns and copyfrom attributes of the node, and initialize turns the given ones
 * into expressions and rejects invalid combinations. At run time execute wraps evaluate, which
 * picks the target item, sets one attribute from the value or from the captured body, applies a
 * namespace and copies another item in. generate writes equivalent Java source, using the same
 * stream-capture steps as evaluateValue.
 */
package CalroVia;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * The SET template element sets an attribute value or a namespace on an item,
 * or copies another item into it.
 */
public class SetTemplateElement implements ScriptKeyword, ScriptStatement {

  /**
     * Tags this is valid for
     */
  static final KeywordTag SET_TAG_NAMES = new KeywordTag("set", "rsb:set", "api:set", "arc:set");
  /**
     * Name of this function
     */
  private String name = null;
  /**
     * Expression object of the attr
     */
  private ScriptExpression attrExpr;
  /**
     * Expression object for the copyfrom attribute
     */
  private ScriptExpression copyFromExpr;
  /**
     * Expression object for the item attribute
     */
  private ScriptExpression itemExpr;
  /**
     * Expression object for the ns attribute
     */
  private ScriptExpression namespaceExpr;
  /**
     * The body of the element
     */
  protected ScriptNode template;
  /**
     * The value of the set
     */
  protected String templateString;

  /**
   * Create a new SetTemplateElement.
   *
   * @param templateElement The TEMPLATE NODE representing this element.
   */
  public SetTemplateElement(ScriptNode templateElement) throws SourceLocationException {
    this.template = templateElement;
    name = SET_TAG_NAMES.nameFor(templateElement);
    String item = null;
    String attr = null;
    String value = null;
    String namespace = null;
    String copyfrom = null;
    int counter = 0;

    // Any attribute other than the five known names aborts parsing with an error that names that
    // attribute.
    Enumeration attrNames = template.attributes.elements();
    while (attrNames.hasMoreElements()) {
      ScriptAttribute attr1 = (ScriptAttribute) attrNames.nextElement();
      String attrName = attr1.getName();
      String attrValue = attr1.getValue();

      if (attrName.equals("item")) {
        item = attrValue;
      } else if (attrName.equals("attr")) {
        attr = attrValue;
      } else if (attrName.equals("value")) {
        value = attrValue;
      } else if (attrName.equals("ns")) {
        namespace = attrValue;
      } else if (attrName.equals("copyfrom")) {
        copyfrom = attrValue;
      } else {
        throw new SourceLocationException(getName(), "Unknown attribute \"" + attrName + "\".", template);
      }

      counter++;
    }

    initialize(item, attr, value, namespace, copyfrom);
  }

  /**
   * Create a new SetTemplateElement.
   *
   */
  public SetTemplateElement(String name, String item, String attr, String value, String namespace, String copyfrom) throws SourceLocationException {
    // This constructor leaves template null, so expressions are built against no node. Without a
    // value, evaluateValue then returns an empty string.
    this.name = name;
    initialize(item, attr, value, namespace, copyfrom);
  }

  /**
   * @exception SourceLocationException if neither attr nor item is given, or if copyfrom is combined with attr
   */
  private void initialize(String item, String attr, String value, String namespace, String copyfrom) throws SourceLocationException {
    // Only the supplied attributes become expressions; value is kept as raw text and turned into
    // an expression each time evaluateValue runs.
    if (item != null) {
      itemExpr = new ScriptExpression(item, template);
    }
    if (attr != null) {
      attrExpr = new ScriptExpression(attr, template);
    }
    if (value != null) {
      templateString = value;
    }

    if (namespace != null) {
      namespaceExpr = new ScriptExpression(namespace, template);
    }

    if (copyfrom != null) {
      copyFromExpr = new ScriptExpression(copyfrom, template);
    }

    if ((attrExpr == null) && (itemExpr == null)) {
      throw new SourceLocationException(getName(),
                                        "The 'attr' or the 'item' parameter "
                                        + " must be specified.", template);
    }

    // Because a missing attr requires item, a copy always targets the item named by the item
    // attribute.
    if (copyFromExpr != null && attrExpr != null) {
      throw new SourceLocationException(getName(),
                                        "You cannot copy an item into an attribute.", template);

    }
  }

  /**
   * Executes the template element.
   *
   * @param context The context of the template that is currently executing.
   * @exception ServiceException If the element could not execute.
   */
  @Override
  public void execute(Connection3 context) throws ServiceException {
    // The line is recorded before enter, and leave runs in finally so that it pairs with enter
    // even on failure. Only ServiceException is reported to onError before being rethrown.
    context.setLine(template.line);
    context.enter(this);
    try {
      evaluate(this, context);
    } catch (ServiceException ex) {
      context.onError(this, ex);
      throw ex;
    } finally {
      context.leave(this);
    }
  }

  /**
   * Evaluates this statement.
   */
  public static void evaluate(SetTemplateElement set, Connection3 context) throws ServiceException {
    String value = null;
    ParamMap values = null;
    NamespaceInfo namespaceInfo = null;

    ParamMap result = null;
    // Without an item expression, attributes, the namespace and copies all go to the context's
    // default item.
    if (set.itemExpr != null) {
      values = context.getParamMap(set.itemExpr.evaluate(context));
    } else {
      values = context.getDefaultItem();
    }

    String attrName = null;
    // handle attr
    if (set.attrExpr != null) {
      attrName = set.attrExpr.evaluate(context);
    }
    // When attr is absent the value is never evaluated, so a set with only item, ns or copyfrom
    // does not run its body.
    if (attrName != null) {
      value = set.evaluateValue(context);

      // see if there is a period in the attr. If so, the part before it names the item
      int index = attrName.indexOf('.');

      // throw errors if itemExpr is set
      if (set.itemExpr != null && index != -1) {
        throw new SourceLocationException(set.getName(),
                                          "You can either specify an item name using the item parameter or as part of the attr not both. Item parameter specified is " + set.itemExpr.evaluate(context) + " and attr parameter specified is " + attrName + ".", set.template);
      }

      if (index != -1) {
        context.getParamMap(attrName.substring(0, index)).setValue(attrName.substring(index + 1), value);
      } else {
        values.setValue(attrName, value);
      }
    }

    // handle namespace if supplied
    if (set.namespaceExpr != null) {
      // The ns value is parsed into a prefix and uri pair, which is then set on the target item.
      namespaceInfo = new NamespaceInfo(set.namespaceExpr.evaluate(context));

      if (namespaceInfo == null) {
        throw new SourceLocationException(set.getName(), "Invalid namespace: " + set.namespaceExpr.evaluate(context), set.template);
      } else {
        values.setNamespace(namespaceInfo.prefix, namespaceInfo.uri);
      }
    }

    // copy the item if set
    if (set.copyFromExpr != null) {
      // The source item is looked up with findItem, and a null result stops with an error that
      // names the evaluated expression.
      ParamMap copy = context.findItem(set.copyFromExpr.evaluate(context));
      if (copy == null) {
        throw new SourceLocationException(set.getName(), "The item " + set.copyFromExpr.evaluate(context) + " does not exist.", set.template);
      }
      values.copyFrom(copy);
    }
  }

  protected String evaluateValue(Connection3 context) throws ServiceException {
    String value = "";
    // A body is captured only when there is no value attribute; a value attribute wins even if the
    // node has children.
    if ((templateString == null) && (template != null)) {
      OutputStream oldStream = null;
      try {
        ByteArrayOutputStream memStream = new ByteArrayOutputStream();

        // Set the new buffer
        oldStream = context.getTemplateStream();
        context.setTemplateStream(memStream);

        // Execute children
        Enumeration childs = template.getChildren().elements();
        while (childs.hasMoreElements()) {
          ScriptNode child = (ScriptNode) childs.nextElement();
          ScriptStatement childE = (ScriptStatement) child.statement;
          // Children whose statement is null are skipped and add nothing to the captured value.
          if (childE != null) {
            childE.execute(context);
          }
        }

        // Everything the children wrote becomes the value, converted from bytes by
        // StringUtils.getString.
        value = StringUtils.getString(memStream.toByteArray());
      } finally {
        context.setTemplateStream(oldStream);
      }
    } else if (templateString != null) {
      value = new ScriptExpression(templateString, template).evaluate(context);
    }
    return value;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void generate(NameUtils generator) throws ServiceException {
    // Only a CodeWriter gets full Java code; any other generator just receives the keyword's name.
    if (generator instanceof CodeWriter) {
      generateCode((CodeWriter) generator, "RSBSetKeyWord");
    } else {
      generator.write(getName());
    }
  }

  protected void generateCode(CodeWriter writer, String queryVar) throws ServiceException {
    if (template != null) {
      writer.writeLocation(template).newLine();
    }

    // Emits the same save, capture and restore steps as evaluateValue, with the restore in a
    // generated finally block. It then passes the captured string, together with the other
    // expressions, to an RSBSetcKeyWord instance's Exec.
    if ((templateString == null) && (template != null)) {
      String oldStream = writer.declareVariable("oldstream");
      writer.write("OutputStream " + oldStream + " = null").endStatement();
      writer.write("try {").newLine().indent();
      String memStream = writer.declareVariable("memStream");
      writer.write("ByteArrayOutputStream " + memStream + " = new ByteArrayOutputStream()").endStatement();

      // Set the new buffer
      writer.write(oldStream + " = ");
      writer.writeContextName().write(".getTemplateStream()").endStatement();
      writer.writeContextName().write(".setTemplateStream(" + memStream + ")").endStatement();

      // Execute subelements
      Enumeration childs = template.getChildren().elements();
      while (childs.hasMoreElements()) {
        ScriptNode child = (ScriptNode) childs.nextElement();
        ScriptStatement childE = (ScriptStatement) child.statement;
        if (childE != null) {
          childE.generate(writer);
        }
      }

      CodeVariable streamV = new CodeVariable();
      streamV.name = writer.declareVariable("streamVal");
      writer.write("String " + streamV.name + " = StringUtils.getString(" + memStream + ".toByteArray())").endStatement();
      writer.write("RSBSetcKeyWord").write(".Exec(");

      writer.writeInstance("RSBSetcKeyWord", getName(), itemExpr, attrExpr,
               streamV, namespaceExpr, copyFromExpr).write(", ");
      writer.writeContextName().write(")").endStatement().unindent();

      writer.write("} finally {").newLine().indent();
      writer.writeContextName().write(".setTemplateStream(" + oldStream + ")").endStatement().unindent();
      writer.write("}").newLine();
    } else if (templateString != null) {
      writer.write(queryVar).write(".Exec(");
      writer.writeInstance(queryVar, getName(), itemExpr, attrExpr,
               templateString, namespaceExpr, copyFromExpr).write(", ");
      writer.writeContextName().write(")").endStatement();
    }
  }
}

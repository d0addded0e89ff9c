package CalroVia;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * The SET template element sets an attribute value or a namespace on an item,
 * or copies another item into it.
 */
public class SetTemplateElement implements TemplateElement {

  /**
     * Tags this is valid for
     */
  static final TagNames SET_TAG_NAMES = new TagNames("set", "rsb:set", "api:set", "arc:set");
  /**
     * Name of this function
     */
  private String name = null;
  /**
     * Expression object of the attr
     */
  private Expression attrExpr;
  /**
     * Expression object for the copyfrom attribute
     */
  private Expression copyFromExpr;
  /**
     * Expression object for the item attribute
     */
  private Expression itemExpr;
  /**
     * Expression object for the ns attribute
     */
  private Expression namespaceExpr;
  /**
     * The body of the element
     */
  protected TemplateNode template;
  /**
     * The value of the set
     */
  protected String templateString;

  /**
   * Create a new SetTemplateElement.
   *
   * @param templateElement The TEMPLATE NODE representing this element.
   */
  public SetTemplateElement(TemplateNode templateElement) throws SourceLocationException {
    this.template = templateElement;
    name = SET_TAG_NAMES.getTagName(templateElement);
    String item = null;
    String attr = null;
    String value = null;
    String namespace = null;
    String copyfrom = null;
    int counter = 0;

    Enumeration attrNames = template.attributes.elements();
    while (attrNames.hasMoreElements()) {
      TemplateAttribute attr1 = (TemplateAttribute) attrNames.nextElement();
      String attrName = attr1.getAttributeName();
      String attrValue = attr1.getAttributeValue();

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
    this.name = name;
    initialize(item, attr, value, namespace, copyfrom);
  }

  /**
   * @exception SourceLocationException if neither attr nor item is given, or if copyfrom is combined with attr
   */
  private void initialize(String item, String attr, String value, String namespace, String copyfrom) throws SourceLocationException {
    if (item != null) {
      itemExpr = new Expression(item, template);
    }
    if (attr != null) {
      attrExpr = new Expression(attr, template);
    }
    if (value != null) {
      templateString = value;
    }

    if (namespace != null) {
      namespaceExpr = new Expression(namespace, template);
    }

    if (copyfrom != null) {
      copyFromExpr = new Expression(copyfrom, template);
    }

    if ((attrExpr == null) && (itemExpr == null)) {
      throw new SourceLocationException(getName(),
                                        "The 'attr' or the 'item' parameter "
                                        + " must be specified.", template);
    }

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
  public void execute(TemplateContext context) throws ServiceException {
    context.setLine(template.line);
    context.enter(this);
    try {
      evaluate(this, context);
    } catch (ServiceException ex) {
      context.onError(this, ex);
      throw ex;
    } finally {
      context.exit(this);
    }
  }

  /**
   * Evaluates this statement.
   */
  public static void evaluate(SetTemplateElement set, TemplateContext context) throws ServiceException {
    String value = null;
    ParamMap values = null;
    NamespaceInfo namespaceInfo = null;

    ParamMap result = null;
    if (set.itemExpr != null) {
      values = context.getItem(set.itemExpr.resolve(context));
    } else {
      values = context.getDefaultItem();
    }

    String attrName = null;
    // handle attr
    if (set.attrExpr != null) {
      attrName = set.attrExpr.resolve(context);
    }
    if (attrName != null) {
      value = set.evaluateValue(context);

      // see if there is a period in the attr. If so, the part before it names the item
      int index = attrName.indexOf('.');

      // throw errors if itemExpr is set
      if (set.itemExpr != null && index != -1) {
        throw new SourceLocationException(set.getName(),
                                          "You can either specify an item name using the item parameter or as part of the attr not both. Item parameter specified is " + set.itemExpr.resolve(context) + " and attr parameter specified is " + attrName + ".", set.template);
      }

      if (index != -1) {
        context.getItem(attrName.substring(0, index)).set(attrName.substring(index + 1), value);
      } else {
        values.set(attrName, value);
      }
    }

    // handle namespace if supplied
    if (set.namespaceExpr != null) {
      namespaceInfo = new NamespaceInfo(set.namespaceExpr.resolve(context));

      if (namespaceInfo == null) {
        throw new SourceLocationException(set.getName(), "Invalid namespace: " + set.namespaceExpr.resolve(context), set.template);
      } else {
        values.setNamespace(namespaceInfo.prefix, namespaceInfo.uri);
      }
    }

    // copy the item if set
    if (set.copyFromExpr != null) {
      ParamMap copy = context.findItem(set.copyFromExpr.resolve(context));
      if (copy == null) {
        throw new SourceLocationException(set.getName(), "The item " + set.copyFromExpr.resolve(context) + " does not exist.", set.template);
      }
      values.copyFrom(copy, true);
    }
  }

  protected String evaluateValue(TemplateContext context) throws ServiceException {
    String value = "";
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
          TemplateNode child = (TemplateNode) childs.nextElement();
          TemplateElement childE = (TemplateElement) child.element;
          if (childE != null) {
            childE.execute(context);
          }
        }

        value = Utilities.getString(memStream.toByteArray());
      } finally {
        context.setTemplateStream(oldStream);
      }
    } else if (templateString != null) {
      value = new Expression(templateString, template).resolve(context);
    }
    return value;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void generate(NameUtils generator) throws ServiceException {
    if (generator instanceof CodeWriter) {
      generateCode((CodeWriter) generator, "RSBSetKeyWord");
    } else {
      generator.emit(getName());
    }
  }

  protected void generateCode(CodeWriter writer, String queryVar) throws ServiceException {
    if (template != null) {
      writer.writeSource(template).newLine();
    }

    if ((templateString == null) && (template != null)) {
      String oldStream = writer.declareVariable("oldstream");
      writer.write("OutputStream " + oldStream + " = null").endStatement();
      writer.write("try {").newLine().indent();
      writer.write("ByteArrayOutputStream memStream = new ByteArrayOutputStream()").endStatement();

      // Set the new buffer
      writer.write(oldStream + " = ");
      writer.writeContextName().write(".getTemplateStream()").endStatement();
      writer.writeContextName().write(".setTemplateStream(memStream)").endStatement();

      // Execute subelements
      Enumeration childs = template.getChildren().elements();
      while (childs.hasMoreElements()) {
        TemplateNode child = (TemplateNode) childs.nextElement();
        TemplateElement childE = (TemplateElement) child.element;
        if (childE != null) {
          childE.generate(writer);
        }
      }

      CodeVariable streamV = new CodeVariable();
      streamV.name = "streamVal";
      writer.write("String streamVal = Utilities.getString(memStream.toByteArray())").endStatement();
      writer.write("RSBSetcKeyWord").write(".Exec(");

      writer.writeArguments("RSBSetcKeyWord", getName(), itemExpr, attrExpr,
               streamV, namespaceExpr, copyFromExpr).write(", ");
      writer.writeContextName().write(")").endStatement().outdent();

      writer.write("} finally {").newLine().indent();
      writer.writeContextName().write(".setTemplateStream(" + oldStream + ")").endStatement().outdent();
      writer.write("}").newLine();
    } else if (templateString != null) {
      writer.write(queryVar).write(".Exec(");
      writer.writeLiteralArguments(queryVar, getName(), itemExpr, attrExpr,
               templateString, namespaceExpr, copyFromExpr).write(", ");
      writer.writeContextName().write(")").endStatement();
    }
  }
}

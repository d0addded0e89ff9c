package CalroVia;

import java.util.Enumeration;
import java.util.regex.Pattern;

/**
 * Implementation of the built in RSB:MATCH keyword.
 * <p/>
 * Compares the 'value' attribute with the 'pattern' attribute, using the match
 * type given by the 'type' attribute. The supported match types are 'exact'
 * (the default), 'glob' and 'regex'.
 * <p/>
 * Both the pattern and the value have to be specified in the RSB:MATCH element.
 */
public class MatchKeyword
  implements ScriptKeyword, ScriptStatement
{

    static final KeywordTag tag = new KeywordTag(
							  "match",
							  "rsb:match",
							  "api:match",
							  "arc:match");

    // constants used to generate code
    private static final int EXACT = 0;
    private static final int GLOB = 1;
    private static final int REGEX = 2;

    private String name = null;
    private ScriptExpression pattern;
    private int matchType = EXACT;
    private ScriptExpression value;
    private ScriptNode node;
    private ScriptStatement elseElement;
    private Pattern compiledPattern;

    /**
     * Constructor
     *
     * @param node the script node of this keyword
     */

    public MatchKeyword(ScriptNode node)
	throws SourceLocationException
    {
	// Attribute names are matched case-insensitively. If an attribute repeats, the last one wins.
	// Any name other than pattern, type or value is rejected with the node's source location.
	this.node = node;
	name = tag.nameFor(node);
      
	elseElement = null;
	int n = 0;
	// Applies when no type attribute is given, so a plain value/pattern pair compares by equality.
	String type = "exact";

	for (Enumeration e = this.node.attributes.elements(); e.hasMoreElements(); n++) 
	{
	    ScriptAttribute a = (ScriptAttribute) e.nextElement();
	    String an = a.getName();
	    String av = a.getValue();
	    if (an.equalsIgnoreCase("pattern")) 
	    {
		this.pattern = new ScriptExpression(av, this.node);
	    } else {
          if (an.equalsIgnoreCase("type")) {
        	type = av;
          } else {
          if (an.equalsIgnoreCase("value")) {
        	  this.value = new ScriptExpression(av, this.node);
          } else {
		  throw new SourceLocationException(getName(),
								 "Unknown attribute " + an + ".",
								 this.node	);
          }
          }
      }
}

   // Checked after the loop so the attributes can appear in any order. A missing one fails at
   // parse time rather than at execution.
   if (value == null || this.pattern == null)
    {
      throw new SourceLocationException(getName(),
									"The attribute 'value' & 'pattern' must be specified for a " +
									getName() + ".", this.node);
    }


// The type value itself is compared case-sensitively, so "Regex" or "GLOB" is rejected even though
// attribute names are not.
if (type.equals("exact")) {
	matchType = EXACT;
} else if (type.equals("glob")) {
	matchType = GLOB;
} else if (type.equals("regex")) {
	matchType = REGEX;
} else {
	throw new SourceLocationException(getName(),
								 "The attribute 'type' can only be 'exact', 'glob' or " +
								 		"'regex'.",
								 this.node
		);
      }

    }

    /**
     * Runs the child statements when the value matches the pattern,
     * otherwise the else branch if there is one.
     *
     * @param context
     * @exception ServiceException
     */
    @Override
    public void
	execute(Connection3 context)
	throws ServiceException
    {
	context.setLine(this.node.line);
	// enter and leave are paired through the finally block, so the context is left on every path,
	// including a failing match evaluation.
	context.enter(this);
	try {
	    if (MatchKeyword.matches(this, context))  {
		// Children run in document order. Nodes with no statement attached are skipped.
		Enumeration items = this.node.getChildren().elements();
		while (items.hasMoreElements()) {
		    ScriptNode item = (ScriptNode)items.nextElement();
		    ScriptStatement z = (ScriptStatement)item.statement;
		    if (z != null) {
			    z.execute(context);
		    }
		}
	    } else if ( elseElement != null ) {
		elseElement.execute(context);
          }
	} catch (ServiceException ex)
	{
	    // The error is reported to the context and then still propagated, so callers see the same
	    // exception.
	    context.onError(this,ex);
	    throw ex;
	} finally {
	    context.leave(this);
	}
    }

    /**
     * Both expressions are evaluated on every call, so a dynamic value or pattern reflects the
     * current context.
     */
    public static boolean matches(MatchKeyword mk, Connection3 context)
	throws ServiceException
    {
	boolean res = false;
	String value = mk.value.evaluate(context);
	String pattern = mk.pattern.evaluate(context);
	
	switch (mk.matchType) {
								 case EXACT : {
									 if (pattern.equals(value)) {
										 res = true;
          }			
	  break;
							   } 
								 case GLOB: {
									 if (WildcardMatcher.matches(value, pattern)) {
										 res = true;
          }
	  break;
        }
								 case REGEX : {
									 // The compiled pattern is reused across calls unless the
									 // pattern is dynamic, because a dynamic pattern can evaluate
									 // to a different string each time.
									 if (mk.compiledPattern == null || mk.pattern.isDynamic()) {
										 mk.compiledPattern = Pattern.compile(pattern);
          }
									 // find() accepts a match anywhere in the value: pattern "b"
									 // matches "abc". Anchors are needed to require a whole-value
									 // match.
									 if (mk.compiledPattern.matcher(value).find()) {
										 res = true;
          }
	  break;
        }
								 default: {
								 }
      }
	return res;
    }

    // Takes a following else node as the else branch of this keyword.
    @Override
    public void
	attach(ScriptNode node) {
	// Only a following else node is adopted as the else branch. Any other node is left where it
	// is.
	if (node.statement instanceof ElseKeyword) {
	    this.node.takeNode(node);
	    elseElement = (ElseKeyword)node.statement ;
	}
    } 

    /**
     * Gets the name of this keyword.
     *
     * @return the name of this keyword
     */
    @Override
    public String
	getName() { 
	return name;
    }


    //
    //
    // programmatic construction
    //
    //

    public MatchKeyword(String name ,String pattern,  int type,  String value)
	throws SourceLocationException
    {
	this.name = name;
	if (pattern !=null) {
	    this.pattern = new ScriptExpression(pattern, null);
	}	
	matchType = type;
	if (value != null) {
	    this.value = new ScriptExpression(value, null);
	}
    }

    @Override
    public void
	generate(NameUtils gen) throws  ServiceException
    {
	// Only a CodeWriter receives the full if/else code. Any other writer gets just the keyword
	// name.
	if (gen instanceof  CodeWriter) {
	    generateCode((CodeWriter)gen);
	} else {
	    gen.write(getName());
	}
    }

    private void
	generateCode (CodeWriter gen ) throws ServiceException
    {
	if (this.node != null) {
	    gen.writeLocation(node).newLine();
	}
	gen.write("if (RSBMatchKeyWord.Exec(");
	gen.writeInstance("RSBMatchKeyWord", getName() , this.pattern, matchType, this.value).write(", ");
	gen.writeContextName().write(")) {").newLine().indent();


	if (node != null) {	
	    Enumeration items = node.getChildren().elements();
	    while (items.hasMoreElements()) {
		ScriptNode item = (ScriptNode)items.nextElement();
		ScriptStatement z = (ScriptStatement)item.statement;
		if (z!= null) {
		    z.generate(gen);
          }
          
      }
      };

	
	if (elseElement != null) {
	    // Unindent comes before "} else {" so the closing brace lines up with the opening if, then
	    // the else body is indented again.
	    gen
	      .unindent()
	      .write("} else {")
	      .newLine()
	      .indent();
	    this.elseElement.generate(gen);
      };


	// Closes the block opened by the if line. The if and else paths both end here, so braces stay
	// balanced.
	gen
	  .unindent()
	  .write("}")
	  .newLine();

    }
}

package CalroVia;

import java.sql.JDBCType;

/**
 * The base of the SQL functions over values (TRUNC, TIMEDIFF): the name, the type of the result
 * (java.sql.Types) and the number of arguments the function takes; evaluate computes the value
 * from the arguments' values.
 */
public abstract class SqlFunction extends AbstractFunction {

   private final EvaluationContext context;
   private final String name;
   private final int type;
   private final int minArguments;
   private final int maxArguments;

   protected SqlFunction(String name, int type, int minArguments, int maxArguments) {
      this(null, name, type, minArguments, maxArguments);
   }

   /**
    * @param context the context the text arguments of evaluate(String[]) are evaluated in
    */
   protected SqlFunction(EvaluationContext context, String name, int type, int minArguments, int maxArguments) {
      this.context = context;
      this.name = name;
      this.type = type;
      this.minArguments = minArguments;
      this.maxArguments = maxArguments;
   }

   /**
    * @param context the context of the call (the row it is computed for)
    * @param args the values of the arguments (null for NULL)
    * @return the value of the function
    */
   public abstract Object evaluate(EvaluationContext context, Object[] args) throws Exception;

   /**
    * The value of the function for text arguments, as text.
    */
   @Override
   public String evaluate(String[] params) throws ServiceException {
      try {
         return EvaluationContext.toText(evaluate(context, params));
      } catch (ServiceException e) {
         throw e;
      } catch (Exception e) {
         throw new QueryException(name, StringUtils.getMessage(e), e);
      }
   }

   @Override
   public String getDescription() {
      return "<rsb:info title='" + name + "' desc='The SQL function " + name + " with " + minArguments
            + (maxArguments != minArguments ? " to " + maxArguments : "") + " parameters.'>"
            + "<output xs:type='" + JDBCType.valueOf(type).getName().toLowerCase() + "'/></rsb:info>";
   }

   /**
    * Throws the error of a call with fewer or more arguments than the function takes.
    */
   protected void validateArguments(Object[] args) throws QueryException {
      if (args.length < minArguments || args.length > maxArguments) {
         throw ErrorFactory.newError(name, minArguments == maxArguments ? "You must set {0} parameters." : "You must set {0} to {1} parameters.",
               minArguments, maxArguments);
      }
   }

   protected boolean isNull(Object value) {
      return value == null;
   }
}

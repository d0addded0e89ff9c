/*
 * Finds extension classes registered on a connection's registry and creates instances of them by
 * kind: operations, formatters, item formatters, feed formatters and compiled scripts, each passed
 * to the registry as a numeric type code. The typed load methods call loadExtension, which tries
 * several name forms in turn and instantiates the first entry that has a class. The caller then
 * casts the result and turns a miss into a ServiceException. loadFunction instead resolves a
 * Method on an operation's class and keeps it in a static cache shared by every loader.
 */
package CalroVia;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class ExtensionLoader {
   
   /**
    * Uses Class.newInstance, so the class needs an accessible no-argument constructor; any failure
    * propagates to the caller.
    */
   public static Object newInstance(Class clazz) throws InstantiationException, IllegalAccessException {
      return clazz.newInstance();
   }
   
   public static final String feedFormatterPrefix = "rssbus.feedformatters.";
   public static final String formatterPrefix = "rssbus.formatters.";
   public static final String itemFormatterPrefix = "rssbus.itemformatters.";
   public static final int COMPILED_SCRIPT_TYPE = 5;
   public static final int FEED_FORMATTER_TYPE = 4;
   public static final int FORMATTER_TYPE = 2;
   public static final int ITEM_FORMATTER_TYPE = 3;
   public static final int OPERATION_TYPE = 1;
   /**
    * Guards each read and write of methodCache; it is held only for the lookup and the insert, not
    * while the registry is searched.
    */
   private static final Object cacheLock = new Object();

   /**
    * Static, so a Method found through one loader is reused by all of them; keys look like
    * "type.function:count" and entries are never removed.
    */
   private static final Hashtable methodCache = new Hashtable();

   /**
    * Null when the no-argument constructor is used; every use checks for null before logging.
    */
   private Logger logger;

   public ExtensionLoader() {

   }
   
   public ExtensionLoader(String basePackage, boolean enableDefaults, Logger logger) {
      this.logger = logger;
   }
   
   /**
    * Initializes the class through this class's own loader; a missing class is logged and yields
    * null rather than an exception.
    */
   Class<? extends Object> loadClass(String name) {

      try {
         return Class.forName(name, true, this.getClass().getClassLoader());
      } catch (ClassNotFoundException e) {
         if (logger != null)
            logger.error("Error while looking up extension class", e);
         return null;
      }
   }
   
   public FeedFormatter loadFeedFormatter(String name, Connection3 connection) throws ServiceException {
      Object result = loadExtension(name, FEED_FORMATTER_TYPE, connection);
      if (result == null) throw new ServiceException("rsb:load_formatter", "The formatter '" + name + "' could not be found.");
      return (FeedFormatter) result;
   }
   
   public FunctionInfo loadFormatter(String name, Connection3 connection) throws ServiceException {
      Object result = loadExtension(name, FORMATTER_TYPE, connection);
      if (result == null) throw new ServiceException("rsb:load_formatter", "The formatter '" + name + "' could not be found.");
      return (FunctionInfo) result;
   }
   
   public MessageSource loadItemFormatter(String name, Connection3 connection) throws ServiceException {
      Object result = loadExtension(name, ITEM_FORMATTER_TYPE, connection);
      if (result == null) throw new ServiceException("rsb:load_formatter", "The formatter '" + name + "' could not be found.");
      return (MessageSource) result;
   }
   
   public AuthConfigurer loadOperation(String name, Connection3 connection) throws ServiceException {
      Object result = loadExtension(name, OPERATION_TYPE, connection);
      if (result == null) throw new ServiceException("rsb:load_operation", "The operation '" + name + "' could not be found.");
      return (AuthConfigurer) result;
   }
   
   /**
    * Compiled scripts skip loadExtension's name variants: only the exact name is looked up under
    * COMPILED_SCRIPT_TYPE.
    */
   public OperationEntry loadCompiledScript(String name, Connection3 connection) throws ServiceException {
      ExtensionEntry compiledScript = connection.getRegistry().find(name, COMPILED_SCRIPT_TYPE);
      if (compiledScript != null && compiledScript.entryClass != null) {
         try {
            return (OperationEntry) newInstance(compiledScript.entryClass);
         } catch (Exception e) {
            if (logger != null) logger.error("Error while instantiating compiled script object", e);
            throw new ServiceException("rsb:load_compiled_script", "Unable to instantiate class " + name + ". " + e.getMessage());
         }
      } else {
         throw new ServiceException("rsb:load_compiled_script", "The compiled script type '" + name + "' could not be found.");
      }
   }
   
   public Method loadFunction(String functionName, String name, String[] paramtypes, Connection3 connection) throws ServiceException {
      // Example: functionName "math", name "abs" and one parameter type give the key "math.abs:1",
      // while null paramtypes counts as 0. Only the count is in the key, so two overloads with the
      // same arity share one entry.
      String methodName = functionName + "." + name + ":" + (paramtypes == null ? 0 : paramtypes.length);

      // The cache is checked under the lock and searched outside it, so two threads missing at
      // once may both search, and the later put replaces the earlier one.
      synchronized (cacheLock) {
         if (methodCache.containsKey(methodName)) 
            return (Method) methodCache.get(methodName);
      }

      Method method = null;
      ExtensionEntry operation = connection.getRegistry().find(functionName, OPERATION_TYPE);
      if (operation != null && operation.entryClass != null) {
         method = operation.findMethod(name, paramtypes);
         if (method != null) {
            synchronized (cacheLock) {
               methodCache.put(methodName, method);
            }
         } else {
            throw new ServiceException("rsb:load_function", "The function '" + name + "' could not be found.");
         }
      } else {
         throw new ServiceException("rsb:load_function", "The function type '" + functionName + "' could not be found.");
      }
      return method;
   }

   Object loadExtension(String name, int extensionType, Connection3 connection) throws ServiceException {
      ExtensionRegistry  registry = connection.getRegistry();
      // Falls back to the raw name when normalize returns null.
      String theName = ResourceUtils.normalize(name);
      if (theName == null) theName = name;
      ExtensionEntry extension = null;

      // Any type other than the three formatter codes tries "rssbus." plus the normalized name
      // first, then the normalized name alone.
      if ((extensionType == FORMATTER_TYPE || extensionType == ITEM_FORMATTER_TYPE
            || extensionType == FEED_FORMATTER_TYPE) == false) {
         if (extension == null)
            extension = registry.find("rssbus." + theName, extensionType);
         if (extension == null)
            extension = registry.find(theName, extensionType);

      } else {
         // Formatter kinds work from the raw name, not the normalized one. For FORMATTER_TYPE and
         // "Upper" the lookups are "rssbus.formatters.upper", then "rssbus.formatters.Upper", then
         // "Upper".
         String prefix = "";
         if (extensionType == FORMATTER_TYPE)
            prefix = formatterPrefix;
         else if (extensionType == ITEM_FORMATTER_TYPE)
            prefix = itemFormatterPrefix;
         else if (extensionType == FEED_FORMATTER_TYPE) 
            prefix = feedFormatterPrefix;

         if (extension == null)
            extension = registry.find(prefix + name.toLowerCase(), extensionType);

         if (extension == null)
            extension = registry.find(prefix + name, extensionType);

         if (extension == null)
            extension = registry.find(name, extensionType);
      }

      try {
         // An entry without a class counts as not found and returns null, so the typed callers
         // raise their "could not be found" error.
         if (extension != null && extension.entryClass != null) {
            return newInstance(extension.entryClass);
         }
         return null;
      } catch (Exception e) {
         if (logger != null)
            logger.error(
               "Error while instantiating operation/formatter object",
               e);
         // Instantiation failures carry the code "rsb:load_operation" whatever kind of extension
         // was requested.
         throw new ServiceException("rsb:load_operation", "Unable to instantiate class " + name + ". " + e.getMessage());
      }
   }
}

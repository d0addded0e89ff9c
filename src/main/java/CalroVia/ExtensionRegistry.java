package CalroVia;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The registry of the engine's extensions: maps an operation, formatter or compiled script
 * name (case-insensitive) and its type (ExtensionLoader's *_TYPE) to a class name. The classes
 * are loaded by name when they are looked up.
 */
public class ExtensionRegistry {

   private final Hashtable<String, String> classNames = new Hashtable<String, String>();
   private final Hashtable<String, String> names = new Hashtable<String, String>();
   private final ExtensionLoader loader = new ExtensionLoader();

   /**
    * The registry with the ServiceNow driver's operations.
    */
   public static ExtensionRegistry createDefault() {
      ExtensionRegistry registry = new ExtensionRegistry();
      int op = ExtensionLoader.OPERATION_TYPE;
      registry.register("servicenowadoSelect", op, "CalroVia.TableQueryOperation");
      registry.register("servicenowadoGetDeleted", op, "CalroVia.DeletedRecordsAccess");
      registry.register("servicenowadoInsert", op, "CalroVia.TableInsertOperation");
      registry.register("servicenowadoUpdate", op, "CalroVia.TableUpdateOperation");
      registry.register("servicenowadoDelete", op, "CalroVia.TableDeleteOperation");
      registry.register("servicenowadoListTables", op, "CalroVia.ServiceNowTableMetadata");
      registry.register("servicenowadoListColumns", op, "CalroVia.SchemaTableLoader");
      registry.register("servicenowadoTestConnection", op, "CalroVia.ConnectionTester");
      registry.register("coreListIndexes", op, "CalroVia.IndexLister");
      registry.register("servicenowadoExecuteOperation", op, "CalroVia.OperationDispatcher");
      registry.register("coreClearMetadataCache", op, "CalroVia.CacheClearer");
      registry.register("rsbListConnectors", op, "CalroVia.ConnectorLister");
      registry.register("rsbGetInfo", op, "CalroVia.GetInfoOperation");
      registry.register("rsbQuery", op, "CalroVia.QueryExecutor2");
      registry.register("rsbListOperations", op, "CalroVia.OperationLister");
      registry.register("rsbListProfile", op, "CalroVia.ProfileAttributeList");
      // the SQL functions of a SELECT list, loaded as formatters
      int formatter = ExtensionLoader.FORMATTER_TYPE;
      String prefix = ExtensionLoader.formatterPrefix;
      registry.register(prefix + "abs", formatter, "CalroVia.AbsFunction");
      registry.register(prefix + "acos", formatter, "CalroVia.AcosFunction");
      registry.register(prefix + "concat", formatter, "CalroVia.ConcatFunction");
      registry.register(prefix + "cot", formatter, "CalroVia.CotFunction");
      registry.register(prefix + "datetime2fromparts", formatter, "CalroVia.Datetime2FromPartsFunction");
      registry.register(prefix + "trunc", formatter, "CalroVia.TruncateFunction");
      registry.register(prefix + "timediff", formatter, "CalroVia.TimeDiffFunction");
      // the script formatters
      registry.register(prefix + "allownull", formatter, "CalroVia.AllowNullFunction");
      registry.register(prefix + "and", formatter, "CalroVia.AndFunction");
      registry.register(prefix + "capitalizeall", formatter, "CalroVia.CapitalizeAllFormatter");
      registry.register(prefix + "count", formatter, "CalroVia.CountSubstringFunction");
      registry.register(prefix + "greaterthan", formatter, "CalroVia.GreaterThanFormatter");
      registry.register(prefix + "guid", formatter, "CalroVia.GuidFormatter");
      registry.register(prefix + "isequal", formatter, "CalroVia.IsEqualFunction");
      registry.register(prefix + "systemdatetime", formatter, "CalroVia.SystemDateTimeFunction");
      return registry;
   }

   public void register(String name, int type, String className) {
      classNames.put(type + ":" + name.toLowerCase(), className);
      names.put(type + ":" + name.toLowerCase(), name);
   }

   /**
    * Takes the registrations of the script's registry; with resolve, only those whose class can
    * be loaded.
    */
   public void load(Connection3 context, boolean resolve) {
      ExtensionRegistry registry = context.getRegistry();
      for (String key : registry.classNames.keySet()) {
         if (!resolve || loader.loadClass(registry.classNames.get(key)) != null) {
            classNames.put(key, registry.classNames.get(key));
            names.put(key, registry.names.get(key));
         }
      }
   }

   /**
    * Registers the operations (classes that implement AuthConfigurer) of a jar under their class
    * names, full and simple.
    */
   public void loadAssembly(File jar) throws ServiceException {
      try (JarFile file = new JarFile(jar); URLClassLoader classes = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader())) {
         for (Enumeration<JarEntry> e = file.entries(); e.hasMoreElements(); ) {
            String entry = e.nextElement().getName();
            if (!entry.endsWith(".class") || entry.contains("$")) continue;
            String className = entry.substring(0, entry.length() - ".class".length()).replace('/', '.');
            try {
               Class<?> type = Class.forName(className, false, classes);
               if (AuthConfigurer.class.isAssignableFrom(type) && !type.isInterface() && !java.lang.reflect.Modifier.isAbstract(type.getModifiers())) {
                  register(className, ExtensionLoader.OPERATION_TYPE, className);
                  register(type.getSimpleName(), ExtensionLoader.OPERATION_TYPE, className);
               }
            } catch (Throwable ex) {
               // a class that does not load is no operation of the jar
            }
         }
      } catch (IOException e) {
         throw new ServiceException("rsb:load_assembly", "The assembly " + jar + " could not be read: " + e.getMessage(), e);
      }
   }

   /**
    * The registered operations, by name.
    */
   public ExtensionEntry[] getOperations() {
      List<ExtensionEntry> operations = new ArrayList<ExtensionEntry>();
      String prefix = ExtensionLoader.OPERATION_TYPE + ":";
      for (String key : classNames.keySet()) {
         if (key.startsWith(prefix)) {
            operations.add(new ExtensionEntry(names.get(key), loader.loadClass(classNames.get(key))));
         }
      }
      return operations.toArray(new ExtensionEntry[0]);
   }

   /**
    * The operation of the name (or its module's name, "rssbus.rsbops.listconnectors"), or null.
    */
   public ExtensionEntry findOperation(String name) {
      for (ExtensionEntry operation : getOperations()) {
         String ops = RsbNamespaces.toOpsName(operation.getName());
         if (operation.getName().equalsIgnoreCase(name) || ops != null && (ops.equalsIgnoreCase(name) || ("rssbus." + ops).equalsIgnoreCase(name))) {
            return operation;
         }
      }
      return null;
   }

   /**
    * The connectors of the registered operations: their modules, each with the jar or class
    * folder of its classes.
    */
   public ConnectorInfo[] getConnectors() {
      Hashtable<String, ConnectorInfo> connectors = new Hashtable<String, ConnectorInfo>();
      for (ExtensionEntry operation : getOperations()) {
         if (operation.entryClass != null && !connectors.containsKey(operation.getModuleId())) {
            connectors.put(operation.getModuleId(), new ConnectorInfo(operation.getModuleName(), new File(operation.entryClass.getProtectionDomain().getCodeSource().getLocation().getPath()).getPath()));
         }
      }
      return connectors.values().toArray(new ConnectorInfo[0]);
   }

   public ConnectorInfo findConnector(String moduleId) {
      for (ConnectorInfo connector : getConnectors()) {
         if (connector.getName().equals(moduleId)) return connector;
      }
      return null;
   }

   /**
    * The file of a path a script names: a relative path is in the folder of the connection's
    * Location property.
    */
   public static String resolvePath(Connection3 context, String path) {
      Object connection = context.getProperties().get("connection");
      return new ConnectionFileSystem(connection instanceof Connection2 ? ((Connection2) connection).getProperty("Location") : null).resolve(path);
   }

   /**
    * The entry of the name and type, or null if none is registered.
    */
   public ExtensionEntry find(String name, int type) {
      String className = classNames.get(type + ":" + name.toLowerCase());
      if (className == null) return null;
      return new ExtensionEntry(loader.loadClass(className));
   }
}

package CalroVia;

import java.util.Hashtable;

/**
 * The registry of the engine's extensions: maps an operation, formatter or compiled script
 * name (case-insensitive) and its type (ExtensionLoader's *_TYPE) to a class name. The classes
 * are loaded by name when they are looked up.
 */
public class ExtensionRegistry {

   private final Hashtable<String, String> classNames = new Hashtable<String, String>();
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

package CalroVia;

import java.lang.reflect.Method;

/**
 * An entry of the extension registry: the class that an operation, formatter or compiled
 * script name stands for (null when the class is not there).
 */
public class ExtensionEntry {

   public Class entryClass;
   private String name;

   public ExtensionEntry(Class entryClass) {
      this.entryClass = entryClass;
   }

   /// The entry of a registered name (an operation's, e.g. "rsbListConnectors").
   ///
   public ExtensionEntry(String name, Class entryClass) {
      this.name = name;
      this.entryClass = entryClass;
   }

   public String getName() {
      return name;
   }

   public String getClassName() {
      return entryClass == null ? null : entryClass.getName();
   }

   /// The module (connector) of an operation: "rssbus." and the part of its name before the first
   /// capital with "ops" (RsbNamespaces.toOpsName: rsbListConnectors is in rssbus.rsbops).
   ///
   public String getModuleName() {
      String ops = RsbNamespaces.toOpsName(name);
      return "rssbus." + (ops == null ? name : ops.substring(0, ops.lastIndexOf('.'))).toLowerCase();
   }

   public String getModuleId() {
      return getModuleName();
   }

   /**
    * Finds a public method of the entry class by name and parameter types (the types' simple
    * or full names; null matches any method of that name).
    */
   public Method findMethod(String name, String[] paramtypes) {
      for (Method m : entryClass.getMethods()) {
         if (!m.getName().equals(name)) continue;
         if (paramtypes == null) return m;
         Class[] types = m.getParameterTypes();
         if (types.length != paramtypes.length) continue;
         boolean same = true;
         for (int i = 0; i < types.length && same; i++) {
            same = types[i].getName().equals(paramtypes[i]) || types[i].getSimpleName().equals(paramtypes[i]);
         }
         if (same) return m;
      }
      return null;
   }
}

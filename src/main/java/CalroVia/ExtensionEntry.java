package CalroVia;

import java.lang.reflect.Method;

/**
 * An entry of the extension registry: the class that an operation, formatter or compiled
 * script name stands for (null when the class is not there).
 */
public class ExtensionEntry {

   public Class entryClass;

   public ExtensionEntry(Class entryClass) {
      this.entryClass = entryClass;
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

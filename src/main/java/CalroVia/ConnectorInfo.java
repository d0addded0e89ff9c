package CalroVia;

/**
 * A connector of the extension registry (ExtensionRegistry#getConnectors): a module of
 * operations ("rssbus.rsbops", "rssbus.servicenowadoops", ...) and the jar or class folder its
 * classes come from.
 */
public class ConnectorInfo {

   private final String name;
   private final String path;

   public ConnectorInfo(String name, String path) {
      this.name = name;
      this.path = path;
   }

   public String getName() {
      return name;
   }

   public String getPath() {
      return path;
   }
}

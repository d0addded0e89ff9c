/*
 * Lists connector modules as output rows, taken either from an extension registry loaded for the
 * current connection or from one named library file. execute stores the connector and operation
 * filters in fields, picks the source, and calls addConnector once per candidate. addConnector
 * applies the connector filter, reads the library's JAR manifest and commits one row of
 * attributes. getName returns a fixed XML description of the inputs and outputs. Because
 * addConnector reads the filters from fields that execute sets, it must only run after execute has
 * read them.
 */
package CalroVia;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public class ConnectorLister implements AuthConfigurer {

    /**
     * Filters.
     */
    private String operationFilter = "*";
    /**
     * Both filters start as "*", but execute overwrites them with the raw input values on every
     * call, so these defaults only hold before the first run.
     */
    private String connectorFilter = "*";

    /**
     * Gets the metadata definition of the operation.
     *
     * @return The metadata definition of the operation.
     */

      @Override
      public String getName() {
          // Builds the same fixed description text on every call; nothing in it depends on the
          // request or on the filters.
          StringBuilder buf = new StringBuilder();

          buf.append("<rsb:info desc='Lists all available modules or reads modules information from a specified assembly.' ");
          buf.append("treatas='list'>");
              buf.append("<ns prefix='rsb' name='http://www.rssbus.com/ns?RsbOps/v2/'/>");

              buf.append("<input name=connector desc='To select the connector to be listed based on name.' default='*'/>");

              buf.append("<input name=operation desc='To select the modules based on an operation name.' default='*'/>");

              buf.append("<input name=assembly desc='The assembly to read the module information from.'/>");
              buf.append("<input name=listinfo desc='To optionally list the info of the connector.' def='false' values='false, true'/>");

              buf.append("<output name=connector desc='The name of the module.'/>");
              buf.append("<output name=library desc='The name of the library that contains the module.'/>");
              buf.append("<output name=description desc='The description of the module.'/>");
              buf.append("<output name=title desc='The title of the module.'/>");
              buf.append("<output name=company desc='The company that authored the module.'/>");
              buf.append("<output name=product desc='The name of the product.'/>");
              buf.append("<output name=copyright desc='The copyright of the module.'/>");
              buf.append("<output name=version desc='The version of the module.'/>");
              buf.append("<output name=info desc='The info of the connector.'/>");
              buf.append("<output name=date desc='The creation date of the module.'/>");
              buf.append("<output name=keywords desc='Keywords that describe the utility of the connector.'/>");

          buf.append("</rsb:info>");

          return buf.toString();
      }

    /**
     * Runs the operation.
     *
     * @param requestContext The execution context.
     *
     * @exception ServiceException The execution could not be completed.
     */

      @Override
      public void execute(DataConnection requestContext) throws ServiceException {
          // Read the filters.
          connectorFilter = requestContext.getInputValue("connector");
        operationFilter = requestContext.getInputValue("operation");

        String assembly = requestContext.getInputValue("assembly");
          StringUtils.toBoolean(requestContext.getInputValue("listinfo"), false);

          // Get the execution context.

          ServiceContext serviceContext = (ServiceContext)requestContext;
          Connection3 context = serviceContext.getConnection();

          try {
              // A missing assembly input selects the registry path. A given assembly bypasses the
              // registry and the operation filter entirely and yields exactly one candidate.
              if (assembly == null) {
                  // Use the operation registry.

                  ExtensionRegistry registry = new ExtensionRegistry();

                  // Load the operations into the registry.

                  registry.load(context, true);

                  // Look up the connector by operation name.

                  if (!operationFilter.equals("*") && connectorFilter.equals("*")) {
                      // This branch runs only when an operation filter is set and the connector
                      // filter is still "*". An operation matches on its own name, on its module
                      // name, or on its module name with the fixed dotted prefix. The loop stops
                      // at the first match whose module has a known connector, so at most one row
                      // results even when several operations match.
                      ExtensionEntry[] references = registry.getOperations();

                      for (int i=0;i<references.length;i++) {
                          ExtensionEntry reference = references[i];

                          if (WildcardMatcher.matches(reference.getName(), operationFilter) || WildcardMatcher.matches(reference.getModuleName(), operationFilter) || WildcardMatcher.matches(reference.getModuleName(), "rssbus." + operationFilter)) {
                              ConnectorInfo connectorInfo = registry.findConnector(reference.getModuleId());

                              if (connectorInfo != null) {
                                  addConnector(requestContext, connectorInfo.getName(), new File(connectorInfo.getPath()));
                                  break;
                              }
                          }
                      }
                  } else {
                      // Lists all modules.

                      ConnectorInfo[] connectorInfoArray = registry.getConnectors();

                      // Sorting by name keeps the rows in a predictable order. The comparison is
                      // case-sensitive, so for example "Zeta" sorts before "alpha".
                      Arrays.sort(connectorInfoArray, new ByNameComparator());

                      for (int i = 0; i < connectorInfoArray.length; i++) {
                          addConnector(requestContext, connectorInfoArray[i].getName(), new File(connectorInfoArray[i].getPath()));
                      }
                  }
              } else {
                  // Use the path directly and resolve the file name if needed.

                  String location = ExtensionRegistry.resolvePath(context, assembly);

                  // The fixed key "external" still goes through the connector filter in
                  // addConnector, so a filter that does not match it produces no row.
                  addConnector(requestContext, "external", new File(location));
              }
          } catch (IOException ioe) {
              // Only I/O failures, such as an unreadable JAR, are turned into a ServiceException
              // here; ServiceExceptions from addConnector propagate unchanged.
              throw new ServiceException("rsbListConnectors", "The operation could not be completed: " + ioe.getMessage());
          }
      }

    /**
     * Adds a row describing the connector if it matches the connector filter.
     *
     * @param requestContext The execution context.
     * @param connectorKey The key of the connector.
     * @param libraryFile The assembly file.
     *
     * @exception java.io.IOException I/O exception.
     * @exception ServiceException The execution of the method could not be completed.
     */

      private void addConnector(DataConnection requestContext, String connectorKey, File libraryFile) throws IOException, ServiceException {
          // Check whether the connector matches the filter.

          if (WildcardMatcher.matches(connectorKey, connectorFilter) || connectorKey.toLowerCase().equals("rssbus." + connectorFilter.toLowerCase()) || connectorKey.toLowerCase().equals("rssbus." + connectorFilter.toLowerCase() + "ops")) {
              // A key passes the filter by wildcard match or, ignoring case, by equalling the
              // fixed dotted prefix plus the filter, with or without a trailing "ops". With filter
              // "Sql", the key made of the prefix plus "sqlops" passes. The "anonymous" connector
              // is dropped only after it has passed the filter.
              if (connectorKey.equals("anonymous")) {
                  return;
              }

              String filePath = libraryFile.getAbsolutePath();

              // The JAR is opened only to read its manifest main attributes, and the finally block
              // closes it before any output is written, even when reading the manifest fails.
              JarFile jarFile = new JarFile(filePath);

      Attributes attr;
      try {
          attr = jarFile.getManifest().getMainAttributes();
      } finally {
          jarFile.close();
      }

          // Add the row.

      requestContext.clearOutputValues("rsb");

          // Output values for "rsb" were cleared just before, so the row holds only this
          // connector's values. Title comes from Specification-Title and Version from
          // Implementation-Version. Absent attributes come back from getValue as null and are
          // passed on as is, except Keywords, which becomes an empty string.
          requestContext.setOutputValue("library", libraryFile.getName());
          requestContext.setOutputValue("connector", connectorKey);
          requestContext.setOutputValue("Company", attr.getValue("Company"));
          requestContext.setOutputValue("Configuration", attr.getValue("Configuration"));
          requestContext.setOutputValue("Copyright", attr.getValue("Copyright"));
          requestContext.setOutputValue("Description", attr.getValue("Description"));
          requestContext.setOutputValue("Product", attr.getValue("Product"));
          requestContext.setOutputValue("Title", attr.getValue("Specification-Title"));
          requestContext.setOutputValue("Version", attr.getValue("Implementation-Version"));

          String keywords = attr.getValue("Keywords");

          if (keywords == null) {
                  keywords = "";
          }

          requestContext.setOutputValue("keywords", keywords);

          // The Module entry keyed by connector name is appended with an empty value just before
          // commit emits the row, so each call to addConnector commits at most one row.
          requestContext.appendOutputValue("Module:" + connectorKey, "");
          requestContext.commit();
          }
    }

    private boolean hasConnectorClass(JarFile jar) {

        Class connector = AuthConfigurer.class;

        boolean connectorClassFound = false;

        try {

            for (Enumeration e = jar.entries(); e.hasMoreElements(); ) {

                  ZipEntry entry = (ZipEntry)e.nextElement();

                  String file = entry.getName().replace('/', '.');

                  if (file.endsWith(".class")) {

                      Class clazz = Class.forName(file.substring(0, file.length() - ".class".length()));

                      if (connector.isAssignableFrom(clazz)) {

                        connectorClassFound = true; break;

                      }

                  }

            }

          } catch (Throwable ex) {}

          return connectorClassFound;

      }

    /**
     * Orders ConnectorInfo objects by String.compareTo on their names; passing any other type
     * fails with ClassCastException.
     */
    class ByNameComparator implements Comparator {
        /**
         * Compares two ConnectorInfo-s by name.
         *
         * @param o1 The first ConnectorInfo.
         * @param o2 The second ConnectorInfo.
         * @return The result of the comparison.
         */

        @Override
        public int compare(Object o1, Object o2) {
            ConnectorInfo ci1 = (ConnectorInfo) o1;
            ConnectorInfo ci2 = (ConnectorInfo) o2;

            int result = ci1.getName().compareTo(ci2.getName());

            return(result);
        }
    }
}

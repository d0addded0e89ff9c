package CalroVia;

import java.util.Arrays;
import java.util.Comparator;

/**
 * The rsbListOperations operation: a row for each operation of the script's registry, by name:
 * rsb:shortname (its name), rsb:connector (its module) and rsb:class; with listsource=true also
 * rsb:source, the profile attributes its inputs are read from (the source of each input of its
 * info), when it has any.
 */
public class OperationLister implements AuthConfigurer {

  @Override
  public String getName() {
    return null;
  }

  @Override
  public void execute(DataConnection context) throws ServiceException {
    ExtensionRegistry registry = new ExtensionRegistry();
    registry.load(((ServiceContext) context).getConnection(), true);
    boolean listSource = StringUtils.toBoolean(context.getInputValue("listsource"), false);
    ExtensionEntry[] operations = registry.getOperations();
    Arrays.sort(operations, Comparator.comparing(ExtensionEntry::getName, String.CASE_INSENSITIVE_ORDER));
    for (ExtensionEntry operation : operations) {
      context.setOutputValue("rsb:shortname", operation.getName());
      context.setOutputValue("rsb:connector", operation.getModuleName());
      context.setOutputValue("rsb:class", operation.getClassName());
      if (listSource) {
        OperationInfo info = new OperationInfo(operation.getName(), operation.getClassName());
        try {
          info.setDescriptions(new String[] { ((AuthConfigurer) ExtensionLoader.newInstance(operation.entryClass)).getName() });
        } catch (ReflectiveOperationException e) {
          throw new ServiceException("rsbListOperations", "The operation " + operation.getName() + " could not be made: " + e.getMessage(), e);
        }
        context.setOutputValue("rsb:source", info.getInputSources());
      }
      context.commit();
    }
  }
}

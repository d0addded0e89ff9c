package CalroVia;

import java.util.Vector;

/**
 * An item whose attributes are worked out rather than stored (e.g. SettingsContext, the
 * "_context" item): it has a name, lists its keys, gives its values as text, and decides
 * which settings may be changed.
 */
public abstract class AbstractParamMap extends ParamMap {

    public abstract void setSetting(String setting, String value) throws ServiceException;

    /// Setting an attribute of the item changes that setting (setSetting), if the item allows it.
    ///
    @Override
    public void setValue(String name, String value) throws ServiceException {
        setSetting(name, value);
    }

    @Override
    public abstract ParamMap createChild(String pattern, boolean currentOnly);

    /// The values of the query as text ("name=value,...").
    ///
    public abstract String getValues(String query, boolean withMeta) throws ServiceException;

    @Override
    public abstract Vector<String> listKeys(String pattern, boolean currentOnly);
}

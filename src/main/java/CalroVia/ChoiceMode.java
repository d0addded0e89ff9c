package CalroVia;

/**
 * The DisplayValue connection setting: which of a field's values ServiceNow returns
 * (sysparm_display_value): the stored value (FALSE), the display value (TRUE) or both (ALL).
 */
public enum ChoiceMode {
  NONE, TRUE, FALSE, ALL
}

/*
 * String type with optional length limits, rendered as an XML Schema simpleType restriction. The
 * constructor clamps the limits, getTypeName builds a name from them, appendSchema writes the
 * type, and isSameAs lets callers find types that can be merged.
 */
package CalroVia;

class StringRestrictionType extends BaseValue
{
    private int minLength;
    private int maxLength;
    private String baseType;
    
    /**
     * Non-positive minimums become 0. A maximum is kept only if it is positive and not below the
     * given minimum; otherwise it becomes -1. For example, (5, 3) gives min 5 and max -1.
     */
    public StringRestrictionType(int minLength, int maxLength) {
        this.minLength = 0;
        this.maxLength = -1;
        this.baseType = "xs:string";
        if (minLength > 0) {
            this.minLength = minLength;
        }
        if (maxLength >= minLength && maxLength > 0) {
            this.maxLength = maxLength;
        }
    }
    
    public boolean isPlainString() {
        return this.baseType.equals("xs:string") && this.minLength == 0 && this.maxLength == -1;
    }
    
    public String getTypeName() {
        // (2, 10) gives "String_2_10_Type", and an unlimited type gives "String_0_-1_Type".
        return "String_" + this.minLength + "_" + this.maxLength + "_Type";
    }
    
    public void appendSchema(final StringBuilder sb, final String s) {
        sb.append(s + "<xs:simpleType name=\"" + this.getTypeName() + "\">\r\n");
        sb.append(s + "  <xs:restriction base=\"" + this.baseType + "\">\r\n");
        // Length facets appear only when a maximum is set. A type with a minimum but no maximum
        // writes no facets at all.
        if (this.maxLength >= this.minLength && this.maxLength > 0) {
            sb.append(s + "    <xs:minLength value=\"" + this.minLength + "\"/>\r\n");
            sb.append(s + "    <xs:maxLength value=\"" + this.maxLength + "\"/>\r\n");
        }
        sb.append(s + "  </xs:restriction>\r\n");
        sb.append(s + "</xs:simpleType>\r\n");
    }
    
    public boolean isSameAs(final StringRestrictionType stringRestrictionType) {
        return this.minLength == stringRestrictionType.minLength && this.maxLength == stringRestrictionType.maxLength && this.baseType.equals(stringRestrictionType.baseType);
    }
}

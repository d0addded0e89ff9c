/*
 * Mutable node of a schema tree that holds naming fields, occurrence bounds and optional child
 * elements, and derives display, qualified and string names from them.
 */
package CalroVia;

import java.util.Vector;

class SchemaElement extends BaseValue {
	public SchemaElement() {

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public int getMinOccurs() {
		return minOccurs;
	}

	public void setMinOccurs(int minOccurs) {
		this.minOccurs = minOccurs;
	}

	public int getMaxOccurs() {
		return maxOccurs;
	}

	public void setMaxOccurs(int maxOccurs) {
		this.maxOccurs = maxOccurs;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public java.util.Vector getChildren() {
		return children;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * The children vector is created on the first add, so getChildren returns null until then.
	 */
	public void addChild(SchemaElement child) {
		if (this.children == null) {
			this.children = new Vector<SchemaElement>();
		}
		this.children.add(child);
	}

	public boolean hasChildren() {
		return children != null && children.size() > 0;
	}

	/**
	 * Follows the first child down to a leaf, then uses its name or, if that is null, its prefix;
	 * for example, a parent whose only child is named id displays id.
	 */
	public String getDisplayName() {
		if (hasChildren()) {
			return ((SchemaElement) children.get(0)).getDisplayName();
		}
		if (getName() != null) {
			return getName();
		}
		return getPrefix();
	}

	/**
	 * Precedence is namespace, then prefix, then name, so an element with both a prefix and a name
	 * returns the prefix here but the name from getDisplayName.
	 */
	public String getQualifiedName() {
		if (getNamespace() != null) {
			return getNamespace();
		}
		if (getPrefix() != null) {
			return getPrefix();
		}
		return getName();
	}

	@Override
	public String toString() {
		// Empty strings are skipped here as well as null ones, unlike getQualifiedName, which only
		// checks for null.
		if (!ByteArrays.isNullOrEmpty(getPrefix())) {
			return getPrefix();
		}
		if (!ByteArrays.isNullOrEmpty(getName())) {
			return getName();
		}
		return super.toString();
	}

	private String name;
	private String prefix;
	private String namespace;
	/**
	 * If no setter is called, minOccurs, maxOccurs, count and level start at 1 and depth at 0.
	 */
	private int minOccurs = 1;
	private int maxOccurs = 1;
	private int depth = 0;
	private int count = 1;
	private String value;
	private java.util.Vector children;
	private int level = 1;
	private String text;

}

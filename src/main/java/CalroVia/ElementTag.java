/*
 * Parses a tag string such as name k="v" into a name plus parallel key and value lists, and prints
 * it back wrapped in square brackets. The getters, setters and truncate edit those lists by index.
 */
package CalroVia;

import java.util.Vector;

class ElementTag
{
  private String name = "";
  
  /**
   * Both vectors grow together in parse, so index i in keys pairs with index i in values.
   */
  private Vector keys = new Vector(); private Vector values = new Vector();
  
  public ElementTag() {}
  
  public boolean parse(String tag)
  {
    // A lone dash is accepted as an empty tag and leaves the name and lists untouched.
    if ("-".equals(tag)) {
      return true;
    }
    String[] elems = tag.split(" ");
    name = elems[0];
    
    for (int i = 1; i < elems.length; i++)
    {
      int index = elems[i].indexOf("=");
      // Rejects an attribute with no '=', with '=' first, or with '=' last, such as "a=" or "=x";
      // pairs stored before the bad one stay in the lists.
      if ((index <= 0) || (index >= elems[i].length() - 1)) {
        return false;
      }
      String key = elems[i].substring(0, index);
      
      String val = elems[i].substring(index + 1);
      int len = val.length();
      // The value must be wrapped in double quotes and be longer than two characters, so k="" is
      // refused while k="ab" stores ab.
      if ((len <= 2) || (val.charAt(0) != '"') || (val.charAt(len - 1) != '"')) {
        return false;
      }
      keys.add(key);
      values.add(val.substring(1, len - 1));
    }
    return true;
  }
  
  @Override
  public String toString()
  {
    String tag = "[" + name;
    for (int i = 0; i < keys.size(); i++) {
      tag = tag + " " + keys.get(i) + "=\"" + values.get(i) + "\"";
    }
    return tag + "]";
  }
  
  public String getKey(int i)
  {
    return (String)keys.get(i);
  }
  
  public void setKey(String s, int i)
  {
    keys.setElementAt(s, i);
  }
  
  public String getValue(int i)
  {
    return (String)values.get(i);
  }
  
  public void setValue(String s, int i)
  {
    values.setElementAt(s, i);
  }
  
  public String getName()
  {
    return name;
  }
  
  public void setName(String s)
  {
    name = s;
  }
  
  public int size()
  {
    return keys.size();
  }
  
  public void truncate(int i)
  {
    // Shrinking drops trailing pairs; a larger size pads both lists with nulls.
    keys.setSize(i);
    values.setSize(i);
  }
}

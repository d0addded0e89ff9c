/*
 * Holds an int set by the constructor and read through a getter, plus a boolean flag that starts
 * false and can be set.
 */
package CalroVia;

class IntFlagHolder {
  int value;
  boolean flag = false;
  
  IntFlagHolder(int value) {
    super();
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  public boolean isFlag() {
    return flag;
  }

  public void setFlag(boolean flag) {
    this.flag = flag;
  }
  
  
}

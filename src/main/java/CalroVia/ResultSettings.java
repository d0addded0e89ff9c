package CalroVia;

/**
 * An item whose attributes an operation may set only while the flag is on (an operation's input).
 */
public interface ResultSettings extends ChoiceRecord
{
  public void setFlag(boolean writable);
}

package CalroVia;

/**
 * The slots the columns of a select list put their values in while a row is evaluated.
 */
class EvalContext
{
  private final Slot[] slots;

  EvalContext(int slotCount)
  {
    slots = new Slot[slotCount];
    for (int i = 0; i < slotCount; i++)
    {
      slots[i] = new Slot(i);
    }
  }

  public Slot getSlot(int index)
  {
    return slots[index];
  }
}

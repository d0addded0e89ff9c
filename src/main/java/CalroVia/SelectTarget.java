package CalroVia;

/**
 * Where a computed column of a select list goes: its slot of the EvalContext.
 */
class SelectTarget
{
  private final int slotIndex;

  SelectTarget(int slotIndex)
  {
    this.slotIndex = slotIndex;
  }

  public int getSlotIndex()
  {
    return slotIndex;
  }
}

package CalroVia;

class Slot
{
    int id;
    boolean used = false;
    private Object value;

    Slot(int s)
    {
        id = s;
    }

    /**
     * Keeps the value an evaluation puts in the slot.
     */
    void setValue(Object value)
    {
        this.value = value;
        // This marks the slot as used even when the value is null.
        used = true;
    }

    Object getValue()
    {
        return value;
    }
}

package CalroVia;

class Slot
{
    int id;
    boolean used = false;

    Slot(int s)
    {
        id = s;
    }
}

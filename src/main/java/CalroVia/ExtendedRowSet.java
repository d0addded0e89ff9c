package CalroVia;

public interface ExtendedRowSet extends RowSetContract
{
}

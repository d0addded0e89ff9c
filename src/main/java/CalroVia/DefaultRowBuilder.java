package CalroVia;

/**
 * The RowBuilder of the engine's records (RowFactory).
 */
class DefaultRowBuilder implements RowBuilder
{
  private ChoiceRecord row = RowFactory.create();

  @Override
  public RowBuilder set(String name, String value) throws ServiceException
  {
    row.setValue(name, value);
    return this;
  }

  @Override
  public ChoiceRecord build()
  {
    ChoiceRecord built = row;
    row = RowFactory.create();
    return built;
  }
}

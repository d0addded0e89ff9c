package CalroVia;

/**
 * Fills its slot with a running row number for each evaluated row.
 */
class RowNumberColumn extends FunctionColumn
{
	/**
	 * Current row number
	 */
	private int rowNumber;

	/**
	 * The row number starts at 0
	 *
	 * @param function
	 * @param into
	 * @param labels
	 * @param explicitPath
	 */
	public RowNumberColumn(final FunctionCall function, final SelectTarget into, final LabelSet labels, final PathExpression explicitPath)
	{
		super(function, into, "_ROW_NUMBER_", labels, explicitPath);
	}

	@Override
	protected QueryResultSet buildExpression(final EvalContext context, final ColumnDefinition2 definition) throws Exception
	{
		// A value node with no value yet. evaluate() writes each row's number into the slot.
		return new TypedValueNode(null, definition.getDataType(), false);
	}

	@Override
	protected QueryResultSet evaluate(final EvalContext context, final ColumnDefinition2 definition) throws Exception
	{
		// The first row gets 0. The counter belongs to this column object and is never reset here,
		// so reusing the column continues the numbering. After Integer.MAX_VALUE the counter wraps
		// to negative numbers.
		context.getSlot(getSlotIndex()).setValue(rowNumber++);

		return ColumnBase.NO_RESULT;
	}
}

package CalroVia;

/**
 * A key range whose lower bound lies one position before the key.
 */
public class ShiftedRange extends KeyRange {
	/**
	 * Constructor.
	 *
	 * @param index
	 *            The key index to use.
	 * @param axis
	 *            The column the range applies to.
	 * @param runtime
	 *            The context the evaluation runs in.
	 */
	public ShiftedRange(KeyIndex index, ColumnInfo axis, ExecutionContext runtime) {
		super(index, axis, runtime);
	}

	@Override
	protected long getLowerBound(IndexKey key) {
		// Position minus one, e.g. a key at position 10 gives a lower bound of 9, and position 0
		// gives -1.
		return key.getPosition() - 1L;
	}
}

package CalroVia;

/**
 * This is just a list of ints with some added methods.
 *
 */
class IntList extends ObjectList {
	
	/**
	 * Return the int at supplied index.
	 * @param	index
	 *          value to get.
	 * @return	int
	 */
	public int getValue(int index) {
		return ((Integer)items.get(index)).intValue();
	}
	
	/**
	 * Determine if supplied value is in list.
	 * @param	value
	 *          value to check for.
	 * @return	boolean
	 *          true if value is in list.
	 */
	public boolean hasValue(int value) {
		// Each call scans the list linearly. A non-Integer item throws ClassCastException.
		for (int thisindex = 0; thisindex < size(); ++thisindex) {
			if (getValue(thisindex) == value) return true;
		}
		return false;
	}
}

package CalroVia;

/**
 * Holds at most one pending call. Recording another call overwrites the previous one, and opType 0
 * means nothing is recorded.
 */
class DeferredCall {
	private CallTarget    target  = null;
	private Object payload = null;
	private int opType = 0;
	private int intArg  = 0;
	private String firstText = "";
	private String secondText = "";
	private boolean flag = false;
	private long longArg1  = 0L;
	private long longArg2  = 0L;
	private byte[] bytesArg = Constants.EMPTY_BYTES;
	private String thirdText = "";

	/**
	 * Creates a new DeferredCall instance.
	 *
	 * @param tgt   target of call
	 * @param userdata object released after the call
	 */
	DeferredCall (CallTarget tgt, Object userdata)
	{
		target  = tgt;
		payload = userdata;
	}

	/**
	 * Invokes the recorded call, if any, and releases the payload.
	 */
	void invoke()
	{
		int type = opType;
		// Cleared before dispatch, so the call counts as consumed even if the target throws.
		opType = 0;

		switch (type) {
			case 1:
				target.intCall(intArg);
				break;
			case 2:
				target.stringCall(
						firstText, secondText, flag,
						longArg1, thirdText);
				break;
			case 3:
				target.bytesCall(intArg, longArg2, bytesArg);
				break;
			case 4:
				target.otherCall(intArg);
				break;
		}
		// Reached for every type, including 0, so invoke on an empty record still releases the
		// payload.
		MapUtil.release (payload);
	}

	/**
	 * Returns whether no call is recorded.
	 *
	 * @return whether no call is recorded
	 */
	boolean isEmpty()
	{
		return (opType == 0);
	}

	/**
	 * Records a call taking a single int.
	 *
	 * @param level the argument
	 */
	void recordIntCall (int level)
	{
		intArg  = level;
		opType = 1;
	}

	/**
	 * Records a call taking text arguments.
	 *
	 * @param data      first text
	 * @param component second text
	 * @param userObj   flag
	 * @param source    number
	 * @param file      third text
	 */
	void recordStringCall (
			String data, String component,
			boolean userObj, long source, String file)
	{
		firstText  = data;
		secondText  = component;
		flag = userObj;
		longArg1   = source;
		thirdText = file;
		opType = 2;
	}

	/**
	 * Records a call taking a byte buffer.
	 *
	 * @param type  type
	 * @param time  time
	 * @param buffer  data
	 */
	void recordBytesCall (int type, long time, byte[] buffer)
	{
		intArg  = type;
		longArg2   = time;
		// The buffer is kept by reference, so changes made to it before invoke are seen by the
		// call.
		bytesArg = buffer;
		opType = 3;
	}

	/**
	 * Records the other call taking a single int.
	 *
	 * @param finished the argument
	 */
	void recordOtherCall (int finished)
	{
		// Shares intArg with the int and bytes calls; only the last recorded value is kept.
		intArg  = finished;
		opType = 4;
	}
}

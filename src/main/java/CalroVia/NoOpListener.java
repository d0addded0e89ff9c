/*
 * A DataEventListener that ignores every warning and data event it receives.
 */
package CalroVia;

class NoOpListener implements DataEventListener {

	@Override
	public void onWarning(String warning) {
	}

	@Override
	public void onData(byte[] data, String section, String key, String subKey, boolean[] flags) {
	}
}

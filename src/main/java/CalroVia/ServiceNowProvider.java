/*
 * File provider on AbstractFileProvider. It supplies factories for item, file and folder-info
 * objects and keeps three Vectors that are recreated when null. It handles the GoogleProjectId and
 * OAuthAuthorization properties itself. Each notify method forwards to the session when the
 * session is a TransferListener, and otherwise drops the event.
 */
package CalroVia;

import java.util.Vector;

public class ServiceNowProvider extends AbstractFileProvider<ConnectionSettings3, FileInfo, ItemInfo> {
	private TransferListener listener = null;
	private Vector items = new Vector();
	private Vector files = new Vector();
	private Vector folders = new Vector();

	public ServiceNowProvider(Object session, Object config) {
		super(session, config, 0);
		// Any other kind of session leaves listener null, and every notification is then ignored.
		if (session instanceof TransferListener) {
			listener = (TransferListener) session;
		}
		providerSpecific = true;
	}

	@Override
	protected ItemInfo createItemInfo() {
		return new ItemInfo();
	}

	@Override
	protected FileInfo createFileInfo() {
		return new FileInfo();
	}

	@Override
	protected ConnectionSettings3 createFolderInfo() {
		return new ConnectionSettings3();
	}

	/**
	 * A null list is replaced with a new empty Vector, so callers never receive null.
	 */
	@Override
	protected Vector getFolders() {
		if (folders == null) {
			folders = new Vector();
		}
		return folders;
	}

	@Override
	protected Vector getFiles() {
		if (files == null) {
			files = new Vector();
		}
		return files;
	}

	@Override
	protected Vector getItems() {
		if (items == null) {
			items = new Vector();
		}
		return items;
	}

	/**
	 * One method serves both get and set. A get returns the current value, a set stores
	 * property.getValue() and returns "", and every other name goes to the superclass.
	 */
	@Override
	protected String resolveProperty(ConfigProperties property) throws CodecException {
		if (property.matches("GoogleProjectId")) {
			if (property.isGet()) {
				return getGoogleProjectId();
			}
			setGoogleProjectId(property.getValue());
		} else if (property.matches("OAuthAuthorization")) {
			if (property.isGet()) {
				return getOAuthAuthorization();
			}
			setOAuthAuthorization(property.getValue());
		} else {
			return super.resolveProperty(property);
		}
		return "";
	}

	@Override
	public void notifyStatus(String action, String folder, String file, String message) {
		if (listener != null) {
			listener.notifyStatus(action, folder, file, message);
		}
	}

	/**
	 * The same cancel array is handed on, so anything the listener writes into it is visible to
	 * the caller.
	 */
	@Override
	public void notifyChanged(int event, int kind, boolean[] cancel) {
		if (listener != null) {
			listener.notifyChanged(event, kind, cancel);
		}
	}

	@Override
	public void notifyCreated(String mimeType, String fileName) {
		if (listener != null) {
			listener.notifyCreated(mimeType, fileName);
		}
	}

	@Override
	public void notifyTransfer(String kind, String localFolder, String folder, long bytes, String file, String md5Hash, String crc32, String localFile, String address, boolean from, boolean to) {
		if (listener != null) {
			listener.notifyTransfer(kind, localFolder, folder, bytes, file, md5Hash, crc32, localFile, address, from, to);
		}
	}

	@Override
	public void notifyError(int id, String key, String error, long at, String message, String report, String kind) {
		if (listener != null) {
			listener.notifyError(id, key, error, at, message, report, kind);
		}
	}

	@Override
	public void notifyRenamed(String oldName, String newName) {
		if (listener != null) {
			listener.notifyRenamed(oldName, newName);
		}
	}
}

package CalroVia;

/**
 * The events of a file provider: status lines, changes (which a listener may cancel), files
 * created, transfers, errors and renames.
 */
public interface TransferListener
{
  void notifyStatus(String action, String folder, String file, String message);

  void notifyChanged(int event, int kind, boolean[] cancel);

  void notifyCreated(String mimeType, String fileName);

  void notifyTransfer(String kind, String localFolder, String folder, long bytes, String file, String md5Hash,
      String crc32, String localFile, String address, boolean from, boolean to);

  void notifyError(int id, String key, String error, long at, String message, String report, String kind);

  void notifyRenamed(String oldName, String newName);
}

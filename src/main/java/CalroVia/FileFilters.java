package CalroVia;

import java.io.File;

/**
 * Which entries a directory listing of a FileHandle shows.
 */
class FileFilters {
	/** Whether an entry is listed: every entry, or those not hidden when hiding hidden ones. */
	public static boolean matches(File file, FileContext context, int mode, boolean hideHidden) {
		return !(hideHidden && isHidden(file));
	}

	public static boolean isHidden(File file) {
		return file.isHidden() || file.getName().startsWith(".");
	}
}

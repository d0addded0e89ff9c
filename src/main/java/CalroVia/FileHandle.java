/*
 * Wraps one file or directory that is opened through open. For a plain file it keeps a
 * RandomAccessFile for positioned reads and writes. For a directory it lists the entry names once
 * and hands them out one at a time through nextChild. The flags field carries bit 1 for readable,
 * bit 2 for writable, bit 4 for a directory handle and bit 128 for done. Until open succeeds, raf
 * is null, so read returns 0 and write does nothing.
 */
package CalroVia;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

public class FileHandle {
	public String name;
	public String rootPath;
	public String currentDir;
	public int flags;
	public RandomAccessFile raf;
	public String[] children;
	/**
	 * Index of the next name nextChild will try; listChildren resets it to 0.
	 */
	public int childIndex;
	private int mode;
	/**
	 * Set by option bit 4 in openFile; write then ignores the given position and appends at the
	 * end.
	 */
	private boolean sync = false;
	private FileContext owner;

	public FileHandle(String rootPath, boolean directory) {
		if (directory) {
			this.flags = 4;
		}

		this.rootPath = rootPath;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRootPath() {
		return this.rootPath;
	}

	public String getCurrentDir() {
		return this.currentDir;
	}

	public void setCurrentDir(String currentDir) {
		this.currentDir = currentDir;
	}

	public void setChildren(String[] children) {
		this.children = children;
	}

	public void setOwner(FileContext owner) {
		this.owner = owner;
	}

	public FileContext getOwner() {
		return this.owner;
	}

	public boolean isDone() {
		return (this.flags & 128) != 0;
	}

	public void markDone() {
		this.flags |= 128;
	}

	public boolean isRecursive() {
		return (this.flags & 4) != 0;
	}

	public boolean isReadable() {
		return (this.flags & 1) != 0;
	}

	public boolean isWritable() {
		return (this.flags & 2) != 0;
	}

	public boolean isClosed() {
		return this.raf == null;
	}

	/**
	 * Stores mode for later use by nextChild. A handle marked done returns 0 at once. A directory
	 * handle is listed. A file is opened only for mode values up to 4, and larger modes reach
	 * openUnsupported, which throws. The helpers' status codes are returned, with 0 meaning
	 * success.
	 */
	public int open(int access, int options, FileContext context, int mode) throws IOException {
		this.mode = mode;
		if (this.isDone()) {
			return 0;
		} else {
			// The path comes from currentDir, so setCurrentDir must run first; a null currentDir
			// makes the File constructor throw NullPointerException.
			File file = new File(this.getCurrentDir());
			if (this.isRecursive()) {
				return this.listChildren(file, options);
			}
			if (mode <= 4) {
				return this.openFile(file, options, context);
			}
			return this.openUnsupported(file, access, options, context);
		}
	}

	/**
	 * Returns the count from RandomAccessFile.read, which may be less than buffer.length. It
	 * returns 0 when closed or when the position is at or past the end, e.g. position 100 on a
	 * 100-byte file gives 0.
	 */
	public int read(byte[] buffer, long position) throws IOException {
		if (this.raf == null) {
			return 0;
		} else if (position >= this.raf.length()) {
			return 0;
		} else {
			this.raf.seek(position);
			return this.raf.read(buffer);
		}
	}

	public void write(byte[] buffer, long position) throws IOException {
		if (this.raf == null) {
			return;
		}
		// A position beyond the end first grows the file to that length, so the write lands
		// exactly at position.
		if (position > this.raf.length()) {
			this.raf.setLength(position);
		}

		if(sync)
			position = raf.length();
		// When sync was set by open, position has just been replaced by the current length, so
		// every buffer is appended whatever position was passed.
		this.raf.seek(position);
		this.raf.write(buffer);
	}

	public boolean nextChild(String[] result, FileContext context, boolean option) {
		if (this.isRecursive() && this.children != null) {
			// Resumes from childIndex, so successive calls walk the list. A name is returned when
			// the handle is marked done or when FileFilters.matches accepts it under the mode
			// stored by open. Names that fail are skipped, and false comes back once the list is
			// exhausted.
			while(this.childIndex < this.children.length) {
				result[0] = this.children[this.childIndex++];
				if (this.isDone()) {
					return true;
				}

				if (FileFilters.matches(new File(this.currentDir, result[0]), context, this.mode, option)) {
					return true;
				}
			}
		}

		return false;
	}

	public void close() {
		if (this.raf != null) {
			// An IOException from close is swallowed, and raf is cleared either way, so isClosed
			// turns true and repeated calls do nothing.
			try {
				this.raf.close();
			} catch (IOException ignored) {
			}

			this.raf = null;
		}

	}

	/**
	 * Bit 1 marks the handle readable, and bit 2 marks it writable and opens it "rw". Without bit
	 * 8, a missing file returns 2. Bit 16 deletes an existing file, bit 32 refuses an existing
	 * file with 11, and bit 4 turns on append writes. With 16 and 32 together, the delete runs
	 * first, so the open goes ahead.
	 */
	private int openFile(File file, int options, FileContext context) throws IOException {
		String accessMode = "r";
		if ((options & 1) != 0) {
			this.flags |= 1;
		}

		if ((options & 2) != 0) {
			accessMode = accessMode + "w";
			this.flags |= 2;
		}

		// Options 2|8 on a missing file reach the "rw" open, which creates the file. Bit 8 without
		// bit 2 reaches the "r" open, which throws FileNotFoundException.
		if ((options & 8) == 0 && !file.exists()) {
			return 2;
		} else {
			// Deletion happens before the bit 32 check and before the open, so the file is
			// recreated empty when access is "rw".
			if ((options & 16) != 0 && file.exists()) {
				file.delete();
			}

			if ((options & 32) != 0 && file.exists()) {
				return 11;
			} else {
				if ((options & 4) != 0) {
					this.sync = true;
				}

				this.raf = new RandomAccessFile(file, accessMode);
				return 0;
			}
		}
	}

	private int openUnsupported(File file, int access, int options, FileContext context) throws IOException {
		throw new CodecException(-1, "Not supported yet");
	}

	/**
	 * Returns 19 when the path is not a directory and 3 when File.list yields null. Otherwise it
	 * stores the entry names and resets childIndex so nextChild starts from the first one.
	 */
	private int listChildren(File directory, int options) throws IOException {
		if (!directory.isDirectory()) {
			return 19;
		} else {
			this.childIndex = 0;
			this.children = directory.list();
			if (this.children == null) {
				return 3;
			} else {
				int index;
				for(index = 0; index < this.children.length; ++index) {
					this.children[index] = this.baseName(this.children[index]);
				}

				// Option bit 1 drops every entry FileFilters.isHidden reports, resolving each name
				// against currentDir; e.g. five names with two hidden leave an array of three.
				if ((options & 1) == 1) {
					Vector visible = new Vector();

					for(index = 0; index < this.children.length; ++index) {
						if (!FileFilters.isHidden(new File(this.getCurrentDir(), this.children[index]))) {
							visible.add(this.children[index]);
						}
					}

					this.children = new String[visible.size()];

					for(index = 0; index < this.children.length; ++index) {
						this.children[index] = (String)visible.get(index);
					}
				}

				return 0;
			}
		}
	}

	/**
	 * Keeps only the last path element of the given name.
	 */
	private String baseName(String path) {
		return (new File(path)).getName();
	}
}

/*
 * Maps file-system calls onto the bucket and object operations inherited from AbstractFileSystem.
 * Each method splits its path with PathParser.split into a remote path, stored with setRemotePath
 * before the inherited call, and an object path. An empty object path targets the bucket itself.
 * The inherited calls read the remote path, delimiter and prefix set just before them, so the
 * order of the setter calls matters and listing settings are reset afterwards.
 */
package CalroVia;

class GoogleStorageFileSystem extends AbstractFileSystem {
	private DelegateContext context;

	public GoogleStorageFileSystem(Object session, Object config, DelegateContext actx) {
		super(session, config);
		context = actx;
	}

	/**
	 * A CodecException from the bucket or object lookup turns into false; any other exception
	 * propagates.
	 */
	public boolean open(String file) {
		ByteBuffer2 bucket = new ByteBuffer2();
		ByteBuffer2 file2 = new ByteBuffer2();
		PathParser.split(file, bucket, file2, true);
		setRemotePath(bucket.getValue());
		try {
            if (file2.length() == 0)
                getBucketInfo();
            else
                getObjectInfo(file2.getValue());
        } catch (CodecException e) {
            return false;
        }
		return true;
	}

	private boolean tryOpenFile(String file) {
		try {
			getObjectInfo(file);
		} catch (CodecException e) {
			return false;
		}
		return true;
	}

	/**
	 * Throws CodecException 604 for an empty remote path, so no later call runs against the remote
	 * path left by an earlier operation.
	 */
	private void requireRemotePath(ByteBuffer2 rpath) {
		if (rpath.length() == 0)
			throw new CodecException(604, "RemotePath must be specified.");
		setRemotePath(rpath.getValue());
	}

	public void deleteFile(String path) {
		ByteBuffer2 rpath = new ByteBuffer2();
		ByteBuffer2 fpath = new ByteBuffer2();
		PathParser.split(path, rpath, fpath, true);
		requireRemotePath(rpath);
		deleteObject(fpath.getValue());
	}

	public void deleteFolder(String path) {
		ByteBuffer2 rpath = new ByteBuffer2();
		ByteBuffer2 fpath = new ByteBuffer2();
		PathParser.split(path, rpath, fpath, true);
		requireRemotePath(rpath);
		removeFolder(fpath.getValue());
	}

	/**
	 * An empty remote path lists buckets instead of objects. A non-recursive listing uses "/" as
	 * delimiter, so only one level is returned. A folder "docs" becomes the prefix "docs/", which
	 * keeps "docs2/x" out of the result.
	 */
	public void listDirectory(String path, boolean recursive) {
		ByteBuffer2 rpath = new ByteBuffer2();
		ByteBuffer2 fpath = new ByteBuffer2();
		PathParser.split(path, rpath, fpath, true);
		if (rpath.length() == 0) {
			listBuckets();
			return;
		}
		setRemotePath(rpath.getValue());
		if (!recursive)
			setDelimiter("/");
		if (fpath.length() > 0) {
			if (!fpath.endsWith("/"))
				fpath.append("/");
			setPrefix(fpath.getValue());
			setUsePrefix(true);
		}
		// The finally block clears delimiter, prefix, marker and usePrefix even when listObjects
		// throws, so the next listing does not inherit this filter.
		try {
			// keep listing while a continuation marker is returned
			do {
				listObjects();
			} while (lengthOf(getNextMarker()) > 0);
		} finally {
			setDelimiter("");
			setPrefix("");
			setMarker("");
			setUsePrefix(false);
		}
	}

	public void makeDirectory(String item) {
		ByteBuffer2 rpath = new ByteBuffer2();
		ByteBuffer2 fpath = new ByteBuffer2();
		PathParser.split(item, rpath, fpath, true);
		requireRemotePath(rpath);
		if (fpath.length() == 0)
			createBucket();
		else {
			if (!fpath.endsWith("/"))
				fpath.append("/");
			createObject(fpath.getValue());
		}
	}

	/**
	 * With only a bucket given, every file returned by one listObjects call is deleted before the
	 * bucket itself. Otherwise only the folder object with a trailing slash is deleted.
	 */
	public void deleteAll(String item) {
		ByteBuffer2 rpath = new ByteBuffer2();
		ByteBuffer2 fpath = new ByteBuffer2();
		PathParser.split(item, rpath, fpath, true);
		requireRemotePath(rpath);
		if (fpath.length() == 0) {
			listObjects();
			for (int i = 0; i < getFiles().size(); i++)
				deleteObject(((FileInfo) getFiles().get(i)).getPath());
			deleteBucket();
		} else {
			if (!fpath.endsWith("/"))
				fpath.append("/");
			deleteObject(fpath.getValue());
		}
	}

	public void renameFile(String p, String name) {
		throw new CodecException(601, "RenameFile is not supported for GoogleStorage.");
	}

	public void createFile(String path, boolean ignoreError) {
		ByteBuffer2 rpath = new ByteBuffer2();
		ByteBuffer2 fpath = new ByteBuffer2();
		PathParser.split(path, rpath, fpath, true);
		requireRemotePath(rpath);
		// The existence check runs only when ignoreError is false. An existing object then raises
		// CodecException 608 and nothing is created.
		if (!ignoreError && tryOpenFile(fpath.getValue())) {
			throw new CodecException(608, "Item with the same name already exists.");
		}
		createObject(fpath.getValue());
	}

	public void moveFile(String source, String target) {
		ByteBuffer2 rpath = new ByteBuffer2();
		ByteBuffer2 fpath = new ByteBuffer2();
		ByteBuffer2 rpath2 = new ByteBuffer2();
		ByteBuffer2 fpath2 = new ByteBuffer2();
		PathParser.split(source, rpath, fpath, true);
		PathParser.split(target, rpath2, fpath2, true);
		// The target's remote path is checked first, so the remote path left set is the source's.
		// The target bucket reaches moveObject as an explicit argument.
		requireRemotePath(rpath2);
		requireRemotePath(rpath);
		moveObject(fpath.getValue(), rpath2.getValue(), fpath2.getValue());
	}
}

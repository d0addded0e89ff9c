package CalroVia;

class RecordStore {
    private FileStore store = null;

    public RecordStore() {
    }

    public void open(RowCallback callback, String key) {
        this.store = new FileStore(callback, key);
        this.store.start();
    }

    public int size() {
        return this.store.entries.size();
    }

    public FileEntry getEntry(int index) {
        return this.store.entries.get(index);
    }

    public void applyToMatching(RowFilter filter, String key, RowCallback callback) {
        for (int i = 0; i < this.store.records.size(); i++) {
            StoredRecord record = this.store.records.get(i);
            boolean found = false;
            for (int i2 = 0; i2 < record.columns.size(); i2++) {
                if (filter.matches(record.columns.get(i2))) {
                    found = true;
                    break;
                }
            }
            if (found) {
                FileStore.prepareRecord(record, i, filter, false, "");
                RecordWriter3 writer = new RecordWriter3(record, this.store.entries, filter);
                FileStore.applyRecord(record, record.id, key, callback, writer);
                writer.close();
            }
        }
    }

    public void deleteEntry(RowFilter filter, int index) {
        FileEntry entry = getEntry(index);
        if (entry.hasContent()) {
            throw new CodecException("The file is not empty:" + entry.name);
        }
        if (!filter.matches(index)) {
            return;
        }
        filter.setActive(index, entry.flagged);
        if (!entry.flagged) {
            filter.write(index, new byte[0], 0, 0);
        }
        filter.setEnd(index, -1);
    }

    public void close() {
        this.store.close();
    }

    public void setCallback(RowCallback callback) {
        this.store.setCallback(callback);
    }
}

/*
 * Declares the destinations for typed output records: codes, texts, flag arrays, name-value pairs
 * and triples, records with a size and several values, numeric ranges, blobs with flags, raw
 * lines, markers and byte slices at an offset. Callers choose the method that matches the shape of
 * the record.
 */
package CalroVia;

public interface RecordSink {
    void writeCode(int code);

    void writeText(int code, String text);

    void writeFlags(int code, int count, boolean[] flags);

    void writePair(String name, String value);

    void writeTriple(int code, String name, String value);

    void writeRecord(String name, String type, int size, String value1, String value2, String value3);

    void writeRange(int code, long start, long end, int count);

    void writeFullRecord(String name, String type, String label, int size, String value1, String value2, long length, String value3, String value4, String value5, boolean flag, String value6);

    void writeBlob(byte[] data, String name, String type, String label, boolean[] flags);

    void writeLine(String line);

    void writeMarker(int code);

    void writeBytes(int code, long offset, int length, byte[] data);
}

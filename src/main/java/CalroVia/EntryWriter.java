package CalroVia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Writes entries to the underlying writer as they are received.
 *
 */
class EntryWriter {

  //the sink
  private Sink sink = null;
  //the writer class the file is written to
  private Writer2 writer = null;
  //holds the encoding to use
  private String encoding = "";
  
  //construct a new entry writer with an array instance
  public EntryWriter(RandomAccessFile p_wrapper, Sink p_sink, String p_encoding){
    //set the sink
    this.sink   = p_sink;
    //create a new writer class
    this.writer = new Writer2(p_wrapper, p_sink, p_encoding);
  }
  
  //construct a new entry writer
  public EntryWriter(OutputStream p_stream, Sink p_sink, String p_encoding){
    //set the sink
    this.sink   = p_sink;
    //create a new writer class
    this.writer = new Writer2(p_stream, p_sink, p_encoding);
  }
  
  //construct a new entry writer
  public EntryWriter(Sink p_sink, String p_encoding){
    //set the sink
    this.sink   = p_sink;
    //create a new writer class
    this.writer = new Writer2(p_sink, p_encoding);
  }
  
  /**
   * starts the writer
   */
  public void begin(){
    //start writing
    this.writer.begin();
  }
  
  /**
   * writes the headers to the writer
   */
  public void writeHeader(){
    //write to the writer, flags, mode and limit
    this.writer.writeHeader(this.sink.getFlags(), this.sink.getMode(), this.sink.getLimit(-1) );
  }
  
  /**
   * closes the writer stream
   */
  public void close(){
    //flush the stream before closing it
    this.writer.flush();
    //close the writer
    this.writer.end();
  }
  
  /**
   * writes the entry to the writer
   * @param p_sink the sink from which to inherit properties
   * @param p_isDirectory whether the entry is a directory
   * @param p_mode the mode for the item
   * @param p_name the name of the item
   * @param p_entryType the entry type
   * @param p_stream the stream with the entry contents
   * @param p_size the size of the entry
   * @param p_modified the date the file was last modified
   * @throws IOException
   */
  public FileEntry write(Sink p_sink, boolean p_isDirectory, int p_mode, 
      String p_name, int p_entryType, InputStream p_stream, long p_size, long p_modified) throws IOException
  {
	  // The encoding field is never set by the constructors, which pass their encoding only to
	  // Writer2.
	  return EntryWriter.createEntry(this.writer, this.encoding, p_sink, p_isDirectory, p_mode, p_name, p_entryType, p_stream, p_size, p_modified); 
  }
  
  
  //declare a sibling static method that does the same. thus allowing us to use the method both in the static and instance context
  
  /**
   * creates the entry and adds it to the writer
   * @param p_writer the writer to add the entry to
   * @param p_encoding the encoding
   * @param p_sink the sink from which to inherit properties
   * @param p_isDirectory whether the entry is a directory
   * @param p_mode the mode for the item
   * @param p_name the name of the item
   * @param p_entryType the entry type
   * @param p_stream the stream with the entry contents
   * @param p_size the size of the entry
   * @param p_modified the date the file was last modified
   * @throws IOException
   */
  public static FileEntry createEntry(Writer2 p_writer, String p_encoding, Sink p_sink, 
      boolean p_isDirectory, int p_mode, String p_name, int p_entryType, InputStream p_stream, long p_size, long p_modified) throws IOException
  {
    
    //create a new entry instance
    FileEntry entry = new FileEntry();
    //set the mode and name
    entry.mode = p_mode;
    
    //check whether the name ends with \\ or /
    if(p_isDirectory == true && ((p_name.endsWith("\\")) || (p_name.endsWith("/")))){
      // For directories only one trailing separator is removed. For example, "dir//" becomes
      // "dir/".
      p_name = p_name.substring(0, p_name.length() - 1);
    }
    
    //set the name of the entry
    entry.path = p_name;
    
    //update the type key
    entry.kind = p_entryType;
    
    //update the exists flag
    entry.exists = true;
    
    //update the size field based on the given size or the stream
    if(p_size >= 0){
      // An explicit size of 0 or more always wins over the stream.
      entry.size = p_size;
    }else if(p_stream != null){
      // available() may throw IOException, which propagates. A result of 0 or less restores the
      // negative p_size, which then becomes Long.MAX_VALUE below. For example, -1 with available()
      // 0 gives Long.MAX_VALUE.
      entry.size = p_stream.available();
      if( entry.size <= 0 ){
        entry.size = p_size;
      }
    }else{
      // With no size and no stream the entry has size 0.
      entry.size = 0;
    }
    
    //set the date-time the file was last modified
    entry.modified = (p_modified == 0?0:p_modified);
    
    //set the stream
    entry.stream = p_stream;
    
    //check whether the entry size is less than 0 and the stream is not null
    if(entry.size < 0 && entry.stream != null){
      //mark the size as biggest long value possible
      entry.size = Long.MAX_VALUE;
    }

    //register whether the entry represents a directory
    entry.isDirectory = p_isDirectory;
    
    //add the entry to the writer
    p_writer.add(entry);
    
    //entry to the writer
    return entry;
    
  }
  
}

package CalroVia;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Types;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A MySQL client's connection to the remoting daemon, in MySQL's client/server protocol as small
 * as a client needs: the handshake (protocol 10) and the mysql_native_password login of the
 * daemon's user, then COM_QUERY (text result sets, OK and ERR packets), COM_INIT_DB, COM_PING and
 * COM_QUIT. A query, or a CALL, runs through the database rules of CommandBase (DatabaseQueryCommand).
 * The transport's events go to the daemon's TransportListener.
 */
class MySqlSession implements Runnable {
  private static final int CLIENT_CONNECT_WITH_DB = 0x8;
  private static final int CLIENT_PROTOCOL_41 = 0x200;
  private static final int CLIENT_SECURE_CONNECTION = 0x8000;
  private static final int CLIENT_PLUGIN_AUTH = 0x80000;
  private static final int CLIENT_PLUGIN_AUTH_LENENC_DATA = 0x200000;
  private static final int SERVER_CAPABILITIES = 0x1 | 0x4 | CLIENT_CONNECT_WITH_DB | CLIENT_PROTOCOL_41 | 0x2000
      | CLIENT_SECURE_CONNECTION | CLIENT_PLUGIN_AUTH;
  private static final int SERVER_STATUS_AUTOCOMMIT = 0x2;
  private static final String NATIVE_PASSWORD = "mysql_native_password";
  private static final Pattern USE = Pattern.compile("^\\s*USE\\s+[`\"]?(\\w+)[`\"]?\\s*;?\\s*$", Pattern.CASE_INSENSITIVE);
  private static final Pattern SET = Pattern.compile("^\\s*SET\\s.*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

  private final RemotingDaemon daemon;
  private final Socket socket;
  private final String id;
  private final ConnectionContext context;
  private InputStream in;
  private OutputStream out;
  private int sequence;
  /** The connection's id in the ConnectionRegistry, once logged in. */
  private String registryId;
  private final StatementCache statementCache = new StatementCache();
  private int statementIds;

  public MySqlSession(RemotingDaemon daemon, Socket socket, int id) {
    this.daemon = daemon;
    this.socket = socket;
    this.id = String.valueOf(id);
    this.context = new ConnectionContext(daemon.getDatabases(), new SessionContext(this.id));
  }

  @Override
  public void run() {
    TransportListener listener = daemon.getListener();
    String peer = socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
    listener.onConnect(id, 0, peer);
    try {
      in = socket.getInputStream();
      out = socket.getOutputStream();
      if (login()) {
        registryId = ConnectionRegistry.registerConnection(this, context);
        socket.setSoTimeout(daemon.getInactivityTimeout() * 1000);
        while (command()) {
        }
      }
    } catch (EOFException e) {
      // the client went away
    } catch (Exception e) {
      listener.onError(id, 0, StringUtils.getMessage(e));
    } finally {
      try {
        socket.close();
      } catch (IOException e) {
        // closed already
      }
      if (registryId != null) {
        ConnectionRegistry.remove(registryId);
      }
      listener.onDisconnect(id, 0, peer);
    }
  }

  /** The handshake and the login; false when the client is refused. */
  private boolean login() throws Exception {
    byte[] scramble = new byte[20];
    SecureRandom random = new SecureRandom();
    for (int i = 0; i < scramble.length; i++) {
      scramble[i] = (byte) (33 + random.nextInt(94));
    }
    ByteArrayOutputStream p = new ByteArrayOutputStream();
    p.write(10);
    nulString(p, "5.7.99-CalroVia");
    int4(p, Integer.parseInt(id));
    p.write(scramble, 0, 8);
    p.write(0);
    int2(p, SERVER_CAPABILITIES & 0xffff);
    p.write(45);
    int2(p, SERVER_STATUS_AUTOCOMMIT);
    int2(p, SERVER_CAPABILITIES >>> 16);
    p.write(21);
    p.write(new byte[10]);
    p.write(scramble, 8, 12);
    p.write(0);
    nulString(p, NATIVE_PASSWORD);
    sequence = 0;
    send(p.toByteArray());

    byte[] response = receive();
    int[] pos = {0};
    int capabilities = (int) readInt(response, pos, 4);
    pos[0] += 4 + 1 + 23;
    String user = readNulString(response, pos);
    byte[] auth;
    if ((capabilities & CLIENT_PLUGIN_AUTH_LENENC_DATA) != 0) {
      auth = readBytes(response, pos, (int) readLenenc(response, pos));
    } else if ((capabilities & CLIENT_SECURE_CONNECTION) != 0) {
      auth = readBytes(response, pos, response[pos[0]++] & 0xff);
    } else {
      auth = readNulString(response, pos).getBytes(StandardCharsets.UTF_8);
    }
    String database = (capabilities & CLIENT_CONNECT_WITH_DB) != 0 && pos[0] < response.length ? readNulString(response, pos) : "";
    String plugin = (capabilities & CLIENT_PLUGIN_AUTH) != 0 && pos[0] < response.length ? readNulString(response, pos) : NATIVE_PASSWORD;
    if (!NATIVE_PASSWORD.equals(plugin)) {
      // the auth switch request: the client answers with the mysql_native_password scramble
      p.reset();
      p.write(0xfe);
      nulString(p, NATIVE_PASSWORD);
      p.write(scramble);
      p.write(0);
      send(p.toByteArray());
      auth = receive();
    }
    String host = socket.getInetAddress().getHostAddress();
    if (!daemon.checkUser(user, auth, scramble)) {
      String message = MessageFormatter.format(Messages.ACCESS_DENIED, user, host, "(using password: " + (auth.length > 0 ? "YES" : "NO") + ")");
      daemon.getLogger().log(1, "Connection", message);
      error(1045, "28000", message);
      return false;
    }
    if (!database.isEmpty() && !selectDatabase(database)) {
      return false;
    }
    daemon.getLogger().log(2, "Connection", MessageFormatter.format(Messages.USER_CONNECTED_LOG, user, host, String.valueOf(socket.getPort())));
    ok(0);
    return true;
  }

  /** Reads and answers one command; false when the client quits. */
  private boolean command() throws Exception {
    byte[] packet = receive();
    String text = new String(packet, 1, packet.length - 1, StandardCharsets.UTF_8);
    switch (packet[0]) {
      case 0x01:
        return false;
      case 0x02:
        if (selectDatabase(text)) {
          ok(0);
        }
        return true;
      case 0x03:
        Matcher use = USE.matcher(text);
        if (SET.matcher(text).matches()) {
          // the session variables a client sets (sql_mode, NAMES, ...): the daemon keeps none
          ok(0);
        } else if (!use.matches()) {
          query(text);
        } else if (selectDatabase(use.group(1))) {
          ok(0);
        }
        return true;
      case 0x0e:
        ok(0);
        return true;
      case ExecuteRequest.COM_STMT_PREPARE:
        prepare(text);
        return true;
      case ExecuteRequest.COM_STMT_EXECUTE:
        executePrepared(packet);
        return true;
      case ExecuteRequest.COM_STMT_CLOSE:
        statementCache.remove(String.valueOf(readInt(packet, new int[] {1}, 4)));
        return true;
      case ExecuteRequest.COM_STMT_RESET:
        try {
          new CachedPrepareExecutor(context.getSession(), this, statementCache)
              .execute(new ExecuteRequest(packet[0], String.valueOf(readInt(packet, new int[] {1}, 4)))).send();
        } catch (Exception e) {
          error(1243, "HY000", StringUtils.getMessage(e));
        }
        return true;
      default:
        error(1047, "08S01", MessageFormatter.format(Messages.OPERATION_UNSUPPORTED));
        return true;
    }
  }

  private boolean selectDatabase(String name) throws IOException {
    DatabaseDescriptor database = context.getDatabases().getDatabase(name.trim());
    if (database == null) {
      error(1049, "42000", MessageFormatter.format(Messages.DATABASE_DOES_NOT_EXIST, name.trim()));
      return false;
    }
    context.setDefaultDatabase(database.getName());
    daemon.getLogger().log(2, "Connection", MessageFormatter.format(Messages.DATABASE_SELECTED, database.getName()));
    return true;
  }

  /** COM_STMT_PREPARE: keeps the statement; the answer gives its id and its parameters (its columns come with its rows). */
  private void prepare(String text) throws IOException {
    ServerPreparedStatement statement = new ServerPreparedStatement(String.valueOf(++statementIds), text);
    statementCache.add(statement);
    ByteArrayOutputStream p = new ByteArrayOutputStream();
    p.write(0);
    int4(p, statementIds);
    int2(p, 0);
    int2(p, statement.parameters.length);
    p.write(0);
    int2(p, 0);
    send(p.toByteArray());
    if (statement.parameters.length > 0) {
      for (int i = 0; i < statement.parameters.length; i++) {
        p.reset();
        for (String part : new String[] {"def", "", "", "", "?", ""}) {
          lenencString(p, part);
        }
        p.write(0x0c);
        int2(p, 45);
        int4(p, 65535);
        p.write(253);
        int2(p, 0);
        p.write(0);
        int2(p, 0);
        send(p.toByteArray());
      }
      eof();
    }
  }

  /** COM_STMT_EXECUTE: the statement with the values bound (MySQL's binary form), run as a query; binary rows. */
  private void executePrepared(byte[] packet) throws IOException {
    int[] pos = {1};
    ServerPreparedStatement statement = statementCache.find(String.valueOf(readInt(packet, pos, 4)));
    if (statement == null) {
      error(1243, "HY000", Messages.format("No prepared SQL statement."));
      return;
    }
    pos[0] += 5;
    int count = statement.parameters.length;
    if (count > 0) {
      byte[] nulls = readBytes(packet, pos, (count + 7) / 8);
      if (packet[pos[0]++] == 1) {
        for (int i = 0; i < count; i++) {
          statement.types[i] = (int) readInt(packet, pos, 2);
        }
      }
      for (int i = 0; i < count; i++) {
        statement.parameterValues[i] = (nulls[i / 8] & (1 << (i % 8))) != 0 ? null : readValue(packet, pos, statement.types[i] & 0xff);
      }
    }
    query(statement.bind(), true);
  }

  /** A parameter value in MySQL's binary form. */
  private static Object readValue(byte[] data, int[] pos, int type) {
    switch (type) {
      case 1: return (byte) readInt(data, pos, 1);
      case 2: case 13: return (short) readInt(data, pos, 2);
      case 3: case 9: return (int) readInt(data, pos, 4);
      case 8: return readInt(data, pos, 8);
      case 4: return Float.intBitsToFloat((int) readInt(data, pos, 4));
      case 5: return Double.longBitsToDouble(readInt(data, pos, 8));
      case 7: case 10: case 12: {
        int length = data[pos[0]++];
        int[] parts = new int[7];
        int[] sizes = {2, 1, 1, 1, 1, 1, 4};
        for (int i = 0, read = 0; i < sizes.length && read < length; read += sizes[i], i++) {
          parts[i] = (int) readInt(data, pos, sizes[i]);
        }
        return String.format("%04d-%02d-%02d %02d:%02d:%02d", parts[0], parts[1], parts[2], parts[3], parts[4], parts[5]);
      }
      case 11: {
        int length = data[pos[0]++];
        int[] parts = new int[6];
        int[] sizes = {1, 4, 1, 1, 1, 4};
        for (int i = 0, read = 0; i < sizes.length && read < length; read += sizes[i], i++) {
          parts[i] = (int) readInt(data, pos, sizes[i]);
        }
        return String.format("%s%02d:%02d:%02d", parts[0] == 1 ? "-" : "", parts[1] * 24 + parts[2], parts[3], parts[4]);
      }
      default:
        return new String(readBytes(data, pos, (int) readLenenc(data, pos)), StandardCharsets.UTF_8);
    }
  }

  private void query(String text) throws IOException {
    query(text, false);
  }

  private void query(String text, boolean binary) throws IOException {
    long start = System.currentTimeMillis();
    if (!ConnectionRegistry.isEnabled(registryId)) {
      error(1105, "HY000", MessageFormatter.format(Messages.INVALID_CONNECTION, id, registryId));
      return;
    }
    ConnectionRegistry.addCount(registryId, 1);
    try {
      CommandResult result = new DatabaseQueryCommand(context, daemon.getRouter()).execute(new CommandRequest(text));
      int count = result.getRows() != null ? rows(result.getRows(), binary) : result.getUpdateCount();
      if (result.getRows() == null) {
        ok(Math.max(count, 0));
      }
      daemon.getLogger().log(2, "Query", MessageFormatter.format(Messages.QUERY_SUCCESS, "query", String.valueOf(count), String.valueOf(System.currentTimeMillis() - start)));
    } catch (Exception e) {
      String message = StringUtils.getMessage(e);
      daemon.getLogger().log(1, "Query", MessageFormatter.format(Messages.QUERY_FAILED, "query", message));
      error(message.startsWith("Unknown database") ? 1049 : 1105, message.startsWith("Unknown database") ? "42000" : "HY000", message);
    }
  }

  /** Sends the rows as a text result set (binary: of a prepared statement, all its columns text); gives their number. */
  private int rows(RowSet rows, boolean binary) throws Exception {
    ColumnInfo[] meta = rows.getColumns();
    int columns = meta.length;
    ByteArrayOutputStream p = new ByteArrayOutputStream();
    lenenc(p, columns);
    send(p.toByteArray());
    for (int i = 0; i < columns; i++) {
      p.reset();
      lenencString(p, "def");
      lenencString(p, context.hasDefaultDatabase() ? context.getDefaultDatabase() : "");
      lenencString(p, "");
      lenencString(p, "");
      lenencString(p, meta[i].getLabel());
      lenencString(p, meta[i].getName());
      p.write(0x0c);
      int2(p, 45);
      int4(p, 65535);
      p.write(binary ? 253 : typeOf(meta[i].getDataType()));
      int2(p, 0);
      p.write(0);
      int2(p, 0);
      send(p.toByteArray());
    }
    eof();
    int count = 0;
    while (rows.next()) {
      p.reset();
      byte[] nulls = new byte[(columns + 9) / 8];
      for (int i = 0; binary && i < columns; i++) {
        nulls[(i + 2) / 8] |= rows.getObject(i) == null ? 1 << ((i + 2) % 8) : 0;
      }
      if (binary) {
        p.write(0);
        p.write(nulls);
      }
      for (int i = 0; i < columns; i++) {
        Object value = rows.getObject(i);
        if (value == null) {
          if (!binary) {
            p.write(0xfb);
          }
        } else {
          lenencString(p, !binary && value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        }
      }
      send(p.toByteArray());
      count++;
    }
    rows.close();
    eof();
    return count;
  }

  /** The MySQL column type of a java.sql.Types type. */
  private static int typeOf(int sqlType) {
    switch (sqlType) {
      case Types.TINYINT: case Types.BOOLEAN: case Types.BIT: return 1;
      case Types.SMALLINT: return 2;
      case Types.INTEGER: return 3;
      case Types.BIGINT: return 8;
      case Types.REAL: case Types.FLOAT: return 4;
      case Types.DOUBLE: return 5;
      case Types.DECIMAL: case Types.NUMERIC: return 246;
      case Types.DATE: return 10;
      case Types.TIME: return 11;
      case Types.TIMESTAMP: return 12;
      default: return 253;
    }
  }

  Logger2 getLogger() {
    return daemon.getLogger();
  }

  void ok(long affectedRows) throws IOException {
    ByteArrayOutputStream p = new ByteArrayOutputStream();
    p.write(0);
    lenenc(p, affectedRows);
    lenenc(p, 0);
    int2(p, SERVER_STATUS_AUTOCOMMIT);
    int2(p, 0);
    send(p.toByteArray());
  }

  private void eof() throws IOException {
    send(new byte[] {(byte) 0xfe, 0, 0, SERVER_STATUS_AUTOCOMMIT, 0});
  }

  private void error(int code, String state, String message) throws IOException {
    ByteArrayOutputStream p = new ByteArrayOutputStream();
    p.write(0xff);
    int2(p, code);
    p.write('#');
    p.write(state.getBytes(StandardCharsets.US_ASCII));
    p.write(message.getBytes(StandardCharsets.UTF_8));
    send(p.toByteArray());
  }

  /** Reads a packet: 3 bytes of length, the sequence number, the payload. */
  private byte[] receive() throws IOException {
    byte[] header = readFully(4);
    int length = (header[0] & 0xff) | (header[1] & 0xff) << 8 | (header[2] & 0xff) << 16;
    sequence = (header[3] + 1) & 0xff;
    byte[] payload = readFully(length);
    daemon.getListener().onData(id, payload, 0, length);
    return payload;
  }

  private byte[] readFully(int length) throws IOException {
    byte[] data = new byte[length];
    for (int read = 0; read < length; ) {
      int n = in.read(data, read, length - read);
      if (n < 0) {
        throw new EOFException();
      }
      read += n;
    }
    return data;
  }

  private void send(byte[] payload) throws IOException {
    byte[] header = {(byte) payload.length, (byte) (payload.length >> 8), (byte) (payload.length >> 16), (byte) sequence};
    sequence = (sequence + 1) & 0xff;
    out.write(header);
    out.write(payload);
    out.flush();
    daemon.getListener().onSend(id, payload, 0, payload.length);
  }

  /** The mysql_native_password scramble of a password: SHA1(password) XOR SHA1(scramble + SHA1(SHA1(password))). */
  static byte[] scramble(String password, byte[] scramble) throws Exception {
    MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
    byte[] stage1 = sha1.digest(password.getBytes(StandardCharsets.UTF_8));
    byte[] stage2 = sha1.digest(stage1);
    sha1.update(scramble);
    byte[] mask = sha1.digest(stage2);
    for (int i = 0; i < mask.length; i++) {
      mask[i] ^= stage1[i];
    }
    return mask;
  }

  private static void int2(ByteArrayOutputStream p, int value) {
    p.write(value);
    p.write(value >> 8);
  }

  private static void int4(ByteArrayOutputStream p, int value) {
    int2(p, value);
    int2(p, value >> 16);
  }

  private static void lenenc(ByteArrayOutputStream p, long value) {
    if (value < 251) {
      p.write((int) value);
    } else if (value < 0x10000) {
      p.write(0xfc);
      int2(p, (int) value);
    } else if (value < 0x1000000) {
      p.write(0xfd);
      int2(p, (int) value);
      p.write((int) (value >> 16));
    } else {
      p.write(0xfe);
      int4(p, (int) value);
      int4(p, (int) (value >> 32));
    }
  }

  private static void lenencString(ByteArrayOutputStream p, String value) {
    byte[] bytes = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
    lenenc(p, bytes.length);
    p.write(bytes, 0, bytes.length);
  }

  private static void nulString(ByteArrayOutputStream p, String value) {
    byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
    p.write(bytes, 0, bytes.length);
    p.write(0);
  }

  private static long readInt(byte[] data, int[] pos, int size) {
    long value = 0;
    for (int i = 0; i < size; i++) {
      value |= (long) (data[pos[0]++] & 0xff) << (8 * i);
    }
    return value;
  }

  private static long readLenenc(byte[] data, int[] pos) {
    int first = data[pos[0]++] & 0xff;
    return first < 251 ? first : readInt(data, pos, first == 0xfc ? 2 : first == 0xfd ? 3 : 8);
  }

  private static byte[] readBytes(byte[] data, int[] pos, int length) {
    byte[] bytes = new byte[length];
    System.arraycopy(data, pos[0], bytes, 0, length);
    pos[0] += length;
    return bytes;
  }

  private static String readNulString(byte[] data, int[] pos) {
    int start = pos[0];
    while (pos[0] < data.length && data[pos[0]] != 0) {
      pos[0]++;
    }
    String value = new String(data, start, pos[0] - start, StandardCharsets.UTF_8);
    pos[0]++;
    return value;
  }
}

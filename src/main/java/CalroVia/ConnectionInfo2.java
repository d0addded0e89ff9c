package CalroVia;

import java.util.concurrent.atomic.AtomicLong;

/**
 * An entry of the ConnectionRegistry: a client connection of the remoting daemon (or a prepared
 * statement's handle), its id, the database it uses (name), whether it may run statements, and
 * the number of statements it ran.
 */
public class ConnectionInfo2 {
	private static final AtomicLong ids = new AtomicLong();

	public final String id;
	public final String name;
	public boolean enabled = true;
	public long count;
	private final Object owner;

	public ConnectionInfo2(MySqlSession connection, ConnectionContext context) {
		this(String.valueOf(ids.incrementAndGet()), context.getDefaultDatabase(), connection);
	}

	public ConnectionInfo2(QueryOptions handle, ConnectionContext context) {
		this(String.valueOf(ids.incrementAndGet()), context.getDefaultDatabase(), handle);
	}

	private ConnectionInfo2(String id, String name, Object owner) {
		this.id = id;
		this.name = name;
		this.owner = owner;
	}

	public Object getOwner() {
		return owner;
	}

	/** A snapshot of the entry. */
	public ConnectionInfo2 copy() {
		ConnectionInfo2 copy = new ConnectionInfo2(id, name, owner);
		copy.enabled = enabled;
		copy.count = count;
		return copy;
	}
}

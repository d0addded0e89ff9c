/*
 * Keeps one process-wide table of ConnectionInfo2 entries for sessions or query handles, keyed by
 * each entry's id. Registration reuses an existing entry whose owner is the same object, so a
 * given session or handle keeps one id. Later calls use that id to read or toggle the enabled
 * flag, add to a running count, take copies or remove the entry. findEntry and findEntryByHandle
 * take no lock of their own; the register methods call them while holding the table lock.
 */
package CalroVia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class ConnectionRegistry {
	
	private static Hashtable<String, ConnectionInfo2> connections = new Hashtable<String, ConnectionInfo2>();
	
	/**
	 * Reuse is decided by identity (==) on the owner. Registering the same session twice returns
	 * the first id, and the context passed on the second call is ignored.
	 */
	public static String registerConnection(MySqlSession connection, ConnectionContext context) {
		synchronized(connections) {
			ConnectionInfo2 entry = findEntry(connection);
			if(entry == null) {
				entry = new ConnectionInfo2(connection, context);
				connections.put(entry.id, entry);
			}
			
			return entry.id;
		}
	}

	public static String registerHandle(QueryOptions handle, ConnectionContext context) {
		synchronized(connections) {
			ConnectionInfo2 entry = findEntryByHandle(handle);
			if(entry == null) {
				entry = new ConnectionInfo2(handle, context);
				connections.put(entry.id, entry);
			}
			
			return entry.id;
		}
	}
	
	/**
	 * With a non-empty sourceId, at most one entry is returned, and only if source is null or
	 * equals its name. With a null or empty sourceId, every entry is scanned and filtered by
	 * source alone. For example, source null with an empty sourceId returns a copy() of every
	 * entry.
	 */
	public static ConnectionInfo2[] findEntries(String source, String sourceId) {
		synchronized(connections) {
			List<ConnectionInfo2> snapshots = new ArrayList<ConnectionInfo2>();
			if(!StringUtils.isNullOrEmpty(sourceId)) {
				ConnectionInfo2 entry = get(sourceId);
				if((entry != null) && (source == null || StringUtils.equals(entry.name, source))) {
					snapshots.add(entry.copy());
				}
			} else {
				ConnectionInfo2 current;
				Enumeration e = connections.keys();
				while(e.hasMoreElements()) {
					current = connections.get((String)e.nextElement());
					if((source != null) && !StringUtils.equals(source, current.name))
						continue;
					
					if(StringUtils.isNullOrEmpty(sourceId) || StringUtils.equals(sourceId, current.id)) {
						snapshots.add(current.copy());
					}
				}
			}
			
			return (ConnectionInfo2[])snapshots.toArray(new ConnectionInfo2[snapshots.size()]);
		}
	}
	
	/**
	 * Returns false for a null id and for an id with no entry.
	 */
	public static boolean isEnabled(String sourceId) {
		if(sourceId != null) {
			synchronized(connections) {
				ConnectionInfo2 entry = get(sourceId);
				return (entry == null) ? false : entry.enabled;
			}
		}
		
		return false;
	}
	
	public static void setEnabled(String sourceId, boolean value) {
		if(sourceId != null) {
			synchronized(connections) {
				ConnectionInfo2 entry = get(sourceId);
				if(entry != null) {
					entry.enabled = value;
				}
			}
		}
	}
	
	/**
	 * Null or unknown ids are ignored. A negative count lowers the running total.
	 */
	public static void addCount(String sourceId, long count) {
		if(sourceId != null) {
			synchronized(connections) {
				ConnectionInfo2 entry = get(sourceId);
				if(entry != null) {
					entry.count += count;
				}
			}
		}
	}
	
	
	public static void remove(String sourceId) {
		synchronized(connections) {
			if(connections.containsKey(sourceId)) {
				connections.remove(sourceId);
			}
		}
	}
	
	/**
	 * Linear scan that returns the first entry whose owner is this exact object, or null if none
	 * matches.
	 */
	public static ConnectionInfo2 findEntry(MySqlSession c) {
		ConnectionInfo2 entry;
		Enumeration e = connections.keys();
		while(e.hasMoreElements()) {
			entry = connections.get((String)e.nextElement());
			if(c == entry.getOwner())
				return entry;
		}
		
		return null;
	}
	
	public static ConnectionInfo2 findEntryByHandle(QueryOptions h) {
		ConnectionInfo2 entry;
		Enumeration e = connections.keys();
		while(e.hasMoreElements()) {
			entry = connections.get((String)e.nextElement());
			if(h == entry.getOwner())
				return entry;
		}
		
		return null;
	}
	
	/**
	 * Java monitors are reentrant, so callers that already hold the table lock can call this
	 * without blocking.
	 */
	private static ConnectionInfo2 get(String sourceId) {
		synchronized(connections) {
			return connections.containsKey(sourceId) ? connections.get(sourceId) : null;
		}
	}
}

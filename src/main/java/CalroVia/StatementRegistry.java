/*
 * Reference-counted registry of ObjectPools kept in two separate tables, one for pools built from
 * connection credentials and one for plain pools. Acquiring retains the key's pool, creating it on
 * first use. Releasing drops the entry once its count reaches zero, so each acquire needs a
 * matching release on the same table.
 */
package CalroVia;

import java.util.Hashtable;

class StatementRegistry {
    private final Hashtable<String, ObjectPool> keyedEntries = new Hashtable<>();
    private final Hashtable<String, ObjectPool> plainEntries = new Hashtable<>();

    public ObjectPool acquire(String key, ConnectionHandle conn, String user, String password) {
        ObjectPool pool;
        synchronized (keyedEntries) {
            pool = keyedEntries.get(key);
            if (pool == null) {
                // Credentials are used only when the key has no pool yet; later calls get the
                // existing pool whatever they pass.
                pool = new KeyedObjectPool(conn, user, password);
                keyedEntries.put(key, pool);
            }
            // Retaining inside the lock keeps a concurrent release from removing the pool between
            // lookup and retain.
            pool.retain();
        }
        return pool;
    }

    public ObjectPool acquirePlain(String key) {
        ObjectPool pool;
        synchronized (plainEntries) {
            pool = plainEntries.get(key);
            if (pool == null) {
                pool = new PlainObjectPool();
                plainEntries.put(key, pool);
            }
            pool.retain();
        }
        return pool;
    }

    public void releaseKeyed(String key) {
        removeIfUnused(key, keyedEntries);
    }

    public void releasePlain(String key) {
        removeIfUnused(key, plainEntries);
    }

    private static void removeIfUnused(String key, Hashtable<String, ObjectPool> registry) {
        synchronized (registry) {
            ObjectPool pool = registry.get(key);
            // Releasing an unknown key does nothing.
            if (pool == null) {
                return;
            }
            if (pool.release() == 0) {
                registry.remove(key);
            }
        }
    }
}

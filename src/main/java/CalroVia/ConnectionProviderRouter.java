/*
 * Routes connection requests either to a single provider registered under the name ProviderBase or
 * to a static registry of named providers. For a local database, the base provider's connection is
 * opened once and then reused, and the listeners collected so far are attached when it is created.
 * Listeners added after that point do not reach it. Other descriptors go to the registry with a
 * dialect chosen from their protocol. The registry is static, so every router instance shares it,
 * and shutdown on one instance shuts it down for all.
 */
package CalroVia;

import java.util.ArrayList;
import java.util.List;

final class ConnectionProviderRouter extends ConnectionRouter {
    /**
     * Shared by all instances of the router.
     */
    private static final ProviderRegistry registry = new ProviderRegistry();
    public static final String DB_TYPE_MYSQL = "MYSQL";
    public static final String DB_TYPE_TDS = "TDS";
    public static final String DB_TYPE_PGSQL = "PGSQL";
    private ConnectionProvider baseProvider;
    private DbConnection baseConnection;
    private List<ConnectionListener> listeners;

    @Override
    public void addListener(ConnectionListener listener) {
        if (this.listeners == null) {
            // The list is created lazily, so until the first listener is added the registry
            // receives null for listeners.
            this.listeners = new ArrayList();
        }
        this.listeners.add(listener);
    }

    // Local databases share one connection from the base provider; others go through the registry by dialect.
    @Override
    public DbConnection getConnection(DatabaseDescriptor descriptor) throws Exception {
        if (descriptor instanceof LocalDatabase) {
            if (this.baseConnection == null && this.baseProvider != null) {
                // Connects with an empty fourth argument and opens the connection before caching
                // it. If connect or open throws, nothing is cached and the next local request
                // tries again.
                DbConnection connection = this.baseProvider.connect(descriptor.getHost(), descriptor.getUser(), descriptor.getPassword(), "");
                connection.open();
                this.baseConnection = connection;
                if (this.listeners != null) {
                    for (ConnectionListener listener : this.listeners) {
                        this.baseConnection.addListener(listener);
                    }
                }
            } else if (descriptor.getConnection() != null) {
                // Once the shared connection exists, or when no base provider is registered, a
                // connection already held by the descriptor wins. Otherwise the shared one is
                // returned, which stays null when no base provider was ever registered.
                return descriptor.getConnection();
            }
            return this.baseConnection;
        } else {
            // Defaults to MySQL. Only typed descriptors whose protocol is PgSQL or TDS change it,
            // so an untyped descriptor always goes out as MySQL.
            String dialect = "MySQL";
            if (descriptor instanceof TypedDatabaseDescriptor) {
                Protocol protocol = ((TypedDatabaseDescriptor) descriptor).getProtocol();
                if (protocol == Protocol.PgSQL) {
                    dialect = "PgSQL";
                } else if (protocol == Protocol.TDS) {
                    dialect = "TDS";
                }
            }
            return registry.connect(descriptor.getHost(), descriptor.getUser(), descriptor.getPassword(), dialect, this.listeners);
        }
    }

    @Override
    public void registerProvider(String name, ConnectionProvider provider) {
        // The name match ignores case, so "providerbase" also replaces the base provider instead
        // of registering.
        if (StringUtils.equalsIgnoreCase("ProviderBase", name)) {
            this.baseProvider = provider;
        } else {
            registry.register(name, provider);
        }
    }

    @Override
    public void shutdown() throws Exception {
        registry.shutdown();
    }

}

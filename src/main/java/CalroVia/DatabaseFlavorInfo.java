package CalroVia;

/**
 * Helper to hold information specific to the database flavor.
 */
class DatabaseFlavorInfo {
    public static final int MYSQL_FLAVOR        = 1;
    public static final int MARIADB_FLAVOR      = 2;

    // Minimum MySQL version that uses "show binary log status".
    public static final double BINLOG_STATUS_MIN_VERSION = 8.4;

    private int flavor;
    private ServerVersion versionInfo;

    public DatabaseFlavorInfo(String fullProductName, ServerVersion versionInfo) throws Exception {
        if (StringUtils.equalsIgnoreCase(fullProductName, "MySQL")) {
            flavor = MYSQL_FLAVOR;
        }
        else if (StringUtils.equalsIgnoreCase(fullProductName, "MariaDB")) {
            flavor = MARIADB_FLAVOR;
        }
        else {
            // Only "MySQL" or "MariaDB" are accepted, compared case-insensitively; any other
            // product fails construction.
            throw new Exception("UnSupported server: " + fullProductName);
        }

        this.versionInfo = versionInfo;
    }

    /**
     * Returns a master status query 
     * @return String, the SQL query.
     */
    public String getMasterStatusQuery() {
        // MySQL 8.4 or higher uses "show binary log status"
        if (flavor == MYSQL_FLAVOR) {
            // The version is compared as major + minor / 10, so 8.4 gives 8.4 and 9.0 gives 9.0. A
            // null version falls back to "show master status".
            if (versionInfo != null && versionInfo.major + versionInfo.minor / 10.0 >= BINLOG_STATUS_MIN_VERSION) {
                return "show binary log status";
            }
            // MySQL < 8.4
            else {
                return "show master status";
            }
        }
        // MariaDB
        else if (flavor == MARIADB_FLAVOR) {
            return  "show master status";
        }
        // Not reached by instances built by the constructor, which only sets the two known
        // flavors.
        return null;
    }
}

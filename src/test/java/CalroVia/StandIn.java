package CalroVia;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Starts the ServiceNow stand-in (stubs/servicenow/ServiceNowStub.java) once for the test JVM,
 * as the README starts it, and connects the driver to it. The stand-in prints each request it
 * gets; requests() holds those lines.
 */
final class StandIn {
    private static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());
    private static String url;

    static synchronized String url() throws Exception {
        if (url == null) {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            Process process = new ProcessBuilder(java, "stubs/servicenow/ServiceNowStub.java", String.valueOf(port)).redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = out.readLine();
            if (line == null || !line.startsWith("ServiceNow stand-in on")) {
                throw new IllegalStateException("The stand-in did not start: " + line);
            }
            Thread reader = new Thread(() -> {
                try {
                    for (String request; (request = out.readLine()) != null; ) {
                        REQUESTS.add(request);
                    }
                } catch (Exception e) {
                    // the stand-in ended
                }
            });
            reader.setDaemon(true);
            reader.start();
            url = "URL=http://127.0.0.1:" + port + ";";
        }
        return url;
    }

    /** A connection as admin with Basic auth, plus the given "Name=Value;..." properties. */
    static Connection connect(String properties) throws Exception {
        return DriverManager.getConnection("jdbc:servicenow:" + url() + "User=admin;Password=admin;AuthScheme=Basic;" + properties);
    }

    /** The requests so far; it waits until the reader has taken the lines the stand-in printed (none new for 50 ms). */
    static List<String> requests() throws InterruptedException {
        for (int seen = -1, n = 0; n < 40 && seen != REQUESTS.size(); n++) {
            seen = REQUESTS.size();
            Thread.sleep(50);
        }
        synchronized (REQUESTS) {
            return new ArrayList<String>(REQUESTS);
        }
    }
}

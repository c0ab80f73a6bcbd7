package com.selvivel;

import com.selvivel.common.config.PjaDefaultConfigInitializer;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * Starts the configuration once per test JVM from test-config.xml, against the hosts that
 * .ci/services starts. This host's ServerId row and the rows of test-data.sql are put in first,
 * so the start and the singletons that read them at first use find them.
 */
public final class TestEnv {

    public static final String SERVER_ID = "test-server";

    /**
     * Read and written only under the class lock held by init.
     */
    private static boolean started;

    public static synchronized void init() throws Exception {
        if (started) {
            return;
        }
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/pja_work?user=pja&password=pja_pw");
             Statement stmt = conn.createStatement()) {
            // "replace into" lets a rerun overwrite this host's row instead of failing on a
            // duplicate.
            stmt.execute("replace into ConfigServerId values('testapp', '" + InetAddress.getLocalHost().getHostName() + "', '" + SERVER_ID + "')");
            String data = new String(Files.readAllBytes(Paths.get(TestEnv.class.getResource("/test-data.sql").toURI())), "UTF-8");
            // Whole-line -- comments are removed, and a statement ends at a ";" that ends a line,
            // so one statement may span several lines.
            for (String sql : data.replaceAll("(?m)^--.*$", "").split("(?m);\\s*$")) {
                if (!sql.trim().isEmpty()) {
                    stmt.execute(sql);
                }
            }
        }
        PjaDefaultConfigInitializer.init("classpath:test-config.xml");
        // Set only after success, so a failed start is tried again on the next call.
        started = true;
    }

    private TestEnv() {
    }
}

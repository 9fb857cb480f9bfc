/*
 * Runs the server source file as a separate Java process on the port given in the test.server.port
 * property, with stdout and stderr together in target/test-server.log, and lets tests read that
 * log. start blocks until the log shows "Listening", and output and lastCode re-read the same file
 * each time they are called.
 */
package net.alvanex.lockapp;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the web-service stand-in (stubs/server) once per test JVM on the port the build reserved
 * (the app's base URLs point there, see pom.xml), and reads the mail it prints.
 */
public final class TestServer {
    private static final File LOG = new File("target/test-server.log");

    /**
     * After the first call, later calls return at once; synchronized keeps two threads in one
     * sandbox from both launching before the flag is set.
     */
    public static synchronized void start() throws Exception {
        // a system property, so that every Robolectric sandbox sees the one server
        if (System.getProperty("test.server.started") != null) {
            return;
        }
        String java = System.getProperty("java.home") + "/bin/java";
        Process server = new ProcessBuilder(java, "stubs/server/WebServiceServer.java",
                System.getProperty("test.server.port"), "4")
                .redirectErrorStream(true).redirectOutput(LOG).start();
        // The hook destroys the child process when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls every 50 ms for at most 200 tries, about 10 seconds; if "Listening" never appears,
        // start still returns and sets the flag.
        for (int i = 0; i < 200 && !output().contains("Listening"); i++) {
            Thread.sleep(50);
        }
        System.setProperty("test.server.started", "true");
    }

    public static String output() throws Exception {
        // Reads the whole log on every call, and returns an empty string until the process has
        // created the file.
        return LOG.exists() ? new String(Files.readAllBytes(LOG.toPath())) : "";
    }

    /** The last six-digit code the server mailed. */
    public static String lastCode() throws Exception {
        // Every match is scanned and the last one kept, so a log with 111111 and then 222222
        // yields 222222; null when no code was mailed.
        Matcher m = Pattern.compile("Your code is (\\d{6})").matcher(output());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }
}

package host;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the console host with every built plugin in a server folder of its own under target/servers,
 * one line of input at a time, as an admin would type them.
 */
public class Host {
    /** The MariaDB database that .ci/run creates. */
    public static final String SQL_URL = "mysql://localhost:3306/dmtest?useSSL=false", SQL_USER = "dmtest", SQL_PASSWORD = "dmtest";
    private static final long PAUSE_MS = 150;
    public final File dir;
    /** The address the update check asks; nothing listens there unless a test serves it. */
    public String updateApi = "http://localhost:9/files?projectIds=";
    /** When set, the host's clock starts at this time (faketime's "YYYY-MM-DD hh:mm:ss") and runs on. */
    public String fakeTime;

    public Host(String name) throws IOException {
        dir = new File("target/servers/" + name).getAbsoluteFile();
        delete(dir);
        dir.mkdirs();
    }

    /** Config for DataManagerAPI: files, or the test database on this machine. */
    public Host storage(boolean sql) throws IOException {
        write("plugins/DataManagerAPI/config.yml", "data:\n  usesql: " + sql + "\n  sql:\n    url: " + SQL_URL
                + "\n    user: " + SQL_USER + "\n    password: " + SQL_PASSWORD + "\n");
        return this;
    }

    /** Drops every table of the test database. */
    public static void emptyDatabase() throws SQLException {
        try (Connection c = DriverManager.getConnection("jdbc:" + SQL_URL, SQL_USER, SQL_PASSWORD); Statement s = c.createStatement()) {
            for (String t : new String[] {"votifiercount", "votifiercount_top", "coolloginrewards", "coolloginrewards_top"}) {
                s.execute("drop table if exists " + t);
            }
        }
    }

    /** Starts the host, types the lines ("#sleep MS" waits), ends the input and returns all it printed. */
    public String run(String... lines) throws Exception {
        String cp = new String(Files.readAllBytes(new File("target/classpath.txt").toPath()), StandardCharsets.UTF_8).trim()
                + File.pathSeparator + new File("target/test-classes").getAbsolutePath();
        List<String> command = new ArrayList<>(List.of("java", "-Dteams.update.api=" + updateApi, "-cp", cp, "host.Console"));
        if (fakeTime != null) command.addAll(0, List.of("faketime", fakeTime));
        Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Thread copy = new Thread(() -> copy(p.getInputStream(), out));
        copy.start();
        try (OutputStream in = p.getOutputStream()) {
            for (long end = System.currentTimeMillis() + 30000; !out.toString("UTF-8").contains("Done:") && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
            for (String line : lines) {
                if (line.startsWith("#sleep ")) {
                    Thread.sleep(Long.parseLong(line.substring(7)));
                    continue;
                }
                in.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                in.flush();
                Thread.sleep(line.startsWith("join ") ? 4 * PAUSE_MS : PAUSE_MS);
            }
        }
        assertTrue("the host did not stop", p.waitFor(60, TimeUnit.SECONDS));
        copy.join();
        return out.toString("UTF-8");
    }

    public void write(String path, String text) throws IOException {
        File f = new File(dir, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(dir, path).toPath()), StandardCharsets.UTF_8);
    }

    public boolean exists(String path) {
        return new File(dir, path).exists();
    }

    private static void copy(InputStream from, ByteArrayOutputStream to) {
        try {
            from.transferTo(to);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static void delete(File f) {
        File[] sub = f.listFiles();
        if (sub != null) {
            for (File s : sub) delete(s);
        }
        f.delete();
    }
}

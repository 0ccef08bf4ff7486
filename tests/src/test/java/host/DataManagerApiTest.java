/*
 * Runs each DataManagerAPI test twice, once storing player data as YAML files and once in the SQL
 * test database. VotifierCount's vote, votes, topvotes and reset commands are the way in. Every
 * test gets a fresh server folder, and the SQL runs first drop the shared tables, so no data
 * carries over from one test to the next. A second run call inside a test restarts the host, which
 * is how persistence is checked.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

/** DataManagerAPI's jobs, through VotifierCount's and CoolLoginRewards' data, in YAML files and in MariaDB. */
@RunWith(Parameterized.class)
public class DataManagerApiTest {
    @Parameterized.Parameters(name = "sql={0}")
    public static List<Object> stores() {
        // File storage runs first. The name pattern above labels each run sql=false or sql=true.
        return Arrays.asList(false, true);
    }

    @Parameterized.Parameter
    public boolean sql;
    private Host host;

    @Before
    public void setUp() throws Exception {
        // nanoTime keeps the folder name unique for each test, because the Host constructor
        // deletes any folder with the same name.
        host = new Host("dm-" + sql + "-" + System.nanoTime()).storage(sql);
        if (sql) Host.emptyDatabase();
    }

    /**
     * Pattern.quote makes brackets, $ and dots match literally, and the limit of -1 keeps trailing
     * empty pieces. Example: "xAyA" split on "A" gives [x, y, ""], so the count is 3 - 1 = 2.
     * Without -1 the trailing piece is dropped, and a match at the very end goes uncounted.
     */
    static int count(String out, String line) {
        return out.split(java.util.regex.Pattern.quote(line), -1).length - 1;
    }

    @Test
    public void infoCommandAndJoinMessage() throws Exception {
        String out = host.run("datamanager", "join alice", "alice: /datamanager");
        assertEquals(1, count(out, "CONSOLE: [DataManagerAPI] This server is using DataManagerAPI v1.0"));
        // alice sees the line once when she joins and once for her own /datamanager.
        assertEquals(2, count(out, "alice: [DataManagerAPI] This server is using DataManagerAPI v1.0"));
    }

    @Test
    public void dataSavedOnQuitKickAndDisableThenLoadedOnJoin() throws Exception {
        // carol quits and joins again at once: her data is saved before it is loaded again.
        host.run("join alice", "join bob", "join carol", "vote alice", "vote bob", "vote bob", "vote carol", "vote carol", "vote carol",
                "quit alice", "kick bob", "quit carol\njoin carol", "#sleep 300");
        // This run is a restart, so each count must come back from storage: alice's was saved on
        // quit, bob's on kick, and carol's across her quick quit and rejoin.
        String out = host.run("join alice", "join bob", "join carol", "alice: /votes", "bob: /votes", "carol: /votes");
        assertTrue(out, out.contains("alice: [VotifierCount] You have 1 votes!"));
        assertTrue(out, out.contains("bob: [VotifierCount] You have 2 votes!"));
        assertTrue(out, out.contains("carol: [VotifierCount] You have 3 votes!"));
    }

    @Test
    public void offlineDataByNameIsForceSaved() throws Exception {
        // dave never joined, so voting for him by name adds nothing, and both lookups report that
        // he has no votes.
        String out = host.run("join bob", "vote bob", "quit bob", "vote bob", "votes bob", "votes dave", "vote dave", "votes dave");
        assertTrue(out, out.contains("Player bob has 2 votes!"));
        assertEquals(out, 2, count(out, "dave hasn't voted for this server!"));
        out = host.run("votes bob");
        assertTrue(out, out.contains("Player bob has 2 votes!"));
    }

    @Test
    public void dataByNameIsThatPlayersNotOneWhoseNameStartsWithIt() throws Exception {
        // Lookup by name is exact. With alexander online, the vote for alex goes to the offline
        // alex, and "al" matches nobody.
        String out = host.run("join alex", "vote alex", "quit alex", "join alexander", "vote alex", "votes alex", "votes alexander", "votes al");
        assertTrue(out, out.contains("Player alex has 2 votes!") && out.contains("Player alexander has 0 votes!"));
        assertTrue(out, out.contains("al hasn't voted for this server!"));
    }

    @Test
    public void offlineDataByNameWhateverTheCaseAfterARestartToo() throws Exception {
        String out = host.run("join Carol", "vote Carol", "quit Carol", "vote Carol", "votes Carol");
        assertTrue(out, out.contains("Player Carol has 2 votes!"));
        // After a restart, the lower-case lookup still finds Carol's data and prints the name as
        // it was typed.
        out = host.run("vote Carol", "votes carol");
        assertTrue(out, out.contains("Player carol has 3 votes!"));
    }

    @Test
    public void topListKeepsFiveBestInOrderOnePlaceEach() throws Exception {
        // Expected totals: bob 3; alice, erin and fred 2; carol and dave 1.
        host.run("join alice", "join bob", "vote alice", "vote bob", "vote alice", "vote bob", "vote bob",
                "fakevotes carol", "join carol", "join dave", "join erin", "join fred",
                "vote carol", "vote dave", "vote erin", "vote erin", "vote fred", "vote fred");
        String out = host.run("topvotes");
        String top = out.substring(out.indexOf("Showing top votes:"));
        // There are only five places. The expected order lists tied players in the order they
        // first voted, so dave, who is tied with carol but voted after her, falls off the list.
        assertTrue(out, top.contains("#1 IGN: bob  3 votes\nCONSOLE: #2 IGN: alice  2 votes\nCONSOLE: #3 IGN: erin  2 votes\n"
                + "CONSOLE: #4 IGN: fred  2 votes\nCONSOLE: #5 IGN: carol  1 votes\nCONSOLE: ----"));
        assertFalse(out, top.contains("dave"));
    }

    @Test
    public void removeTopDataDropsOneList() throws Exception {
        // The single empty list comes right after removetop. alice's own count of 1 survives it,
        // so her next vote shows 2.
        String out = host.run("join alice", "vote alice", "topvotes", "removetop votifiercount votes", "topvotes", "vote alice", "topvotes");
        assertEquals(out, 1, count(out, "No one has voted for this server :O"));
        assertTrue(out, out.contains("#1 IGN: alice  1 votes") && out.contains("#1 IGN: alice  2 votes"));
    }

    @Test
    public void resetAllDataEmptiesTheStoreWhichStaysInUse() throws Exception {
        host.run("join alice", "join bob", "vote alice", "vote bob", "quit bob");
        // After the reset, bob's offline data is gone, and alice's two new votes count up from
        // zero.
        String out = host.run("resetvotes", "topvotes", "votes bob", "join alice", "vote alice", "vote alice");
        assertTrue(out, out.contains("No one has voted for this server :O"));
        assertTrue(out, out.contains("bob hasn't voted for this server!"));
        out = host.run("votes alice", "topvotes");
        assertTrue(out, out.contains("Player alice has 2 votes!"));
        assertTrue(out, out.contains("#1 IGN: alice  2 votes"));
    }

    @Test
    public void unreadableDataLoadsNothingNotTheLastPlayersData() throws Exception {
        // bob's data loads first, so a failed load for alice must not leave his two votes in place
        // for her.
        host.run("join bob", "vote bob", "vote bob");
        if (sql) {
            try (Connection c = DriverManager.getConnection("jdbc:" + Host.SQL_URL, Host.SQL_USER, Host.SQL_PASSWORD);
                    Statement s = c.createStatement()) {
                // The table exists from the first run. The stored value is YAML with an unclosed
                // list.
                s.execute("insert into votifiercount values ('alice', 'votes: [1\n')");
            }
        } else {
            host.write("plugins/DataManagerAPI/votifiercount/alice.yml", "votes: [1\n");
        }
        String out = host.run("join bob", "join alice", "vote alice", "votes alice");
        assertTrue(out, out.contains(sql ? "Error loading data!" : "Error loading file!"));
        assertTrue(out, out.contains("alice hasn't voted for this server!"));
        // A failed load must not overwrite the unreadable file.
        if (!sql) assertEquals("votes: [1\n", host.read("plugins/DataManagerAPI/votifiercount/alice.yml"));
    }

    @Test
    public void firstStartWritesConfigAndEnablesEveryPlugin() throws Exception {
        // Checks the defaults in files, so it runs only once.
        if (sql) return;
        // There is no storage call, so DataManagerAPI writes its own config with usesql: true, and
        // yet alice's vote still ends up in a YAML file.
        host = new Host("dm-first-start");
        String out = host.run("join alice", "vote alice");
        for (String p : new String[] {"DataManagerAPI", "CoolLoginRewards", "VotifierCount", "TeamPlugin"}) {
            assertTrue(out, out.contains("Enabled " + p + " v1.0"));
        }
        assertTrue(host.read("plugins/DataManagerAPI/config.yml").contains("usesql: true"));
        assertEquals("votes: 1\n", host.read("plugins/DataManagerAPI/votifiercount/alice.yml"));
    }
}

/*
 * Drives CoolLoginRewards through the console host with file storage, and checks the printed
 * lines, the balances and the per-player data files. Each run call starts the host afresh and ends
 * when the typed input runs out, so a second run in one test shows what survived a restart. The
 * count helper from DataManagerApiTest requires a line to appear exactly once, or not at all.
 */
package host;

import static host.DataManagerApiTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** CoolLoginRewards' jobs in the console host, with file storage. */
public class CoolLoginRewardsTest {
    /**
     * Per-player YAML files that hold totallogintime in milliseconds. Tests write them before the
     * host starts and read them after it stops.
     */
    private static final String DATA = "plugins/DataManagerAPI/coolloginrewards/";

    @Test
    public void firstLoginRewardGoesToTheFirstJoinAfterEachEnable() throws Exception {
        Host host = new Host("clr-first").storage(false);
        // alice joins first, so only she is rewarded. Her rejoin after quitting does not reward
        // her again, so the line counts once and bob's balance stays at 0.
        String out = host.run("join alice", "join bob", "quit alice", "join alice", "bal alice", "bal bob");
        assertEquals(out, 1, count(out, "CONSOLE: [CoolLoginRewards] alice has been rewarded $1000 for being the first"));
        assertTrue(out, out.contains("CONSOLE: Balance: $1000.0\nCONSOLE: Balance: $0.0"));
        assertTrue(host.read("plugins/CoolLoginRewards/config.yml").contains("eco give <player> 1000"));
        // A new run is a new enable, and bob is now the first player to join, so he gets the
        // reward.
        out = host.run("join bob", "bal bob");
        assertTrue(out, out.contains("CONSOLE: [CoolLoginRewards] bob has been rewarded $1000") && out.contains("Balance: $1000.0"));
    }

    @Test
    public void playtimeRewardsAreGivenOnceOnJoin() throws Exception {
        Host host = new Host("clr-playtime").storage(false);
        // 400000 ms is 6 min 40 s, which is past the 5-minute kit. carol's 50000000 ms is about
        // 13.9 hours and dave's 700000000 ms about 8.1 days, so carol gets the diamonds and
        // LoyalPlayer but not MVP, while dave gets MVP.
        host.write(DATA + "bob.yml", "totallogintime: 400000\n");
        host.write(DATA + "carol.yml", "totallogintime: 50000000\n");
        host.write(DATA + "dave.yml", "totallogintime: 700000000\n");
        String out = host.run("join alice", "join bob", "join carol", "join dave", "quit bob", "join bob", "bal bob");
        assertEquals(out, 1, count(out, "CONSOLE: [CoolLoginRewards] A starter kit has been given to bob for staying on the server for 5 minutes."));
        assertTrue(out, out.contains("CONSOLE: Balance: $100.0"));
        assertEquals(out, 0, count(out, "bob has been awarded 10 diamonds"));
        assertEquals(out, 1, count(out, "CONSOLE: [CoolLoginRewards] carol has been awarded 10 diamonds"));
        assertEquals(out, 1, count(out, "CONSOLE: [CoolLoginRewards] carol has got the [LoyalPlayer] rank"));
        assertEquals(out, 0, count(out, "carol has got the [MVP] rank"));
        assertEquals(out, 1, count(out, "CONSOLE: [CoolLoginRewards] dave has got the [MVP] rank"));
        // Even after a restart, bob's kit still counts as given.
        out = host.run("join bob");
        assertEquals(out, 0, count(out, "given to bob"));
    }

    @Test
    public void timePlayedForSelfOthersConsoleAndUnknown() throws Exception {
        Host host = new Host("clr-timeplayed").storage(false);
        host.write(DATA + "bob.yml", "totallogintime: 3723000\n");
        String out = host.run("join alice", "alice: /clrw timeplayed bob", "alice: /clrw timeplayed", "clrw timeplayed", "clrw timeplayed zed");
        // 3723000 ms is 3723 s, printed as 0:1:02:03, with minutes and seconds padded to two
        // digits.
        assertTrue(out, out.contains("alice: [CoolLoginRewards] bob's total time online on this server:\nalice: [CoolLoginRewards] 0:1:02:03 (days:hours:minutes:seconds)"));
        // alice has only just joined, so the test checks just the prefix of a time under ten
        // seconds.
        assertTrue(out, out.contains("alice: [CoolLoginRewards] 0:0:00:0"));
        assertTrue(out, out.contains("CONSOLE: [CoolLoginRewards] Only players can use this command!"));
        assertTrue(out, out.contains("CONSOLE: [CoolLoginRewards] Player zed has not been online before!"));
    }

    @Test
    public void helpAndAchievements() throws Exception {
        Host host = new Host("clr-help").storage(false);
        String out = host.run("clrw", "clrw achievements");
        assertTrue(out, out.contains("CONSOLE: [CoolLoginRewards] /clrw timeplayed [player] - Shows the total time online in this server."));
        assertTrue(out, out.contains("CONSOLE: ---Showed page (1/1)---"));
        assertTrue(out, out.contains("CONSOLE: [CoolLoginRewards] This command will be added :) Stay tuned!"));
    }

    @Test
    public void playtimeIsKeptAcrossQuitAndRestart() throws Exception {
        Host host = new Host("clr-kept").storage(false);
        host.run("join alice", "#sleep 1200", "quit alice", "join alice", "#sleep 1000");
        long total = Long.parseLong(host.read(DATA + "alice.yml").replaceAll("(?s).*totallogintime: (\\d+).*", "$1"));
        // The two sleeps give at least 2000 ms of play, and the bound of 10000 keeps the seconds
        // to one digit for the next check.
        assertTrue("" + total, total >= 2000 && total < 10000);
        String out = host.run("clrw timeplayed alice");
        // Example: a total of 2300 gives 2300 / 1000 = 2, so the expected text is 0:0:00:02.
        assertTrue(out, out.contains("CONSOLE: [CoolLoginRewards] 0:0:00:0" + total / 1000 + " (days:hours:minutes:seconds)"));
    }
}

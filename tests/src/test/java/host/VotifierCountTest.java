/*
 * Drives the VotifierCount plugin through a console Host, feeding scripted lines such as join,
 * vote, quit and player-prefixed slash commands, then checking the printed output and the files
 * the plugin writes. Each test builds its own named Host and may write a config before running.
 * Some tests call run twice on the same Host, so the second batch sees the state left by the
 * first. Messages and balances are matched as literal substrings, so any change in the plugin's
 * wording breaks these tests.
 */
package host;

import static host.DataManagerApiTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** VotifierCount's jobs in the console host, with file storage. */
public class VotifierCountTest {

    @Test
    public void votesCountRewardEveryThirdAndSurviveRestartUntilReset() throws Exception {
        Host host = new Host("vc-votes").storage(false);
        // Three votes reach the default every-third reward of $300, and the $1300 balance is that
        // reward added to the 1000 first-login reward.
        String out = host.run("join alice", "vote alice", "vote alice", "vote alice", "bal alice", "topvotes", "alice: /votes");
        assertTrue(out, out.contains("alice has voted 3 times and earned $300 !"));
        assertTrue(out, out.contains("CONSOLE: Balance: $1300.0"));
        assertTrue(out, out.contains("#1 IGN: alice  3 votes"));
        assertTrue(out, out.contains("alice: [VotifierCount] You have 3 votes!"));
        // The second run on the same Host checks that the count of 3 carries over, then that
        // resetvotes clears it.
        out = host.run("votes alice", "resetvotes", "votes alice");
        assertTrue(out, out.contains("Player alice has 3 votes!"));
        assertTrue(out, out.contains("ALL votes has been reset!"));
        assertTrue(out, out.contains("alice hasn't voted for this server!"));
    }

    @Test
    public void achieveRewardOnlyAtItsCountAndEveryRewardAtEachMultiple() throws Exception {
        Host host = new Host("vc-rewards").storage(false);
        // The achieve entry should pay only at exactly 2 votes and the every 2 entry at each
        // multiple of 2, while the non-numeric x entry is expected never to pay, since no +1
        // appears in the balances.
        host.write("plugins/VotifierCount/config.yml", "rewards:\n  achieve:\n    2:\n      commands: [eco give <player> 7]\n"
                + "  every:\n    2:\n      commands: [eco give <player> 100]\n    x:\n      commands: [eco give <player> 1]\n");
        String out = host.run("join bob", "vote bob", "vote bob", "vote bob", "vote bob");
        // 1000 is the first-login reward; then achieve 2 and every 2 at the second vote, every 2 at the fourth.
        Matcher m = Pattern.compile("bob now has \\$([0-9.]+)").matcher(out);
        // Collects every reported balance in order, each followed by a space, so the trailing
        // space in the expected string matters.
        String balances = "";
        while (m.find()) balances += m.group(1) + " ";
        assertEquals(out, "1000.0 1007.0 1107.0 1207.0 ", balances);
    }

    @Test
    public void voteForOfflinePlayerNeedsStoredData() throws Exception {
        Host host = new Host("vc-offline").storage(false);
        // bob votes once while online and then quits, so his second vote lands while he is
        // offline; carol never joined, so her vote is not counted.
        host.run("join bob", "vote bob", "quit bob");
        String out = host.run("vote bob", "vote carol", "votes bob", "votes carol");
        assertTrue(out, out.contains("Player bob has 2 votes!"));
        assertTrue(out, out.contains("carol hasn't voted for this server!"));
        // The stored file holds only the count, 1 online vote plus 1 offline vote.
        assertEquals("votes: 2\n", host.read("plugins/DataManagerAPI/votifiercount/bob.yml"));
    }

    @Test
    public void monthlyResetOnceAtMidnightOfTheFirstDay() throws Exception {
        Host host = new Host("vc-reset").storage(false);
        host.write("plugins/VotifierCount/config.yml", "resets: monthly\n");
        // The clock starts ten seconds before the new year, so the 14 second sleep crosses
        // midnight of the first day and exactly one reset message is expected.
        host.fakeTime = "2026-12-31 23:59:50";
        String out = host.run("join alice", "vote alice", "votes alice", "#sleep 14000", "votes alice");
        assertTrue(out, out.contains("Player alice has 1 votes!") && out.contains("Player alice has 0 votes!"));
        assertEquals(out, 1, count(out, "CONSOLE: [VotifierCount] The votes has been reset!"));
    }

    @Test
    public void votesCommandForms() throws Exception {
        Host host = new Host("vc-commands").storage(false);
        // A bare votes from the console gets the usage line, and topvotes with no votes recorded
        // gets the empty-list message.
        String out = host.run("votes", "join alice", "alice: /votes zed", "topvotes");
        assertTrue(out, out.contains("CONSOLE: [VotifierCount] Usage: /votes <name>"));
        assertTrue(out, out.contains("alice: [VotifierCount] zed hasn't voted for this server!"));
        assertTrue(out, out.contains("CONSOLE: [VotifierCount] No one has voted for this server :O"));
    }

    @Test
    public void fakeVotesForSelfOrName() throws Exception {
        Host host = new Host("vc-fake").storage(false);
        // A bare /fakevotes counts for the sender and a named one for that player, giving alice 1
        // and bob 2.
        String out = host.run("join alice", "join bob", "alice: /fakevotes", "alice: /fakevotes bob", "alice: /fakevotes bob", "votes alice", "votes bob");
        assertTrue(out, out.contains("Player alice has 1 votes!"));
        assertTrue(out, out.contains("Player bob has 2 votes!"));
    }

    @Test
    public void versionAndHelp() throws Exception {
        Host host = new Host("vc-help").storage(false);
        String out = host.run("join alice", "alice: /vcversion", "alice: /vchelp");
        assertTrue(out, out.contains("alice: This plugin depends on DataManagerAPI and Votifier!"));
        assertTrue(out, out.contains("alice: /topvotes - Shows the top 5 voters!"));
        // A zero count shows both commands are registered.
        assertEquals(out, 0, count(out, "Unknown command"));
    }

    @Test
    public void configGeneratedOnFirstStart() throws Exception {
        Host host = new Host("vc-config").storage(false);
        // A run with no commands only starts and stops the host, which is enough to write the
        // default config.
        host.run();
        String cfg = host.read("plugins/VotifierCount/config.yml");
        assertTrue(cfg, cfg.contains("resets: never") && cfg.contains("save-data: true"));
        assertTrue(cfg, cfg.contains("- 'eco give <player> 300 '"));
    }
}

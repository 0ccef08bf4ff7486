/*
 * Drives TeamPlugin through the console host as players and the console type commands. It checks
 * the lines each sender sees, the damage results, balances, inventories and the files under
 * plugins/TeamPlugin. A line that starts with a player name and a colon runs as that player, and
 * any other line runs on the console. Each test has its own folder with file storage, and a second
 * run call is a restart, so any state read back then came from disk.
 */
package host;

import static host.DataManagerApiTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** TeamPlugin's jobs in the console host. */
public class TeamPluginTest {
    /**
     * The prefix with its trailing space. Messages printed without that space are written out in
     * full instead.
     */
    private static final String T = "[TeamPlugin] ";

    private static Host host(String name) throws Exception {
        // The host folder is wiped first, so each test must pass its own name.
        return new Host("team-" + name).storage(false);
    }

    private static void has(String out, String... lines) {
        for (String l : lines) assertTrue(l + "\n---\n" + out, out.contains(l));
    }

    private static void hasNot(String out, String... lines) {
        for (String l : lines) assertFalse(l + "\n---\n" + out, out.contains(l));
    }

    @Test
    public void createWhoHelpThenSavedAndLoadedAgain() throws Exception {
        Host h = host("create");
        String out = h.run("join alice", "alice: /team create red", "alice: /team who red", "alice: /t help 2", "alice: /team 5", "alice: /team nosuch");
        has(out, "alice: " + T + "Sucessfully created a team! :D", "CONSOLE: " + T + "alice created a team red !",
                "alice: Description: Default team description", "alice: Members Online: **[Leader]** alice,",
                "alice: " + T + "List of TeamPlugin commands , page 2/5", "alice: " + T + "/team vault - Opens vault",
                "alice: " + T + "/team removeallworlds", "alice: " + T + "/team create <tag> - Creates a team");
        // Once the host stops, the plugin's team, config and shop files exist.
        for (String f : new String[] {"teams.yml", "config.yml", "shop/shop.yml", "shop/money"}) assertTrue(f, h.exists("plugins/TeamPlugin/" + f));
        // After the restart, bob sees alice listed as the offline leader.
        out = h.run("join bob", "bob: /team who red", "bob: /team create blue");
        has(out, "bob: ---------[red]---------", "bob: Members Offine: **[Leader]** alice,");
        // Teams get ids in creation order: 0 for red, then 1 for blue.
        assertTrue(h.read("plugins/TeamPlugin/teams.yml").matches("(?s).*red:.*id: 0\n.*blue:.*id: 1\n.*"));
    }

    @Test
    public void tagRulesOnCreateAndRename() throws Exception {
        // Rejected in turn: a tag with a hyphen (not only letters and digits), a tag of 11
        // characters (over 10), and RED, which red already holds regardless of case.
        String out = host("tags").run("join alice", "join bob", "alice: /team create red-1", "alice: /team create abcdefghijk",
                "alice: /team create red", "bob: /team create RED", "bob: /team create", "alice: /team tag blue", "alice: /team desc the best team",
                "bob: /team who blue", "bob: /team create blue2", "bob: /team tag blue", "bob: /team desc x");
        // Once red is renamed to blue, that tag is taken, so bob's team blue2 cannot be renamed to
        // blue either.
        has(out, "alice: " + T + "Tag must be alphanumberic", "alice: " + T + "Tag must only contain 1-10 chars",
                "bob: " + T + "That tag is already taken", "bob: " + T + "Usage: /t c <tag> or /t create <tag>",
                "CONSOLE: " + T + "red changed their tag to blue", "alice: " + T + "Successfully changed your team's description to:  the best team",
                "bob: Description:  the best team", "bob: " + T + "That tag is already taken");
        // A second host where bob is an ordinary member, so his tag and description changes are
        // refused.
        out = host("tags2").run("join alice", "join bob", "alice: /team create red", "alice: /team invite bob", "bob: /team join red",
                "bob: /team tag blue", "bob: /team desc x");
        has(out, "bob: " + T + "Only mods can change your team's tag", "bob: " + T + "Only mods can change your team's description");
    }

    @Test
    public void inviteJoinLeaveKickAndDisband() throws Exception {
        // Short names resolve: "b" invites bob, and "re" joins red.
        String out = host("members").run("join alice", "join bob", "join carol", "alice: /team create red", "bob: /team join red",
                "alice: /team invite b", "bob: /team join re", "bob: /team leave", "alice: /team invite carol", "carol: /team join red",
                "carol: /team kick alice", "alice: /team kick carol", "alice: /team kick alice", "alice: /team invite bob", "bob: /team join red",
                "alice: /team disband", "bob: /team who");
        // carol, a new member, may not kick. alice may kick others but not herself. After the
        // disband, bob has no team.
        has(out, "bob: " + T + "Error: You must be invited to join the team red!", "bob: " + T + "alice invited you to red",
                "alice: " + T + "Sucessfully invited bob", "CONSOLE: " + T + "bob joined red !", "CONSOLE: " + T + "bob left team red !",
                "carol: " + T + "You don't have permission to kick players.", "CONSOLE: " + T + "alice kicked carol from team red",
                "alice: " + T + "You cannot kick yourself from your team!", "CONSOLE: " + T + "alice disbanded team red :O !!",
                "bob: " + T + "You are not in a team");
    }

    @Test
    public void memberAndTeamLimitsAndPrices() throws Exception {
        Host h = host("limits");
        // The printed defaults are 20 members and 500 teams. With a member limit of 2, red is full
        // once bob joins, and gold makes two teams, so dave is refused until the limits are
        // raised.
        String out = h.run("join alice", "join bob", "join carol", "join dave", "join erin", "bob: /team setmembermax 1", "team setmembermax 2", "team setteammax 2",
                "alice: /team create red", "alice: /team invite bob", "bob: /team join red", "alice: /team invite carol", "carol: /team join red",
                "erin: /team create gold", "dave: /team create blue", "team setteammax 5", "team scp 600", "team scj 700", "team setmembermax 5", "eco give dave 1000",
                "dave: /team create blue", "bal dave", "carol: /team create green", "carol: /team join red");
        // scp and scj set the create and join prices. dave pays 600 of his 1000, which leaves 400,
        // while carol, who has no money, is told both prices.
        has(out, "bob: [TeamPlugin]Only ops can use this command!\nbob: /team help",
                "CONSOLE: [TeamPlugin]Sucessfully set the max members in a team from 20 to 2!", "CONSOLE: [TeamPlugin]Sucessfully set the limit of max teams from 500 to 2!",
                "bob: " + T + "Sucessfully joined red xD", "carol: " + T + "Sorry, the team has reached its max members",
                "dave: " + T + "Sorry this server has reached the max numbers of teams",
                "CONSOLE: [TeamPlugin]Sucessfully set the price for creating a team from 0 to 600!",
                "dave: " + T + "Sucessfully created a team! :D", "CONSOLE: Balance: $400.0",
                "carol: " + T + "Money required for creating a team: 600", "carol: " + T + "Money required for joining a team: 700");
        // The prices are stored in config.yml under createteam and jointeam.
        assertTrue(h.read("plugins/TeamPlugin/config.yml").contains("createteam: 600\n    jointeam: 700"));
    }

    @Test
    public void teamChatAndChatPrefix() throws Exception {
        // In public chat, other players see the sender's team tag, with ** in front of the
        // leader's.
        String out = host("chat").run("join alice", "join bob", "join carol", "alice: /team create red", "alice: /team invite bob", "bob: /team join red",
                "alice: hello all", "bob: hi all", "bob: /team chat", "bob: secret", "carol: /team chat");
        has(out, "carol: **red <alice> hello all", "carol: red <bob> hi all", "bob: " + T + "Toggled chat mode to TEAM chat mode",
                "alice: [Newbie] bob: secret", "bob: [Newbie] bob: secret", "carol: " + T + "You are not in a team");
        // Team chat reaches only red's members, not carol and not the console.
        hasNot(out, "carol: [Newbie] bob: secret", "CONSOLE: [Newbie]");
    }

    @Test
    public void friendlyFireAlliesAndEnemyBonus() throws Exception {
        Host h = host("fight");
        // Damage is tested between teammates (alice and bob), against another team (carol's blue)
        // and against a teamless player (dave).
        String out = h.run("join alice", "join bob", "join carol", "join dave", "alice: /team create red", "alice: /team invite bob",
                "bob: /team join red", "carol: /team create blue", "hit alice bob 5", "shoot alice bob 5", "hit alice carol 5", "hit alice dave 5",
                "alice: /team ally blue", "hit alice carol 5", "carol: /team ally red", "hit alice carol 5", "shoot carol alice 5",
                "tag alice carol", "tag alice dave", "alice: /team relationship", "alice: /team neutral blue", "hit alice carol 5",
                "carol: /team enemy red", "hit alice carol 5", "shoot alice carol 5", "tag alice carol", "alice: /team relationship carol");
        // Teammates' damage is cancelled, and a one-sided ally request changes nothing. Once both
        // sides ask, damage is cancelled both ways, the ally's tag turns green and a teamless
        // player's turns aqua. Going neutral restores damage. A single enemy declaration from blue
        // makes both teams enemies: hit damage rises from 5.0 to 6.0, shoot stays at 5.0, and the
        // tag turns red.
        has(out, "hit alice bob: cancelled\nshoot alice bob: cancelled\nhit alice carol: damage 5.0\nhit alice dave: damage 5.0",
                "carol: " + T + "red wishes to be your ally.", "alice: " + T + "Ally request sent\nbob: " + T + "Ally request sent\nhit alice carol: damage 5.0",
                "alice: " + T + "Your team is now allied to team blue", "carol: " + T + "Your team is now allied to team red",
                "hit alice carol: cancelled\nshoot carol alice: cancelled", "alice sees carol as [GREEN]carol", "alice sees dave as [AQUA]dave",
                "alice: Allies: , blue", "alice: " + T + "Your team is neutral to blue", "bob: " + T + "Your team is neutral to blue\nhit alice carol: damage 5.0",
                "alice: " + T + "Your team is now enemied to team blue", "hit alice carol: damage 6.0\nshoot alice carol: damage 5.0",
                "alice sees carol as [RED]carol", "alice: Enemies: , red");
        // After a restart the enemy relation still holds both ways, so carol's hit on alice also
        // deals 6.0.
        out = h.run("join alice", "join carol", "carol: /team relationship", "hit carol alice 5");
        has(out, "carol: Enemies: , red", "hit carol alice: damage 6.0");
    }

    @Test
    public void disbandedTeamLeavesNoRelationshipBehind() throws Exception {
        Host h = host("disbanded");
        // green is disbanded by its own leader and blue by the console's fdisband while red still
        // lists both of them.
        String out = h.run("join alice", "join carol", "join erin", "alice: /team create red", "carol: /team create blue", "erin: /team create green",
                "alice: /team ally blue", "carol: /team ally red", "alice: /team enemy green", "erin: /team disband", "team fdisband blue",
                "alice: /team relationship");
        // Both lists are empty, with nothing after either label.
        has(out, "alice: Allies: \nalice: Enemies: \n");
        // Teams created after the restart must be neither allies of red (damage cancelled) nor its
        // enemies (6.0).
        out = h.run("join alice", "join dave", "join fred", "dave: /team create new1", "fred: /team create new2", "hit alice dave 5", "hit alice fred 5");
        has(out, "hit alice dave: damage 5.0\nhit alice fred: damage 5.0");
    }

    @Test
    public void ranksSetHomeAndHome() throws Exception {
        Host h = host("ranks");
        // As a newbie, bob may not set the home or change ranks, and general is not a rank. As a
        // soldier he may set the home but still may not invite.
        String out = h.run("join alice", "join bob", "alice: /team create red", "alice: /team invite bob", "bob: /team join red",
                "bob: /team sethome", "bob: /team rank alice soldier", "alice: /team rank bob general", "alice: /team rank bob soldier",
                "move bob world_nether 10 70 -5", "bob: /team sethome", "bob: /team invite alice", "move bob world 1 2 3", "alice: /team home", "where alice");
        has(out, "bob: " + T + "You don't have permission to set the home of the team!", "bob: " + T + "Only team leaders can modify ranks for players!",
                "alice: " + T + "Rank not found!", "alice: Available ranks: , newbie, rookie, soldier, lieutenant, colonel",
                "bob: " + T + "alice moved bob to rank soldier", "alice: " + T + "bob has set a new home for your team!",
                "bob: [TeamPlugin] You don't have permission to invite players!", "alice is at world_nether 10.0 70.0 -5.0");
        // After a restart the soldier rank and the nether home remain, and the console's fdelhome
        // removes the home.
        out = h.run("join alice", "join bob", "alice: /team who", "alice: /team home", "where alice", "team fdelhome red", "alice: /team home");
        has(out, "alice: Members Online: **[Leader]** alice, [Soldier] bob,", "alice is at world_nether 10.0 70.0 -5.0",
                "alice: " + T + "Your team does not have a home!");
        // Passing ownership makes bob the leader and drops alice to newbie, as the next run shows.
        out = h.run("join alice", "alice: /team admin alice", "alice: /team admin bob");
        has(out, "alice: " + T + "You cannot pass ownership to yourself!", "CONSOLE: " + T + "alice has gave ownership to bob");
        out = h.run("join bob", "bob: /team who");
        has(out, "bob: Members Offline: [Newbie] alice,", "bob: Members Online: **[Leader]** bob,");
    }

    @Test
    public void vaultNeedsTwoMembersAndKeepsItsItems() throws Exception {
        Host h = host("vault");
        // A team of one is refused, and so is bob as a newbie. Then the two clicks move alice's
        // four given diamonds into vault slot 7.
        String out = h.run("join alice", "join bob", "alice: /team create red", "alice: /team vault", "alice: /team invite bob", "bob: /team join red",
                "bob: /team vault", "bob: /team who", "alice: /team vault", "give alice diamond 4", "click alice 54", "click alice 7", "inv alice");
        has(out, "alice: [TeamPlugin]Only teams with 2 or more members can use vaults", "bob: " + T + "No permission", "bob: Members Online: **[Leader]** alice, [Newbie] bob,",
                "alice open: YOUR TEAM'S VAULT: [7=DIAMOND x4]");
        // After a restart, /team chest opens the same vault with its items. bob, set back to
        // newbie, stays locked out.
        out = h.run("join alice", "join bob", "alice: /team chest", "inv alice", "alice: /team rank bob newbie", "bob: /team vault");
        has(out, "alice open: YOUR TEAM'S VAULT: [7=DIAMOND x4]", "bob: " + T + "No permission");
        // carol can view red's vault through invsee only while she is an op.
        out = h.run("join carol", "op carol", "carol: /team invsee red", "inv carol", "deop carol", "carol: /team invsee red");
        has(out, "carol open: YOUR TEAM'S VAULT: [7=DIAMOND x4]", "carol: " + T + "Permission denied!");
    }

    @Test
    public void shopSellsStockedItemsAtTheirPriceToTheWholeTeam() throws Exception {
        Host h = host("shop");
        // An unreadable shop.yml leaves an empty shop; prices missing from the money file stay at 10.
        h.write("plugins/TeamPlugin/shop/shop.yml", "slots: [\n");
        h.write("plugins/TeamPlugin/shop/money", "10\n10\n");
        // An op stocks slot 4 with three diamonds and sets its price to 250.
        h.run("join admin", "op admin", "admin: /team shop", "give admin diamond 3", "click admin 54", "click admin 4", "click admin 4 shift",
                "admin: /team editprice 4 250", "inv admin");
        // alice's money is the $1000 that CoolLoginRewards gives the first player to join after
        // each start. One purchase leaves 1000 - 250 = 750, so the click on slot 5 charges
        // nothing. carol joins third and has no money.
        String out = h.run("join alice", "join bob", "join carol", "alice: /team create red", "alice: /team invite bob", "bob: /team join red",
                "carol: /team shop", "click carol 4", "alice: /team shop", "click alice 4", "click alice 5", "bal alice", "inv alice", "inv bob");
        // Both members receive the three diamonds, and the shop slot shows its item together with
        // the price.
        has(out, "carol: " + T + "You don't have enough money!", "alice: [TeamPlugin]alice bought some items for the team using /team shop!",
                "bob: [TeamPlugin]alice bought some items for the team using /team shop!", "CONSOLE: Balance: $750.0",
                "alice inventory: [0=DIAMOND x3], cursor: null", "bob inventory: [0=DIAMOND x3], cursor: null",
                "alice open:  Shop for your teams!: [4=DIAMOND x3 [3x DIAMOND, Price: 250]]");
    }

    @Test
    public void adminCommands() throws Exception {
        Host h = host("admin");
        // bob is not an op, so fdisband is refused. op1's fadmin promotes bob, and bob then
        // disbands red himself.
        String out = h.run("join alice", "join bob", "join op1", "op op1", "alice: /team create red", "alice: /team invite bob", "bob: /team join red",
                "bob: /team fdisband red", "op1: /team fadmin red bob", "op1: /team fadmin red carol", "op1: /team fdisband blue",
                "bob: /team disband", "op1: /team fdisband red", "alice: /team who", "alice: /teamprefix &aTeams", "teamprefix &aTeams",
                "alice: /team version", "alice: /team readme", "alice: /t version");
        has(out, "bob: " + T + "Permission denied! (team.forcedisband)\nbob: /team help",
                "CONSOLE: " + T + "bob has been promoted to Owner of team red by op1", "op1: " + T + "Member not found.",
                "op1: " + T + "Team not found.", "CONSOLE: " + T + "bob disbanded team red :O !!", "alice: " + T + "You are not in a team",
                "alice: [TeamPlugin]Only OPs can use this command!", "CONSOLE: Teams Success!",
                "alice: Teams TeamPlugin version 1.0 made by AlexDev", "alice: Teams----README:----");
        // /team version and /t version each print the version line.
        assertEquals(out, 2, count(out, "TeamPlugin version 1.0"));
        // The console's /teamprefix is stored in config.yml, and the messages after it begin with
        // Teams.
        assertTrue(h.read("plugins/TeamPlugin/config.yml").contains("prefix: '&aTeams'"));
    }

    @Test
    public void enabledWorlds() throws Exception {
        Host h = host("worlds");
        // op1 adds world_nether, so only that world is enabled. alice's create in world is refused
        // with no charge, and in the nether it succeeds for the price of 10.
        String out = h.run("join op1", "op op1", "join alice", "eco give alice 200", "team scp 10", "op1: /team listenabledworlds", "move op1 world_nether 0 0 0",
                "op1: /team addenabledworld", "alice: /team create red", "bal alice", "move alice world_nether 0 0 0", "alice: /team create red", "bal alice",
                "hit op1 alice 3", "op1: /team listenabledworlds", "team deletenonexistingworlds", "op1: /team removeallworlds",
                "alice: /team listenabledworlds");
        has(out, "op1: " + T + "This plugin is ENABLED in ALL worlds!", "op1: " + T + "Sucessfully added Worldworld_nether to the list of worlds!",
                "alice: " + T + "The plugin is disabled in this world!\nCONSOLE: Balance: $200.0", "alice: " + T + "Sucessfully created a team! :D",
                "CONSOLE: Balance: $190.0",
                "op1: " + T + "World world_nether", "CONSOLE: " + T + "Non-existing worlds have been deleted!",
                "op1: " + T + "This plugin is now ENABLED in ALL worlds!", "alice: " + T + "Only OPs can use this command!");
    }

    @Test
    public void killsCountAndTopTeamsAfterTheNextSort() throws Exception {
        Host h = host("kills");
        // Kills: red's alice kills bob and carol, and blue's carol kills alice. bob's kill of
        // alice counts for no team.
        h.run("join alice", "join bob", "join carol", "alice: /team create red", "carol: /team create blue", "kill alice bob", "kill alice carol",
                "kill carol alice", "kill bob alice");
        // The ranking is read after a restart. red shows 2 and blue 1, numbered from 0.
        String out = h.run("team top");
        // In this order; the update check's warning from its own thread may print between them.
        int red = out.indexOf("CONSOLE: " + T + "#0 red ,2 kills!\n"), blue = out.indexOf("CONSOLE: " + T + "#1 blue ,1 kills!\n");
        assertTrue(out, red >= 0 && blue > red);
    }

    @Test
    public void onlineCountsOnJoinQuitAndKick() throws Exception {
        Host h = host("online");
        // team list prints the teamless online count, then online/total for each team: 2/2 with
        // both in red, 1/1 after bob leaves, and once kicked, carol joins the teamless.
        String out = h.run("join alice", "join bob", "alice: /team create red", "alice: /team invite bob", "bob: /team join red", "team list",
                "bob: /team leave", "team list", "join carol", "alice: /team invite carol", "carol: /team join red", "alice: /team kick carol", "team list",
                "alice: /team invite bob", "bob: /team join red");
        has(out, "Teamless: 0 online\nCONSOLE: red  2/2", "Teamless: 1 online\nCONSOLE: red  1/1", "Teamless: 2 online\nCONSOLE: red  1/1");
        // After a restart with bob back in red, each quit or kick lowers red's online count: 2/2,
        // 1/2, 0/2.
        out = h.run("join alice", "join bob", "join carol", "team list", "quit alice", "team list", "kick bob", "team list");
        has(out, "CONSOLE: Teamless: 1 online\nCONSOLE: red  2/2", "CONSOLE: red  1/2", "CONSOLE: red  0/2");
    }

    @Test
    public void inactiveTeamsAreDisbandedAndLegacyFoldersMoved() throws Exception {
        Host h = host("stored");
        // Seeded teams: old, last seen at 0, is disbanded for inactivity; empty has no members;
        // new's relationships name id 9, which no team has, so they show as empty.
        h.write("plugins/TeamPlugin/teams.yml", "old:\n  members:\n    zed: true\n  lastlogin: 0\n  id: 4\nempty:\n  members: {}\n  id: 3\n"
                + "new:\n  members:\n    amy: true\n  lastlogin: " + System.currentTimeMillis() + "\n  id: 2\n  relationship:\n    allies: [9]\n    enemies: [9]\n");
        // A member stored by the UUID of a player this server never saw keeps the UUID as name.
        h.write("plugins/TeamPlugin/legacy/data.yml", "members:\n  ann: true\n  joe: false\n  00000000-0000-0000-0000-00000000abcd: false\n"
                + "kills: 3\ndesc: from the old days\n");
        String out = h.run("join amy", "team list", "amy: /team relationship", "amy: /team who legacy", "join ann", "ann: /team create more",
                "amy: /team leave", "amy: /team create fresh");
        // The legacy folder becomes the team legacy, with three members, its description and its
        // kills, and ann is already in it.
        has(out, "CONSOLE: " + T + "The team old was disbanded because of inactivity!", "CONSOLE: new  1/1\nCONSOLE: legacy  0/3\n",
                "amy: Allies: \namy: Enemies: \n", "amy: Description: from the old days",
                "[Newbie] 00000000-0000-0000-0000-00000000abcd,", "ann: " + T + "You are already in a Team (legacy)");
        hasNot(out, "CONSOLE: old ");
        // Once imported, the legacy folder is removed and the team is saved in teams.yml.
        assertFalse(h.exists("plugins/TeamPlugin/legacy"));
        String teams = h.read("plugins/TeamPlugin/teams.yml");
        assertTrue(teams, teams.contains("legacy:") && teams.contains("kills: 3") && !teams.contains("old:"));
        // legacy gets id 0, and fresh, made later, gets 5, one above the highest stored id of 4.
        assertTrue(teams, teams.matches("(?s).*legacy:.*id: 0\n.*fresh:.*id: 5\n.*"));
    }

    @Test
    public void updateNoticeOnlyWhileTheApiListsANewerVersion() throws Exception {
        // A local server on a free port answers every path with two files, and the last of them,
        // 1.1, is the newest.
        HttpServer api = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        api.createContext("/", x -> {
            byte[] body = "[{\"name\":\"1.0\"},{\"name\":\"1.1\"}]".getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        api.start();
        Host h = host("update");
        h.updateApi = "http://localhost:" + api.getAddress().getPort() + "/files?projectIds=";
        try {
            // The sleep gives the background check time to finish before the host stops.
            String out = h.run("#sleep 1000", "team");
            has(out, "CONSOLE: [TeamPlugin]An update is available for download at:");
        } finally {
            api.stop(0);
        }
        // With the server stopped, the same port refuses connections, so no notice is shown and
        // the failure is logged to log.txt.
        String out = h.run("#sleep 1000", "team");
        hasNot(out, "An update is available");
        has(h.read("plugins/TeamPlugin/log.txt"), "Update check failed: java.net.ConnectException");
        // Turning checkupdates off stops the check, so no failure line appears.
        h.write("plugins/TeamPlugin/config.yml", "team:\n  checkupdates: false\n");
        hasNot(h.run("#sleep 1000", "team"), "Update check failed");
    }

    @Test
    public void teamManagerApi() throws Exception {
        // teamapi makes blue with bob as moderator, and it gets id 1 after red's 0. green is
        // refused because alice already leads red.
        String out = host("api").run("join alice", "join bob", "alice: /team create red", "teamapi blue bob", "teamapi green alice", "bob: /team create x");
        // The refused team cannot be found by name, and bob, who is now in blue, cannot create
        // another team.
        has(out, "CONSOLE: created blue id 1 members 1", "CONSOLE: by name: blue, by id: blue, bob's team: blue",
                "CONSOLE: refused: The moderator already has a team!", "CONSOLE: by name: null", "bob: " + T + "You are already in a Team (blue)");
    }
}

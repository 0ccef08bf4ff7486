/*
 * Holds the plugin's player-facing message texts as public static strings with built-in defaults,
 * and keeps them in step with locale.yml in the plugin folder. load() first has saveLocale()
 * create the file if it is missing, then parses it and reassigns each field from its key, falling
 * back to the field's current value. saveLocale() writes every field under the same dotted keys
 * that load() reads, so adding a message means adding a field, a read line and a write line with
 * one shared key. Angle-bracket placeholders stay in the text; only getPermissionMessage fills
 * one.
 */
package com.gmail.louis1234567890987654321.teams.locale;

import com.gmail.louis1234567890987654321.teams.TeamPlugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Player-facing messages. The defaults are in code and can be overridden per key from locale.yml.
 */
public class Localization {

    /**
     * Resolved once, when the class is first used, so TeamPlugin.pluginFolder must already be set
     * by then.
     */
    private static File localeFile = new File(TeamPlugin.pluginFolder, "locale.yml");

    /**
     * Every default starts with a space. A replacement text from locale.yml is used exactly as
     * written, so it has a leading space only if the file gives one.
     */
    public static String PERMISSION_DENIED = " Permission denied (<permission>)";

    /**
     * The fields are public and not final so that load() can reassign them, which also means any
     * code can change a message at run time.
     */
    public static String TEAM_PERMISSION_DENIED = " You don't have permission to do this!";
    public static String TEAM_PERMISSION_DENIED_1 = " Please contact your team's leader.";
    public static String TEAM_DISABLED_IN_WORLD = " The plugin is disabled in this world!";
    public static String TEAM_NOT_IN_TEAM = " You are not in a team";
    /**
     * Placeholders such as <name> here are not filled by this class; the text is handed out with
     * them intact.
     */
    public static String TEAM_NOT_EXIST = " Error: Team named <name> does not exist!";
    public static String TEAM_PLAYER_NOT_EXIST = " Error: Player named <name> is not online!";
    public static String TEAM_MEMBER_NOT_EXIST = " Error: <name> is not in your team!";
    /**
     * The two parts of this message are separate keys, team.already1 and team.already2, so each
     * can be overridden alone.
     */
    public static String ALREADY_IN_TEAM_1 = " You are already in a team (<name>)";
    public static String ALREADY_IN_TEAM_2 = " Do /team leave to leave your team";
    public static String TEAM_CREATE_USAGE = " Usage: /t create <tag>";
    public static String TEAM_CREATE_MAX_TEAM_SIZE = " Sorry this server has reached the max numbers of teams";
    /**
     * <money> is left in the text for the user of this field to replace.
     */
    public static String TEAM_CREATE_MONEY = " Money required for creating a team: <money>";
    public static String TEAM_CREATE_SUCCESS = " Successfully created a team!";
    /**
     * This message holds two placeholders, <player> and <name>, each replaced separately.
     */
    public static String TEAM_CREATE_BROADCAST = " <player> created a team named '<name>'";
    public static String TEAM_JOIN_USAGE = " Usage: /team join";
    public static String TEAM_JOIN_MUST_INVITE = " Error: You must be invited to join the team!";

    /**
     * Stored under team.join.max, a key that does not follow the field name.
     */
    public static String TEAM_JOIN_R_MAX = " Sorry, the team has reached its max members";
    public static String TEAM_JOIN_MONEY = " Money required for joining a team: <money>";
    public static String TEAM_JOIN_SUCCESS = " Successfully joined <name>!";
    public static String TEAM_JOIN_BROADCAST = " <name> has joined your team!";
    public static String TEAM_LEAVE_LEFT = " <name> has left your team!";
    /**
     * These leave and disband fields are declared before the admin group but saved and read after
     * it. Order does not matter, since every lookup goes by key.
     */
    public static String TEAM_DISBAND_MOD = " Only /team admins can disband a team!";
    public static String TEAM_DISBAND_MESSAGE = " <team> was disbanded by <name>!";
    public static String TEAM_ADMIN_MOD = " Only /team admins can pass ownership!";
    public static String TEAM_ADMIN_USAGE = " Usage: /t admin <player>";
    public static String TEAM_ADMIN_PTY = " You cannot pass ownership to yourself!";
    /**
     * <player2> is not touched by a literal replacement of "<player>", because the closing '>'
     * differs, so both names can be filled independently.
     */
    public static String TEAM_ADMIN_BROADCAST = " <player> has gave ownership to <player2>!";
    public static String TEAM_INVITE_USAGE = " Usage: /team invite <player name>";
    public static String TEAM_INVITE_MESSAGE = " <player> has invited you to <team>!";
    public static String TEAM_INVITE_SUCCESS = " Successfully invited <player>!";
    public static String TEAM_TAG_USAGE = " Usage: /team tag <new tag>";
    public static String TEAM_TAG_BROADCAST = " <team> changed their tag to <name>";
    public static String TEAM_TAG_ALP = " Tag must be alphanumberic";
    public static String TEAM_TAG_LEN = " Tag must only contain 1-10 chars";
    public static String TEAM_TAG_TAKEN = " That tag is already taken";
    public static String TEAM_DESC_USAGE = " Usage: /team desc <new desc>";
    /**
     * The escaped quotes show literally around the description.
     */
    public static String TEAM_DESC_SUCCESS = " Successfully changed your team's description to \"<desc>\"";
    public static String TEAM_KICK_USAGE = " Usage: /team kick <member name>";
    public static String TEAM_KICK_SELF = " You cannot kick yourself from your team!";
    public static String TEAM_KICK_BROADCAST = " <player> was kicked from <team>!";
    /**
     * <mode> is left for the user of this field to fill.
     */
    public static String TEAM_CHAT_MESSAGE = " Toggled chat mode to <mode>!";

    /**
     * The three sethome messages share the team.sethome section in the file.
     */
    public static String TEAM_SETHOME_MESSAGE = " <player> has set a new home for your team!";
    public static String TEAM_SETHOME_NOT_FOUND = " Your team does not have a home!";
    public static String TEAM_SETHOME_USAGE = " Use /team sethome to set a home!";
    public static String TEAM_RANK_USAGE = " Usage: /team rank <player> <new rank>";
    public static String TEAM_RANK_DENIED = " Only team leaders can modify ranks for players!";
    /**
     * Three placeholders: <name>, <player> and <rank>.
     */
    public static String TEAM_RANK_BROADCAST = " <name> moved <player> to rank <rank>!";

    /**
     * Missing file: the current values are written out first, so the file exists with every key
     * for editing and is then read back.
     */
    public static void load() {
        // Only the file's existence is checked. A present file that lacks some keys is not
        // rewritten, so those keys stay absent from it and their messages keep their current
        // values.
        if (!localeFile.exists()) {
            saveLocale();
        }
        // A fresh configuration on each call, so values from an earlier load never mix into this
        // parse.
        YamlConfiguration yaml = new YamlConfiguration();
        try
        {
            // A FileNotFoundException here, caught before its superclass IOException, falls
            // through. The empty config then leaves every message at its current value.
            yaml.load(localeFile);
        }
        catch (FileNotFoundException ignore)
        {
            // ignore
        }
        catch (IOException ex) {
            // Returns before any assignment, so a broken or unreadable file leaves all messages at
            // their current values.
            TeamPlugin.getInstance().getLogger().log(Level.WARNING, "Error loading locale file!", ex);
            return;
        }
        catch (InvalidConfigurationException ex) {
            // Unlike the IOException branch, this log has no exception attached, so the YAML error
            // detail is not recorded.
            TeamPlugin.getInstance().getLogger().log(Level.WARNING, "Locale file is invalid");
            // Malformed YAML leaves every message unchanged, because this return comes before any
            // assignment.
            return;
        }
        // Each lookup falls back to the field's current value, so a missing key keeps its default.
        // On a second load, values from the first load act as the defaults.
        PERMISSION_DENIED = yaml.getString("permission.denied", PERMISSION_DENIED);

        // Dots in the key are section separators, so "team.pdenied" reads the pdenied entry inside
        // the team section.
        TEAM_PERMISSION_DENIED = yaml.getString("team.pdenied", TEAM_PERMISSION_DENIED);
        TEAM_PERMISSION_DENIED_1 = yaml.getString("team.pdenied1", TEAM_PERMISSION_DENIED_1);
        TEAM_DISABLED_IN_WORLD = yaml.getString("team.disabled", TEAM_DISABLED_IN_WORLD);
        TEAM_NOT_IN_TEAM = yaml.getString("team.notinteam", TEAM_NOT_IN_TEAM);
        TEAM_NOT_EXIST = yaml.getString("team.doesntexist", TEAM_NOT_EXIST);
        TEAM_PLAYER_NOT_EXIST = yaml.getString("team.playerdoesntexist", TEAM_PLAYER_NOT_EXIST);
        TEAM_MEMBER_NOT_EXIST = yaml.getString("team.memberdoesntexist", TEAM_MEMBER_NOT_EXIST);
        ALREADY_IN_TEAM_1 = yaml.getString("team.already1", ALREADY_IN_TEAM_1);
        ALREADY_IN_TEAM_2 = yaml.getString("team.already2", ALREADY_IN_TEAM_2);

        // Under team.create: usage, max, money, success and broadcast.
        TEAM_CREATE_USAGE = yaml.getString("team.create.usage", TEAM_CREATE_USAGE);
        TEAM_CREATE_MAX_TEAM_SIZE = yaml.getString("team.create.max", TEAM_CREATE_MAX_TEAM_SIZE);
        TEAM_CREATE_MONEY = yaml.getString("team.create.money", TEAM_CREATE_MONEY);
        TEAM_CREATE_SUCCESS = yaml.getString("team.create.success", TEAM_CREATE_SUCCESS);
        TEAM_CREATE_BROADCAST = yaml.getString("team.create.broadcast", TEAM_CREATE_BROADCAST);

        // Join group, under team.join. TEAM_JOIN_MUST_INVITE uses the shorter key invite.
        TEAM_JOIN_USAGE = yaml.getString("team.join.usage", TEAM_JOIN_USAGE);
        TEAM_JOIN_MUST_INVITE = yaml.getString("team.join.invite", TEAM_JOIN_MUST_INVITE);
        TEAM_JOIN_R_MAX = yaml.getString("team.join.max", TEAM_JOIN_R_MAX);
        TEAM_JOIN_MONEY = yaml.getString("team.join.money", TEAM_JOIN_MONEY);
        TEAM_JOIN_SUCCESS = yaml.getString("team.join.success", TEAM_JOIN_SUCCESS);
        TEAM_JOIN_BROADCAST = yaml.getString("team.join.broadcast", TEAM_JOIN_BROADCAST);

        // Admin group. passtoyourself is the key for TEAM_ADMIN_PTY.
        TEAM_ADMIN_MOD = yaml.getString("team.admin.mod", TEAM_ADMIN_MOD);
        TEAM_ADMIN_USAGE = yaml.getString("team.admin.usage", TEAM_ADMIN_USAGE);
        TEAM_ADMIN_PTY = yaml.getString("team.admin.passtoyourself", TEAM_ADMIN_PTY);
        TEAM_ADMIN_BROADCAST = yaml.getString("team.admin.broadcast", TEAM_ADMIN_BROADCAST);

        // Leave and disband each have their own section, team.leave and team.disband.
        TEAM_LEAVE_LEFT = yaml.getString("team.leave.left", TEAM_LEAVE_LEFT);
        TEAM_DISBAND_MOD = yaml.getString("team.disband.mod", TEAM_DISBAND_MOD);
        TEAM_DISBAND_MESSAGE = yaml.getString("team.disband.message", TEAM_DISBAND_MESSAGE);

        // Tag group. The field suffixes ALP and LEN reuse the key names alp and len.
        TEAM_TAG_USAGE = yaml.getString("team.tag.usage", TEAM_TAG_USAGE);
        TEAM_TAG_BROADCAST = yaml.getString("team.tag.broadcast", TEAM_TAG_BROADCAST);
        TEAM_TAG_ALP = yaml.getString("team.tag.alp", TEAM_TAG_ALP);
        TEAM_TAG_LEN = yaml.getString("team.tag.len", TEAM_TAG_LEN);
        TEAM_TAG_TAKEN = yaml.getString("team.tag.taken", TEAM_TAG_TAKEN);

        // Description, kick and chat texts each sit in their own section under team.
        TEAM_DESC_USAGE = yaml.getString("team.desc.usage", TEAM_DESC_USAGE);
        TEAM_DESC_SUCCESS = yaml.getString("team.desc.success", TEAM_DESC_SUCCESS);
        TEAM_KICK_USAGE = yaml.getString("team.kick.usage", TEAM_KICK_USAGE);
        TEAM_KICK_SELF = yaml.getString("team.kick.self", TEAM_KICK_SELF);
        TEAM_KICK_BROADCAST = yaml.getString("team.kick.broadcast", TEAM_KICK_BROADCAST);
        TEAM_CHAT_MESSAGE = yaml.getString("team.chat.message", TEAM_CHAT_MESSAGE);

        // Sethome and rank groups close the list. Any key added to saveLocale needs a matching
        // line here, or the file's value is never read.
        TEAM_SETHOME_MESSAGE = yaml.getString("team.sethome.message", TEAM_SETHOME_MESSAGE);
        TEAM_SETHOME_NOT_FOUND = yaml.getString("team.sethome.notfound", TEAM_SETHOME_NOT_FOUND);
        TEAM_SETHOME_USAGE = yaml.getString("team.sethome.usage", TEAM_SETHOME_USAGE);
        TEAM_RANK_USAGE = yaml.getString("team.rank.usage", TEAM_RANK_USAGE);
        TEAM_RANK_DENIED = yaml.getString("team.rank.denied", TEAM_RANK_DENIED);
        TEAM_RANK_BROADCAST = yaml.getString("team.rank.broadcast", TEAM_RANK_BROADCAST);
    }

    /**
     * Writes the current values, which are the defaults before load() and the loaded text after
     * it. The keys must match those read in load().
     */
    public static void saveLocale() {
        // A new configuration is filled from scratch, so the saved file holds only these keys.
        // Extra entries a user added to locale.yml are lost when it is rewritten.
        YamlConfiguration yaml = new YamlConfiguration();
        // set with a dotted path creates nested sections, so this writes a permission section
        // holding the key denied.
        yaml.set("permission.denied", PERMISSION_DENIED);

        yaml.set("team.pdenied", TEAM_PERMISSION_DENIED);
        yaml.set("team.pdenied1", TEAM_PERMISSION_DENIED_1);
        yaml.set("team.disabled", TEAM_DISABLED_IN_WORLD);
        yaml.set("team.notinteam", TEAM_NOT_IN_TEAM);
        yaml.set("team.doesntexist", TEAM_NOT_EXIST);
        yaml.set("team.playerdoesntexist", TEAM_PLAYER_NOT_EXIST);
        yaml.set("team.memberdoesntexist", TEAM_MEMBER_NOT_EXIST);
        yaml.set("team.already1", ALREADY_IN_TEAM_1);
        yaml.set("team.already2", ALREADY_IN_TEAM_2);

        // Each group below is written under the same section and key names that load() reads.
        yaml.set("team.create.usage", TEAM_CREATE_USAGE);
        yaml.set("team.create.max", TEAM_CREATE_MAX_TEAM_SIZE);
        yaml.set("team.create.money", TEAM_CREATE_MONEY);
        yaml.set("team.create.success", TEAM_CREATE_SUCCESS);
        yaml.set("team.create.broadcast", TEAM_CREATE_BROADCAST);

        // The join group, written with the same keys, such as invite for TEAM_JOIN_MUST_INVITE,
        // that load() looks up.
        yaml.set("team.join.usage", TEAM_JOIN_USAGE);
        yaml.set("team.join.invite", TEAM_JOIN_MUST_INVITE);
        yaml.set("team.join.max", TEAM_JOIN_R_MAX);
        yaml.set("team.join.money", TEAM_JOIN_MONEY);
        yaml.set("team.join.success", TEAM_JOIN_SUCCESS);
        yaml.set("team.join.broadcast", TEAM_JOIN_BROADCAST);

        yaml.set("team.admin.mod", TEAM_ADMIN_MOD);
        yaml.set("team.admin.usage", TEAM_ADMIN_USAGE);
        yaml.set("team.admin.passtoyourself", TEAM_ADMIN_PTY);
        yaml.set("team.admin.broadcast", TEAM_ADMIN_BROADCAST);

        yaml.set("team.leave.left", TEAM_LEAVE_LEFT);
        yaml.set("team.disband.mod", TEAM_DISBAND_MOD);
        yaml.set("team.disband.message", TEAM_DISBAND_MESSAGE);

        yaml.set("team.tag.usage", TEAM_TAG_USAGE);
        yaml.set("team.tag.broadcast", TEAM_TAG_BROADCAST);
        yaml.set("team.tag.alp", TEAM_TAG_ALP);
        yaml.set("team.tag.len", TEAM_TAG_LEN);
        yaml.set("team.tag.taken", TEAM_TAG_TAKEN);

        yaml.set("team.desc.usage", TEAM_DESC_USAGE);
        yaml.set("team.desc.success", TEAM_DESC_SUCCESS);
        yaml.set("team.kick.usage", TEAM_KICK_USAGE);
        yaml.set("team.kick.self", TEAM_KICK_SELF);
        yaml.set("team.kick.broadcast", TEAM_KICK_BROADCAST);
        yaml.set("team.chat.message", TEAM_CHAT_MESSAGE);

        // Last entries before the write. After this point the configuration holds every message.
        yaml.set("team.sethome.message", TEAM_SETHOME_MESSAGE);
        yaml.set("team.sethome.notfound", TEAM_SETHOME_NOT_FOUND);
        yaml.set("team.sethome.usage", TEAM_SETHOME_USAGE);
        yaml.set("team.rank.usage", TEAM_RANK_USAGE);
        yaml.set("team.rank.denied", TEAM_RANK_DENIED);
        yaml.set("team.rank.broadcast", TEAM_RANK_BROADCAST);
        try
        {
            // A failed write is only logged. load() then finds no file and keeps the defaults.
            yaml.save(localeFile);
        }
        catch (IOException ex) {
            // The exception is passed to the logger, so the cause of the failed write is recorded
            // with the warning.
            TeamPlugin.getInstance().getLogger().log(Level.WARNING, "Error generating localization file: ", ex);
        }
    }

    /**
     * Only the "<permission>" placeholder is replaced, and the text is left unchanged if the
     * message lacks it. With replaceAll, '$' and '\' in the permission act as replacement syntax.
     * For example, "team.create" gives " Permission denied (team.create)".
     */
    public static String getPermissionMessage(String permission) {
        // replaceAll takes a regular expression, but '<' and '>' have no special meaning, so
        // "<permission>" matches literally, and every occurrence is replaced.
        return PERMISSION_DENIED.replaceAll("<permission>", permission);
    }
}

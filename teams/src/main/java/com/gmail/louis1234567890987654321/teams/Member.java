package com.gmail.louis1234567890987654321.teams;

import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Represents a member and its data
 *
 */
public class Member {

    private Team t;
    private boolean mod;
    UUID mUID;
    private String name;

    protected boolean teamChatMode = false;

    private static ArrayList<Member> total = new ArrayList<>();
    Rank r;

    /**
     * The name may be a UUID string or a plain player name. If it parses as a UUID, the stored
     * name becomes that player's name from the offline-player lookup, when the server knows one;
     * else it stays the UUID string. Every instance goes into the
     * static total list, which all lookups search until dispose runs.
     */
    protected Member(Team t, boolean mod, String name) {
        this.t = t;
        this.mod = mod;
        this.name = name;
        mUID = null;

        // UUID.fromString throws on text that is not a UUID. The exception is swallowed so plain
        // names still load, with the UUID of the offline player of that name.
        try {
            mUID = UUID.fromString(name);
        } catch (Exception ex) {

        }
        if (mUID != null) {
            String known = Bukkit.getOfflinePlayer(mUID).getName();
            if (known != null) {
                this.name = known;
            }
        } else {
            mUID = Bukkit.getOfflinePlayer(name).getUniqueId();
        }

        total.add(this);
    }

    /**
     * @return the member's team
     */
    public Team getTeam() {
        return t;
    }

    /**
     * @return Whether the member is the team's moderator
     */
    public boolean isMod() {
        return mod;
    }

    /**
     * @return The member's name
     */
    public String name() {
        return name;
    }

    protected void setTeam(Team t) {
        this.t = t;
    }

    /**
     * Drops this member from the global lookup list, so getByUID and the name lookups stop finding
     * it.
     */
    protected void dispose() {
        for (int i = 0; i < total.size(); i++) {
            if (total.get(i).equals(this)) {
                total.remove(i);
            }
        }
    }

    /**
     * @return The member's UUID, which may be null!
     */
    public UUID getUID() {
        return mUID;
    }

    /**
     * Removes this member from the team.
     * <br>
     * <b><i>If this member is moderator, the team will be disbanded</i></b>
     */
    public void deleteFromTeam() {
        getTeam().removeMember(this);
        this.dispose();
    }

    /**
     * Gets the player associated with this member. <br>
     * <b>This method can return null!</b>
     * <br>
     * The player will be represented by the UUID: {@link Member#getUID() }
     *
     * @return The player
     */
    public Player getPlayer() {
        if (mUID == null) {
            return null;
        }
        return Bukkit.getPlayer(mUID);
    }

    /**
     * @return Whether the member is online
     */
    public boolean isOnline() {
        return getPlayer() != null;
    }

    /**
     * @return Whether the member is in team chat mode
     */
    public boolean isTeamChatMode() {
        return teamChatMode;
    }

    /**
     * Sets team chat mode to on or off for this member
     *
     * @param teamChatMode
     */
    public void setChatMode(boolean teamChatMode) {
        this.teamChatMode = teamChatMode;
    }

    /**
     * Format is "<uuid or name> <mod|notMod>", for example "Steve mod", which is what old_load
     * splits on a space.
     */
    protected String save() {
        String mod = "notMod";
        if (isMod()) {
            mod = "mod";
        }
        if (mUID == null) {
            return name + " " + mod;
        }
        return mUID.toString() + " " + mod;
    }

    /**
     * Returns the first match in creation order. Members without a UUID never match.
     */
    protected static Member getByUID(UUID u) {
        for (Member m : total) {
            if (m.mUID != null && m.mUID.equals(u)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Case-insensitive prefix match, and the first member created wins: "st" can return "Steve"
     * before "Stan".
     */
    protected static Member getBySName(String name) {
        for (Member m : total) {
            if (m.name.toLowerCase().startsWith(name.toLowerCase())) {
                return m;
            }
        }
        return null;
    }

    protected static Member getByName(String name) {
        for (Member m : total) {
            if (m.name.toLowerCase().equals(name.toLowerCase())) {
                return m;
            }
        }
        return null;
    }

    /**
     * Expects "<name or uuid> <mod|notMod>". Only "mod", in any case, makes a moderator; any other
     * second token does not.
     */
    protected static Member old_load(Team t, String f) {
        String[] s = f.split(" ");
        String name = s[0];
        boolean mod = s[1].equalsIgnoreCase("mod");
        return new Member(t, mod, name);
    }

    protected static Member load(Team t, String name, boolean mod) {
        return new Member(t, mod, name);
    }

    protected void setMod(boolean b) {
        this.mod = b;
    }

    /**
     * Moderators pass every check. A member with no rank is fixed to NEWBIE here before checking.
     */
    protected boolean hasRankPermission(String permission) {
        if (isMod()) {
            return true;
        }
        if (r == null) {
            r = Rank.NEWBIE;
        }
        return r.hasPermission(permission);
    }

    /**
     * Gets this member's rank
     *
     * @return The rank
     */
    public Rank getRank() {
        // A member with no rank is fixed to NEWBIE here, as in hasRankPermission.
        if (r == null) {
            r = Rank.NEWBIE;
        }
        return r;
    }

    /**
     * A null rank is ignored and the current rank is kept.
     */
    protected void setRank(Rank r) {
        if (r == null) {
            return;
        }
        this.r = r;
    }

}

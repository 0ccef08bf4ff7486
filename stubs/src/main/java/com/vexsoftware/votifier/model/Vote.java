// Stand-in for Votifier's Vote (not Votifier's code): the player a server list reports a vote for.
package com.vexsoftware.votifier.model;

public class Vote {
    private String username;

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
}

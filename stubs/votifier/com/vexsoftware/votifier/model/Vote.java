// Stand-in for the vote listener library (not served by any registry): the vote a site sent.
package com.vexsoftware.votifier.model;

public class Vote {
    /**
     * Only the username is kept; Votifier's Vote also holds the service name, address and
     * timestamp.
     */
    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}

/*
 * Wraps a User2 with a ServerInfo and a first_login flag, so all three serialize as one unit.
 */
package com.lordavia.electrodrumpad.entity;

import java.io.Serializable;

public class UserAndVipTime implements Serializable {
    private User2 user;
    private ServerInfo server_info;
    private boolean first_login;

    /**
     * getServerInfo and getServer_info read the same field, and the two setters write it. A value
     * written through either name is seen by both getters.
     */
    public ServerInfo getServerInfo() {
        return server_info;
    }

    public ServerInfo getServer_info() {
        return server_info;
    }

    public User2 getUser() {
        return user;
    }

    public boolean isFirst_login() {
        return first_login;
    }

    public void setFirst_login(boolean first_login) {
        this.first_login = first_login;
    }

    public void setServerInfo(ServerInfo server_info) {
        this.server_info = server_info;
    }

    public void setServer_info(ServerInfo server_info) {
        this.server_info = server_info;
    }

    public void setUser(User2 user) {
        this.user = user;
    }

    /**
     * Relies on User2's toString, so the user's subscription fields do not appear.
     */
    @Override
    public String toString() {
        return "UserAndVipTime{" +
                "user=" + user +
                ", server_info=" + server_info +
                ", first_login=" + first_login +
                '}';
    }
}

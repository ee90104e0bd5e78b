/*
 * Holds three role flags for a login and maps them to a list of Role values.
 */
package net.dalnovan.commons.session;

import java.util.ArrayList;
import java.util.List;

import net.dalnovan.commons.Role;

public class Roles {
    private boolean mCommand;
    private boolean mTeam;
    private boolean mDispatch;

    public boolean isCommand() {
        return mCommand;
    }

    public boolean isTeam() {
        return mTeam;
    }

    public boolean isDispatch() {
        return mDispatch;
    }

    public void addTeamMode() {
        mTeam = true;
    }

    public void addCommandMode() {
        mCommand = true;
    }

    public void addDispatch() {
        mDispatch = true;
    }

    /**
     * Dispatch never appears in the list by itself. Command with dispatch or team gives [COMMAND,
     * TEAM]; command alone gives [COMMAND]; team alone gives [TEAM]; dispatch alone or no flag
     * gives an empty list.
     */
    public List<Role> getRoles() {
        List<Role> roles = new ArrayList<>();
        if ((mCommand && mDispatch) || (mCommand && mTeam)) {
            roles.add(Role.COMMAND);
            roles.add(Role.TEAM);
        } else if (mCommand) {
            roles.add(Role.COMMAND);
        } else if (mTeam) {
            roles.add(Role.TEAM);
        }
        return roles;
    }

    @Override
    public String toString() {
        return "Roles{" +
                "Command=" + mCommand +
                ", Team=" + mTeam +
                ", Dispatch=" + mDispatch +
                '}';
    }
}

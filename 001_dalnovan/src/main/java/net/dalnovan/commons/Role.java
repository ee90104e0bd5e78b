package net.dalnovan.commons;

/**
 * An enumeration used to describe what roles an android instance can support
 * when it communicates with VTS and APPSW.
 */
public enum Role {
    
    /**
     * Any android instance that can play any role such as edge client, 
     * command, or team action.
     */
    ANY,
    
    /**
     * An android device fulfilling a command role.
     */
    COMMAND,
    
    /**
     * An android device fulfilling a team action role.
     */
    TEAM;
}

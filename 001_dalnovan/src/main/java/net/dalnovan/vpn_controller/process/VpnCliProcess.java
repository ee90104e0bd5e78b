/*
 * Controls a VPN command-line program: start it with an event listener, queue commands, stop,
 * restart, or check whether it is alive.
 */
package net.dalnovan.vpn_controller.process;

import net.dalnovan.vpn_controller.commands.Command;

public interface VpnCliProcess {
    
    String getExecutablePath();

    void start(VpnCliApiListener vpnListener);
    
    void stop();
    
    void restart(); 
    
    void queueCommand(Command command);

    boolean isAlive();
}

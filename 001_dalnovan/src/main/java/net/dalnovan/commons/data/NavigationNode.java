/*
 * Read-only view of a navigation entry: its ids and parent link, its label and icon, and its
 * secured, status and controllable flags.
 */
package net.dalnovan.commons.data;

public interface NavigationNode {

    public String getEndpointId();

    public NodeType getType();

    public int getId();

    public int getParentId();

    public String getLabel();

    public int getIconResourceId();

    public boolean isSecured();

    public String getStatus();

    public boolean isControllable();

}

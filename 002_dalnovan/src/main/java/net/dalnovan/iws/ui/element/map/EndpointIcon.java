/*
 * Immutable pair of an icon type and id, built by MapBridge.toEndpointIcon and copied into an
 * endpoint's "type" and "iconIndex" fields.
 */
package net.dalnovan.iws.ui.element.map;

final class EndpointIcon
{
    private final String type;
    private final String id;

    public EndpointIcon(String type, String id)
    {
        this.type = type;
        this.id = id;
    }

    public final String getType()
    {
        return type;
    }

    public final String getId()
    {
        return id;
    }
}

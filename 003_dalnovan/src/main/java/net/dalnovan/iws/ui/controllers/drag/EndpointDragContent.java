package net.dalnovan.iws.ui.controllers.drag;

/**
 * Drop behaviour rebuilt from drag text by EndpointDragSerializer.deserialize.
 */
public interface EndpointDragContent
{

    /**
     * Do an endpoint drop action based on drag data
     */
    void doDrop();
}

package net.dalnovan.iws.ui.element.map;

/**
 * A factory class to create map elements.
 */
public final class ElementFactory
{
    /**
     * Passes rootUrl unchanged to the MapElement constructor.
     */
    public static MapElement create(String rootUrl)
    {
        return new MapElement(rootUrl);
    }

    public static MapElement create()
    {
        return new MapElement();
    }
}

package net.dalnovan.iws.ui.controllers.tree.components;

import javafx.scene.layout.HBox;

import net.dalnovan.iws.ui.controllers.tree.items.EndpointItemController;
import net.dalnovan.iws.ui.controllers.tree.items.FavoriteItemController;
import net.dalnovan.iws.ui.controllers.tree.items.LabeledItemController;
import net.dalnovan.iws.ui.controllers.tree.items.NavigationItemController;
import net.dalnovan.iws.ui.controllers.tree.items.SearchItemController;
import net.dalnovan.iws.ui.element.Pair2;

/**
 * Lazily inflates and caches one panel per item kind. Each CTreeViewCell owns its own instance, so
 * panels are reused across that cell's updates.
 */
final class ItemInflater {

    private Pair2<HBox, NavigationItemController> navigation;
    private Pair2<HBox, EndpointItemController>           endpoint;
    private Pair2<HBox, FavoriteItemController> favorite;
    private Pair2<HBox, LabeledItemController> labeled;
    private Pair2<HBox, SearchItemController> search;

    /**
     * Applied to panels inflated after setFontScale. It starts at 0.0, so panels inflated before
     * the first setFontScale call get scale 0 until then.
     */
    private double fontScale;

    /**
     * Sets the desired font scale to be set on existing components and any newly loaded components.
     *
     * @param aFontScale The desired scale of the font items
     */
    public final void setFontScale(double aFontScale) {
        // Only panels already inflated are updated here; the rest pick up fontScale when they are
        // created.
        if (navigation != null) navigation.getSecond().setFontScale(aFontScale);
        if (endpoint != null) endpoint.getSecond().setFontScale(aFontScale);
        if (favorite != null) favorite.getSecond().setFontScale(aFontScale);
        if (labeled != null) labeled.getSecond().setFontScale(aFontScale);
        if (search != null) search.getSecond().setFontScale(aFontScale);

        this.fontScale = aFontScale;
    }

    /**
     * Gets the navigation panel and its controller, inflating them on first use.
     *
     * @return HBox and controller, or null if inflating failed.
     */
    public final Pair2<HBox, NavigationItemController> getNavigation() {
        // Failures are logged and swallowed. The field stays null, so the caller gets null and the
        // next call tries inflating again.
        try {
            if (navigation == null) {
                navigation = NavigationItemController.create();
                // The stored scale is applied right after inflation, before the panel is first
                // shown.
                navigation.getSecond().setFontScale(fontScale);
            }
        } catch (Exception ex) {
            CTreeViewCell.LOGGER.error("Unable to inflate nav", ex);
        }

        return navigation;
    }

    /**
     * Gets the endpoint panel and its controller, inflating them on first use.
     *
     * @return HBox and controller, or null if inflating failed.
     */
    public final Pair2<HBox, EndpointItemController> getEndpoint() {
        // Same lazy, retry-on-failure behaviour as getNavigation.
        try {
            if (endpoint == null) {
                endpoint = EndpointItemController.create();
                endpoint.getSecond().setFontScale(fontScale);
            }
        } catch (Exception ex) {
            CTreeViewCell.LOGGER.error("Unable to inflate end", ex);
        }

        return endpoint;
    }

    /**
     * Gets the favorite panel and its controller, inflating them on first use.
     *
     * @return HBox and controller, or null if inflating failed.
     */
    public final Pair2<HBox, FavoriteItemController> getFavorite() {
        // Same lazy, retry-on-failure behaviour as getNavigation.
        try {
            if (favorite == null) {
                favorite = FavoriteItemController.create();
                favorite.getSecond().setFontScale(fontScale);
            }
        } catch (Exception ex) {
            CTreeViewCell.LOGGER.error("Unable to inflate fav", ex);
        }

        return favorite;
    }

    /**
     * Gets the labeled panel and its controller, inflating them on first use.
     *
     * @return HBox and controller, or null if inflating failed.
     */
    public final Pair2<HBox, LabeledItemController> getLabeled() {
        // Same lazy, retry-on-failure behaviour as getNavigation.
        try {
            if (labeled == null) {
                labeled = LabeledItemController.create();
                labeled.getSecond().setFontScale(fontScale);
            }
        } catch (Exception ex) {
            CTreeViewCell.LOGGER.error("Unable to inflate fav", ex);
        }

        return labeled;
    }

    /**
     * Gets the search panel and its controller, inflating them on first use.
     *
     * @return HBox and controller, or null if inflating failed.
     */
    public final Pair2<HBox, SearchItemController> getSearch() {
        // Same lazy, retry-on-failure behaviour as getNavigation.
        try {
            if (search == null) {
                search = SearchItemController.create();
                search.getSecond().setFontScale(fontScale);
            }
        } catch (Exception ex) {
            CTreeViewCell.LOGGER.error("Unable to inflate fav", ex);
        }

        return search;
    }

}

/*
 * Opens a tree along a saved list of SelectorPath uuids, one level at a time. Each level's items
 * come from the client's selectors manager, and matching items are expanded. The constructor calls
 * dispose on the tree manager, and finish calls attach before running the onComplete callback.
 * When a level's stash is not ready, navigation waits for a GetRootSelectorEvent or
 * GetSelectorChildrenEvent of the same selector type and then calls navigate again. A three-second
 * timeout, re-armed at every step, ends a walk that stalls. It then expands the deepest entry
 * reached and finishes one second later.
 */
package net.dalnovan.iws.ui.controllers.tree;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.dalnovan.eii.client.Stash;
import net.dalnovan.eii.client.data.SelectorItem;
import net.dalnovan.eii.client.data.SelectorType;
import net.dalnovan.eii.client.event.selector.GetRootSelectorEvent;
import net.dalnovan.eii.client.event.selector.GetSelectorChildrenEvent;
import net.dalnovan.eii.client.scheduler.ScheduledTask;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.preferences.SelectorPath;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.controllers.tree.selector.BaseTreeController;
import net.dalnovan.iws.ui.controllers.tree.selector.SelectorTreeController;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public final class TreeNavigator {

    private final ApplicationContext context;
    private final BaseTreeController treeManager;
    private final List<SelectorPath> path;
    private final SelectorType selectorType;
    /**
     * Index into path of the deepest entry matched so far; -1 until the root level matches.
     */
    private int currentIndex = -1;
    private ScheduledTask timeoutTask;
    private Runnable onComplete;

    /**
     * The constructor registers for events and arms the timeout at once, so navigate should follow
     * straight away, as in TreeEndpointController.navigateTree.
     */
    public TreeNavigator(ApplicationContext context, SelectorTreeController treeManager, SelectorType selectorType, List<SelectorPath> path) {
        this.context = context;
        this.path = path;
        this.treeManager = treeManager;
        this.selectorType = selectorType;
        context.register(this);
        this.treeManager.dispose();
        scheduleStep();
    }

    /**
     * Returns this for chaining, and must be called before navigate, because an empty path
     * finishes inside navigate itself.
     */
    public final TreeNavigator setOnComplete(Runnable onComplete) {
        this.onComplete = onComplete;
        return this;
    }

    private void scheduleStep() {
        // The earlier timeout is cancelled, so a walk ends only after three seconds with no
        // progress.
        if (timeoutTask !=null) timeoutTask.cancel();
        this.timeoutTask = FxUtils.scheduler.run(3, TimeUnit.SECONDS, () -> {
            FxUtils.runLater(() -> {
                context.unregister(this);
                // if currentIndex==-1 we reached no points
                if (currentIndex >= 0) {
                    // Stopping short of the final entry still expands the deepest item reached, so
                    // the user sees partial progress.
                    if (currentIndex != path.size() - 1) {
                        FxUtils.runLater(this::expandCurrent);
                    }
                }
                // The one-second delay before attach and onComplete lets the posted expansion run
                // first.
                FxUtils.scheduler.run(1, TimeUnit.SECONDS, () -> FxUtils.runLater(this::finish));
            });
        });
    }

    /**
     * Leaves are not expanded, and an uuid not found in the tree is silently skipped.
     */
    private void expandCurrent() {
        treeManager.findItem(path.get(currentIndex).getUuid())
                .ifPresent(item -> {
                    if (!item.isLeaf()) item.setExpanded(true);
                });
    }

    private void finish() {
        treeManager.attach();
        if (onComplete != null) onComplete.run();
    }

    public final void navigate() {
        // With nothing to walk, the timeout is cancelled and the walk finishes at once.
        if (path.size() == 0) {
            context.unregister(this);
            timeoutTask.cancel();
            finish();
            return;
        }
        // The final entry is reached; for a non-leaf, its own children must be loaded before the
        // last expansion.
        if (currentIndex == path.size() - 1) {
            // Wait until my selectors are ready
            if (path.get(currentIndex).isLeaf() == false) {
                Stash<List<SelectorItem>> stash = context.getClientSession().getSelectorsManager()
                        .getChildren(path.get(currentIndex).getUuid(), selectorType);
                // Returns while the children are absent or still updating; a later children event
                // calls navigate again, with the timeout still armed.
                if (stash==null || stash.isPendingUpdate()) return;
            }
            context.unregister(this);
            TreeEndpointController.LOGGER.info("Startup scrollTo: {}", path.get(currentIndex));
            // The timeout is cancelled so that finish is scheduled only from this branch.
            timeoutTask.cancel();
            FxUtils.runLater(this::expandCurrent);
            FxUtils.scheduler.run(1, TimeUnit.SECONDS, () -> FxUtils.runLater(this::finish));
        } else {
            // At index -1 the root selectors are looked up; otherwise the children of the current
            // entry.
            Stash<List<SelectorItem>> stash =
                    (currentIndex == -1) ?
                    context.getClientSession().getSelectorsManager().getRootSelector(selectorType)
                    :
                    context.getClientSession().getSelectorsManager().getChildren(path.get(currentIndex).getUuid(), selectorType);

            // Without a stash there is nothing to scan yet; the matching event retries.
            if (stash==null) return;
            scheduleStep();
            List<SelectorItem> list = stash.get();
            for(SelectorItem item : list) {
                // Example: path [A, B, C] at index -1 with A among the roots moves to index 0,
                // expands A, then looks for B among A's children. StringUtils.equals copes with
                // null uuids.
                if (StringUtils.equals(item.getUuid(), path.get(currentIndex + 1).getUuid())) {
                    currentIndex++;
                    expandCurrent();
                    navigate();
                    break;
                }
            }
        }
    }

    @Subscribe
    public final void getRoot(GetRootSelectorEvent event) {
        if (event.hasError()) {
            return;
        }
        // Only events for this navigator's selector type move the walk along.
        if (event.getLeafType()==selectorType) {
            FxUtils.runLater(this::navigate);
        }
    }

    @Subscribe
    public final void getChild(GetSelectorChildrenEvent event) {
        if (event.hasError()) {
            return;
        }
        if (event.getLeafType()==selectorType) {
            FxUtils.runLater(this::navigate);
        }
    }
}

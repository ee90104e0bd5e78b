/*
 * Tree node for one talkgroup: it takes its label from the talkgroup's name, reports the TALKGROUP
 * tree type, hands context-menu creation to TreeMenuBuilder, and offers no clipboard content or
 * drag image.
 */
package net.dalnovan.iws.ui.controllers.tree.items;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.input.ClipboardContent;

import net.dalnovan.commons.data.Talkgroup;
import net.dalnovan.iws.ui.controllers.tree.TreeMenuBuilder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TalkgroupTreeItem extends BaseEdgeItem {
    private final Logger LOGGER = LogManager.getLogger(TalkgroupTreeItem.class);
    private final Talkgroup mTalkgroup;

    public TalkgroupTreeItem( Talkgroup talkgroup) {
        mTalkgroup = talkgroup;
    }

    public Talkgroup getTalkgroup(){
        return mTalkgroup;
    }

    @Override
    public ClipboardContent getClipboardContent(TreeItem<EdgeTreeItem> treeItem) {
        return null;
    }

    @Override
    public Image getDragImage() {
        return  null;
    }

    @Override
    public String getLabel() {
        // Requires a non-null talkgroup, although hashCode tolerates null.
        return mTalkgroup.getName();
    }

    @Override
    public TreeType getTreeType() {
        return TreeType.TALKGROUP;
    }

    @Override
    public ContextMenu createContextMenu(TreeView treeView, TreeItem treeItem) {
        return   TreeMenuBuilder.createTalkgroupMenu(treeView,treeItem);
    }


    @Override
    public int hashCode() {
        // Hashes only the talkgroup: a null talkgroup gives 31, otherwise the result is 31 plus
        // the talkgroup's hash.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mTalkgroup == null) ? 0 : mTalkgroup.hashCode());
        return result;
    }

}

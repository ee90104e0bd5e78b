/*
 * Holds one icon id and its selected flag; the id is set once at construction and the flag starts
 * false.
 */
package net.dalnovan.iws.ui.dialogs.smartlist;

public class SearchContent {
    private String mIconId;
    private boolean mSelected;

    public SearchContent(String iconId){
        mIconId = iconId;
    }

    public String getIconId(){
        return mIconId;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}

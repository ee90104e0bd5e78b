/*
 * Mutable NavigationNode built by chaining setters that return the same object. Equality and
 * hashing use only id, parent id, endpoint id, type and label. Nodes that differ just in icon,
 * secured, status or controllable are therefore equal.
 */
package net.dalnovan.commons.data;

public class NavigationNodeImpl implements NavigationNode {

    private String mEndpointId;
    private NodeType mNodeType;
    private String mLabel;
    /**
     * Stays -1 until setIconResourceId is called, unlike the int ids, which default to 0.
     */
    private int mResourceId = -1;
    private boolean mSecure;
    private String mStatus;
    private boolean mControllable;
    private int mId;
    private int mParentId;

    @Override
    public int getId() {
        return mId;
    }

    public NavigationNodeImpl setId(int id) {
        this.mId = id;
        return this;
    }

    @Override
    public int getParentId() {
        return mParentId;
    }

    public NavigationNodeImpl setParentId(int parentId) {
        this.mParentId = parentId;
        return this;
    }

    @Override
    public String getEndpointId() {
        return mEndpointId;
    }

    public NavigationNodeImpl setEndpointId(String endpointId) {
        this.mEndpointId = endpointId;
        return this;
    }

    @Override
    public NodeType getType() {
        return mNodeType;
    }

    public NavigationNodeImpl setType(NodeType type) {
        this.mNodeType = type;
        return this;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    public NavigationNodeImpl setLabel(String label) {
        this.mLabel = label;
        return this;
    }

    @Override
    public int getIconResourceId() {
        return mResourceId;
    }

    public NavigationNodeImpl setIconResourceId(int resourceId) {
        this.mResourceId = resourceId;
        return this;
    }

    @Override
    public boolean isSecured() {
        return mSecure;
    }

    public NavigationNodeImpl setSecured(boolean secured) {
        this.mSecure = secured;
        return this;
    }

    @Override
    public String getStatus() {
        return mStatus;
    }

    public NavigationNodeImpl setStatus(String status) {
        this.mStatus = status;
        return this;
    }

    @Override
    public boolean isControllable() {
        return mControllable;
    }

    public NavigationNodeImpl setControllable(boolean controllable) {
        this.mControllable = controllable;
        return this;
    }

    /**
     * The getClass check means a subclass instance never equals a NavigationNodeImpl.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NavigationNodeImpl that = (NavigationNodeImpl) o;

        if (mId != that.mId) return false;
        if (mParentId != that.mParentId) return false;
        if (mEndpointId != null ? !mEndpointId.equals(that.mEndpointId) : that.mEndpointId != null)
            return false;
        // Enum constants are singletons, so comparing references is enough, and two null types
        // also match.
        if (mNodeType != that.mNodeType) return false;
        return mLabel != null ? mLabel.equals(that.mLabel) : that.mLabel == null;

    }

    /**
     * Combines the same five fields as equals, multiplying by 31 at each step. Example: null
     * endpoint id, type and label with id 2 and parent id 1 give 0, 0, 0, then 2, then 31*2+1 =
     * 63. The type's enum hash is identity-based, so results differ between runs.
     */
    @Override
    public int hashCode() {
        int result = mEndpointId != null ? mEndpointId.hashCode() : 0;
        result = 31 * result + (mNodeType != null ? mNodeType.hashCode() : 0);
        result = 31 * result + (mLabel != null ? mLabel.hashCode() : 0);
        result = 31 * result + mId;
        result = 31 * result + mParentId;
        return result;
    }
}

/*
 * Holds integer-keyed level names, an id, a node id and a node type, produced by the nested
 * Builder through chained calls and createParameters. The instance has no setters. However, the
 * Builder's map is handed over by reference, so addLevel calls made after createParameters also
 * appear in parameters that were already created.
 */
package net.dalnovan.commons.data;

import java.util.HashMap;

public class HierarchyParameters {

	private final HashMap<Integer, String> mLevelNames;
	private final String mId;
	private final String mNodeId;
	private final NodeType mNodeType;

	protected HierarchyParameters(HashMap<Integer, String> levelNames, String id, String nodeId, NodeType nodeType) {
		mLevelNames = levelNames;
		mId = id;
		mNodeId = nodeId;
		mNodeType = nodeType;
	}

	/**
	 * Returns null for a level that was never added.
	 */
	public String getLevel(int level) {
		return mLevelNames.get(level);
	}

	public String getLeaf() {
		// Takes the map size as the highest level number, which holds only when levels run from 1
		// without gaps. With levels 1, 2, 3 the size is 3 and the leaf is level 3; with levels 0,
		// 1, 2 the size is still 3 and this returns null.
		return mLevelNames.get(mLevelNames.size());
	}

	public int getLevelCount() {
		return mLevelNames.size();
	}

	public String getId() {
		return mId;
	}

	public String getNodeId() {
		return mNodeId;
	}

	public NodeType getNodeType() {
		return mNodeType;
	}

	public static class Builder {

		private HashMap<Integer, String> mLevelNames;

		private String mId;
		private String mNodeId;
		/**
		 * Stays null unless nodeType is called before createParameters.
		 */
		private NodeType mNodeType = null;

		public Builder() {
			mLevelNames = new HashMap<Integer, String>();
		}

		public Builder addLevel(int level, String levelName) {
			// Adding the same level number twice keeps only the later name.
			mLevelNames.put(level, levelName);
			return this;
		}

		public Builder nodeType(NodeType node) {
			mNodeType = node;
			return this;
		}

		public Builder id(String id) {
			mId = id;
			return this;
		}

		public Builder nodeId(String nodeId) {
			mNodeId = nodeId;
			return this;
		}

		public HierarchyParameters createParameters() {
			HierarchyParameters hierarchyParms =
				new HierarchyParameters(mLevelNames, mId, mNodeId, mNodeType);
			return hierarchyParms;
		}
	}

}

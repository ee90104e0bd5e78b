/*
 * Builds a node record of parent, uuid and label. create writes the three values into a JSON
 * object and lets Gson deserialize it. The SerializedName keys match the keys written by create.
 */
package net.dalnovan.iws.storage;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class NodeFactory {

	@SerializedName("parent")
	private String parent;

	@SerializedName("uuid")
	private String uuid;

	@SerializedName("label")
	private String label;

	public static NodeFactory create(String parent, String uuid, String label) {

		JSONObject jsonObject = new JSONObject();
		Gson gson = new Gson();

		// org.json's put removes a key when given a null value. Gson then finds no such key and
		// leaves that field null, so a null argument reads back as null.
		jsonObject.put("parent", parent);
		jsonObject.put("uuid", uuid);
		jsonObject.put("label", label);

		return gson.fromJson(jsonObject.toString(), NodeFactory.class);
	}

	public final String getParent() {
		return parent;
	}

	public final String getUuid() {
		return uuid;
	}

	public final String getLabel() {
		return label;
	}
	
}

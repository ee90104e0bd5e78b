/*
 * Implements TimConnection by turning each call into one JSON request sent through the injected
 * HttpJson. Each method builds a small criteria JSONObject and wraps it with a request code via
 * createJSONRequestString. It then sends the request with put and maps the reply, cast to a
 * JSONArray or JSONObject, into strings, TalkgroupEndpoint objects or metadata objects. Talkgroup
 * names are URL-encoded as UTF-8 when sent and decoded when listed, while endpoint ids go out as
 * given. A JSONException from building or parsing becomes a ServiceException naming the endpoint,
 * type or talkgroup, and since no state is kept beyond the HttpJson, calls need no particular
 * order.
 */
package net.dalnovan.commons.service;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.http.HttpJson;
import net.dalnovan.commons.http.message.TalkgroupEndpoint;
import net.dalnovan.commons.http.message.TalkgroupEndpointMetadata;
import net.dalnovan.commons.http.message.TalkgroupMetadata;
import net.dalnovan.commons.session.SessionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientJsonImpl implements TimConnection {
	/**
	 * Set once by the constructor and used by every method; if null is passed in, each method
	 * fails with NullPointerException at its first use.
	 */
	private HttpJson mHttpJson;

	public ClientJsonImpl(HttpJson httpJson) {
		super();
		mHttpJson = httpJson;
	}
	
	@Override
	public List<String> getTalkgroupsByCreator(String endpointId) throws ServiceException {
		List<String> tgList = new ArrayList<>();
		try {
			JSONObject jsonCrt = new JSONObject();
			// The creator's endpoint id goes under key CT unencoded; createTalkgroup and
			// takeAllTalkgroupsOffline use the same key for the creator.
			jsonCrt.put("CT", endpointId);
			String payload = mHttpJson.createJSONRequestString("LIST_CTG", jsonCrt);
			// The reply must be a JSON array; any other shape raises ClassCastException, which is
			// not a JSONException and so leaves the method without being wrapped.
			JSONArray array = (JSONArray) mHttpJson.put(payload);
			for (int i = 0; i < array.length(); i++) {
				String tgname = array.optString(i);
				// Names arrive form-encoded and are decoded here, e.g. "Fire+Ops+%232" becomes
				// "Fire Ops #2"; optString yields "" for a missing element.
				tgList.add(decode(tgname));
			}
		} catch (JSONException e) {
			throw new ServiceException("An error occurred creating the talkgroup list for endpoint " + endpointId, e);
		}
		return tgList;
	}

	@Override
	public List<String> getAllTalkgroups() throws ServiceException {
		List<String> tgList = new ArrayList<>();
		try {
			// This request has no criteria, so null is passed where the JSONObject would go.
			String payload = mHttpJson.createJSONRequestString("LIST_ALLTG", null);
			JSONArray array = (JSONArray) mHttpJson.put(payload);
			for (int i = 0; i < array.length(); i++) {
				String tgname = array.optString(i);
				tgList.add(decode(tgname));
			}
		} catch (JSONException e) {
			throw new ServiceException("An error occurred getting all talkgroups", e);
		}
		return tgList;
	}

	@Override
	public List<TalkgroupEndpoint> getAllEndpoints() throws ServiceException {
		List<TalkgroupEndpoint> epList = new ArrayList<>();
		try {
			String payload = mHttpJson.createJSONRequestString("LIST_EP", null);
			JSONArray array = (JSONArray) mHttpJson.put(payload);
			for (int i = 0; i < array.length(); i++) {
				// Only the name is filled in, taken as received without decoding; endpoint id and
				// agency stay unset.
				TalkgroupEndpoint ep = new TalkgroupEndpoint().setName(array.optString(i));
				epList.add(ep);
			}
		} catch (JSONException e) {
			throw new ServiceException("An error occurred getting all endpoints", e);
		}
		return epList;
	}

	@Override
	public List<String> getAllTalkgroupsWithType(String type) throws ServiceException {
		List<String> tgList = new ArrayList<>();
		try {
			JSONObject jsonCrt = new JSONObject();
			// The type goes under TP, the same key createTalkgroup uses, and is not encoded.
			jsonCrt.put("TP", type);
			String payload = mHttpJson.createJSONRequestString("LIST_TTG", jsonCrt);
			JSONArray array = (JSONArray) mHttpJson.put(payload);
			for (int i = 0; i < array.length(); i++) {
				String tgname = array.optString(i);
				tgList.add(decode(tgname));
			}
		} catch (JSONException e) {
			throw new ServiceException("An error occurred creating the talkgroup list for type " + type, e);
		}
		return tgList;
	}

	@Override
	public List<String> getTalkgroupsMemberIsPartOf(String endpointId) throws ServiceException {
		List<String> tgList = new ArrayList<>();
		try {
			JSONObject jsonCrt = new JSONObject();
			// Unlike getTalkgroupsByCreator, the endpoint id goes under ID, the key also used by
			// the member add and remove calls.
			jsonCrt.put("ID", endpointId);
			String payload = mHttpJson.createJSONRequestString("LIST_EPTG", jsonCrt);
			JSONArray array = (JSONArray) mHttpJson.put(payload);
			for (int i = 0; i < array.length(); i++) {
				String tgname = array.optString(i);
				tgList.add(decode(tgname));
			}
		} catch (JSONException e) {
			throw new ServiceException("An error occurred creating the talkgroup list for endpoint " + endpointId, e);
		}
		return tgList;
	}

	@Override
	public List<TalkgroupEndpoint> getMembersInTalkgroup(String tgName) throws ServiceException {
		List<TalkgroupEndpoint> members = new ArrayList<>();
		try {
			JSONObject jsonCrt = new JSONObject();
			// The name is encoded just as createTalkgroup encodes it, so "Fire Ops #2" is sent as
			// "Fire+Ops+%232".
			jsonCrt.put("TG", encode(tgName));
			String payload = mHttpJson.createJSONRequestString("LIST_MEM", jsonCrt);
			JSONArray array = (JSONArray) mHttpJson.put(payload);
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws JSONException when an element is not an object, so one bad
				// entry fails the whole call with ServiceException and no partial list is
				// returned.
				JSONObject object = array.getJSONObject(i);
				String epId = object.optString("EP_ID", "");
				// EP_ID is split on "/" and parts 1 and 2 become agency and name: "a/b/c" gives
				// agency "b" and name "c". An id with fewer than three parts, including the ""
				// default, throws ArrayIndexOutOfBoundsException, which is not wrapped.
				String[] split = epId.split("/");
				TalkgroupEndpoint endpoint = new TalkgroupEndpoint().setEndpointId(epId)
						.setAgency(split[1]).setName(split[2]);
				members.add(endpoint);
			}
		} catch (JSONException e) {
			throw new ServiceException("An error occurred creating the members list for talkgroup " + tgName, e);
		}
		return members;
	}

	@Override
	public TalkgroupMetadata getMetadataForTalkgroup(String tgName) throws ServiceException {
		TalkgroupMetadata metadata = new TalkgroupMetadata();
		// The name is set before the request, so the returned object carries it even though the
		// reply is never read for a name.
		metadata.setName(tgName);
		try {
			JSONObject jsonCrt = new JSONObject();
			jsonCrt.put("TG", encode(tgName));
			String payload = mHttpJson.createJSONRequestString("LIST_TGMD", jsonCrt);
			JSONObject object = (JSONObject) mHttpJson.put(payload);
			String typeString = object.optString("Type");
			// Type starts as UNKNOWN and changes only for "MANAGED" or "ADHOC" in any letter case;
			// a missing Type gives "" and stays UNKNOWN.
			Incident.Type type = Incident.Type.UNKNOWN;
			if ("MANAGED".equalsIgnoreCase(typeString)) {
				type = Incident.Type.TALKGROUP_MANAGED;
			} else if ("ADHOC".equalsIgnoreCase(typeString)) {
				type = Incident.Type.TALKGROUP_ADHOC;
			}
			// Active becomes the string "true" only for "yes" in any case; any other value, or a
			// missing key defaulted to "no", gives "false".
			metadata.setActive((object.optString("Active", "no").equalsIgnoreCase("yes")) ? "true" : "false")
					.setCreator(object.optString("Creator")).setType(type);
			
		} catch (JSONException e) {
			throw new ServiceException("An error occurred getting metadata for talkgroup " + tgName, e);
		}
		return metadata;
	}
	
	@Override
	public List<String> getBlockingEndpoints(String endpointId) throws ServiceException {
		List<String> blockingEndpoints = new ArrayList<>();
		try {
			JSONObject jsonCrt = new JSONObject();
			jsonCrt.put("ID", endpointId);
			String payload = mHttpJson.createJSONRequestString("LIST_H8ME", jsonCrt);
			JSONArray array = (JSONArray) mHttpJson.put(payload);
			for(int i=0; i < array.length(); i++) {
				// Blocking endpoints are returned as raw strings, neither decoded nor split into
				// agency and name.
				blockingEndpoints.add(array.optString(i));
			}
		} catch (JSONException e) {
			throw new ServiceException("An error occurred creating blockingEndpoints list for: " + endpointId, e);
		}
		return blockingEndpoints;
	}
	
	@Override
	public List<TalkgroupEndpoint> getBlockedEndpoints(String endpointId) throws ServiceException {
		List<TalkgroupEndpoint> blockedEndpoints = new ArrayList<>();
		try {
			JSONObject jsonCrt = new JSONObject();
			jsonCrt.put("ID", endpointId);
			String payload = mHttpJson.createJSONRequestString("LIST_D2ME", jsonCrt);
			JSONArray array = (JSONArray) mHttpJson.put(payload);
			for(int i = 0; i < array.length(); i++) {
				String blockedEp = array.optString(i);
				// Each entry is split like EP_ID in getMembersInTalkgroup, so "a/b/c" gives agency
				// "b" and name "c", and the full string is kept as the endpoint id.
				String[] split = array.optString(i).split("/");
				TalkgroupEndpoint endpoint = new TalkgroupEndpoint().setEndpointId(blockedEp)
						.setAgency(split[1]).setName(split[2]);
				blockedEndpoints.add(endpoint);
			}
		} catch (JSONException e) {
			throw new ServiceException("An error occurred creating blockingEndpoints list for: " + endpointId, e);
		}
		return blockedEndpoints;
	}
	
	@Override
	public void unblockMember(String blockingEndpoint, String blockedEndpoint) throws ServiceException {
		try {
			JSONObject jsonCrt = new JSONObject();
			// B_ID carries the first parameter and R_ID the second, so swapping the arguments
			// swaps the roles sent.
			jsonCrt.put("B_ID", blockingEndpoint);
			jsonCrt.put("R_ID", blockedEndpoint);
			String payload = mHttpJson.createJSONRequestString("UB_MEM", jsonCrt);
			// The reply of put is discarded here and in the other update calls, so a failure is
			// seen only as an exception.
			mHttpJson.put(payload);
		} catch (JSONException e) {
			throw new ServiceException("An error occurred unblocking member: " + blockedEndpoint, e);
		}
	}

	@Override
	public void createTalkgroup(String endpointId, String type, String tgName) throws ServiceException {
		try {
			JSONObject jsonCrk = new JSONObject();
			// All three criteria share keys with the list calls: CT for creator, TP for type, TG
			// for the encoded name.
			jsonCrk.put("CT", endpointId);
			jsonCrk.put("TP", type);
			jsonCrk.put("TG", encode(tgName));
			String payload = mHttpJson.createJSONRequestString("CRT_TG", jsonCrk);
			mHttpJson.put(payload);
		} catch (JSONException e) {
			throw new ServiceException("An error occurred creating talkgroup: " + tgName, e);
		}
	}
	
	@Override
	public void deleteTalkgroup(String tgName) throws ServiceException {
		try {
			JSONObject jsonCrk = new JSONObject();
			jsonCrk.put("TG", encode(tgName));
			String payload = mHttpJson.createJSONRequestString("DEL_TG", jsonCrk);
			mHttpJson.put(payload);
		} catch (JSONException e) {
			throw new ServiceException("An error occurred creating talkgroup: " + tgName, e);
		}
	}


	@Override
	public void takeAllTalkgroupsOffline(String endpointId) throws ServiceException {
		try {
			JSONObject jsonCrt = new JSONObject();
			// Keyed by creator under CT, unlike takeSpecificTalkgroupOffline, which sends a single
			// encoded talkgroup name under TG.
			jsonCrt.put("CT", endpointId);
			String payload = mHttpJson.createJSONRequestString("TG_OFL", jsonCrt);
			mHttpJson.put(payload);
		} catch (JSONException e) {
			throw new ServiceException("An error occurred taking all TGs offline for: " + endpointId, e);
		}
	}

	@Override
	public void takeSpecificTalkgroupOffline(String tgName) throws ServiceException {
		try {
			JSONObject jsonCrt = new JSONObject();
			jsonCrt.put("TG", encode(tgName));
			String payload = mHttpJson.createJSONRequestString("TG_OFL2", jsonCrt);
			mHttpJson.put(payload);
		} catch (JSONException e) {
			throw new ServiceException("An error occurred taking specific talkgroup offline: " + tgName, e);
		}
	}

	@Override
	public void takeSpecificTalkgroupOnline(String tgName) throws ServiceException {
		try {
			JSONObject jsonCrt = new JSONObject();
			jsonCrt.put("TG", encode(tgName));
			String payload = mHttpJson.createJSONRequestString("TG_ONL2", jsonCrt);
			mHttpJson.put(payload);
		} catch (JSONException e) {
			throw new ServiceException("An error occurred taking specific talkgroup online: " + tgName, e);
		}
	}

	@Override
	public void addTalkgroupMember(String endpointId, String tgName, boolean isChannel) throws ServiceException {
		try {
			JSONObject jsonCrt = new JSONObject();
			jsonCrt.put("TG", encode(tgName));
			jsonCrt.put("ID", endpointId);
			// isChannel is put as a JSON boolean, not as a string.
			jsonCrt.put("CH", isChannel);
			String payload = mHttpJson.createJSONRequestString("ADD_MEM", jsonCrt);
			mHttpJson.put(payload);
		} catch (JSONException e) {
			throw new ServiceException("An error occurred adding " + endpointId + " to TG " + tgName, e);
		}
	}

	@Override
	public void removeTalkgroupMember(String endpointId, String tgName) throws ServiceException {
		try {
			JSONObject jsonCrt = new JSONObject();
			jsonCrt.put("TG", encode(tgName));
			jsonCrt.put("ID", endpointId);
			String payload = mHttpJson.createJSONRequestString("DEL_MEM", jsonCrt);
			mHttpJson.put(payload);
		} catch (JSONException e) {
			throw new ServiceException("An error occurred removing " + endpointId + " from TG " + tgName, e);
		}
	}
	
	@Override
	public TalkgroupEndpointMetadata getMetadataForEndpoint(String endpointId) throws ServiceException {
		TalkgroupEndpointMetadata metadata = new TalkgroupEndpointMetadata();
		metadata.setEndpointId(endpointId);
		try {
			JSONObject jsonCrt = new JSONObject();
			jsonCrt.put("ID", endpointId);
			String payload = mHttpJson.createJSONRequestString("LIST_EPMD", jsonCrt);
			JSONObject object = (JSONObject) mHttpJson.put(payload);
			// Each missing count defaults to 0 and a missing status to "down"; EP_VNIC becomes
			// true only when it equals 1, so 0, 2 or an absent key all give false.
			metadata.setAdhocActive(object.optInt("ADHOC_ACTIVE", 0))
					.setAdhocInactive(object.optInt("ADHOC_INACTIVE", 0))
					.setEpChannels(object.optInt("EP_CHANNELS", 0))
					.setStatus(object.optString("EP_STATUS", "down"))
					.setEpVnic((object.optInt("EP_VNIC", 0) == 1) ? true : false)
					.setManagedActive(object.optInt("MANAGED_ACTIVE", 0))
					.setManagedInactive(object.optInt("MANAGED_INACTIVE", 0))
					.setPanicActive(object.optInt("PANIC_ACTIVE", 0))
					.setPanicInactive(object.optInt("PANIC_INACTIVE", 0));
		} catch (JSONException e) {
			throw new ServiceException("An error occurred getting metadata for endpoint " + endpointId, e);
		}
		return metadata;
	}
	
	@Override
	public List<TalkgroupEndpoint> getEndpointsWithType(String type) throws ServiceException {
		List<TalkgroupEndpoint> epList = new ArrayList<>();
		try {
			JSONObject jsonCrt = new JSONObject();
			// The type goes under TY here, while the talkgroup type query uses TP.
			jsonCrt.put("TY", type);
			String payload = mHttpJson.createJSONRequestString("LIST_EPTY", jsonCrt);
			JSONArray array = (JSONArray) mHttpJson.put(payload);
			for (int i = 0; i < array.length(); i++) {
				TalkgroupEndpoint ep = new TalkgroupEndpoint().setName(array.optString(i));
				epList.add(ep);
			}
		} catch (JSONException e) {
			throw new ServiceException("An error occurred getting endpoints with type: " + type, e);
		}
		return epList;
	}

	/**
	 * Uses form URL encoding, so spaces become "+" and reserved characters become %XX bytes of
	 * UTF-8; UTF-8 is a charset every Java platform must support, so the catch is not reached in
	 * practice.
	 */
	protected String encode(String s) throws SessionException {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new SessionException("Couldn't encode: " + s, e, 0);
		}
	}

	/**
	 * Reverses encode: "+" becomes a space and %XX sequences are read as UTF-8, so a malformed
	 * escape such as "%G1" raises IllegalArgumentException.
	 */
	protected String decode(String s) throws SessionException {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new SessionException("Couldn't encode: " + s, e, 0);
		}
	}

}

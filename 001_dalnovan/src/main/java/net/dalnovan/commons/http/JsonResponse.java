package net.dalnovan.commons.http;

import org.json.JSONObject;

//Decorates an HTTP response with assumed JSON
public class JsonResponse implements HttpResponse {

	public JsonResponse(JSONObject jsonObject) {
	
	}


}

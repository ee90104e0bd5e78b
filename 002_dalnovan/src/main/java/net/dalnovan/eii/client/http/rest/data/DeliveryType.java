/*
 * Delivery channels, each mapped by Gson to the exact upper-case JSON string shown.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

public enum DeliveryType {
  @SerializedName(value = "WEB_SOCKETS") WEB_SOCKETS,
  @SerializedName(value = "PUSH") PUSH
}

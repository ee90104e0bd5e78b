package net.dalnovan.eii.client;

import java.util.Collections;
import java.util.List;

import net.dalnovan.eii.client.http.rest.data.DeliveryType;

import org.apache.commons.lang3.StringUtils;

public final class Utils {
	private Utils() { }

	/**
	 * Returns the text after the first "://". A null url is returned unchanged, and so is a url
	 * with no scheme before the "://".
	 */
	public static String stripScheme(String url) {
		if (url != null) {
			final int index = url.indexOf("://");
			if (index > 0)
				return url.substring(index + 3);
		}

		return url;
	}

	/**
	 * Uses decimal units and integer division. For example, "123456" gives "123 KB" and "25000000"
	 * gives "25 MB". Below 10000 the input text is returned with " B" added. Throws
	 * NumberFormatException when size is not a long.
	 */
	public static String getFileSizeString(String size) {
		final long bytes = Long.parseLong(size);

		if (bytes < 10000) {
			return size + " B";
		} else if (bytes < 10000000) {
			return (bytes / 1000) + " KB";
		} else if (bytes < 10000000000L) {
			return (bytes / 1000000) + " MB";
		} else {
			return (bytes / 1000000000) + " GB";
		}
	}

	public static String extractCid(String message) {
		if (StringUtils.isEmpty(message))
			return null;
		else
			return findJsonProperty("cid", message);
	}

	public static Integer extractHttpStatus(String message) {
		if (StringUtils.isEmpty(message))
			return null;
		else {
			final String code = findJsonProperty("code", message);

			try {
				// The code must appear as a quoted string. A missing or non-numeric code yields
				// null rather than an exception.
				return code == null ? null : Integer.valueOf(code);
			} catch (NumberFormatException nfe) {
				return null;
			}
		}
	}

	/**
	 * Extracts the value of the json property from the provided source text.
	 *
	 * @param propertyName the name of the property to extract the value from
	 * @param sourceText the source json where to extract the value from
	 *
	 * @return the value of the provided <code>propertyName</code>; null if extraction failed
	 */
	public static String findJsonProperty(String propertyName, String sourceText) {
		if (StringUtils.isEmpty(sourceText))
			return null;

		// This is a plain text search, not a JSON parse. It matches only "name": with no space
		// before the colon, and the first occurrence wins. The value is whatever lies between the
		// next two double quotes after the colon.
		final String search = "\"" + propertyName + "\":";
		int start = sourceText.indexOf(search);

		if (start > -1) {
			start += search.length();

			start = sourceText.indexOf('"', start);
			if (start > -1) {
				start++;

				final int end = sourceText.indexOf('"', start);
				if (end > -1)
					return sourceText.substring(start, end);
			}
		}

		return null;
	}

	/**
	 * Creates a subscription key that will hold the provided subscription uuid, prefixed with either
	 * '+' or '-' if <code>subscribing</code> is true and false respectively; this is then appended
	 * with the string value of the enum <code>DeliveryType</code>. The subscription key that is created
	 * will then be unique in the sense that this key would no longer match any subscription for the
	 * same subscription uuid with a conflicting subscribe type state.
	 *
	 * @param uuid the uuid of the subscription
	 * @param deliveryTypes a list of <code>DeliveryType</code>
	 * @param subscribing true if subscribing, false if unsubscribing
	 *
	 * @return a unique subscription key
	 */
	public static String createSubscribeKey(String uuid, List<DeliveryType> deliveryTypes, boolean subscribing) {
		// Sorts the caller's list in place, by enum declaration order, so the same types given in
		// any order produce the same key. An unmodifiable list makes this throw.
		Collections.sort(deliveryTypes);

		final StringBuilder builder = new StringBuilder(subscribing ? "+" : "-");

		builder.append(uuid);

		for (final DeliveryType deliveryType : deliveryTypes) {
			builder.append(deliveryType);
		}

		return builder.toString();
	}

	/**
	 * If the provided delivery types list is invalid an <code>IllegalArgumentException</code> will
	 * be thrown.
	 *
	 * @param deliveryTypes the list of delivery types to validate
	 *
	 * @throws IllegalArgumentException if the list is invalid
	 */
	public static void validateDeliveryType(List<DeliveryType> deliveryTypes) {
		if ((deliveryTypes == null) || (deliveryTypes.size() < 1) || (deliveryTypes.size() > 2)) {
			throw new IllegalArgumentException("The deliveryTypes list must be a non-null list with 1 or 2 entries.");
		} else if (deliveryTypes.size() == 2) {
			// With exactly two entries, a duplicate can only be the pair itself. Enum constants
			// are compared by identity.
			if (deliveryTypes.get(0) == deliveryTypes.get(1))
				throw new IllegalArgumentException("The deliveryTypes list can not contain duplicate values.");
		}
	}
}

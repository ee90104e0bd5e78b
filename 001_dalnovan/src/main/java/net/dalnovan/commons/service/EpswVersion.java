/*
 * Maps an API version string to a rank that rises with the version: exactly 1.6 gives 2, exactly
 * 1.5 gives 1, and null or anything else, even 1.6.1, gives 0.
 */
package net.dalnovan.commons.service;

public final class EpswVersion {
    
    public static final String CURRENT_SUPPORTED_EPSW_API_VERSION = "1.6";
	
	public static final int BASE = 0;
	public static final int V1_5 = 1;
	public static final int V1_6 = 2;
	
	public static int epswVersionStringToInt(String version) {
		if (version == null)
			return BASE;
		
		if (version.equals("1.6"))
			return V1_6;
		
		if (version.equals("1.5"))
			return V1_5;
		
		return BASE;
	}
	
	private EpswVersion() {
		/* Utility class no constructor allowed */
	}
	
}

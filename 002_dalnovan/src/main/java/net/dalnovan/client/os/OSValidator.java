/*
 * Classifies the running platform by lower-casing the JVM's os.name and os.arch properties and
 * checking them for fixed substrings; each check reads the property afresh, and a missing property
 * makes every check false.
 */
package net.dalnovan.client.os;

public final class OSValidator {

	private OSValidator () {

	}

	public static boolean isWindows() {

		// windows
		return contains(getOperatingSystem(),"win");

	}

	public static boolean isMac() {

		return contains(getOperatingSystem(),"mac");
		
	}

	public static boolean isUnix() {

		// Any of three substrings counts, so "linux" matches through "nux".
		return contains(getOperatingSystem(),"nix") || contains(getOperatingSystem(),"nux") || contains(getOperatingSystem(),"aix");

	}

	public static boolean isSolaris() {

		return contains(getOperatingSystem(),"sunos");

	}

	public static boolean is64Arch() {

		// "amd64" and "aarch64" match, while "x86" gives false.
		return contains(getArchitecture(),"64");

	}

	private static String getOperatingSystem() {

		return toLowerCase(System.getProperty("os.name"));

	}

	private static String getArchitecture() {

		return toLowerCase(System.getProperty("os.arch"));

	}

	/**
	 * Returns false rather than throwing when either string is null.
	 */
	private static boolean contains(final String thisSequence,final String containsThis) {

		boolean status = false;

		if (thisSequence != null && containsThis != null)
			status = thisSequence.contains(containsThis);


		return status;

	}

	private static String toLowerCase(final String toLowerCase){

		String lowerCase = toLowerCase;

		if (lowerCase != null)
			lowerCase = toLowerCase.toLowerCase();

		return lowerCase;

	}

}

/*
 * Replacement of the maker's id helper (GUIDPackage), built on java.util.UUID.
 */
package GUIDPackage;

import java.util.UUID;

public class HardwareGUID {

	/**
	 * A new unique id on every call.
	 */
	public static String getUID() {
		return UUID.randomUUID().toString();
	}
}

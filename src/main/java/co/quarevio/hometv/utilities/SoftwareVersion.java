/*
 * Wraps a version string unchanged, and toString returns exactly what was passed, null included.
 */
package co.quarevio.hometv.utilities;

/**
 * A dotted version string such as "3.22.0".
 */
public class SoftwareVersion {

	private final String mVersion;

	public SoftwareVersion(String version) {
		mVersion = version;
	}

	@Override
	public String toString() {
		return mVersion;
	}
}

package com.ralsalor.common.type;

/**
 * The platform environments an application can be built for; the id is the name used in
 * deployable names and stored with application versions.
 */
public enum Environment {
	ANDROID("android"),
	IPHONE("iphone"),
	IPAD("ipad"),
	BLACKBERRY10("blackberry10"),
	WINDOWS8("windows8"),
	WINDOWSPHONE8("windowsphone8"),
	WINDOWSPHONEUNIVERSAL("windowsphoneuniversal"),
	MOBILEWEBAPP("mobilewebapp"),
	EMBEDDED("embedded");

	private final String id;

	Environment(String pId) {
		id = pId;
	}

	public String getId() {
		return id;
	}

	/**
	 * @return the environment with this id (case ignored), or null if there is none
	 */
	public static Environment get(String pId) {
		for (Environment env : values()) {
			if (env.id.equalsIgnoreCase(pId)) {
				return env;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return id;
	}
}

package com.pelrorex.tryfits.common.net.response;

/**
 * Renaming the KEY_DOMAIN value loses any domain already saved under the old name.
 */
public class NetConstants {
	/**
	 * Preference key of the API domain picked by CheckDomainService.
	 */
	public static final String KEY_DOMAIN = "KEY_DOMAIN";

	/**
	 * Base URL used until a domain is picked; the reserved .invalid name never resolves, so
	 * requests made before a successful check fail as network errors.
	 */
	public static final String DEFAULT_BASE_URL = "https://api.invalid/";
}

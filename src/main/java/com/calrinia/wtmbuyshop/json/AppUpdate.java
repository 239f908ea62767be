/*
 * Update-check reply that HttpClient's handler builds with Gson, matching these field names. A
 * field missing from the JSON stays null.
 */
package com.calrinia.wtmbuyshop.json;

public class AppUpdate {

	private String version, versionDescription, size, url;

	public String getVersion() {
		return version;
	}

	public String getVersionDescription() {
		return versionDescription;
	}

	public String getSize() {
		return size;
	}

	public String getUrl() {
		return url;
	}
}

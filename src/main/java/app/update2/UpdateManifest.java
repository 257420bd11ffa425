package app.update2;

import app.update.UpdateVerifier;

import java.io.IOException;
import java.util.Map;

/**
 * Immutable metadata for a released update.
 */
public final class UpdateManifest {

	public final int buildNumber, minSdk;
	public final long size;
	public final String version,url,sha256,packageId,certificateSha256;

	/**
	 * Any missing or mistyped field throws. size must be a Long exactly, so an Integer or Double
	 * value is rejected.
	 */
	public UpdateManifest(Map json) throws IOException {
		buildNumber=UpdateVerifier.asPositiveInt(json.get("build"));
		minSdk=UpdateVerifier.asPositiveInt(json.get("minSdk"));
		Object sizeValue=json.get("size");
		if(!(sizeValue instanceof Long candidateSize))
			throw UpdateVerifier.verificationFailure();
		size=candidateSize;
		version=UpdateVerifier.asString(json.get("version"));url=UpdateVerifier.asString(json.get("url"));
		sha256=UpdateVerifier.asString(json.get("sha256"));packageId=UpdateVerifier.asString(json.get("packageId"));
		certificateSha256=UpdateVerifier.asString(json.get("certificateSha256"));
	}
}

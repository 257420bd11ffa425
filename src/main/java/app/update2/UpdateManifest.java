package app.update2;

import app.update.UpdateVerifier;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.interfaces.RSAPublicKey;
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

	/** The manifest sequence; the highest one seen is stored so that an older manifest is refused. */
	public int count;

	/** False when the build is not newer than the installed one, that is, the app is up to date. */
	public boolean newer;

	/**
	 * Checks the signature, refuses a sequence below storedSequence, and refuses a manifest for
	 * another package or another signing certificate than the pinned one.
	 */
	public static UpdateManifest parseAndVerify(byte[] body, RSAPublicKey key, int installedVersionCode, int storedSequence)
	throws IOException, GeneralSecurityException {
		Map json = UpdateVerifier.verifyPayload(body, key);
		int sequence = UpdateVerifier.asPositiveInt(json.get("sequence"));
		if (sequence < storedSequence)
			throw UpdateVerifier.verificationFailure();
		UpdateManifest update = new UpdateManifest(json);
		if (!"com.galtalix.player".equals(update.packageId)
			|| !"fd862ede2edc703ce6843c25ba87743a277ffd46408e0ebef85f0403bae86c53".equals(update.certificateSha256))
			throw UpdateVerifier.verificationFailure();
		update.count = sequence;
		update.newer = update.buildNumber > installedVersionCode;
		return update;
	}
}

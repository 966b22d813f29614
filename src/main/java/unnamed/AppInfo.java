/*
 * Holds an app's identifiers, version data, display name, icon details and kit descriptors in
 * public final fields that the constructor sets once.
 */
package unnamed;

import io.fabric.sdk.android.KitInfo;
import java.util.Collection;

public class AppInfo {

    public final String appIdentifier;

    public final String versionName;

    public final String buildId;

    public final String displayName;

    public final String installId;

    public final String packageName;

    public final int versionCode;

    public final String instanceId;

    public final String sdkVersion;

    public final IconInfo iconInfo;

    /**
     * This is the same collection object the caller passed in, so changes made through the
     * caller's reference show up here.
     */
    public final Collection<KitInfo> kits;

    /**
     * Assigns each argument to its matching field without checks, so null strings, a null icon or
     * null kits are kept as given.
     */
    public AppInfo(
            String appIdentifier,
            String versionName,
            String buildId,
            String displayName,
            String installId,
            String packageName,
            int versionCode,
            String instanceId,
            String sdkVersion,
            IconInfo iconInfo,
            Collection<KitInfo> kits) {
        this.appIdentifier = appIdentifier;
        this.versionName = versionName;
        this.buildId = buildId;
        this.displayName = displayName;
        this.installId = installId;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.instanceId = instanceId;
        this.sdkVersion = sdkVersion;
        this.iconInfo = iconInfo;
        this.kits = kits;
    }
}

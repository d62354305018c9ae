package framework.helper;

/**
 * Compares the installed app version with the two versions the hello call reports, all as
 * "x.y.z": the app is deprecated when it is older than the required version (no longer
 * supported) and outdated when it is older than the current one (an update is available).
 * Call init() before reading isDeprecated()/isOutdated(). A Java class, so Kotlin callers can
 * use both the property form (v.isDeprecated) and the call form (v.isDeprecated()).
 */
public class VersionChecker {

    private final String currentVersion;
    private final String requiredVersion;
    private boolean deprecated;
    private boolean outdated;

    public VersionChecker(String currentVersion, String requiredVersion) {
        this.currentVersion = currentVersion;
        this.requiredVersion = requiredVersion;
    }

    /** Compares the installed version (DeviceInfo.getAppVersion()) with both versions. */
    public void init() {
        String installedVersion = DeviceInfo.getAppVersion();
        deprecated = compare(installedVersion, requiredVersion) < 0;
        outdated = compare(installedVersion, currentVersion) < 0;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    public boolean isOutdated() {
        return outdated;
    }

    /**
     * Compares dot-separated versions part by part as numbers; a missing part counts as 0, and a
     * part's leading digits are its number (so "2-beta" is 2, "" is 0).
     */
    static int compare(String first, String second) {
        String[] a = first.split("\\.");
        String[] b = second.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long partA = i < a.length ? number(a[i]) : 0;
            long partB = i < b.length ? number(b[i]) : 0;
            if (partA != partB) {
                return Long.compare(partA, partB);
            }
        }
        return 0;
    }

    private static long number(String part) {
        int end = 0;
        String trimmed = part.trim();
        while (end < trimmed.length() && Character.isDigit(trimmed.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(trimmed.substring(0, end));
    }
}

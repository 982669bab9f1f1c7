// Stand-in for the Play licensing library's (LVL) AESObfuscator settings: it only holds them.
package unnamed;

public class LicenseParams {
    public final byte[] salt;
    public final String packageName;
    public final String deviceId;

    public LicenseParams(byte[] salt, String packageName, String deviceId) {
        this.salt = salt;
        this.packageName = packageName;
        this.deviceId = deviceId;
    }
}

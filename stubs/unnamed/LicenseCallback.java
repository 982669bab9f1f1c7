// Stand-in for the Play licensing library's (LVL) LicenseCheckerCallback.
package unnamed;

public interface LicenseCallback {
    void onLicenseRejected(int reason);

    void onLicenseRetry(int reason);

    void onLicenseError(int reason);
}

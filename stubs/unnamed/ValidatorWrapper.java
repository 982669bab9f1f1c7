// Stand-in for the Play licensing library's (LVL) ServerManagedPolicy: it only holds its values.
package unnamed;

import android.content.Context;

public class ValidatorWrapper {
    public final Context context;
    public final LicenseParams params;

    public ValidatorWrapper(Context context, LicenseParams params) {
        this.context = context;
        this.params = params;
    }
}

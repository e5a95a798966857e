// Stands in for an outside SDK's start-up hook; there is nothing to start here.
package boot;

import android.content.Context;

public final class Bootstrap {
    private Bootstrap() {
    }

    public static void initialize(Context context) {
    }
}

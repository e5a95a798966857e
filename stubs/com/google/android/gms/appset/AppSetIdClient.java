// Stands in for Google Play services' AppSetIdClient.
package com.google.android.gms.appset;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class AppSetIdClient {
    private final String packageName;

    AppSetIdClient(String packageName) {
        this.packageName = packageName;
    }

    /** An app-scoped id made from the package name, the same on every call. */
    public Task<AppSetIdInfo> getAppSetIdInfo() {
        // Made from the package name, so it is the same on every device, unlike the real random
        // id.
        String id = UUID.nameUUIDFromBytes(packageName.getBytes(StandardCharsets.UTF_8)).toString();
        return Task.forResult(new AppSetIdInfo(id, AppSetIdInfo.SCOPE_APP));
    }
}

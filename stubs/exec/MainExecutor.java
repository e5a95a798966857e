// Stands in for an outside SDK's main-thread executor.
package exec;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class MainExecutor {
    private MainExecutor() {
    }

    /** Runs each task on the main looper. */
    public static Executor get() {
        Handler handler = new Handler(Looper.getMainLooper());
        return handler::post;
    }
}

// Stands in for an outside telemetry SDK; there is nothing to report to here.
package telemetry;

import java.util.concurrent.Executor;

public final class Telemetry {
    private static final Telemetry instance = new Telemetry();

    private Telemetry() {
    }

    public static Telemetry getInstance() {
        return instance;
    }

    public void start(Executor executor) {
    }
}

// Stands in for Firebase's Timestamp.
package com.google.firebase;

public final class Timestamp {
    private final long seconds;

    /** Tests construct it for a cloud profile's time. */
    public Timestamp(long seconds, int nanoseconds) {
        // Nanoseconds are dropped here, while Firebase keeps them.
        this.seconds = seconds;
    }

    public static Timestamp now() {
        long millis = System.currentTimeMillis();
        return new Timestamp(Math.floorDiv(millis, 1000L), (int) Math.floorMod(millis, 1000L) * 1_000_000);
    }

    public long getSeconds() {
        return seconds;
    }
}

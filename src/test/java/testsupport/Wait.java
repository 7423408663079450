package testsupport;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper until a condition holds (up to 15 s), while the app's background work answers. */
public final class Wait {
    private Wait() {
    }

    public static void until(BooleanSupplier done) {
        until(done, Duration.ZERO);
    }

    /** As until(done), moving the main looper's clock on by [step] each round, for posts that wait. */
    public static void until(BooleanSupplier done, Duration step) {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}

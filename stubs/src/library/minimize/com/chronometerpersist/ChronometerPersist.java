// Stand-in for the chronometerpersist library's
// library.minimize.com.chronometerpersist.ChronometerPersist.
// A stand-in, not the real library, which cannot be had here: a small working replacement with
// only what lorbera.driveme.Activity.ShowActiveBookingActivity calls.
package library.minimize.com.chronometerpersist;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.widget.Chronometer;

import java.util.Locale;

/**
 * Keeps a ride timer going across its screen being recreated. The ride's start is kept in the
 * given preferences as wall-clock time (System.currentTimeMillis), with whether the timer is
 * running, and turned into the chronometer's SystemClock.elapsedRealtime base whenever the timer
 * is shown again, so the time while the screen was gone counts too.
 * <p>
 * The start time is kept until the preferences are cleared (GCMIntentService clears them when a
 * trip ends): starting again after a stop, as ShowActiveBookingActivity does when it is recreated
 * (its onDestroy stops the timer), goes on from the same start. Only with no stored start does
 * startChronometer start from zero.
 */
public final class ChronometerPersist {

    /** Preference keys: the ride's wall-clock start in ms, and whether the timer runs. */
    static final String KEY_START_TIME = "chronometer_start_time";
    static final String KEY_RUNNING = "chronometer_running";

    private final Chronometer chronometer;
    private final SharedPreferences preferences;
    private boolean hourFormat;

    private ChronometerPersist(Chronometer chronometer, SharedPreferences preferences) {
        this.chronometer = chronometer;
        this.preferences = preferences;
    }

    /** A persister for this chronometer, keeping its state in these preferences. */
    public static ChronometerPersist getInstance(Chronometer chronometer, SharedPreferences preferences) {
        return new ChronometerPersist(chronometer, preferences);
    }

    /**
     * With true, the chronometer always shows H:MM:SS (e.g. 0:05:07), which a plain Chronometer
     * shows only from the first hour on; with false, the Chronometer's own MM:SS / H:MM:SS.
     */
    public void hourFormat(boolean hourFormat) {
        this.hourFormat = hourFormat;
        if (hourFormat) {
            chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer c) {
                    showHours();
                }
            });
            showHours();
        } else {
            chronometer.setOnChronometerTickListener(null);
        }
    }

    /** Whether the timer is running, as stored. */
    public boolean isRunning() {
        return preferences.getBoolean(KEY_RUNNING, false);
    }

    /**
     * Starts the timer: from the stored start if there is one, else from now (which is stored).
     * Stores running = true.
     */
    public void startChronometer() {
        long startTime = preferences.getLong(KEY_START_TIME, -1L);
        SharedPreferences.Editor editor = preferences.edit();
        if (startTime < 0) {
            startTime = System.currentTimeMillis();
            editor.putLong(KEY_START_TIME, startTime);
        }
        editor.putBoolean(KEY_RUNNING, true).apply();
        run(startTime);
    }

    /** Stops the timer and stores running = false. The start time stays stored. */
    public void stopChronometer() {
        chronometer.stop();
        preferences.edit().putBoolean(KEY_RUNNING, false).apply();
    }

    /** If the timer is stored as running, shows it again from the stored start and runs it. */
    public void resumeState() {
        if (!isRunning()) {
            return;
        }
        run(preferences.getLong(KEY_START_TIME, System.currentTimeMillis()));
    }

    private void run(long wallClockStart) {
        long elapsed = Math.max(0L, System.currentTimeMillis() - wallClockStart);
        // setBase shows the Chronometer's own text, so the hour format is applied after it.
        chronometer.setBase(SystemClock.elapsedRealtime() - elapsed);
        chronometer.start();
        if (hourFormat) {
            showHours();
        }
    }

    private void showHours() {
        long seconds = Math.max(0L, (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000);
        chronometer.setText(String.format(Locale.US, "%d:%02d:%02d",
                seconds / 3600, (seconds / 60) % 60, seconds % 60));
    }
}

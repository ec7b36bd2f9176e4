/*
 * Stand-in for the support library's WakefulBroadcastReceiver (not in the served support-v4 r7): it
 * starts a service while holding a wake lock, which stays held until completeWakefulIntent.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {

    private static final String WAKE_LOCK_KEY = "wakefulBroadcastReceiver.lock";
    private static final Map<Integer, PowerManager.WakeLock> heldLocks = new HashMap<>();
    private static int lastKey = 0;

    public static ComponentName startWakefulService(Context context, Intent intent) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakefulBroadcastReceiver");
        // Held with no timeout here, unlike the support library, which acquires for at most 60
        // seconds.
        lock.acquire();
        int key;
        synchronized (heldLocks) {
            key = ++lastKey;
            heldLocks.put(key, lock);
        }
        intent.putExtra(WAKE_LOCK_KEY, key);
        ComponentName started = context.startService(intent);
        if (started == null) {
            completeWakefulIntent(intent);
        }
        return started;
    }

    /** Releases the wake lock taken for this intent; false when it holds none. */
    public static boolean completeWakefulIntent(Intent intent) {
        PowerManager.WakeLock lock;
        synchronized (heldLocks) {
            lock = heldLocks.remove(intent.getIntExtra(WAKE_LOCK_KEY, 0));
        }
        if (lock == null) {
            return false;
        }
        lock.release();
        return true;
    }
}

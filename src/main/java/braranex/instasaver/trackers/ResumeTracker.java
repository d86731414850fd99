package braranex.instasaver.trackers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/** Records each resume of the main screen: how many there were and when the last one was. */
public class ResumeTracker {
    private final SharedPreferences prefs;

    public ResumeTracker(Activity activity) {
        prefs = activity.getSharedPreferences("Resume_Tracker", Context.MODE_PRIVATE);
    }

    public void update() {
        prefs.edit().putInt("count", prefs.getInt("count", 0) + 1)
                .putLong("last_resume", System.currentTimeMillis())
                .apply();
    }
}

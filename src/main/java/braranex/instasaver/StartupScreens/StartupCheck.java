package braranex.instasaver.StartupScreens;

import android.content.Context;

/** A startup step that is done once: a flag in the "Check_Info_Startup" preferences. */
public abstract class StartupCheck {
    private final String key;

    StartupCheck(String key) {
        this.key = key;
    }

    public boolean isCompleted(Context context) {
        return context.getSharedPreferences("Check_Info_Startup", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public void setCompleted(Context context) {
        context.getSharedPreferences("Check_Info_Startup", Context.MODE_PRIVATE).edit().putBoolean(key, true).apply();
    }
}

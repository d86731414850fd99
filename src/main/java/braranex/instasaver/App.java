package braranex.instasaver;

import android.app.Application;

import braranex.instasaver.AdsHelper.AppOpenManager;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // The manager registers itself for activity and process lifecycle events.
        new AppOpenManager(this);
    }
}

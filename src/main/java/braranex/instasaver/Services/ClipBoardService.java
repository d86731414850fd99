/*
 * Registers a primary-clip listener for the service's whole lifetime. On each clip change that
 * PasteDialog.clipboardLink accepts, it shows a PasteDialog as a window over other apps.
 * START_STICKY asks the system to recreate the service after it is killed, and onCreate then
 * registers the listener again.
 */
package braranex.instasaver.Services;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.WindowManager;

import braranex.instasaver.dialogs.PasteDialog;

/** Watches the clipboard and offers the paste dialog over other apps when a post link is copied. */
public class ClipBoardService extends Service {
    private ClipboardManager clipboard;
    private final ClipboardManager.OnPrimaryClipChangedListener listener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            // Below API 23 there is no overlay permission to check; from 23 on, the dialog is
            // shown only once the user has allowed drawing over other apps.
            if (PasteDialog.clipboardLink(ClipBoardService.this) != null
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(ClipBoardService.this))) {
                PasteDialog dialog = new PasteDialog(ClipBoardService.this);
                // A service has no activity window, so the type must be set before show:
                // TYPE_APPLICATION_OVERLAY from API 26, TYPE_PHONE before that.
                dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
                dialog.show();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.addPrimaryClipChangedListener(listener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        clipboard.removePrimaryClipChangedListener(listener);
        super.onDestroy();
    }
}

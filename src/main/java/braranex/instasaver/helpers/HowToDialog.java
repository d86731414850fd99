package braranex.instasaver.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import braranex.fastsave.videodownloader.R;

/** The three-step guide of the main screen's empty state, in a dialog. */
public class HowToDialog extends AlertDialog {
    public HowToDialog(Activity activity) {
        super(activity);
        setView(getLayoutInflater().inflate(R.layout.layout_how_to, null));
        setButton(BUTTON_NEGATIVE, "Close", (DialogInterface.OnClickListener) null);
    }
}

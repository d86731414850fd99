/*
 * Builds a two-button alert tied to the given activity; the caller shows it.
 */
package braranex.instasaver.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** Asks before leaving: Exit finishes the activity, Cancel closes the dialog. */
public class ExitDialog extends AlertDialog {
    public ExitDialog(final Activity activity) {
        super(activity);
        setTitle("Exit");
        setMessage("Do you want to exit?");
        setButton(BUTTON_POSITIVE, "Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                activity.finish();
            }
        });
        // A null listener still closes the dialog, because an AlertDialog button press dismisses
        // it.
        setButton(BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
    }
}

/*
 * Static helpers with no shared state, so each call stands alone. showDialog builds and shows
 * every alert, including the purchase prompt, which passes a Buy press on to BillingHelper.
 * deleteFiles reports through ResultCallback instead of a return value. notifyFilesChanged only
 * broadcasts an action, so screens that show files must listen for it.
 */
package braranex.instasaver.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import java.io.File;
import java.util.ArrayList;

import braranex.instasaver.billing.BillingHelper;
import braranex.instasaver.interfaces.ResultCallback;

public class DialogUtils {

    /**
     * An alert with a purple title; one listener serves both buttons, and an empty negative text
     * leaves that button out.
     */
    public static AlertDialog showDialog(Context context, String title, String message, String positive, String negative,
                                         boolean cancelable, boolean cancelOnTouchOutside, DialogInterface.OnClickListener listener) {
        // The title is passed through HTML to color it, so any markup characters in the title are
        // read as HTML too.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setTitle(Html.fromHtml("<font color='#6c63ff'>" + title + "</font>"))
                .setMessage(message)
                .setPositiveButton(positive, listener);
        // negative must not be null because isEmpty is called on it; pass "" to show only the
        // positive button.
        if (!negative.isEmpty()) {
            builder.setNegativeButton(negative, listener);
        }
        AlertDialog dialog = builder.create();
        // These are set on the created dialog, and it is shown before returning, so the caller
        // gets a dialog that is already visible.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
        return dialog;
    }

    /** The ad-free offer; Buy starts the billing flow. */
    public static void showPurchaseDialog(final Activity activity) {
        showDialog(activity, "Remove Ads", "Buy the ad-free version and save without ads.", "Buy", "Cancel", true, true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The shared listener also receives Cancel presses, so only
                        // BUTTON_POSITIVE starts the purchase.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            new BillingHelper(activity).purchase();
                        }
                    }
                });
    }

    /** Tells MainActivity that the saved files changed. */
    public static void notifyFilesChanged(Context context) {
        // A receiver must register for this exact action string to hear about changes.
        context.sendBroadcast(new Intent("braranex.instasaver.FILES_UPDATED"));
    }

    public static void deleteFiles(Context context, ArrayList<File> files, ResultCallback callback) {
        // Starts true and ANDs each result, so one failure makes it false while the loop still
        // tries every remaining file; an empty list reports success.
        boolean deleted = true;
        for (File file : files) {
            deleted &= file.delete();
        }
        // The callback runs on the caller's thread before deleteFiles returns.
        callback.onResult(deleted, deleted ? "Deleted successfully" : "Some files could not be deleted");
    }

    public static String getShareText() {
        return "https://play.google.com/store/apps/details?id=hexcoders.instasaver";
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The drawable's own bitmap is returned, not a copy.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, such as a plain color; Math.max makes that 1
        // pixel so createBitmap gets a valid size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must cover the canvas before draw, or the drawable would draw at whatever bounds
        // it had.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}

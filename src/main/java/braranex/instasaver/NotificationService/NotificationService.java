package braranex.instasaver.NotificationService;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import braranex.fastsave.videodownloader.R;
import braranex.instasaver.AllChatActivity;
import braranex.instasaver.MainActivity;
import braranex.instasaver.Services.ClipBoardService;
import braranex.instasaver.database.NotificationStore;
import braranex.instasaver.utils.DialogUtils;
import braranex.instasaver.utils.notification.NotificationExtractor;
import braranex.instasaver.utils.notification.model.NotificationData;

/**
 * Reads every posted notification; only Instagram ones with a title and large icon are stored and
 * re-posted as this app's own notification. Parsing state lives in fields shared across calls.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationService extends NotificationListenerService {
    private static String logTag = "NotificationService";
    /**
     * Keyed by trimmed title; holds the latest extracted data per sender and changes only when a
     * new message is stored.
     */
    public static HashMap<String, NotificationData> notificationCache = new HashMap<>();
    @SuppressLint({"SimpleDateFormat"}) SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private NotificationManager notificationManager;
    Context context;
    File cacheFile;
    boolean enabled;
    Bundle extras;
    Bitmap largeIcon;
    List<NotificationHelper> items;
    NotificationHelper helper;
    NotificationStore storage;
    SharedPreferences prefs;
    long postTime;
    CharSequence bodyText;
    /**
     * Kept between notifications: if a new one has no text, the previous text is reused.
     */
    String messageText = "";
    String ticker = "";
    String title;
    String username;

    private File getCacheFile(String key) {
        // showNotification rebuilds this path for the icon extra, so the two must match.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Download/.data/braranex.instasaver/.cache");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            return null;
        }

        // Example: key "sender" gives .../.cache/sender.png; a later icon for the same title
        // overwrites it.
        cacheFile = new File(mediaStorageDir.getPath() + File.separator + key.trim() + ".png");
        return cacheFile;
    }

    //The method that saves a bitmap as a png file
    private void saveBitmap(Bitmap bitmap, String key) {

        File file = getCacheFile(key.trim());

        // Test if the file reference we're returned is null
        if (file == null) {
            Log.d(logTag, "Error creating media file, check storage permissions: ");
        } else {

            try {
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality argument is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (FileNotFoundException e) {
                Log.d(logTag, "File not found: " + e.getMessage());
            } catch (IOException e) {
                Log.d(logTag, "Error accessing file: " + e.getMessage());
            }

        }
    }

    // The method that parses a notification from Instagram
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void parseNotification(StatusBarNotification sbn) {

        // The title of notifications that are not chat messages
        String instagramLayer = "Instagram";

        // Like the text, the ticker keeps its previous value when a notification has none.
        if (sbn.getNotification().tickerText != null) {
            ticker = sbn.getNotification().tickerText.toString();
        }

        try {
            Log.e("InstaSaver_Package", sbn.getPackageName());
            Log.e("InstaSaver_Ticker", ticker);
            Log.e("InstaSaver_Title", title);
            Log.e("InstaSaver_Text", messageText);
        } catch (Exception e) {
            return;
        }

        // A title of just "Instagram" carries the sender inside the text; follow and post alerts
        // are dropped here before anything is stored.
        if (title.equals(instagramLayer)) {

            //Test if the notification is only a following message and not a chat message so we can ignore it
            if (messageText.contains("started following you") || messageText.contains("posted a new")) {
                //Ignore the notification if its not a message in a thread
                return;
            }

            // Example: "name: hi" makes "name" the title.
            title = extractUsername(messageText);

        } else {

            //Test if the Notification is from a Group or Not
            if (title.contains(",")) {
                //User is the 1st one before the ":"
                String[] partSplit = messageText.split(":");
                // Group titles contain a comma; text without a colon has no second part.
                String seg1 = partSplit[0];
                String seg2 = partSplit.length > 1 ? partSplit[1] : "";

                //Test if the username and group name is in the message
                if (seg1.contains("to your group")) {
                    //We just exlude the group name and just display the username
                    String[] secondUsernameSplitter = messageText.split("to your group");
                    String beforeGroup = secondUsernameSplitter[0];
                    String afterGroup = secondUsernameSplitter[1];
                    // Joins both sides of the phrase, e.g. "a to your group b: hi" becomes "a  b:
                    // hi".
                    messageText = beforeGroup.concat(afterGroup);
                }
            }

        }

        //Test if the message starts with with "("
        if (messageText.startsWith("(")) {

            //Message is group and sender username is unique and we have to find the user to show them the notification was from
            String[] partSplit = messageText.split(":");
            // Everything after the first colon is kept, e.g. "(g) u: a: b: c" leaves " a: b: c";
            // text without a colon stays whole.
            username = partSplit[0];

            //Separate username from user group name
            String[] secondPartSplit = messageText.split(":", 2);
            if (secondPartSplit.length > 1)
                messageText = secondPartSplit[1];

            //Test if the username and group name is in the message
            if (messageText.contains("to your group")) {
                //We just exlude the group name and just display the username
                String[] secondUsernameSplitter = messageText.split("to your group");
                String beforeGroup = secondUsernameSplitter[0];
                String afterGroup = secondUsernameSplitter[1];

                messageText = beforeGroup.concat(afterGroup);
            }

            Log.e("InstaSaver_Split", "" + messageText);
        }

        //Test if icon exists then we save the user picture
        if (title != null && largeIcon != null) {
            try {
                saveBitmap(largeIcon, title.trim());
            } catch (Exception e) {

            }
        }

        try {

            //Save username in store if its not available
            if (!storage.hasUser(title)) {
                //Add Instagram username to database
                storage.addUser(title.trim(), dateFormat.format(new Date()));
            } else {
                // A known sender's date is bumped only when the text differs from the stored last
                // message.
                if (!messageText.equals(storage.getLastMessage(title.trim()))) {
                    //Update the username instead since he has new messages
                    storage.updateUserDate(dateFormat.format(new Date()), title.trim());
                }
            }

        } catch (Exception e) {

        }

        //Only save message if its not the last message stored
        try {
            if (title != null) {
                // The same text as the last stored message counts as a repeat and is not stored
                // again.
                if (!messageText.equals(storage.getLastMessage(title.trim()))) {
                    storage.addMessage(title.trim(), messageText.trim(), "0");
                    notificationCache.put(title.trim(), NotificationExtractor.extract(sbn.getNotification(), sbn.getPackageName()));
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * The method that shows a notification when there is a new message
     *
     * @param title            title of notification
     * @param largeIconBitmap  Notification icon
     * @param msgBodyText      The Message
     */
    private void showNotification(String title, Bitmap largeIconBitmap, String msgBodyText) {

        final String NOTIFICATION_CHANNEL_ID = "foreground_channel_id_insta_msg_saver";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Created once; later calls find the existing channel.
            NotificationChannel mChannel = notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
            if (mChannel == null) {
                CharSequence name = getString(R.string.text_value_radio_notification);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
                mChannel.enableVibration(false);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        // A fixed id makes each new message replace the previous notification instead of stacking.
        int NOTIFY_ID = 855509997; // id of the message notification

        Intent chatIntent = new Intent(this, AllChatActivity.class);

        // CLEAR_TASK with NEW_TASK replaces the app's existing task when the notification is
        // opened.
        chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        chatIntent.putExtra("title", title.trim());
        chatIntent.putExtra("user_icon", Environment.getExternalStorageDirectory() + "/Download/.data/braranex.instasaver/.cache" + File.separator + title.trim() + ".png");
        chatIntent.putExtra("Check_Back", true);

        NotificationCompat.Builder builder;
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, refreshing its extras
        // with the latest sender.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, chatIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(this);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            builder.setContentTitle(title)
                    .setContentText(msgBodyText)
                    .setSmallIcon(R.drawable.svg_app_logo)
                    .setLargeIcon(largeIconBitmap)
                    .setAutoCancel(true);
        } else {
            builder.setContentTitle(title)
                    .setContentText(msgBodyText)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.status_bar_logo);
        }

        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setContentIntent(pendingIntent);

        if (notificationManager != null) {
            try {
                notificationManager.notify(NOTIFY_ID, builder.build());
            } catch (Exception e) {

            }
        }

    }

    //extract user name from message
    private String extractUsername(String message) {
        // Text without a colon is returned whole as the username.
        String[] partSplit = message.split(":");
        username = partSplit[0];
        return username;
    }


    private void sendUserActionBroadcast() {
        Log.e("BC_", "SENT");
        try {
            sendBroadcast(new Intent("braranex.instasaver.USER_ACTION"));
        } catch (Exception e) {

        }
    }

    //Start the clipboard service if drawing overlays is allowed
    public void startClipboardService() {
        // Overlay permission is only checked from API 23. Called for every posted notification;
        // starting a running service only delivers the start intent again.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            Intent serviceIntent = new Intent(this, ClipBoardService.class);
            startService(serviceIntent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        items = new ArrayList<>();
        helper = new NotificationHelper();
        storage = new NotificationStore(context);

        //Get system notification service
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onNotificationPosted(StatusBarNotification sbn) {

        //Start clipboard service
        startClipboardService();

        String packageName = sbn.getPackageName();
        extras = sbn.getNotification().extras;

        //Read the notification content
        try {
            this.bodyText = extras.getCharSequence(Notification.EXTRA_TEXT);

            this.title = extras.getString(Notification.EXTRA_TITLE);

            // If reading fails partway, the fields keep values from the previous notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Icon icon = sbn.getNotification().getLargeIcon();
                largeIcon = icon == null ? null : DialogUtils.drawableToBitmap(icon.loadDrawable(context));
            } else {
                this.largeIcon = sbn.getNotification().largeIcon;
            }

            this.postTime = sbn.getNotification().when;

        } catch (Exception e) {

        }

        if (this.bodyText != null) {
            this.messageText = this.bodyText.toString();
        }

        // Substring match on the package name; all other notifications only trigger the clipboard
        // service start.
        if (!(this.title == null || largeIcon == null || !packageName.contains("com.instagram.android"))) {

            try {
                //parse the notification here
                parseNotification(sbn);

                //Broadcast the user action
                sendUserActionBroadcast();

                this.prefs = getSharedPreferences("snotibtn", MODE_PRIVATE);
                // Defaults to on when the setting was never saved; nothing is shown while
                // MainActivity.isActive or AllChatActivity.isVisible is set.
                this.enabled = this.prefs.getBoolean("checked", true);
                //Test if Notification is set to true
                if (enabled && !MainActivity.isActive && !AllChatActivity.isVisible) {
                    //Show the notification here
                    showNotification(title, largeIcon, messageText);
                }

            } catch (Exception e) {

            }
        }

    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }
}

/*
 * Posts built StatusBarNotification objects straight to NotificationService.onNotificationPosted
 * on a service set up by Robolectric, so no system listener binding is involved. The tests then
 * check what NotificationStore keeps, the app's own notification and the intent behind it, the
 * chat list and chat screens showing stored data, and replies sent through a kept RemoteInput
 * action. The app's notification is read from the shadow NotificationManager under a fixed id.
 * Each test relies on AppTestBase having reset the static caches and flags.
 */
package braranex.instasaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import braranex.fastsave.videodownloader.R;
import braranex.instasaver.Activities.ChatsListActivity;
import braranex.instasaver.NotificationService.NotificationService;
import braranex.instasaver.database.NotificationStore;

public class ChatTest extends AppTestBase {
    /**
     * The messaging package; the tests expect notifications from any other package to be ignored.
     */
    private static final String INSTAGRAM = "com.instagram.android";
    /**
     * The id under which the tests look up the app's own notification in the shadow manager.
     */
    private static final int OWN_NOTIFICATION = 855509997;

    /**
     * Every built notification has id 1 and an 8x8 large icon. Only when reply is given does it
     * carry a Reply action with a RemoteInput keyed "reply_text", which the reply test reads back.
     */
    private StatusBarNotification notification(String pkg, String title, String text, PendingIntent reply) {
        Notification.Builder builder = new Notification.Builder(app, "messages").setSmallIcon(android.R.drawable.sym_action_chat)
                .setContentTitle(title).setContentText(text).setLargeIcon(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        if (reply != null) {
            builder.addAction(new Notification.Action.Builder(null, "Reply", reply).addRemoteInput(new RemoteInput.Builder("reply_text").build()).build());
        }
        // pkg is used as both the package and the op package; the post time is now.
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, builder.build(), Process.myUserHandle(), null, System.currentTimeMillis());
    }

    /**
     * Each call sets up a new service instance, so anything kept only in a service instance starts
     * fresh, while the database and static caches carry over.
     */
    private NotificationService postAll(StatusBarNotification... notifications) {
        NotificationService service = Robolectric.setupService(NotificationService.class);
        for (StatusBarNotification notification : notifications) {
            service.onNotificationPosted(notification);
        }
        return service;
    }

    private Notification ownNotification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(OWN_NOTIFICATION);
    }

    /**
     * Opens the chat with the same title and Check_Back extras that the first test finds in the
     * notification's intent.
     */
    private ActivityController<AllChatActivity> openChat(String title) {
        return Robolectric.buildActivity(AllChatActivity.class, new Intent(app, AllChatActivity.class)
                .putExtra("title", title).putExtra("Check_Back", true)).setup();
    }

    @Test
    public void messageNotificationIsKeptOnceWithItsPictureAndReannounced() {
        // The same message posted twice must be stored once, with type "0" for received.
        NotificationService service = postAll(notification(INSTAGRAM, "alice", "hi", null), notification(INSTAGRAM, "alice", "hi", null));
        NotificationStore store = new NotificationStore(app);
        assertEquals(1, store.getMessages("alice").size());
        assertEquals("0", store.getMessages("alice").get(0)[1]);
        // The sender's large icon is expected as a non-empty PNG named after the sender under a
        // hidden cache folder.
        String icon = Environment.getExternalStorageDirectory() + "/Download/.data/braranex.instasaver/.cache/alice.png";
        assertTrue(new File(icon).length() > 0);

        // The saved intent behind the notification's PendingIntent shows where a tap leads.
        Intent open = shadowOf(ownNotification().contentIntent).getSavedIntent();
        assertEquals(AllChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("alice", open.getStringExtra("title"));
        assertEquals(icon, open.getStringExtra("user_icon"));
        assertTrue(open.getBooleanExtra("Check_Back", false));

        // Two news texts titled Instagram and a message from another package must add no sender,
        // so alice stays the only one.
        service.onNotificationPosted(notification(INSTAGRAM, "Instagram", "bob started following you", null));
        service.onNotificationPosted(notification(INSTAGRAM, "Instagram", "carol posted a new photo", null));
        service.onNotificationPosted(notification("com.other.app", "dave", "hello", null));
        assertEquals(Arrays.asList("alice"), store.getUsers());
    }

    @Test
    public void chatListShowsSendersNewestFirstReloadsAndOpensAChat() {
        // The list is fetched before any data exists, so the later checks prove that it reloads by
        // itself after posts.
        ListView list = Robolectric.buildActivity(ChatsListActivity.class).setup().get().findViewById(R.id.list_chats);
        assertTrue(list.getEmptyView().isShown());
        postAll(notification(INSTAGRAM, "alice", "first", null));
        // Idling lets the posted reload run; bob, posted last, must be listed first.
        idle(1);
        postAll(notification(INSTAGRAM, "bob", "second", null));
        idle(1);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("bob", list.getAdapter().getItem(0));
        // Row 1 is alice, and its last-message view must show her only message.
        TextView last = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_last);
        assertEquals("first", last.getText().toString());

        // Clicking position 1 opens alice's chat with her cached icon path.
        list.performItemClick(null, 1, 1);
        Intent open = nextStarted(AllChatActivity.class);
        assertEquals("alice", open.getStringExtra("title"));
        assertTrue(open.getStringExtra("user_icon").endsWith("/.cache/alice.png"));
    }

    @Test
    public void chatScreenShowsMessagesInOrderReloadsAndGoesHomeOnBack() {
        postAll(notification(INSTAGRAM, "alice", "hi", null));
        // An own message is stored directly with type "1", so it comes after the received one by
        // id.
        new NotificationStore(app).addMessage("alice", "hello", "1");
        ActivityController<AllChatActivity> chat = openChat("alice");
        ListView list = chat.get().findViewById(R.id.list_messages);
        assertTrue(AllChatActivity.isVisible);
        // Received rows must align to the start and own rows to the end; masking with each flag
        // checks only that side.
        assertEquals(Gravity.START, ((LinearLayout) list.getAdapter().getView(0, null, list)).getGravity() & Gravity.START);
        assertEquals(Gravity.END, ((LinearLayout) list.getAdapter().getView(1, null, list)).getGravity() & Gravity.END);

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // With notifications cleared and the chat visible, a new message must reload the list to
        // three rows and post no app notification.
        postAll(notification(INSTAGRAM, "alice", "how are you", null));
        idle(1);
        assertEquals(3, list.getAdapter().getCount());
        assertNull(ownNotification());
        // Back must start MainActivity, and pausing must clear the static isVisible flag.
        chat.get().onBackPressed();
        assertNotNull(nextStarted(MainActivity.class));
        chat.pause();
        assertFalse(AllChatActivity.isVisible);
    }

    @Test
    public void replyGoesOutThroughTheKeptActionAndIsStoredAsOwn() {
        final CharSequence[] sent = new CharSequence[1];
        // Captures what the app sends through the reply PendingIntent by reading the text under
        // the RemoteInput key.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent[0] = RemoteInput.getResultsFromIntent(intent).getCharSequence("reply_text");
            }
        }, new IntentFilter("test.REPLY"));
        // FLAG_MUTABLE lets the sender add the RemoteInput results to the intent when it fires it.
        PendingIntent reply = PendingIntent.getBroadcast(app, 0, new Intent("test.REPLY"), PendingIntent.FLAG_MUTABLE);
        postAll(notification(INSTAGRAM, "alice", "hi", reply));
        AllChatActivity chat = openChat("alice").get();
        ((EditText) chat.findViewById(R.id.et_reply)).setText("see you");
        chat.findViewById(R.id.btn_send).performClick();
        // The broadcast is delivered on the main looper, so sent[0] is set only after idling.
        idle(1);
        assertEquals("see you", sent[0].toString());
        // Index 1 is the reply, stored after the received "hi" as an own message.
        String[] last = new NotificationStore(app).getMessages("alice").get(1);
        assertEquals(Arrays.asList("see you", "1"), Arrays.asList(last));
    }

    @Test
    public void replyWithoutAKeptActionIsRefusedAndNotStored() {
        postAll(notification(INSTAGRAM, "alice", "hi", null));
        AllChatActivity chat = openChat("alice").get();
        ((EditText) chat.findViewById(R.id.et_reply)).setText("see you");
        chat.findViewById(R.id.btn_send).performClick();
        // Without a kept action the send is refused with a toast, and only the received message
        // stays in the store.
        assertEquals("No reply action kept for this chat yet", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new NotificationStore(app).getMessages("alice").size());
    }

    @Test
    public void groupAndPrefixedTextsAreCutToTheMessageAndMutedNotificationsStaySilent() {
        // commit writes this preference synchronously before the posts; with it false, the test
        // expects no app notification.
        app.getSharedPreferences("snotibtn", 0).edit().putBoolean("checked", false).commit();
        // Three text shapes: a group message "X to your group G: text", a text led by a count and
        // a sender, and a notification titled Instagram reading "name: text".
        postAll(notification(INSTAGRAM, "team, x", "dan to your group team: yo", null),
                notification(INSTAGRAM, "grp", "(2) eve: hi: there: more", null),
                notification(INSTAGRAM, "Instagram", "bob: hey", null));
        NotificationStore store = new NotificationStore(app);
        // Expected results: the group text loses "to your group" and keeps the double space left
        // behind; the prefixed text keeps everything after the first ": "; and the
        // Instagram-titled text is filed under the name before the colon but keeps its whole text.
        assertEquals("dan  team: yo", store.getLastMessage("team, x"));
        assertEquals("hi: there: more", store.getLastMessage("grp"));
        assertEquals("bob: hey", store.getLastMessage("bob"));
        assertNull(ownNotification());
    }
}

/*
 * Takes the sender name from the "title" extra, shows that sender's messages from
 * NotificationStore, and reloads them on each USER_ACTION broadcast. A reply fills every
 * RemoteInput of the NotificationData cached under the same name in
 * NotificationService.notificationCache, then fires its PendingIntent. Only when that send
 * succeeds is the text stored as the user's own message and the list reloaded.
 */
package braranex.instasaver;

import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import braranex.fastsave.videodownloader.R;
import braranex.instasaver.NotificationService.NotificationService;
import braranex.instasaver.database.NotificationStore;
import braranex.instasaver.utils.notification.model.NotificationData;

/**
 * One sender's kept chat, with a reply that goes out through the reply action of that sender's
 * latest notification.
 */
public class AllChatActivity extends AppCompatActivity {
    /** True between onResume and onPause; NotificationService posts nothing while it is set. */
    public static boolean isVisible = false;
    private NotificationStore store;
    private String title;
    private ListView messagesList;
    private EditText replyField;
    /**
     * Live from onCreate to onDestroy, so messages stored by the service appear through this
     * reload.
     */
    private final BroadcastReceiver userActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMessages();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_chat);
        store = new NotificationStore(this);
        // The same string keys both the store query and the notificationCache lookup in sendReply.
        title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.tv_user_name)).setText(title);
        ((ImageView) findViewById(R.id.iv_user)).setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("user_icon")));
        messagesList = findViewById(R.id.list_messages);
        replyField = findViewById(R.id.et_reply);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so input made only of whitespace becomes empty and sendReply drops it.
                sendReply(replyField.getText().toString().trim());
            }
        });
        registerReceiver(userActionReceiver, new IntentFilter("braranex.instasaver.USER_ACTION"));
        loadMessages();
    }

    private void loadMessages() {
        // Each entry is a pair of text and flag, as read by getView.
        final ArrayList<String[]> messages = store.getMessages(title);
        messagesList.setAdapter(new ArrayAdapter<String[]>(this, R.layout.item_message, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so gravity and both colors are set on every bind; otherwise a
                // reused row could keep the other side's style.
                LinearLayout row = (LinearLayout) (convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.item_message, parent, false));
                TextView text = row.findViewById(R.id.tv_message);
                // "1" is the user's own message, shown on the right; "0" a received one, on the left.
                boolean own = "1".equals(messages.get(position)[1]);
                text.setText(messages.get(position)[0]);
                row.setGravity(own ? Gravity.END : Gravity.START);
                text.setBackgroundColor(ContextCompat.getColor(getContext(), own ? R.color.colorPurple : R.color.colorReceived));
                text.setTextColor(ContextCompat.getColor(getContext(), own ? R.color.color_white : R.color.colorTextReceived));
                return row;
            }
        });
        // Jumps to the last row after every reload, including right after a reply.
        messagesList.setSelection(messages.size() - 1);
    }

    private void sendReply(String text) {
        if (text.isEmpty()) {
            return;
        }
        NotificationData data = NotificationService.notificationCache.get(title);
        if (data == null || data.pendingIntent == null) {
            Toast.makeText(this, "No reply action kept for this chat yet", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        Bundle results = new Bundle();
        // The same text goes under every result key, so each input of the action receives the
        // reply.
        for (RemoteInput input : data.remoteInputs) {
            results.putCharSequence(input.getResultKey(), text);
        }
        // The results are packed into the intent the way RemoteInput replies expect, and the
        // PendingIntent is fired with that intent filled in.
        RemoteInput.addResultsToIntent(data.remoteInputs, intent, results);
        try {
            // Throws CanceledException when the target no longer accepts the intent; in that case
            // nothing is stored and the field keeps its text.
            data.pendingIntent.send(this, 0, intent);
        } catch (PendingIntent.CanceledException e) {
            Toast.makeText(this, "The reply could not be sent", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stored with flag "1", so the reply shows on the right like the user's other messages.
        store.addMessage(title, text, "1");
        replyField.setText("");
        loadMessages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    protected void onPause() {
        isVisible = false;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Opened from the notification, whose intent cleared the task: back goes to the main screen.
        if (getIntent().getBooleanExtra("Check_Back", false)) {
            startActivity(new Intent(this, MainActivity.class));
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(userActionReceiver);
        super.onDestroy();
    }
}

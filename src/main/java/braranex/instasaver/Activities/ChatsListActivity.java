/*
 * Lists sender names from NotificationStore in a ListView and rebuilds the adapter whenever a
 * "braranex.instasaver.USER_ACTION" broadcast arrives, for as long as the activity exists. Each
 * row asks the store for that sender's last message and decodes the cached picture every time it
 * is bound. Tapping a row opens AllChatActivity with the name and the picture path as extras.
 */
package braranex.instasaver.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import braranex.fastsave.videodownloader.R;
import braranex.instasaver.AllChatActivity;
import braranex.instasaver.database.NotificationStore;

/** The senders of the kept chats, newest first, each with picture, name and last message. */
public class ChatsListActivity extends AppCompatActivity {
    private NotificationStore store;
    private ListView chatsList;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it also reloads while the activity
     * is stopped.
     */
    private final BroadcastReceiver userActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadChats();
        }
    };

    /** Where NotificationService saves the sender's picture. */
    private static String iconPath(String name) {
        // Built from the sender name alone, so two senders with the same name share one picture
        // file.
        return Environment.getExternalStorageDirectory() + "/Download/.data/braranex.instasaver/.cache" + File.separator + name + ".png";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chats_list);
        store = new NotificationStore(this);
        chatsList = findViewById(R.id.list_chats);
        // tv_empty is shown in place of the list when getUsers returns nothing.
        chatsList.setEmptyView(findViewById(R.id.tv_empty));
        chatsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter's items are the names themselves.
                String name = (String) adapterView.getItemAtPosition(position);
                startActivity(new Intent(ChatsListActivity.this, AllChatActivity.class)
                        .putExtra("title", name)
                        .putExtra("user_icon", iconPath(name)));
            }
        });
        // Registered after chatsList is assigned, because onReceive calls loadChats, which needs
        // the list.
        registerReceiver(userActionReceiver, new IntentFilter("braranex.instasaver.USER_ACTION"));
        loadChats();
    }

    private void loadChats() {
        // The names are read once per reload, while each row queries the store again for its last
        // message whenever it is bound.
        chatsList.setAdapter(new ArrayAdapter<String>(this, R.layout.item_chat, R.id.tv_name, store.getUsers()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The superclass recycles convertView and writes the name into tv_name.
                View view = super.getView(position, convertView, parent);
                String name = getItem(position);
                ((TextView) view.findViewById(R.id.tv_last)).setText(store.getLastMessage(name));
                ((ImageView) view.findViewById(R.id.iv_user)).setImageBitmap(BitmapFactory.decodeFile(iconPath(name)));
                return view;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(userActionReceiver);
        super.onDestroy();
    }
}

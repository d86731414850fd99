/*
 * Keeps a SQLite database with two tables: users, keyed by name with a date text, and messages,
 * whose autoincrement id fixes their order. hasUser lets a caller choose between addUser for a new
 * sender and updateUserDate for a known one. addMessage does not touch users, so the two tables
 * are linked only by the name value. Every read opens a cursor, copies the rows into plain Java
 * values and closes it before returning, so no cursor leaves the class.
 */
package braranex.instasaver.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The chats kept from notifications: senders with the date of their last message, and messages in
 * the order they came. A message's type is "0" when received and "1" when the user sent it.
 */
public class NotificationStore extends SQLiteOpenHelper {

    public NotificationStore(Context context) {
        // Version 1 with no cursor factory; the helper creates the file on the first
        // getReadableDatabase or getWritableDatabase call, which runs onCreate once.
        super(context, "notification_store.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Name is the primary key, so each sender has one row; date is TEXT, and getUsers sorts it
        // as text.
        db.execSQL("CREATE TABLE users (name TEXT PRIMARY KEY, date TEXT)");
        // AUTOINCREMENT ids only grow, so ordering by id gives arrival order; name refers to a
        // user by value, with no foreign key.
        db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, message TEXT, type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean hasUser(String name) {
        // The name is bound as an argument, so quotes in it cannot break the query; moveToFirst is
        // true only when a row exists.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT name FROM users WHERE name = ?", new String[]{name});
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }

    public void addUser(String name, String date) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("date", date);
        // Because name is the primary key, insert adds nothing and returns -1 when the sender
        // already has a row; use updateUserDate then.
        getWritableDatabase().insert("users", null, values);
    }

    /**
     * The date comes before the name here; for a name with no row, update changes zero rows and
     * nothing happens.
     */
    public void updateUserDate(String date, String name) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        getWritableDatabase().update("users", values, "name = ?", new String[]{name});
    }

    public void addMessage(String name, String message, String type) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("message", message);
        values.put("type", type);
        getWritableDatabase().insert("messages", null, values);
    }

    /** The sender's latest message, or null when there is none. */
    public String getLastMessage(String name) {
        // The highest id is the newest message, and LIMIT 1 keeps only that row.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT message FROM messages WHERE name = ? ORDER BY id DESC LIMIT 1", new String[]{name});
        String message = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return message;
    }

    /** The senders, the one with the newest message first. */
    public ArrayList<String> getUsers() {
        ArrayList<String> users = new ArrayList<>();
        // The order is by text, so it matches time order only when dates are written with
        // fixed-width fields, newest sorting highest.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT name FROM users ORDER BY date DESC", null);
        while (cursor.moveToNext()) {
            users.add(cursor.getString(0));
        }
        cursor.close();
        return users;
    }

    /** The sender's messages in order, each as {text, type}. */
    public ArrayList<String[]> getMessages(String name) {
        ArrayList<String[]> messages = new ArrayList<>();
        // Ascending id gives oldest first; each row becomes a two-element array with the text at 0
        // and the type at 1.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT message, type FROM messages WHERE name = ? ORDER BY id", new String[]{name});
        while (cursor.moveToNext()) {
            messages.add(new String[]{cursor.getString(0), cursor.getString(1)});
        }
        cursor.close();
        return messages;
    }
}

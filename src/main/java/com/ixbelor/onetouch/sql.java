package com.ixbelor.onetouch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Message store of the chat screen. Own messages have "you" (the sender id) and "he"; received ones
 * have an empty "you" and "he" = the sender. sended is "0" until NotifOneTo delivers the message;
 * readed is "0" for an unread received message. The context is only kept here, so chat can build
 * this helper in a field initializer.
 */
public class sql extends SQLiteOpenHelper {

    public sql(Context context) {
        super(context, "chat.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table chat(id integer primary key autoincrement, you text, he text, mess text, dat text, sended text, readed text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean insert_mess(String you, String he, String mess, String readed) {
        ContentValues values = new ContentValues();
        values.put("you", you);
        values.put("he", he);
        values.put("mess", mess);
        values.put("dat", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        values.put("sended", "0");
        values.put("readed", readed);
        return getWritableDatabase().insert("chat", null, values) != -1;
    }

    // One entry per conversation, the latest first.
    public ArrayList<list_chat> getRec_chat_main() {
        ArrayList<list_chat> list = new ArrayList<list_chat>();
        Cursor c = getReadableDatabase().rawQuery("select he from chat group by he order by max(id) desc", null);
        try {
            while (c.moveToNext()) list.add(new list_chat(c.getString(0)));
        } finally {
            c.close();
        }
        return list;
    }

    // The messages of one conversation, oldest first.
    public ArrayList<list_chat> getRec_chat(String he) {
        return messages("he=?", new String[]{he});
    }

    // Own messages that NotifOneTo has not delivered yet.
    public ArrayList<list_chat> getRec_notsended() {
        return messages("you<>? and sended=?", new String[]{"", "0"});
    }

    private ArrayList<list_chat> messages(String where, String[] args) {
        ArrayList<list_chat> list = new ArrayList<list_chat>();
        Cursor c = getReadableDatabase().rawQuery("select you,he,mess,dat,sended,readed,id from chat where " + where + " order by id", args);
        try {
            while (c.moveToNext()) {
                list.add(new list_chat(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    // Unread received messages of one conversation.
    public int cnt_chat_byhe(String he) {
        Cursor c = getReadableDatabase().rawQuery("select count(*) from chat where he=? and readed=?", new String[]{he, "0"});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public void update_mess_isreaded(String he) {
        set("readed", "he=? and readed=?", new String[]{he, "0"});
    }

    public void update_mess_sended(String id) {
        set("sended", "id=?", new String[]{id});
    }

    private void set(String column, String where, String[] args) {
        ContentValues values = new ContentValues();
        values.put(column, "1");
        getWritableDatabase().update("chat", values, where, args);
    }

    public void delete_mess() {
        getWritableDatabase().delete("chat", null, null);
    }

    public void delete_mess(String id) {
        getWritableDatabase().delete("chat", "id=?", new String[]{id});
    }
}

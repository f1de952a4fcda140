package com.ixbelor.onetouch;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * Started by chat. Takes the messages that other phones leave under chat/<this phone's id> in the
 * Firebase database: each is stored in sql as an unread received message, removed from the node,
 * notified, and an open chat screen is refreshed. Every few seconds it also delivers the own
 * messages not sent yet to chat/<he> as {you, mess, dat} and marks them sent.
 */
public class NotifOneTo extends Service {
    static final long DELIVER_EVERY_MS = 3000;
    private static final String CHANNEL = "chat";
    private sql db;
    private DatabaseReference chats;
    private DatabaseReference inbox;
    private ValueEventListener receiver;
    private final Handler handler = new Handler();
    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            deliver();
            handler.postDelayed(this, DELIVER_EVERY_MS);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (db == null) {
            db = new sql(this);
            chats = FirebaseDatabase.getInstance().getReference().child("chat");
            String id = deviceId();
            // A phone with neither a SIM serial nor a device id has no node to listen on.
            if (id != null) {
                inbox = chats.child(id);
                receiver = inbox.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        receive(snapshot);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {}
                });
            }
            handler.post(deliver);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(deliver);
        if (inbox != null) inbox.removeEventListener(receiver);
        super.onDestroy();
    }

    // The id chat sends under: the SIM serial, or the device id when there is none.
    private String deviceId() {
        TelephonyManager mng = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String id = mng.getSimSerialNumber();
        return id == null || id.length() == 0 ? mng.getDeviceId() : id;
    }

    private void receive(DataSnapshot snapshot) {
        boolean got = false;
        for (DataSnapshot child : snapshot.getChildren()) {
            Map<String, Object> map = (Map) child.getValue();
            String you = String.valueOf(map.get("you"));
            String mess = String.valueOf(map.get("mess"));
            db.insert_mess("", you, mess, "0");
            child.getRef().removeValue();
            notify(you, mess);
            got = true;
        }
        if (got) refreshChat();
    }

    private void deliver() {
        boolean sent = false;
        for (list_chat m : db.getRec_notsended()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("you", m.getYou());
            map.put("mess", m.getMess());
            map.put("dat", m.getDat());
            chats.child(m.getHe()).push().setValue(map);
            db.update_mess_sended(m.getId());
            sent = true;
        }
        if (sent) refreshChat();
    }

    private void notify(String title, String text) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(title.hashCode(), new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .build());
    }

    private void refreshChat() {
        final chat screen = chat.getInstance();
        if (screen != null) {
            screen.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    screen.updat_after_recive_mess();
                }
            });
        }
    }
}

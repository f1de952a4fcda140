/*
 * Runs the chat screen and NotifOneTo against the Firebase Realtime Database. Messages from other
 * phones are written under chat/<id>, the service is started from the intent the screen issued,
 * and the main looper is idled so listeners and posted work run. Also covers the send path guarded
 * by a password kept in preferences and checked against children of "hits", and an ad that loads
 * depending on "hits". Before each test both nodes are emptied, and after it a started service is
 * destroyed.
 */
package com.ixbelor.onetouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

public class FirebaseTest extends Phone {
    DatabaseReference root = FirebaseDatabase.getInstance().getReference();
    ServiceController<NotifOneTo> service;

    @Before
    public void emptyDatabase() {
        // Clears what earlier tests left, so counts start from zero.
        root.child("chat").removeValue();
        root.child("hits").removeValue();
    }

    @After
    public void stopService() {
        // Destroying the service removes its inbox listener and the posted delivery callback,
        // which would otherwise keep running into later tests.
        if (service != null) service.destroy();
    }

    /**
     * Builds a map from alternating keys and values; for example, map("a", "1", "b", "2") gives
     * {a=1, b=2}, and an odd count fails at pairs[i + 1].
     */
    static Map<String, Object> map(String... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    // What another phone's NotifOneTo does when it delivers a message to "to".
    void leave(String to, String from, String mess) {
        // Writes the same shape NotifOneTo.deliver writes: you, mess and dat under a push key.
        root.child("chat").child(to).push().setValue(map("you", from, "mess", mess, "dat", "2026-12-18 10:00"));
    }

    // Starts NotifOneTo from the intent chat started it with, as the host does.
    void startService() {
        Intent started = shadowOf(app).getNextStartedService();
        // Calling create and then startCommand runs onStartCommand once, which attaches the inbox
        // listener and posts the first delivery.
        service = Robolectric.buildService(NotifOneTo.class, started).create().startCommand(0, 1);
        // Lets listener callbacks and posted work run before the test asserts.
        idle();
    }

    Object read(DatabaseReference ref) {
        // The one-slot array lets the anonymous listener hand the value back; it stays null if the
        // listener never fires.
        Object[] value = new Object[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {}
        });
        // Runs the single-value callback before the slot is read.
        idle();
        return value[0];
    }

    @Test
    public void notifOneToStoresNotifiesAndShowsReceivedMessages() {
        // Two messages are left for this phone and one for another id; only the SIM1 node is
        // listened on.
        leave("SIM1", "PEER", "hello");
        leave("SIM1", "PEER", "again");
        leave("OTHER", "PEER", "not mine");
        open();
        startService();
        // Both received rows are stored unread under the sender PEER, with an empty "you".
        assertEquals(2, store.cnt_chat_byhe("PEER"));
        list_chat first = store.getRec_chat("PEER").get(0);
        assertEquals("", first.getYou());
        assertEquals("hello", first.getMess());
        // Each received child is removed, so the SIM1 node is gone, while OTHER keeps its one
        // message.
        assertNull(read(root.child("chat").child("SIM1")));
        assertEquals(1, ((Map<?, ?>) read(root.child("chat").child("OTHER"))).size());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both notifications use "PEER".hashCode() as their id, so the second replaces the first
        // and the one shown says "again".
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("PEER", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("again", shown.extras.getString(Notification.EXTRA_TEXT));
        // On Android O and later, notify creates the "chat" channel before posting.
        assertTrue(manager.getNotificationChannel("chat") != null);
        // refreshChat updated the open list, so PEER now shows a badge of 2.
        assertEquals("PEER", text(row(R.id.lstvM, 0), R.id.idphon));
        assertEquals("2", text(row(R.id.lstvM, 0), R.id.bdg));
    }

    @Test
    public void messagesReachingAnOpenConversationAreStoredOnceAndRead() {
        store.insert_mess("", "PEER", "old", "0");
        open();
        openConversation("PEER");
        startService();
        leave("SIM1", "PEER", "new");
        leave("SIM1", "PEER", "newer");
        idle();
        // Old plus two new makes three rows; each pushed child is stored once because receive
        // removes it, so a later data change no longer contains it.
        assertEquals(3, store.getRec_chat("PEER").size());
        // With the conversation open, the refresh leaves none of PEER's messages unread.
        assertEquals(0, store.cnt_chat_byhe("PEER"));
        assertEquals(3, count(R.id.lstv));
        assertEquals("newer", text(row(R.id.lstv, 2), R.id.messL));
    }

    @Test
    public void notifOneToDeliversOwnMessagesAndMarksThemSent() {
        store.insert_mess("", "PEER", "hi", "0");
        open();
        openConversation("PEER");
        send("first");
        // "first" is already stored when the service starts, so the delivery posted at start sends
        // it at once; "second" waits for the next run.
        startService();
        send("second");
        // Row 2, "second", still shows the not-sent icon until delivery runs again.
        assertEquals(R.drawable.notsend, icon(2));
        // Advancing the clock by one period runs deliver again, which pushes "second" and marks it
        // sent.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(NotifOneTo.DELIVER_EVERY_MS));
        Map<?, ?> delivered = (Map<?, ?>) read(root.child("chat").child("PEER"));
        assertEquals(2, delivered.size());
        Map<?, ?> second = (Map<?, ?>) delivered.values().toArray()[1];
        assertEquals("SIM1", second.get("you"));
        assertEquals("second", second.get("mess"));
        // dat is the time insert_mess stored, sent on unchanged.
        assertEquals(store.getRec_chat("PEER").get(2).getDat(), second.get("dat"));
        // No own row is left with sended "0".
        assertTrue(store.getRec_notsended().isEmpty());
        assertEquals(R.drawable.send, icon(1));
        assertEquals(R.drawable.send, icon(2));
    }

    // Sends behind the password, with the right one under a later child of "hits" as well; returns
    // how often the app tried to end the process.
    int passwordSend(String pass) {
        // Hit a has no pass, b's pass differs, and c and d differ from "secret" only in case; the
        // expected MGR comes from c, the first of them.
        app.getSharedPreferences("MY_SHARED_PREF_YM", Context.MODE_PRIVATE).edit().putString("pass_ok", "yes").putString("pass", pass).commit();
        root.child("hits").child("a").setValue(map("ad2", "no"));
        root.child("hits").child("b").setValue(map("pass", "Other", "auth_manager", "X"));
        root.child("hits").child("c").setValue(map("pass", "Secret", "auth_manager", "MGR"));
        root.child("hits").child("d").setValue(map("pass", "SECRET", "auth_manager", "MGR2"));
        store.insert_mess("", "PEER", "hi", "0");
        open();
        openConversation("PEER");
        // Counts the calls to System.exit.
        int[] exits = new int[1];
        SecurityManager before = System.getSecurityManager();
        // This security manager turns System.exit into a counted SecurityException so the test JVM
        // keeps running; it allows every other permission.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {}

            @Override
            public void checkExit(int status) {
                exits[0]++;
                throw new SecurityException("exit");
            }
        });
        try {
            // A wrong password ends in an exit, which surfaces here as the caught exception.
            send("guarded");
        } catch (SecurityException ended) {
        } finally {
            // Restores the previous manager so later tests run normally.
            System.setSecurityManager(before);
        }
        return exits[0];
    }

    @Test
    public void passwordSendStoresOnceUnderTheFirstMatchingAuthManager() {
        // With the right password there is no exit, one row is stored with MGR as its sender, and
        // the field is cleared.
        assertEquals(0, passwordSend("secret"));
        assertEquals(2, store.getRec_chat("PEER").size());
        list_chat sent = store.getRec_chat("PEER").get(1);
        assertEquals("MGR", sent.getYou());
        assertEquals("guarded", sent.getMess());
        assertEquals("", text(R.id.mess_w));
    }

    @Test
    public void wrongPasswordStoresNothingAndEndsTheApp() {
        // A wrong password gives one exit attempt, stores nothing, shows a toast, starts the home
        // screen and finishes the activity.
        assertEquals(1, passwordSend("wrong"));
        assertEquals(1, store.getRec_chat("PEER").size());
        assertEquals("كلمة المرور خاطئه", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void adLoadsOnlyWhenSomeHitHasAd2Yes() {
        // Neither child has ad2 set to yes, so the screen adds no ad view.
        root.child("hits").child("a").setValue(map("ad2", "no"));
        root.child("hits").child("b").setValue(map("pass", "x"));
        open();
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.adView2)).getChildCount());
        // "YES" counts as yes, so on reopening the screen adds the ad view.
        root.child("hits").child("c").setValue(map("ad2", "YES"));
        open();
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.adView2)).getChildCount());
    }
}

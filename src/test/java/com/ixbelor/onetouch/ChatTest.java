/*
 * Drives the chat screen through its two modes against the sql message store: the conversation
 * list with unread badges, and one conversation with its rows, send box and delete dialogs. Each
 * test seeds the store with insert_mess before open(), so the screen builds its lists from those
 * rows. Rows with an empty "you" and readed "0" are unread received messages; rows with a "you"
 * are own messages. Sending, deleting and marking read are checked both on screen and back in the
 * store.
 */
package com.ixbelor.onetouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class ChatTest extends Phone {

    @Test
    public void opensOnTheConversationListWithUnreadBadges() {
        // An own message to A with an empty readed gives A no badge, while B's two unread received
        // rows give B a badge of 2.
        store.insert_mess("SIM1", "A", "hello", "");
        store.insert_mess("", "B", "hi", "0");
        store.insert_mess("", "B", "there", "0");
        open();
        // Opening the screen also starts NotifOneTo, the service that moves messages to and from
        // Firebase.
        assertEquals(NotifOneTo.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lstvM).getVisibility());
        // getRec_chat_main orders conversations by their latest row id, so B, inserted last, comes
        // before A.
        assertEquals(2, count(R.id.lstvM));
        assertEquals("B", text(row(R.id.lstvM, 0), R.id.idphon));
        assertEquals("2", text(row(R.id.lstvM, 0), R.id.bdg));
        assertEquals("A", text(row(R.id.lstvM, 1), R.id.idphon));
        assertEquals(View.GONE, row(R.id.lstvM, 1).findViewById(R.id.bdg).getVisibility());
        // The send button, text field and delete-all button stay hidden until a conversation is
        // picked.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.snd).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.mess_w).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void tappingAConversationShowsItsMessagesMarkedRead() {
        store.insert_mess("", "B", "hi", "0");
        store.insert_mess("SIM1", "B", "hello B", "");
        store.insert_mess("", "C", "other", "0");
        open();
        openConversation("B");
        // The picked conversation's peer is kept in the shared preference "he".
        assertEquals("B", app.getSharedPreferences("MY_SHARED_PREF_YM", Context.MODE_PRIVATE).getString("he", ""));
        assertEquals(View.GONE, screen.findViewById(R.id.lstvM).getVisibility());
        assertEquals(2, count(R.id.lstv));
        // getRec_chat returns rows by id, so the received "hi" comes first on the left and the own
        // "hello B" second on the right.
        assertEquals("hi", text(row(R.id.lstv, 0), R.id.messL));
        assertEquals("hello B", text(row(R.id.lstv, 1), R.id.messR));
        assertEquals("مراسلاتك مع:B", text(R.id.tit));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.snd).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mess_w).getVisibility());
        // Opening B ran update_mess_isreaded for B only, so C's unread row still counts.
        assertEquals(0, store.cnt_chat_byhe("B"));
        assertEquals(1, store.cnt_chat_byhe("C"));
    }

    @Test
    public void sendStoresTheTextAsOwnMessageUnderTheSimSerial() {
        store.insert_mess("", "B", "hi", "0");
        open();
        openConversation("B");
        send("answer");
        assertEquals("", text(R.id.mess_w));
        // Index 1 is the row just sent, after the seeded "hi" at index 0; its sender is the SIM
        // serial, SIM1 in these tests.
        list_chat sent = store.getRec_chat("B").get(1);
        assertEquals("SIM1", sent.getYou());
        assertEquals("answer", sent.getMess());
        assertEquals("answer", text(row(R.id.lstv, 1), R.id.messR));

        // An empty text is refused with a toast and adds no row, so B still has two.
        send("");
        assertEquals("يجب ان تدخل الرساله اولا", ShadowToast.getTextOfLatestToast());
        assertEquals(2, store.getRec_chat("B").size());
    }

    @Test
    public void sendFallsBackToTheDeviceIdWithoutSimSerialAndWarnsWithoutEither() {
        // With no SIM serial, the sender id falls back to the device id, the same order
        // NotifOneTo.deviceId uses.
        shadowOf(telephony).setSimSerialNumber(null);
        shadowOf(telephony).setDeviceId("DEV9");
        store.insert_mess("", "B", "hi", "0");
        open();
        openConversation("B");
        send("x");
        assertEquals("DEV9", store.getRec_chat("B").get(1).getYou());

        // With neither id, the send is refused with a toast.
        shadowOf(telephony).setDeviceId(null);
        send("y");
        assertEquals("لا يمكنك الارسال عن طريق هذا الهاتف", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowsShowOwnMessagesRightWithTheirStateAndReceivedLeft() {
        store.insert_mess("SIM1", "B", "waiting", "");
        store.insert_mess("SIM1", "B", "delivered", "");
        store.insert_mess("", "B", "received", "0");
        // Marks the second own message ("delivered") as sent, so the two own rows show different
        // state icons.
        store.update_mess_sended(store.getRec_chat("B").get(1).getId());
        open();
        openConversation("B");
        // Rows 0 and 1 are own messages: the right side is shown and the left hidden, with a
        // non-empty date.
        for (int i = 0; i < 2; i++) {
            assertEquals(View.VISIBLE, row(R.id.lstv, i).findViewById(R.id.layoutidR).getVisibility());
            assertEquals(View.GONE, row(R.id.lstv, i).findViewById(R.id.layoutidL).getVisibility());
            assertTrue(text(row(R.id.lstv, i), R.id.datr).length() > 0);
        }
        // The first own row, still sended "0", shows the not-sent icon; the second shows the sent
        // one.
        assertEquals(R.drawable.notsend, icon(0));
        assertEquals(R.drawable.send, icon(1));
        assertEquals(View.GONE, row(R.id.lstv, 2).findViewById(R.id.layoutidR).getVisibility());
        assertEquals(View.VISIBLE, row(R.id.lstv, 2).findViewById(R.id.layoutidL).getVisibility());
        assertEquals("received", text(row(R.id.lstv, 2), R.id.messL));
        assertTrue(text(row(R.id.lstv, 2), R.id.datl).length() > 0);
    }

    @Test
    public void tappingAMessageDeletesOnlyItAfterOk() {
        store.insert_mess("", "B", "one", "0");
        store.insert_mess("", "B", "two", "0");
        open();
        openConversation("B");
        // Tapping a row asks first: cancel keeps both rows, and ok deletes only the tapped one,
        // "one".
        click(row(R.id.lstv, 0).findViewById(R.id.rl));
        answer(R.id.cncl);
        assertEquals(2, store.getRec_chat("B").size());
        click(row(R.id.lstv, 0).findViewById(R.id.rl));
        answer(R.id.ok);
        ArrayList<list_chat> left = store.getRec_chat("B");
        assertEquals(1, left.size());
        assertEquals("two", left.get(0).getMess());
        assertEquals(1, count(R.id.lstv));
    }

    @Test
    public void fabDeletesEveryMessageAfterOk() {
        store.insert_mess("", "B", "one", "0");
        store.insert_mess("", "C", "two", "0");
        open();
        openConversation("B");
        // The fab also asks first; ok deletes every row, so C's conversation goes too and
        // getRec_chat_main ends up empty.
        click(screen.findViewById(R.id.fab));
        answer(R.id.cncl);
        assertEquals(2, store.getRec_chat_main().size());
        click(screen.findViewById(R.id.fab));
        answer(R.id.ok);
        assertEquals(0, store.getRec_chat_main().size());
        assertEquals(0, count(R.id.lstv));
    }

    @Test
    public void returnFinishesTheScreen() {
        open();
        click(screen.findViewById(R.id.bt_return));
        assertTrue(screen.isFinishing());
    }
}

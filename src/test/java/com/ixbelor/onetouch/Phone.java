package com.ixbelor.onetouch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A phone with SIM serial SIM1 on which the tests run chat as the host starts it. */
@RunWith(RobolectricTestRunner.class)
public abstract class Phone {
    static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();
    Application app;
    TelephonyManager telephony;
    sql store;
    chat screen;

    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimSerialNumber("SIM1");
        ShadowPausedAsyncTask.overrideExecutor(BACKGROUND);
        store = new sql(app);
    }

    chat open() {
        screen = Robolectric.buildActivity(chat.class).setup().get();
        idle();
        return screen;
    }

    // Lets the AsyncTasks' background work and what it posts to the main thread finish.
    void idle() {
        for (int i = 0; i < 3; i++) {
            try {
                BACKGROUND.submit(() -> {}).get();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void click(View view) {
        view.performClick();
        idle();
    }

    View row(int list, int i) {
        return ((ListView) screen.findViewById(list)).getChildAt(i);
    }

    int count(int list) {
        return ((ListView) screen.findViewById(list)).getAdapter().getCount();
    }

    // Opens the conversation with "he" from the conversation list.
    void openConversation(String he) {
        for (int i = 0; i < count(R.id.lstvM); i++) {
            if (text(row(R.id.lstvM, i), R.id.idphon).equals(he)) click(row(R.id.lstvM, i).findViewById(R.id.ly));
        }
    }

    // Types text into the send box and taps the send button.
    void send(String text) {
        ((EditText) screen.findViewById(R.id.mess_w)).setText(text);
        click(screen.findViewById(R.id.snd));
    }

    // The drawable that shows message i's sent state.
    int icon(int i) {
        return shadowOf(row(R.id.lstv, i).findViewById(R.id.stater).getBackground()).getCreatedFromResId();
    }

    // Answers the dialog `sure` with its button ok or cncl.
    void answer(int button) {
        click(ShadowDialog.getLatestDialog().findViewById(button));
    }

    String text(int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}

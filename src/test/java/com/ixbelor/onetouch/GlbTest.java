/*
 * Checks three Glb helpers. The first sends an SMS in parts and toasts the outcome that the parts'
 * sent intents report. The second reads whether the active network is connected. The third focuses
 * a view and forces the keyboard visible. Robolectric shadows record the sent parts, set the
 * network state and expose the window's soft input mode for the assertions.
 */
package com.ixbelor.onetouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.internal.telephony.ISms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GlbTest {
    Context context = RuntimeEnvironment.getApplication();
    /**
     * Glb is built on the application context, which sendSMS and isConnectingToInternet also
     * receive.
     */
    Glb glb = new Glb(context);

    @Test
    public void sendSmsSendsALongTextInPartsAndToastsTheResult() throws Exception {
        // The phone's GSM SMS service, for which the host has no binder: it names subscription 1.
        Map<Class<?>, Object> answers = Map.of(int.class, 1, boolean.class, false, IBinder.class, new Binder());
        // A dynamic proxy answers every ISms call by its return type: 1 for int, false for
        // boolean, a new Binder for IBinder and null otherwise; it is registered as "isms" so
        // SmsManager can resolve a subscription.
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[]{ISms.class}, (proxy, method, args) -> answers.get(method.getReturnType())));
        // 400 characters, more than one SMS holds, so the text is divided into parts.
        String text = "word ".repeat(80);
        glb.sendSMS("0501", text, 0, context);
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("0501", sent.getDestinationAddress());
        assertTrue(sent.getParts().size() > 1);
        // Joining the parts gives back the full text unchanged.
        assertEquals(text, String.join("", sent.getParts()));
        // The first part's sent intent reports RESULT_OK, which produces the success toast.
        sent.getSentIntents().get(0).send(context, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\u062a\u0645 \u0627\u0644\u0623\u0631\u0633\u0627\u0644 \u0628\u0646\u062c\u0627\u062d", ShadowToast.getTextOfLatestToast());
        // The other parts report RESULT_ERROR_RADIO_OFF, and the latest toast becomes the text
        // shown for that code.
        for (int i = 1; i < sent.getParts().size(); i++) sent.getSentIntents().get(i).send(context, SmsManager.RESULT_ERROR_RADIO_OFF, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\u0644\u0627 \u064a\u0648\u062c\u062f \u062a\u063a\u0637\u064a\u0629", ShadowToast.getTextOfLatestToast());

        // The next send's result is shown once, not again by the first send's receiver.
        int shown = ShadowToast.shownToastCount();
        // A second send registers a receiver of its own; if the first send's receiver still
        // listened, the single OK below would toast twice.
        glb.sendSMS("0501", "short", 0, context);
        shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getSentIntents().get(0).send(context, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one toast is added for the one result.
        assertEquals(shown + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void internetNeedsAConnectedActiveNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected active network gives true; a disconnected one, or none at all, gives false.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(glb.isConnectingToInternet(context));
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(glb.isConnectingToInternet(context));
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(glb.isConnectingToInternet(context));
    }

    @Test
    public void requestFocusShowsTheKeyboardOnlyWhenTheViewTakesFocus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        EditText field = new EditText(activity);
        EditText locked = new EditText(activity);
        // A view that cannot take focus must leave the window's soft input state unset.
        locked.setFocusable(false);
        layout.addView(field);
        layout.addView(locked);
        activity.setContentView(layout);
        glb.requestFocus(locked, activity);
        // Masking with SOFT_INPUT_MASK_STATE keeps only the state bits, where 0 means unspecified.
        assertEquals(0, activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
        glb.requestFocus(field, activity);
        assertTrue(field.hasFocus());
        // Once the field takes focus, the window asks for the keyboard to be always visible.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE,
                activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
    }
}

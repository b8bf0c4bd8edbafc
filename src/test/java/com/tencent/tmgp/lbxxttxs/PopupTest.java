package com.tencent.tmgp.lbxxttxs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {
    private final NotificationManager nm = (NotificationManager) RuntimeEnvironment
            .getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

    private Popup open() {
        nm.notify(5, new Notification());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Popup.class)
                .putExtra("title", "Go").putExtra("message", "Hi").putExtra("push_num", 5);
        return Robolectric.buildActivity(Popup.class, intent).setup().get();
    }

    @Test
    public void showsTheTitleInBoldAndTheMessageAndCloseCancelsIt() {
        Popup popup = open();
        TextView title = popup.findViewById(R.id.txtTitle);
        assertEquals("Go", title.getText().toString());
        assertTrue((title.getPaintFlags() & Paint.FAKE_BOLD_TEXT_FLAG) != 0);
        assertEquals("Hi", ((TextView) popup.findViewById(R.id.txtContent)).getText().toString());

        popup.findViewById(R.id.btn_close).performClick();
        assertNull(shadowOf(nm).getNotification(5));
        assertTrue(popup.isFinishing());
        assertNull(shadowOf(popup).getNextStartedActivity());
    }

    @Test
    public void toGameCancelsItAndOpensTheGame() {
        Popup popup = open();
        popup.findViewById(R.id.btn_togame).performClick();
        assertNull(shadowOf(nm).getNotification(5));
        assertTrue(popup.isFinishing());
        assertEquals(ZZangGu.class.getName(),
                shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
    }
}

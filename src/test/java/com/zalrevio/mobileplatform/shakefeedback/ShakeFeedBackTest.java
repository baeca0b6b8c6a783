/*
 * One Robolectric test drives shake feedback from start to end. It registers an accelerometer,
 * logs in, and pushes a single strong reading, then waits for the panel dialog. It checks that
 * empty text is refused, fills in the text, submits, and compares the last feedback the test
 * server received.
 */
package com.zalrevio.mobileplatform.shakefeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zalrevio.test.AppTestSupport;
import com.zalrevio.weizhushou.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Shake to send feedback: on a shake of the device the screen shows the feedback panel with a screenshot of itself; its text and
 * the picture's address go to the back end.
 */
@RunWith(RobolectricTestRunner.class)
public class ShakeFeedBackTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.startServer();
    }

    @Test
    public void aShakeOpensThePanelWithAScreenshotAndSendsTheFeedback() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The sensor is added before logIn, so getDefaultSensor returns it both to the app and to
        // the event built below.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        // A single reading of 25 on x and 9.8 on z, stamped with the current clock, is what this
        // test uses as the shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                new float[]{25f, 0f, 9.8f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        AppTestSupport.run(1000);
        AppTestSupport.until(() -> AppTestSupport.dialog() != null);
        Dialog panel = AppTestSupport.dialog();
        assertNotNull(panel);
        RecyclerView images = panel.findViewById(R.id.imageList);
        assertEquals(2, images.getAdapter().getItemCount());    // the screenshot, then the add tile

        // Submitting with empty text only shows a toast and leaves the panel open.
        AppTestSupport.click(panel.findViewById(R.id.submit));
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertTrue(panel.isShowing());

        ((EditText) panel.findViewById(R.id.feedbackTxt)).setText("审批列表打开很慢");
        AppTestSupport.click(panel.findViewById(R.id.submit));
        // With text filled in, submitting closes the panel at once; the success toast and the
        // server record come later.
        assertFalse(panel.isShowing());
        AppTestSupport.run(1000);
        AppTestSupport.until(() -> "提交成功，感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        List<JsonObject> received = AppTestSupport.server().feedbackReceived();
        // Taking the last entry ignores any earlier submissions the class-wide server still holds.
        JsonObject feedback = received.get(received.size() - 1);
        assertEquals("审批列表打开很慢", feedback.get("description").getAsString());
        assertEquals("w1001", feedback.get("wzs_user_id").getAsString());
        // Exactly one picture address, since only the screenshot is a picture and the add tile is
        // not.
        assertEquals(1, feedback.getAsJsonArray("pics").size());
    }
}

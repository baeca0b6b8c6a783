/*
 * Robolectric tests of the work the app does without user input after login. Each test logs in and
 * finds the service the app scheduled or started, through Robolectric's shadows. It then builds
 * that service with the recorded intent, calls startCommand itself, and polls the server data or
 * local tables for the result. Robolectric only records started services, so started() and the
 * alarm scan recover the exact intents the app used. Message rows come from WorkListV3FragmentTest
 * helpers, and events() flattens the analytics uploads the test server stored.
 */
package com.zalrevio.mobileplatform.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.orm.query.Select;
import com.zalrevio.db.entity.EventEntityV2;
import com.zalrevio.db.entity.UploadPhotoTask;
import com.zalrevio.mobileplatform.analysis.AnalysisService;
import com.zalrevio.mobileplatform.analysis.AnalysisUtil;
import com.zalrevio.mobileplatform.work.fragment.WorkListV3FragmentTest;
import com.zalrevio.test.AppTestSupport;

import org.apache.cordova.MFile.MFile;
import org.apache.cordova.camera.FileUploadUtil;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** What runs in the background once logged in: message polling, pending photo uploads, analytics upload, badges for SDK apps. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    @Test
    public void pollingBringsANewAppMessageIntoTheList() throws PendingIntent.CanceledException {
        Activity main = AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        ListView list = WorkListV3FragmentTest.messageList(main);
        // The message is queued on the server before polling runs, so a poll is the only way it
        // can reach the list.
        AppTestSupport.server().sendAppMessage(WorkListV3FragmentTest.appMessage("10003", "text", "明天上午的会议室已为您预留"));

        ShadowAlarmManager alarms = shadowOf(main.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm polling = null;
        // Keeps the last scheduled alarm whose PendingIntent targets PollingService; alarms that
        // have no operation are skipped.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null && PollingService.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                polling = alarm;
            }
        }
        assertNotNull("no polling alarm", polling);
        // the alarm repeats: the service's first start only counts
        for (int i = 0; i < 2; i++) {
            // Each round fires the alarm and takes the service intent it produced. It then runs a
            // fresh PollingService with start id 1 and then 2.
            polling.operation.send();
            Intent started = shadowOf(main.getApplication()).getNextStartedService();
            Robolectric.buildService(PollingService.class, started).create().startCommand(0, i + 1);
        }
        AppTestSupport.run(2000);

        // The row is found by the app's title, and its text must be the body sent above.
        assertTrue(WorkListV3FragmentTest.titles(list).contains("会议室预定"));
        assertTrue(AppTestSupport.texts(WorkListV3FragmentTest.row(list, "会议室预定")).contains("明天上午的会议室已为您预留"));
    }

    @Test
    public void recordedEventsAreUploaded() {
        Activity main = AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        // Advancing 1000 ms gives the app time to start AnalysisService after login; started()
        // fails the test if it never did.
        AppTestSupport.run(1000);
        Intent upload = started(main.getApplication(), AnalysisService.class);
        Robolectric.buildService(AnalysisService.class, upload).create().startCommand(0, 1);
        // the service waits 5 s before it sends; done when the sent events are deleted
        assertTrue(AppTestSupport.until(() -> !events().isEmpty() && !AnalysisUtil.getInstance().isUploading()));
        // The until result is asserted as well, so a timeout fails at that line and not here.
        assertTrue(Select.from(EventEntityV2.class).list().isEmpty());
    }

    @Test
    public void anSdkAppAskingForBadgesIsToldEachAppsUnreadCount() {
        Activity main = AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        // messageList is called only to open the list before the broadcast; its return value is
        // ignored.
        WorkListV3FragmentTest.messageList(main);
        Application app = main.getApplication();

        app.sendBroadcast(new Intent("com.zalrevio.weizhushou.AppSdkRefreshBadge"));
        AppTestSupport.run(100);

        Intent answer = null;
        // Keeps the last matching broadcast, so a reply to an earlier request would be replaced by
        // a newer one.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.zalrevio.weizhushou.AppSdkUpdateBadge".equals(intent.getAction())) {
                answer = intent;
            }
        }
        assertNotNull("no badges sent", answer);
        // The value -1 stays if app code 10004 is missing from infoList; the final assertion then
        // fails as a plain mismatch.
        int notices = -1;
        // The data extra is a JSON object whose infoList array holds one object per app, each with
        // appCode and badge fields.
        for (JsonElement badge : JsonParser.parseString(answer.getStringExtra("data")).getAsJsonObject().getAsJsonArray("infoList")) {
            if (badge.getAsJsonObject().get("appCode").getAsString().equals("10004")) {
                notices = badge.getAsJsonObject().get("badge").getAsInt();
            }
        }
        assertEquals(2, notices);
    }

    @Test
    public void pendingPhotoUploadsAreSentAndForgotten() throws Exception {
        Activity main = AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        AppTestSupport.run(1000);
        // a photo left to upload, as the shake feedback stores it
        File photo = new File(main.getFilesDir(), "feedback.jpg");
        byte[] bytes = "photo bytes".getBytes(StandardCharsets.UTF_8);
        Files.write(photo.toPath(), bytes);
        UploadPhotoTask task = new UploadPhotoTask();
        task.uploadType = MFile.UPLOAD_TYPE.IMAGE.value();
        task.appCode = "20000";
        task.filePath = photo.getPath();
        // The key comes from the app's own FileUploadUtil, so the final check reads from the same
        // key the upload used.
        task.objectKey = new FileUploadUtil().appendObjectKey("20000", "feedback.jpg");
        task.isOriginal = 1;
        task.maxK = 300;
        task.save();

        // UploadService is run by hand with the intent the app started it with; started() fails if
        // login never started it.
        Robolectric.buildService(UploadService.class, started(main.getApplication(), UploadService.class)).create().startCommand(0, 1);
        // the service waits 5 s before each upload
        assertTrue(AppTestSupport.until(() -> Select.from(UploadPhotoTask.class).list().isEmpty()));
        // The uploaded object is looked up on disk. The root is the wzs.oss.dir property when it
        // is set, otherwise oss under the files dir, and wzs-demo is the bucket folder. Its bytes
        // must equal those written above.
        String dir = System.getProperty("wzs.oss.dir");
        File bucket = new File(dir == null ? new File(main.getFilesDir(), "oss") : new File(dir), "wzs-demo");
        assertArrayEquals(bytes, Files.readAllBytes(new File(bucket, task.objectKey).toPath()));
    }

    /** the last intent the app started the service with */
    private static Intent started(Application app, Class<?> service) {
        // Scans every recorded start, skipping intents without a component, and returns the last
        // one for the given class; if none matches, it fails with the service's simple name.
        Intent started = null;
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent() != null && service.getName().equals(intent.getComponent().getClassName())) {
                started = intent;
            }
        }
        assertNotNull(service.getSimpleName() + " not started", started);
        return started;
    }

    /** the event ids the back end received */
    private static List<String> events() {
        // Server data holds events as an array of uploads, each with its own events array. The ids
        // are flattened in upload order, and an absent events key gives an empty list.
        List<String> ids = new ArrayList<>();
        JsonElement stored = AppTestSupport.server().data().get("events");
        if (stored != null) {
            for (JsonElement upload : stored.getAsJsonArray()) {
                for (JsonElement event : upload.getAsJsonObject().getAsJsonArray("events")) {
                    ids.add(event.getAsJsonObject().get("event_id").getAsString());
                }
            }
        }
        return ids;
    }
}

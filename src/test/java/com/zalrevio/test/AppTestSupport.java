/*
 * Shared pieces of the job tests (and of the start runner StartApp): the app runs under Robolectric
 * against the back end stand-in (com.zalrevio.backend.BackendServer) and is driven like a user.
 *
 *   @BeforeClass public static void server() { AppTestSupport.startServer(); }
 *   @Test ... Activity main = AppTestSupport.logIn("zhangsan", "123456");  // launcher ... MainActivity
 *
 * startServer()      call in @BeforeClass: starts the back end afresh with the data file's data
 *                    (wzs.data, else data.json beside it) on the port of wzs.server (the build sets
 *                    it to a free one; the app reads it once), else on a free port, setting wzs.server;
 *                    sets wzs.aes.key to DEV_AES_KEY unless it is set.
 * startServer(setting) another back end the same way on the port of that setting (wzs.server.qa: the build
 *                    sets it too), e.g. the QA environment's; the test stops it.
 * launch()           the manifest's launcher intent, its activity created and resumed (MyApplication
 *                    is created by Robolectric from the manifest, fresh for each test; launch() also
 *                    drops what an earlier test's app left in static state: activity stack, IM session,
 *                    local broadcast receivers, FileProvider's paths; the microphone, as a device's, gives its silence in real
 *                    time: 20 ms of 16 kHz 16 bit samples a read).
 * next()             runs the main looper (fake time passing, real time for the HTTP threads) until the
 *                    app starts an activity; creates and resumes it with its own copy of the intent, as
 *                    on a phone (the one before paused and stopped,
 *                    destroyed if it finished) and returns it; null if none starts within 10 s.
 * run(ms)            the same for ms of fake time, not waiting for an activity (e.g. a server answer).
 * back()             the current activity, finished by the app, goes: its result goes to the activity
 *                    under it (when that one started it for a result), which comes back to the front.
 * pressBack()        the user presses back on the current screen; if that finishes it, back().
 * toBackground(), toForeground(): the user leaves the app (the current activity paused and stopped,
 *                    the app told its UI is hidden, as Android does) and comes back to it.
 * close()            call in @After: destroys the screens the test left (as when the app is closed), so
 *                    their background work stops before the next test's app starts.
 * runUntil(check)    as run(), until check holds (at most 10 s of real time, which the app's own
 *                    background threads need); whether it does.
 * until(condition)   runs the main looper, fake time standing, while the app's own threads work (real time,
 *                    up to 20 s) until the condition holds; false if it never did.
 * acceptPrivacy(), passGuide(guide), submitLogIn(login, tenant, account, password): the user's steps;
 * toLogInScreen()    launch, accept the privacy dialog, the guide: the log-in screen (account log-in).
 * logIn(account, password), logIn(tenant, account, password): on to the log-in screen and log in;
 *                    returns the activity started then (MainActivity), or null: message() is the error.
 * launch(intent)    the same with another intent (a VIEW intent of a deep link: its activity resolved from the manifest).
 * returnTo(caller, finished): hands the result the finished activity set to the one that started it for a result.
 * current(), dialog(), message(), tabs(main), texts(view), click(view), type(field, text) (ClearEdit or EditText).
 * openTab(main, name), clickText(root, text), longClickText(root, text), find(root, type): the tab bar,
 *                    a view by its text (or its nearest clickable parent, or its row of a list; a disabled
 *                    one takes no tap) or type.
 * find(root, text)   the shown TextView of that text; scroll(wheel, value) turns a NumberPicker wheel
 *                    (its listener hears it).
 * pageLoaded(activity, url): the web view of the activity tells it a page loaded (no JS runs here).
 * rows(list)         each row of a list's adapter (ListView, GridView...) as its texts joined by " | ".
 * clickRow(list, i)  taps row i of such a list (performItemClick with the adapter's view and id);
 * longClickRow(list, i) the same with a long press.
 * popup()            the content of the popup window showing last (PopupWindow), or null.
 * items(recycler), clickItem(recycler, i): the same as rows/clickRow for a RecyclerView (a holder is
 *                    created and bound for each item); itemView(recycler, i): such an item's view.
 * texts(activity)   texts(view) of the activity's whole window.
 * recorded(activity) the microphone has caught something: a recording of the app (its msc folder) holds sound.
 * stored(list, key, value): the back end's record of that data list whose key has that value (the live
 *                    record: changing it changes the back end's data), or null.
 * The back end keeps what the tests change until startServer() runs again.
 */
package com.zalrevio.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.viewpagerindicator.TabPageIndicator;
import com.zalrevio.backend.BackendServer;
import com.zalrevio.common.util.MyActivityManager;
import com.zalrevio.util.FileUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.ClearEdit;
import com.zalrevio.widget.PrivacyPolicyView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

public final class AppTestSupport {
    /** the development AES key of the tests and the start command (a setting: 16 bytes) */
    public static final String DEV_AES_KEY = "wzs-dev-key-2024";
    /** the data file's first user */
    public static final String TENANT = "demo";
    public static final String ACCOUNT = "zhangsan";
    public static final String PASSWORD = "123456";

    private static final long STEP_MS = 100;
    private static final long TIMEOUT_MS = 10000;
    private static BackendServer server;
    private static ActivityController<? extends Activity> controller;
    /** the activities not destroyed, the current one last */
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    private AppTestSupport() {
    }

    public static synchronized BackendServer startServer() {
        if (System.getProperty("wzs.aes.key") == null) {
            System.setProperty("wzs.aes.key", DEV_AES_KEY);
        }
        if (server != null) {
            server.stop();
        }
        server = startServer("wzs.server");
        return server;
    }

    public static BackendServer startServer(String setting) {
        String address = System.getProperty(setting);
        int port = address == null ? 0 : Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
        BackendServer started;
        try {
            started = BackendServer.start(port, System.getProperty("wzs.data"));
        } catch (IOException e) {
            throw new IllegalStateException("back end stand-in: " + e, e);
        }
        System.setProperty(setting, started.getAddress());
        return started;
    }

    public static BackendServer server() {
        return server;
    }

    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** the app started by this intent (e.g. a VIEW intent of a deep link), as launch() starts it */
    public static Activity launch(Intent intent) {
        if (intent.getComponent() == null) {
            Application app = RuntimeEnvironment.getApplication();
            intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        }
        // Bugly, the crash reporter the app starts, ends the JVM on an uncaught exception: a thread of an
        // earlier test's app that outlives that app's database would end the whole run
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            System.out.println("uncaught in " + thread.getName() + ":");
            error.printStackTrace(System.out);
        });
        // a new process of a new install: no activities of an earlier test's app, the IM client logged out
        MyActivityManager.getActivityManager().getActivities().clear();
        EMClient.getInstance().logout(true, null);
        // nor the receivers its screens left with the local broadcast manager
        try {
            Field localBroadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            localBroadcasts.setAccessible(true);
            localBroadcasts.set(null, null);
            Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((java.util.Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return Math.min(sizeInShorts, 320);
            }

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                return readInShortArray(null, 0, sizeInBytes / 2, isBlocking) * 2;
            }
        });
        controller = null;
        stack.clear();
        return start(intent);
    }

    public static Activity current() {
        return controller == null ? null : controller.get();
    }

    public static Activity next() {
        for (long waited = 0; waited <= TIMEOUT_MS; waited += STEP_MS) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return start(intent);
            }
            step();
        }
        return null;
    }

    public static void run(long ms) {
        for (long waited = 0; waited < ms; waited += STEP_MS) {
            step();
        }
    }

    public static boolean runUntil(BooleanSupplier check) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!check.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    public static boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 2 * TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return true;
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        // as on a phone, each screen gets its own copy of the extras it is started with
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        ActivityController<? extends Activity> previous = controller;
        if (previous != null) {
            previous.pause();
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            controller = Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        stack.add(controller);
        if (previous != null) {
            previous.stop();
            if (previous.get().isFinishing()) {
                previous.destroy();
                stack.remove(previous);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    public static Activity back() {
        ActivityController<? extends Activity> done = controller;
        stack.remove(done);
        controller = stack.get(stack.size() - 1);
        Activity finished = done.get();
        done.pause();
        try {
            shadowOf(controller.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                    shadowOf(finished).getResultIntent());
        } catch (RuntimeException e) {
            if (e.getMessage() == null || !e.getMessage().startsWith("No intent matches")) {
                throw e;
            }
        }
        controller.restart().resume();
        done.stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    public static Activity pressBack() {
        Activity current = controller.get();
        if (!current.isFinishing()) {
            current.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return current.isFinishing() ? back() : current;
    }

    public static void toBackground() {
        controller.pause().stop();
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void toForeground() {
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void close() {
        for (ActivityController<? extends Activity> open : stack) {
            if (!open.get().isDestroyed()) {
                open.pause().stop().destroy();
            }
        }
        stack.clear();
        controller = null;
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** taps 同意 on the privacy dialog the splash shows on the first start */
    public static void acceptPrivacy() {
        run(STEP_MS);
        click(dialog().findViewById(R.id.tv_agree));
    }

    /** swipes through the guide's pages and taps its button; returns the screen that opens */
    public static Activity passGuide(Activity guide) {
        ViewPager pages = guide.findViewById(R.id.poi_fragments_viewpager);
        for (int i = 1; i < pages.getAdapter().getCount(); i++) {
            pages.setCurrentItem(i);
            run(500);
        }
        click(guide.findViewById(R.id.let_go));
        return next();
    }

    public static Activity toLogInScreen() {
        launch();
        acceptPrivacy();
        return passGuide(next());
    }

    /** on the account log-in screen: types tenant code, account and password, ticks the privacy box, taps 登录 */
    public static Activity submitLogIn(Activity login, String tenant, String account, String password) {
        type(login.findViewById(R.id.ent_code_ce), tenant);
        type(login.findViewById(R.id.account_ce), account);
        type(login.findViewById(R.id.et_pw_ce), password);
        PrivacyPolicyView privacy = login.findViewById(R.id.privacyPolicyView);
        if (!privacy.isAgreePrivacyPolicy()) {
            click(privacy.getChildAt(0));
        }
        click(login.findViewById(R.id.button_login));
        return next();
    }

    public static Activity logIn(String account, String password) {
        return logIn(TENANT, account, password);
    }

    public static Activity logIn(String tenant, String account, String password) {
        return submitLogIn(toLogInScreen(), tenant, account, password);
    }

    /** sets the text of a field: a ClearEdit or any TextView (EditText) */
    public static void type(View field, String text) {
        if (field instanceof ClearEdit) {
            ((ClearEdit) field).setText(text);
        } else {
            ((TextView) field).setText(text);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** hands the result that the finished activity set to the activity that started it for a result, and resumes that one */
    public static Activity returnTo(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return caller;
    }

    /** the dialog showing last, or null */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** what the app told the user last: the showing dialog's text (its buttons left out), else the last toast */
    public static String message() {
        Dialog dialog = dialog();
        if (dialog != null) {
            List<String> texts = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), false, texts);
            return String.join(" ", texts);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** taps the tab of MainActivity's tab bar with this name */
    public static void openTab(Activity main, String name) {
        TabPageIndicator bar = main.findViewById(R.id.tab_indicator);
        for (int i = 0; bar.getTab(i) != null; i++) {
            if (name.equals(((TextView) bar.getTab(i).findViewById(R.id.text)).getText().toString())) {
                click(bar.getTab(i));
                run(STEP_MS);
                return;
            }
        }
        throw new AssertionError("no tab " + name + " in " + tabs(main));
    }

    /** taps the shown view under root with this text: itself or its nearest clickable parent, or its row of a list */
    public static void clickText(View root, String text) {
        TextView found = find(root, TextView.class, text);
        if (found == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        for (View view = found; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view.hasOnClickListeners()) {
                if (view.isEnabled()) {
                    click(view);
                }
                return;
            }
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        click(found);
    }

    /** long-presses the shown view under root with this text: itself or its nearest parent that takes a long press */
    public static void longClickText(View root, String text) {
        View view = find(root, TextView.class, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        while (!view.isLongClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static TextView find(View root, String text) {
        return find(root, TextView.class, text);
    }

    public static void scroll(NumberPicker wheel, int value) {
        ReflectionHelpers.callInstanceMethod(wheel, "setValueInternal",
                ReflectionHelpers.ClassParameter.from(int.class, value), ReflectionHelpers.ClassParameter.from(boolean.class, true));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the first shown view of this type under root, or null */
    public static <T extends View> T find(View root, Class<T> type) {
        return find(root, type, null);
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString().trim()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** the page events the activity's web view sends while url loads; then 600 ms pass */
    public static void pageLoaded(Activity activity, String url) {
        WebView view = find(activity.getWindow().getDecorView(), WebView.class);
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        run(600);
    }

    /** the names on MainActivity's tab bar */
    public static List<String> tabs(Activity main) {
        TabPageIndicator bar = main.findViewById(R.id.tab_indicator);
        List<String> names = new ArrayList<>();
        for (int i = 0; bar.getTab(i) != null; i++) {
            names.add(((TextView) bar.getTab(i).findViewById(R.id.text)).getText().toString());
        }
        return names;
    }

    public static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(String.join(" | ", texts(adapter.getView(i, null, list))));
        }
        return rows;
    }

    public static void clickRow(AdapterView<?> list, int position) {
        Adapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void longClickRow(AdapterView<?> list, int position) {
        Adapter adapter = list.getAdapter();
        list.getOnItemLongClickListener().onItemLongClick(list, adapter.getView(position, null, list), position, adapter.getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> items(RecyclerView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            items.add(String.join(" | ", texts(itemView(list, i))));
        }
        return items;
    }

    public static void clickItem(RecyclerView list, int position) {
        click(itemView(list, position));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static View itemView(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    public static View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup.getContentView() : null;
    }

    /** the texts (or, when empty, hints) of the shown TextViews, buttons and fields included, under root */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, true, texts);
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static boolean recorded(Activity activity) {
        File[] files = new File(FileUtil.getStoragePath(activity), "msc").listFiles();
        return files != null && Arrays.stream(files).anyMatch(file -> file.length() > 0);
    }

    public static JsonObject stored(String list, String key, String value) {
        for (JsonElement item : server().data().getAsJsonArray(list)) {
            if (item.getAsJsonObject().get(key).getAsString().equals(value)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static void collect(View view, boolean buttons, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE || !buttons && view.hasOnClickListeners()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), buttons, texts);
            }
        }
    }
}

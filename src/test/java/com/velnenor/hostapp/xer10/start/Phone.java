package com.velnenor.hostapp.xer10.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Plays the part of the phone's system for the start: opens activities the app starts (with
 * results back to the caller, new intents to an instance in the task as Android's rule gives
 * them), runs the services it starts and destroys those it stops, finishes and resumes them as a
 * phone would, and renders the visible screen.
 */
public final class Phone {
    private final Application mApp;
    private final File mOutDir;
    private final List<Entry> mStack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
    private int mStartId;
    private Toast mLastToast;
    /** The permission request the system's dialog shows now, and the activity that asked. */
    private Intent mPermissionRequest;
    private Entry mPermissionCaller;
    /** The phone's system parts (Bluetooth manager, audio routing, recognizer, sound loads, TTS). */
    private PhoneSystem mSystem;

    private static final String ACTION_REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String EXTRA_PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String EXTRA_PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    /** How long a touch (click, Back, menu) takes, in ms. */
    private static final long TOUCH_MS = 100;
    /** Google sign-in's account picker, a screen of Play services (not of the app). */
    private static final String ACTION_GOOGLE_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    /** One activity on the stack and, if it was started for a result, whom to answer. */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Entry caller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Entry caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    public Phone(Application app, File outDir) {
        mApp = app;
        mOutDir = outDir;
        mOutDir.mkdirs();
    }

    /** Runtime ("dangerous") permissions: the user grants these in the system's dialog. */
    private static final java.util.Set<String> RUNTIME_PERMISSIONS = new java.util.HashSet<>(Arrays.asList(
            "RECORD_AUDIO", "READ_CALENDAR", "WRITE_CALENDAR", "READ_CONTACTS", "WRITE_CONTACTS", "GET_ACCOUNTS",
            "ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION", "ACCESS_BACKGROUND_LOCATION", "READ_CALL_LOG",
            "WRITE_CALL_LOG", "CALL_PHONE", "READ_PHONE_STATE", "READ_PHONE_NUMBERS", "ANSWER_PHONE_CALLS",
            "SEND_SMS", "READ_SMS", "RECEIVE_SMS", "CAMERA", "READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE",
            "BODY_SENSORS", "ACTIVITY_RECOGNITION", "BLUETOOTH_CONNECT", "BLUETOOTH_SCAN", "POST_NOTIFICATIONS"));

    /** Grants what installing the app grants: the requested permissions that are not runtime ones. */
    public void install() throws PackageManager.NameNotFoundException {
        String[] requested = mApp.getPackageManager()
                .getPackageInfo(mApp.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        List<String> granted = new ArrayList<>();
        for (String permission : requested == null ? new String[0] : requested) {
            String name = permission.startsWith("android.permission.")
                    ? permission.substring("android.permission.".length()) : null;
            if (name == null || !RUNTIME_PERMISSIONS.contains(name)) {
                granted.add(permission);
            }
        }
        shadowOf(mApp).grantPermissions(granted.toArray(new String[0]));
        // An installed app is signed. This run's own certificate is not the maker's, so checks
        // against the maker's certificates keep refusing.
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).signatures =
                new Signature[] {new Signature("start run signing certificate".getBytes(StandardCharsets.UTF_8))};
        // The phone's storage has room (400 MB free) for the app's files and cache.
        for (File dir : new File[] {mApp.getFilesDir(), mApp.getCacheDir()}) {
            ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
        }
        // The phone's text-to-speech speaks the languages of the voices the data host publishes.
        for (Locale locale : new Locale[] {Locale.UK, Locale.US, Locale.JAPAN, Locale.GERMANY, Locale.FRANCE,
                Locale.ITALY, new Locale("es", "ES"), new Locale("ru", "RU")}) {
            ShadowTextToSpeech.addLanguageAvailability(locale);
        }
        // The phone's providers and its owner's data (contacts, calendar, music, apps, position).
        PhoneSystem.install(mApp);
    }

    /** Opens the app as the launcher does: the MAIN/LAUNCHER activity of its manifest. */
    void launch() {
        // Below the app's window the phone's screen has its navigation bar (gesture navigation).
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRealHeight(
                mApp.getResources().getDisplayMetrics().heightPixels + navigationBar("GESTURAL_NAVIGATION"));
        mSystem = PhoneSystem.start(mApp);
        Intent intent = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("the manifest names no MAIN/LAUNCHER activity");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open(intent, null, -1);
        settle();
        // The launch screen comes up as on a phone: its opening fades run to their end.
        waitFor(mApp.getResources().getInteger(android.R.integer.config_longAnimTime));
    }

    /** Stops the phone's system parts. */
    void close() {
        navigationBar("NO_NAVIGATION_BAR");
        if (mSystem != null) {
            mSystem.close();
        }
    }

    /**
     * Sets the navigation bar of Robolectric's system UI (which models one but leaves it off and
     * keeps it from test to test) and returns its height.
     */
    private static int navigationBar(String behavior) {
        Class<?> ui = ReflectionHelpers.loadClass(Phone.class.getClassLoader(), "org.robolectric.shadows.SystemUi");
        Object systemUi = ReflectionHelpers.callStaticMethod(ui, "systemUiForDefaultDisplay");
        ReflectionHelpers.callInstanceMethod(systemUi, "setNavigationBarBehavior", ReflectionHelpers.ClassParameter.from(
                ReflectionHelpers.loadClass(ui.getClassLoader(), ui.getName() + "$NavigationBarBehavior"),
                ReflectionHelpers.getStaticField(ui, behavior)));
        return ReflectionHelpers.callInstanceMethod(
                ReflectionHelpers.callInstanceMethod(systemUi, "getNavigationBar"), "getSize");
    }

    Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).activity();
    }

    /**
     * Runs the main looper for the given time in small slices, following what the app starts; the
     * same time passes for the app's own threads (links, downloads), as on a phone.
     */
    void waitFor(long millis) {
        long left = millis;
        do {
            long slice = Math.min(left, 100);
            shadowOf(Looper.getMainLooper()).idleFor(slice, TimeUnit.MILLISECONDS);
            // Animations that run on the render thread (circular reveals) end as their time passes.
            PhoneRenderThread.finishDue();
            follow();
            try {
                Thread.sleep(slice);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            left -= slice;
        } while (left > 0);
    }

    /** Lets everything due now run and follows the app's starts until nothing new happens. */
    void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!follow()) {
                return;
            }
        }
    }

    /** Presses Back: an open dialog closes first, as on a phone; else the top activity takes it. */
    void back() {
        List<Dialog> dialogs = shownDialogs();
        Activity top = top();
        if (!dialogs.isEmpty()) {
            dialogs.get(dialogs.size() - 1).onBackPressed();
        } else if (top != null) {
            top.onBackPressed();
        }
        touched();
    }

    /** A touch takes a moment: the frames after it come (a dialog's dismissal, a ripple). */
    private void touched() {
        settle();
        waitFor(TOUCH_MS);
    }

    /** Clicks the view with that id name ("ID#N": the N-th such view); a list row is clicked as a row. */
    void click(String idName) {
        tap(findView(idName), idName);
    }

    /** Taps the view: a list row is clicked as a row, else the view or the nearest clickable one holding it. */
    private void tap(View view, String idName) {
        View child = view;
        for (android.view.ViewParent p = view.getParent(); p instanceof View; p = p.getParent()) {
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                touched();
                return;
            }
            child = (View) p;
        }
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        if (!target.performClick()) {
            System.out.println("(the view " + idName + " took no click)");
        }
        touched();
    }

    /**
     * Picks the row showing that text: of the spinner ID as from its dropdown, else of the list ID
     * (a ListView or RecyclerView, or a view holding one) by a tap on the row, scrolling the list
     * down until the row is there.
     */
    void select(String idName, String text) {
        View view = findView(idName);
        if (view instanceof AbsSpinner) {
            AdapterView<?> spinner = (AdapterView<?>) view;
            for (int i = 0; i < spinner.getCount(); i++) {
                if (text.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                    spinner.setSelection(i);
                    settle();
                    return;
                }
            }
            throw new IllegalArgumentException("the spinner " + idName + " has no row " + text);
        }
        for (int swipes = 0; ; swipes++) {
            View row = showing(view, text);
            if (row != null) {
                tap(row, idName);
                return;
            }
            if (swipes == 30 || !swipe(view, 1)) {
                throw new IllegalArgumentException("no row " + text + " in " + idName + " on the screen");
            }
            touched();
        }
    }

    /** The visible text view under the view that shows exactly that text, or null. */
    private static View showing(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = showing(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Holds a finger on the view for ms: touch down, ms of frames, then up (press-and-hold buttons). */
    void hold(String idName, long ms) {
        View view = findView(idName);
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        MotionEvent press = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(press);
        press.recycle();
        settle();
        waitFor(ms);
        MotionEvent release = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(release);
        release.recycle();
        touched();
    }

    private static String describe(Intent request) {
        if (ACTION_GOOGLE_SIGN_IN.equals(request.getAction())) {
            return "choose a Google account (account EMAIL NAME, or deny)";
        }
        if (Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS.equals(request.getAction())) {
            return "give the app notification access?";
        }
        return BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(request.getAction()) ? "turn Bluetooth on?"
                : "permissions " + Arrays.toString(request.getStringArrayExtra(EXTRA_PERMISSION_NAMES));
    }

    /** Answers the system's account picker of Google sign-in with an account of the phone. */
    void chooseAccount(String email, String displayName) {
        if (mPermissionRequest == null || !ACTION_GOOGLE_SIGN_IN.equals(mPermissionRequest.getAction())) {
            throw new IllegalStateException("no account picker is showing");
        }
        answer(Activity.RESULT_OK, new Intent().putExtra("email", email).putExtra("display_name", displayName));
    }

    /** Hands the system dialog's answer to the activity that asked and resumes the top one. */
    private void answer(int resultCode, Intent data) {
        Intent request = mPermissionRequest;
        mPermissionRequest = null;
        if (mStack.contains(mPermissionCaller)) {
            shadowOf(mPermissionCaller.activity()).receiveResult(request, resultCode, data);
        }
        resumeTop();
        settle();
    }

    /** Answers the system's dialog (permissions, Bluetooth on) as the user would: allow or deny. */
    void answerPermissions(boolean allow) {
        if (mPermissionRequest == null) {
            throw new IllegalStateException("no system dialog is showing");
        }
        if (ACTION_GOOGLE_SIGN_IN.equals(mPermissionRequest.getAction())) {
            if (allow) {
                throw new IllegalArgumentException("choose an account: account EMAIL NAME");
            }
            answer(Activity.RESULT_CANCELED, null);
            return;
        }
        if (Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS.equals(mPermissionRequest.getAction())) {
            if (allow) {
                mSystem.grantNotificationAccess();
            }
            // the user leaves the settings screen with Back
            answer(Activity.RESULT_CANCELED, null);
            return;
        }
        if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(mPermissionRequest.getAction())) {
            if (allow) {
                PhoneSystem.bluetoothOn(mApp);
            }
            answer(allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            return;
        }
        String[] names = mPermissionRequest.getStringArrayExtra(EXTRA_PERMISSION_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(mApp).grantPermissions(names);
        }
        answer(Activity.RESULT_OK,
                new Intent().putExtra(EXTRA_PERMISSION_NAMES, names).putExtra(EXTRA_PERMISSION_RESULTS, results));
    }

    /** Opens a link as tapping it in a message does: its VIEW intent, which the app takes if it claims the link. */
    void openLink(android.net.Uri link) {
        mApp.startActivity(new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        settle();
    }

    /** Another installed app posts a message notification from the sender on the phone. */
    void postNotification(String pkg, String sender, String text) throws PackageManager.NameNotFoundException {
        mSystem.postNotification(pkg, sender, text);
        settle();
    }

    private void resumeTop() {
        if (!mStack.isEmpty() && !top().isFinishing()) {
            mStack.get(mStack.size() - 1).controller.resume();
        }
    }

    /** Selects an options menu item of the top activity by its id name. */
    void menu(String idName) {
        int id = idOf(idName);
        List<View> toolbars = new ArrayList<>();
        for (View root : roots()) {
            collectToolbars(root, toolbars);
        }
        for (View toolbar : toolbars) {
            Menu menu = toolbar instanceof android.support.v7.widget.Toolbar
                    ? ((android.support.v7.widget.Toolbar) toolbar).getMenu() : ((android.widget.Toolbar) toolbar).getMenu();
            if (menu.findItem(id) != null) {
                menu.performIdentifierAction(id, 0);
                touched();
                return;
            }
        }
        shadowOf(top()).clickMenuItem(id);
        touched();
    }

    private static void collectToolbars(View view, List<View> found) {
        if (view instanceof android.support.v7.widget.Toolbar || view instanceof android.widget.Toolbar) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectToolbars(group.getChildAt(i), found);
            }
        }
    }

    void type(String idName, String text) {
        View view = findView(idName);
        if (!(view instanceof EditText)) {
            throw new IllegalArgumentException(idName + " is no text field");
        }
        ((EditText) view).setText(text);
        settle();
    }

    /** Presses the keyboard's action key (Done, Search, Go...) in the text field ID. */
    void enter(String idName) {
        View view = findView(idName);
        if (!(view instanceof TextView)) {
            throw new IllegalArgumentException(idName + " is no text field");
        }
        int action = ((TextView) view).getImeOptions() & EditorInfo.IME_MASK_ACTION;
        ((TextView) view).onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED
                || action == EditorInfo.IME_ACTION_NONE ? EditorInfo.IME_ACTION_DONE : action);
        touched();
    }

    private int[] idsOf(String idName) {
        int app = mApp.getResources().getIdentifier(idName, "id", mApp.getPackageName());
        int platform = mApp.getResources().getIdentifier(idName, "id", "android");
        if (app == 0 && platform == 0) {
            throw new IllegalArgumentException("no view id named " + idName);
        }
        return new int[] {app, platform};
    }

    private int idOf(String idName) {
        int[] ids = idsOf(idName);
        return ids[0] != 0 ? ids[0] : ids[1];
    }

    /** The visible views of the dialogs (first) and the top activity, in drawing order. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : shownDialogs()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    private View findView(String spec) {
        String idName = spec;
        int nth = 1;
        int hash = spec.indexOf('#');
        if (hash > 0) {
            idName = spec.substring(0, hash);
            nth = Integer.parseInt(spec.substring(hash + 1));
        }
        int[] ids = idsOf(idName);
        // What lies below the screen is reached as a user does: by scrolling the lists down.
        Map<View, Map<Integer, Integer>> rows = new HashMap<>();
        boolean up = false;
        for (int swipes = 0; ; swipes++) {
            List<View> found = new ArrayList<>();
            for (View root : roots()) {
                collect(root, ids, nth, found, rows);
            }
            if (found.size() >= nth && found.get(nth - 1) != null) {
                return found.get(nth - 1);
            }
            // a view in a row scrolled away above is reached by scrolling back up to the first row, then down
            up = (up || found.size() >= nth) && swipe(-1);
            if (swipes == 30 || !up && !swipe(1)) {
                throw new IllegalArgumentException("no view " + spec + " on the screen");
            }
        }
    }

    /** Brings the view with that id name onto the screen, scrolling what holds it. */
    void scroll(String idName) {
        View view = findView(idName);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        settle();
    }

    /** Swipes every list and scroll view on the screen that can go further down (direction 1) or up (-1); false if none can. */
    private boolean swipe(int direction) {
        boolean scrolled = false;
        for (View root : roots()) {
            scrolled |= swipe(root, direction);
        }
        // a swipe is a touch: the frames after it lay out the rows it brings in
        touched();
        return scrolled;
    }

    private static boolean swipe(View view, int direction) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            int dy = direction * Math.max(1, view.getHeight() * 2 / 3);
            if (view instanceof AbsListView) {
                ((AbsListView) view).scrollListBy(dy);
            } else {
                view.scrollBy(0, dy);
            }
            return true;
        }
        boolean scrolled = false;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scrolled |= swipe(group.getChildAt(i), direction);
            }
        }
        return scrolled;
    }

    /**
     * Adds the visible views with one of the ids, in drawing order. A list's rows (a ListView's or
     * RecyclerView's) count from its first row: rows, by position, keeps how many such views each
     * row of a list held when it was on the screen, so those scrolled away above still count; a row
     * not seen yet counts as nth, so the list is scrolled back up to it.
     */
    private static void collect(View view, int[] ids, int nth, List<View> found, Map<View, Map<Integer, Integer>> rows) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() != View.NO_ID && (view.getId() == ids[0] || view.getId() == ids[1])) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            List<View> inGroup = new ArrayList<>();
            Map<Integer, Integer> seen = null;
            int first = 0;
            if (view instanceof AdapterView) {
                seen = rows.computeIfAbsent(view, list -> new HashMap<>());
                first = ((AdapterView<?>) view).getFirstVisiblePosition();
            } else if (view instanceof RecyclerView && group.getChildCount() > 0) {
                seen = rows.computeIfAbsent(view, list -> new HashMap<>());
                first = ((RecyclerView) view).getChildLayoutPosition(group.getChildAt(0));
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                int before = inGroup.size();
                collect(group.getChildAt(i), ids, nth, inGroup, rows);
                if (seen != null) {
                    seen.put(first + i, inGroup.size() - before);
                }
            }
            if (seen != null && !inGroup.isEmpty()) {
                int above = 0;
                for (int position = 0; position < first; position++) {
                    above += seen.getOrDefault(position, nth);
                }
                found.addAll(java.util.Collections.nCopies(above, (View) null));
            }
            found.addAll(inGroup);
        }
    }

    /** Starts the activities and services the app asked for since the last call; true if any. */
    private boolean follow() {
        boolean changed = false;
        mSystem.follow();
        Intent intent;
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            runService(intent);
            changed = true;
        }
        while ((intent = shadowOf(mApp).getNextStoppedService()) != null) {
            stopService(intent);
            changed = true;
        }
        while ((intent = shadowOf(mApp).getNextStartedActivity()) != null) {
            Entry caller = null;
            int requestCode = -1;
            for (int i = mStack.size() - 1; i >= 0 && caller == null; i--) {
                ShadowActivity.IntentForResult forResult =
                        shadowOf(mStack.get(i).activity()).peekNextStartedActivityForResult();
                if (forResult != null && forResult.intent.filterEquals(intent)) {
                    shadowOf(mStack.get(i).activity()).getNextStartedActivityForResult();
                    caller = mStack.get(i);
                    requestCode = forResult.requestCode;
                }
            }
            if (ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())
                    || BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction())
                    || Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS.equals(intent.getAction())
                    || ACTION_GOOGLE_SIGN_IN.equals(intent.getAction())) {
                mPermissionRequest = intent;
                mPermissionCaller = caller != null ? caller : mStack.get(mStack.size() - 1);
                // The system's dialog covers the screen: the activity below pauses until it is answered.
                mStack.get(mStack.size() - 1).controller.pause();
                System.out.println("(the system asks: " + describe(intent) + "; allow or deny)");
            } else {
                open(intent, caller, requestCode);
            }
            changed = true;
        }
        changed |= finishFinishing();
        return changed;
    }

    private void open(Intent intent, Entry caller, int requestCode) {
        Class<? extends Activity> cls = resolve(intent, Activity.class);
        if (cls == null) {
            android.os.Bundle extras = intent.getExtras();
            System.out.println("(leaves the app: " + intent + (intent.getData() == null ? "" : " " + intent.getDataString())
                    + (extras == null || extras.isEmpty() ? "" : " " + extras) + ")");
            return;
        }
        Entry existing = reuse(intent, cls);
        if (existing != null) {
            // Android hands the intent to the instance in the task; the activities above it close.
            boolean resumed = existing == mStack.get(mStack.size() - 1);
            if (resumed) {
                existing.controller.pause();
            }
            existing.controller.newIntent(intent);
            if (resumed) {
                existing.controller.resume();
            }
            for (Entry above : mStack.subList(mStack.indexOf(existing) + 1, mStack.size())) {
                above.activity().finish();
            }
            System.out.println("(new intent to " + cls.getSimpleName() + ")");
            return;
        }
        Activity below = top();
        if (below != null && !below.isFinishing()) {
            mStack.get(mStack.size() - 1).controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        mStack.add(new Entry(controller, caller, requestCode));
        if (below != null && !below.isFinishing()) {
            findEntry(below).controller.stop();
        }
        System.out.println("(opens " + cls.getSimpleName() + ")");
    }

    /**
     * Android's rule for an activity already in the task: with FLAG_ACTIVITY_CLEAR_TOP (or launch
     * mode singleTask) the activities above it close and it takes the intent as a new intent, unless
     * it has the standard launch mode without FLAG_ACTIVITY_SINGLE_TOP (then it closes too and a new
     * one opens); a singleTop one on top takes it as well. The instance that takes it, or null.
     */
    private Entry reuse(Intent intent, Class<? extends Activity> cls) {
        int mode;
        try {
            mode = mApp.getPackageManager().getActivityInfo(new ComponentName(mApp, cls), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        boolean singleTop = mode != ActivityInfo.LAUNCH_MULTIPLE || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Entry e = mStack.get(i);
            if (e.activity().getClass() != cls || e.activity().isFinishing()) {
                continue;
            }
            if (clearTop && !singleTop) {
                for (Entry closing : mStack.subList(i, mStack.size())) {
                    closing.activity().finish();
                }
                return null;
            }
            return clearTop || (singleTop && i == mStack.size() - 1) ? e : null;
        }
        return null;
    }

    private Entry findEntry(Activity activity) {
        for (Entry e : mStack) {
            if (e.activity() == activity) {
                return e;
            }
        }
        return null;
    }

    /** Destroys finished activities, hands their results back and resumes the one below. */
    private boolean finishFinishing() {
        boolean changed = false;
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Entry e = mStack.get(i);
            if (!e.activity().isFinishing()) {
                continue;
            }
            boolean wasTop = i == mStack.size() - 1;
            mStack.remove(i);
            ShadowActivity shadow = shadowOf(e.activity());
            e.controller.pause().stop().destroy();
            // only a start for a result (a request code of 0 or more) gets one back
            if (e.caller != null && e.requestCode >= 0 && mStack.contains(e.caller)) {
                shadowOf(e.caller.activity()).receiveResult(e.activity().getIntent(), shadow.getResultCode(),
                        shadow.getResultIntent());
            }
            System.out.println("(closes " + e.activity().getClass().getSimpleName() + ")");
            if (wasTop && !mStack.isEmpty() && !top().isFinishing()) {
                mStack.get(mStack.size() - 1).controller.restart().resume();
            }
            changed = true;
        }
        return changed;
    }

    private void runService(Intent intent) {
        Class<? extends Service> cls = resolve(intent, Service.class);
        if (cls == null) {
            System.out.println("(starts no service of this app: " + intent + ")");
            return;
        }
        ServiceController<? extends Service> controller = mServices.get(cls.getName());
        // Robolectric lists each bind among the started services. On a phone a bind starts
        // nothing, and a service a bind created is the one instance a later start reaches.
        Object bound = controller == null ? boundRecord(new ComponentName(mApp, cls)) : null;
        if (bound != null) {
            shadowOf(Looper.getMainLooper()).idle();
            Map<?, ?> binders = ReflectionHelpers.getField(bound, "binders");
            Service service = ReflectionHelpers.getField(bound, "service");
            if (service != null && !binders.containsKey(new Intent.FilterComparison(intent))) {
                service.onStartCommand(intent, 0, ++mStartId);
            }
            return;
        }
        if (controller == null) {
            controller = Robolectric.buildService(cls, intent).create();
            mServices.put(cls.getName(), controller);
        }
        controller.withIntent(intent).startCommand(0, ++mStartId);
    }

    /** Destroys the started service that the app stopped, as the system does. */
    private void stopService(Intent intent) {
        Class<? extends Service> cls = resolve(intent, Service.class);
        ServiceController<? extends Service> controller = cls == null ? null : mServices.remove(cls.getName());
        if (controller != null) {
            controller.destroy();
            System.out.println("(stops " + cls.getSimpleName() + ")");
        }
    }

    /** Robolectric's record of the real service that a bind created for this component, or null. */
    private static Object boundRecord(ComponentName component) {
        Object bound = ReflectionHelpers.getField(
                Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
        Map<?, ?> records = ReflectionHelpers.getField(bound, "records");
        return records.get(component);
    }

    @SuppressWarnings("unchecked")
    private <T> Class<? extends T> resolve(Intent intent, Class<T> type) {
        ComponentName component = intent.getComponent();
        String name = null;
        if (component != null && mApp.getPackageName().equals(component.getPackageName())) {
            name = component.getClassName();
        } else if (component == null) {
            ResolveInfo info = type == Service.class
                    ? mApp.getPackageManager().resolveService(intent, 0)
                    : mApp.getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo != null
                    && mApp.getPackageName().equals(info.activityInfo.packageName)) {
                name = info.activityInfo.name;
            } else if (info != null && info.serviceInfo != null
                    && mApp.getPackageName().equals(info.serviceInfo.packageName)) {
                name = info.serviceInfo.name;
            }
        }
        if (name == null) {
            return null;
        }
        try {
            return (Class<? extends T>) Class.forName(name, true, mApp.getClassLoader()).asSubclass(type);
        } catch (ClassNotFoundException e) {
            System.out.println("(no class " + name + ")");
            return null;
        }
    }

    /** The dialogs showing over the top activity (those of activities below it are hidden by it). */
    private List<Dialog> shownDialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Activity owner = activityOf(d.getContext());
            if (d.isShowing() && (owner == null || owner == top()) && !shown.contains(d)) {
                shown.add(d);
            }
        }
        return shown;
    }

    private static Activity activityOf(Context context) {
        for (Context c = context; c instanceof ContextWrapper; c = ((ContextWrapper) c).getBaseContext()) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
        }
        return null;
    }

    /** Draws the top activity and any dialog over it into a PNG and prints the texts on it. */
    void render(String name) throws IOException {
        Activity top = top();
        System.out.println("=== " + name + ": " + (top == null ? "(no screen)" : top.getClass().getSimpleName()));
        if (mPermissionRequest != null) {
            System.out.println("  [system dialog] " + describe(mPermissionRequest));
        }
        for (String spoken : mSystem.spokenSinceLastCall()) {
            System.out.println("  [spoken] " + spoken.replace('\n', ' '));
        }
        for (String done : mSystem.doneSinceLastCall()) {
            System.out.println("  [phone] " + done);
        }
        if (top == null) {
            return;
        }
        // The whole screen: the window spans it, the app's content above the navigation bar
        // unless it lays out under it.
        Point screen = new Point();
        top.getWindowManager().getDefaultDisplay().getRealSize(screen);
        int w = screen.x;
        int h = screen.y;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        View root = top.getWindow().getDecorView();
        draw(root, canvas, w, h, 0, 0);
        printTexts(root, "");
        for (Dialog dialog : shownDialogs()) {
            View dv = dialog.getWindow().getDecorView();
            canvas.drawColor(0x66000000);
            int dw = w * 9 / 10;
            dv.measure(View.MeasureSpec.makeMeasureSpec(dw, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            int dh = dv.getMeasuredHeight();
            draw(dv, canvas, dw, dh, (w - dw) / 2, (h - dh) / 2);
            System.out.println("  [dialog]");
            printTexts(dv, "  ");
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != mLastToast) {
            mLastToast = toast;
            System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
        }
        File file = new File(mOutDir, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  -> " + file.getPath());
    }

    private static void draw(View view, Canvas canvas, int w, int h, int x, int y) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        canvas.save();
        canvas.translate(x, y);
        // A phone draws its frames at their time (Robolectric's window never draws, so that time
        // stays 0), and keeps drawing them: a view animation that ended is let go in one frame and
        // gone from the next. The first draw here is that frame.
        Object attachInfo = ReflectionHelpers.getField(view, "mAttachInfo");
        if (attachInfo != null) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            view.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
        }
        view.draw(canvas);
        canvas.restore();
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            System.out.println(indent + "  [web page] " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                String id = "";
                if (view.getId() != View.NO_ID) {
                    try {
                        id = " #" + view.getResources().getResourceEntryName(view.getId());
                    } catch (RuntimeException e) {
                        id = "";
                    }
                }
                System.out.println(indent + "  " + text.toString().replace('\n', ' ') + id);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}

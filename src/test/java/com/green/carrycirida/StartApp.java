package com.green.carrycirida;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.green.standin.StandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the app as Android would, in Robolectric: the server stand-in, then WelcomeActivity through
 * CarryLitchiApplication; a stand-in already on its port (run on its own, for a second phone) is used
 * instead. It does the host's part that Robolectric leaves to its caller (binding and starting
 * OrderService, handing a started activity on, going back to the previous one when one finishes) and
 * the device's (its touch screen and Back key, a location fix, a gallery of pictures) and no more.
 * After each step it writes target/screen.png (setting "screen") and prints the texts on screen, of
 * the dialog or popup on top if one shows. Commands, one a line on standard input: type
 * VIEW_ID_OR_HINT TEXT, click VIEW_ID_OR_TEXT, drag VIEW_ID DY (a view's name may end in #N, the N-th
 * of them), back, geo LAT LNG, wait SECONDS, quit. Not a test: surefire leaves it out, and main() runs
 * it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * These are activities as the host keeps them, top first. push, peek and pop act on the top,
     * and iteration runs from top to bottom.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * The activity that asked, keyed by the intent it started, so that a finished activity's
     * result goes back to it.
     */
    private final Map<Intent, Activity> forResult = new HashMap<>();
    /**
     * This counts toasts already printed, so that each toast is printed once.
     */
    private int toasts;

    public static void main(String[] args) {
        String target = System.getProperty("user.dir") + "/target";
        // These are set before JUnitCore starts Robolectric. setDefault lets a -D given on the
        // command line win.
        setDefault("robolectric.usePreinstrumentedJars", "false");
        // the device draws its frames, so that view animations end (the pull-to-refresh spinner's)
        setDefault("robolectric.useRealDrawTraversals", "true");
        setDefault("http.proxyHost", "127.0.0.1");
        setDefault("http.proxyPort", String.valueOf(StandIn.DEFAULT_PORT));
        setDefault("https.proxyHost", "127.0.0.1");
        setDefault("https.proxyPort", String.valueOf(StandIn.DEFAULT_PORT));
        setDefault("standin.keystore", target + "/standin.jks");
        setDefault("javax.net.ssl.trustStore", target + "/standin-trust.jks");
        setDefault("javax.net.ssl.trustStorePassword", "standin");
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 only when run() passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * A value already given, for instance with -D, is kept.
     */
    private static void setDefault(String key, String value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
    }

    @Test
    public void run() throws Exception {
        try {
            StandIn.start();
        } catch (IllegalStateException taken) {
            System.out.println("==== using the stand-in already on its port (the SMS codes are in its log)");
        }
        Application app = RuntimeEnvironment.getApplication();
        // Pictures and the MediaStore provider exist before any activity can ask for them.
        gallery();
        // With this, bindService for OrderService hands out the real binder of a created service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OrderService.class),
                Robolectric.setupService(OrderService.class).onBind(null));
        stack.push(Robolectric.buildActivity(WelcomeActivity.class).setup());
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        // The loop ends on "quit" or at the end of input.
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            // The split makes at most three parts, so the TEXT of "type" keeps its spaces.
            String[] words = line.trim().split(" ", 3);
            // The stack never empties, because settle pops only while more than one activity is
            // left.
            Activity current = stack.peek().get();
            View top = top(current);
            if (words[0].equals("type") && words.length == 3) {
                View field = find(current, words[1]);
                if (field instanceof EditText) {
                    ((EditText) field).setText(words[2]);
                } else {
                    System.out.println("no such field: " + words[1]);
                }
            } else if (words[0].equals("click") && words.length >= 2) {
                // substring(6) drops "click " and keeps the rest whole, so a text with spaces can
                // be found.
                View view = find(current, line.trim().substring(6));
                if (view == null) {
                    System.out.println("no such view: " + words[1]);
                } else {
                    tap(view);
                }
            } else if (words[0].equals("drag") && words.length == 3) {
                View view = find(current, words[1]);
                if (view == null) {
                    System.out.println("no such view: " + words[1]);
                } else {
                    drag(view, Float.parseFloat(words[2]));
                }
            } else if (words[0].equals("back") && top != current.getWindow().getDecorView()) {
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if (words[0].equals("back")) {
                // Otherwise the activity handles Back. If it finishes, settle pops it.
                current.onBackPressed();
            } else if (words[0].equals("geo") && words.length == 3) {
                Location fix = new Location(LocationManager.NETWORK_PROVIDER);
                fix.setLatitude(Double.parseDouble(words[1]));
                fix.setLongitude(Double.parseDouble(words[2]));
                // The fix is stamped now, so it reads as current.
                fix.setTime(System.currentTimeMillis());
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            } else if (words[0].equals("wait") && words.length == 2) {
                // SECONDS is converted to milliseconds, for example 3 gives 3000.
                TestSupport.idleFor(Long.parseLong(words[1]) * 1000);
            } else {
                System.out.println("commands: type VIEW_ID_OR_HINT TEXT | click VIEW_ID_OR_TEXT | drag VIEW_ID DY"
                        + " | back | geo LAT LNG | wait SECONDS | quit");
            }
            settle();
        }
    }

    /**
     * Lets answers arrive, hands on what the app started, and again for what a handed-on result
     * starts, until nothing is new; then shows the screen.
     */
    private void settle() throws Exception {
        // This gives 1.5 s of looper time for answers before looking at what was started.
        TestSupport.idleFor(1500);
        Application app = RuntimeEnvironment.getApplication();
        // Passes repeat until one hands nothing on, because a new activity or a delivered result
        // can start yet another.
        for (boolean handed = true; handed; ) {
            handed = false;
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                // Only started OrderService intents that carry an action are run. Every other
                // started service is taken off the queue and dropped.
                if (service.getAction() != null && service.getComponent() != null
                        && service.getComponent().getClassName().equals(OrderService.class.getName())) {
                    Robolectric.buildService(OrderService.class, service).create().startCommand(0, 1);
                }
            }
            for (ShadowActivity.IntentForResult started;
                    (started = shadowOf(stack.peek().get()).getNextStartedActivityForResult()) != null; ) {
                // An intent without a component (an implicit one) is printed and never started.
                if (started.intent.getComponent() == null) {
                    System.out.println("-> opened outside the app: " + started.intent);
                    continue;
                }
                // A plain start records a negative request code, so only starts for a result are
                // remembered.
                if (started.requestCode >= 0) {
                    forResult.put(started.intent, stack.peek().get());
                }
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
                ActivityController<? extends Activity> running = running(type);
                if (running != null && app.getPackageManager().getActivityInfo(started.intent.getComponent(), 0).launchMode
                        == ActivityInfo.LAUNCH_SINGLE_TASK) {
                    // a singleTask activity that runs: the ones above it close, it gets the intent and resumes
                    while (stack.peek() != running) {
                        stack.pop().pause().stop().destroy();
                    }
                    running.newIntent(started.intent).resume();
                } else {
                    // Otherwise a new instance goes on top, even when one of the same class
                    // already runs.
                    stack.push(Robolectric.buildActivity(type, started.intent).setup());
                }
                handed = true;
            }
            // The last activity is never popped; a finishing last one is reported below.
            while (stack.size() > 1 && stack.peek().get().isFinishing()) {
                ActivityController<? extends Activity> done = stack.pop();
                Activity requester = forResult.remove(done.getIntent());
                // A requester that has itself finished gets no result.
                if (requester != null && !requester.isFinishing()) {
                    ShadowActivity shadow = shadowOf(done.get());
                    // The result is read from done before it is torn down.
                    shadowOf(requester).receiveResult(done.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                }
                done.pause().stop().destroy();
                // The activity below resumes only if it is not finishing too. If it is, the loop
                // pops it next.
                if (!stack.peek().get().isFinishing()) {
                    stack.peek().resume();
                }
                handed = true;
            }
            // After a hand-on, half a second more lets the new top start what it starts. With
            // nothing new, no wait, and the loop ends.
            TestSupport.idleFor(handed ? 500 : 0);
        }
        if (stack.peek().get().isFinishing()) {
            System.out.println("==== the app has closed");
            return;
        }
        // Another half second lets the screen settle before it is drawn.
        TestSupport.idleFor(500);
        show(stack.peek().get());
    }

    private ActivityController<? extends Activity> running(Class<? extends Activity> type) {
        for (ActivityController<? extends Activity> controller : stack) {
            // A finishing instance does not count as running.
            if (controller.get().getClass() == type && !controller.get().isFinishing()) {
                return controller;
            }
        }
        return null;
    }

    private void show(Activity activity) throws Exception {
        View root = top(activity);
        // "(dialog)" marks any top window other than the activity's own, popups included.
        System.out.println("==== " + activity.getClass().getSimpleName() + (root == activity.getWindow().getDecorView() ? "" : " (dialog)"));
        print(root);
        // Only toasts new since the last show count, and of several only the latest text is
        // printed.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // A window with no size yet gets no screenshot. Bitmap.createBitmap rejects a zero width
        // or height.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // A -Dscreen path replaces the default. A relative path is taken from the working
            // directory.
            String screen = System.getProperty("screen", "target/screen.png");
            try (FileOutputStream out = new FileOutputStream(screen)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("(screenshot: " + screen + ")");
        }
    }

    private static void print(View view) {
        // A hidden view and all its children are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // a resource id; a label gets a generated one, below the package's
            String name = view.getId() > 0x00ffffff ? view.getResources().getResourceEntryName(view.getId()) : "";
            // An empty field shows its hint in parentheses. With neither text nor hint, nothing is
            // printed.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : (text.getHint() == null ? "" : "(" + text.getHint() + ")");
            if (!shown.isEmpty()) {
                // The forms are "[edit et_psw] secret" for a field, "[btn_ok] OK" for a clickable
                // view, and "  label text" otherwise.
                System.out.println((view instanceof EditText ? "[edit " : view.isClickable() ? "[" : "  ")
                        + name + (view.isClickable() || view instanceof EditText ? "] " : " ") + shown);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    private static int id(String name) {
        // This returns 0 for a name that is no id, and find then matches no view by id, since it
        // needs an id above 0.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.green.carrycirida");
    }

    /** The window on top: a showing dialog or popup, else the activity's. */
    private static View top(Activity activity) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // Windows are searched from the last one added.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View window = windows.get(i);
            // TYPE_BASE_APPLICATION is an activity's own window, so any other shown window counts
            // as a dialog or popup.
            if (window.isShown() && ((WindowManager.LayoutParams) window.getLayoutParams()).type
                    != WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                return window;
            }
        }
        return activity.getWindow().getDecorView();
    }

    /**
     * A view by its id, text or hint, and "#N" after it for the N-th of them (the first without):
     * in the dialog on top first, then in the activity.
     */
    private static View find(Activity activity, String idOrText) {
        int n = 1;
        int hash = idOrText.lastIndexOf('#');
        // hash > 0 means a leading "#" or a non-digit suffix keeps the whole name. For example,
        // "btn_ok#2" gives the second "btn_ok".
        if (hash > 0 && idOrText.substring(hash + 1).matches("\\d+")) {
            n = Integer.parseInt(idOrText.substring(hash + 1));
            idOrText = idOrText.substring(0, hash);
        }
        // If the top window has fewer than N matches, the activity's window is searched. When no
        // dialog shows, both are the same window.
        for (View window : new View[]{top(activity), activity.getWindow().getDecorView()}) {
            List<View> found = new ArrayList<>();
            find(window, idOrText, found);
            if (found.size() >= n) {
                return found.get(n - 1);
            }
        }
        return null;
    }

    private static void find(View view, String idOrText, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if ((view.getId() > 0 && view.getId() == id(idOrText))
                || (view instanceof TextView && (idOrText.equals(((TextView) view).getText().toString())
                        || idOrText.equals(String.valueOf(((TextView) view).getHint()))))) {
            // A view is added before its children, so #N counts depth first in layout order.
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                find(group.getChildAt(i), idOrText, found);
            }
        }
    }

    /**
     * Taps a view as a finger does: a label taps the view it labels; when a view takes no click, the
     * nearest clickable ancestor takes it, or the list whose row it is in.
     */
    private static void tap(View view) {
        if (view.getLabelFor() != View.NO_ID) {
            view = view.getRootView().findViewById(view.getLabelFor());
        }
        // The walk goes up from the view until a parent is no longer a View.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) {
                v.performClick();
                return;
            }
            // A list row takes no click of its own, so an item click goes to the list with the
            // row's position and id.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
    }

    /** A vertical finger drag of the given dp from the middle of a view: down, moves, up. */
    private static void drag(View view, float dp) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The middle of the view is in window coordinates, which the root view's
        // dispatchTouchEvent takes.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // dp is converted to pixels, for example 100 dp at density 2 gives 200 px.
        float dy = dp * view.getResources().getDisplayMetrics().density;
        View window = view.getRootView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves go 16 ms apart, each a tenth of dy further. The up event comes at 176 ms, one
        // step after the last move.
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 176, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The device's gallery: a few plain pictures in its storage, which MediaStore's image query lists. */
    private static void gallery() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < colors.length; i++) {
            File file = new File(pictures, "IMG_" + i + ".png");
            // Each picture is a 120 by 90 bitmap filled with one of the four colors.
            Bitmap picture = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
            picture.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Gallery.PATHS.add(file.getPath());
        }
        // Android loads its image decoders before the app starts; in Robolectric a first decode on
        // a background thread (Glide's, the photo upload's) never returns.
        BitmapFactory.decodeFile(Gallery.PATHS.get(0));
        // Registered under MediaStore.AUTHORITY, Gallery answers the app's MediaStore queries.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** MediaStore's images on this device: the pictures that gallery() wrote. */
    public static class Gallery extends ContentProvider {
        static final List<String> PATHS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Whatever projection, selection or order is asked for, every query gets all pictures,
            // in the single DATA column.
            MatrixCursor images = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : PATHS) {
                images.addRow(new Object[]{path});
            }
            return images;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The provider is read-only, so inserts, deletes and updates change nothing.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}

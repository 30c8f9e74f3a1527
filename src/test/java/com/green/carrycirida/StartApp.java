package com.green.carrycirida;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.green.standin.StandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the app as Android would, in Robolectric: the server stand-in, then WelcomeActivity through
 * CarryLitchiApplication. It does the host's part that Robolectric leaves to its caller (binding and
 * starting OrderService, handing a started activity on, going back to the previous one when one
 * finishes) and no more. After each step it writes target/screen.png and prints the texts on screen.
 * Commands, one a line on standard input: type VIEW_ID TEXT, click VIEW_ID_OR_TEXT, back, wait
 * SECONDS, quit. Not a test: surefire leaves it out, and main() runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<Intent, Activity> forResult = new HashMap<>();
    private int toasts;

    public static void main(String[] args) {
        String target = System.getProperty("user.dir") + "/target";
        setDefault("robolectric.usePreinstrumentedJars", "false");
        setDefault("http.proxyHost", "127.0.0.1");
        setDefault("http.proxyPort", String.valueOf(StandIn.DEFAULT_PORT));
        setDefault("https.proxyHost", "127.0.0.1");
        setDefault("https.proxyPort", String.valueOf(StandIn.DEFAULT_PORT));
        setDefault("standin.keystore", target + "/standin.jks");
        setDefault("javax.net.ssl.trustStore", target + "/standin-trust.jks");
        setDefault("javax.net.ssl.trustStorePassword", "standin");
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    private static void setDefault(String key, String value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
    }

    @Test
    public void run() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OrderService.class),
                Robolectric.setupService(OrderService.class).onBind(null));
        stack.push(Robolectric.buildActivity(WelcomeActivity.class).setup());
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] words = line.trim().split(" ", 3);
            Activity current = stack.peek().get();
            if (words[0].equals("type") && words.length == 3) {
                ((EditText) current.findViewById(id(words[1]))).setText(words[2]);
            } else if (words[0].equals("click") && words.length >= 2) {
                View view = find(current.getWindow().getDecorView(), line.trim().substring(6));
                if (view == null) {
                    System.out.println("no such view: " + words[1]);
                } else {
                    view.performClick();
                }
            } else if (words[0].equals("back")) {
                current.onBackPressed();
            } else if (words[0].equals("wait") && words.length == 2) {
                TestSupport.idleFor(Long.parseLong(words[1]) * 1000);
            } else {
                System.out.println("commands: type VIEW_ID TEXT | click VIEW_ID_OR_TEXT | back | wait SECONDS | quit");
            }
            settle();
        }
    }

    /** Lets answers arrive, hands on what the app started, then shows the screen. */
    private void settle() throws Exception {
        TestSupport.idleFor(1500);
        Application app = RuntimeEnvironment.getApplication();
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getAction() != null && service.getComponent() != null
                    && service.getComponent().getClassName().equals(OrderService.class.getName())) {
                Robolectric.buildService(OrderService.class, service).create().startCommand(0, 1);
            }
        }
        for (ShadowActivity.IntentForResult started;
                (started = shadowOf(stack.peek().get()).getNextStartedActivityForResult()) != null; ) {
            if (started.intent.getComponent() == null) {
                System.out.println("-> opened outside the app: " + started.intent);
                continue;
            }
            if (started.requestCode >= 0) {
                forResult.put(started.intent, stack.peek().get());
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
            stack.push(Robolectric.buildActivity(type, started.intent).setup());
        }
        while (stack.size() > 1 && stack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            Activity requester = forResult.remove(done.getIntent());
            if (requester != null && !requester.isFinishing()) {
                ShadowActivity shadow = shadowOf(done.get());
                shadowOf(requester).receiveResult(done.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
            }
            done.pause().stop().destroy();
            if (!stack.peek().get().isFinishing()) {
                stack.peek().resume();
            }
        }
        if (stack.peek().get().isFinishing()) {
            System.out.println("==== the app has closed");
            return;
        }
        TestSupport.idleFor(500);
        show(stack.peek().get());
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            root = dialog.getWindow().getDecorView();
        }
        System.out.println("==== " + activity.getClass().getSimpleName() + (root == activity.getWindow().getDecorView() ? "" : " (dialog)"));
        print(root);
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("(screenshot: target/screen.png)");
        }
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : (text.getHint() == null ? "" : "(" + text.getHint() + ")");
            if (!shown.isEmpty()) {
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
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.green.carrycirida");
    }

    private static View find(View view, String idOrText) {
        if (!view.isShown()) {
            return null;
        }
        if ((view.getId() > 0 && view.getId() == id(idOrText))
                || (view instanceof TextView && idOrText.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), idOrText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

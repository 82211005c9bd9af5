/*
 * Drives the game under Robolectric from standard input. run launches the app, then hands each
 * line to line, which switches on the first word: a call into a bridge class, a view action, a
 * device sign-in or a wait. After each command that does not throw, line runs the app until it
 * goes quiet. The host keeps its own stack of activity controllers in screens: open pushes a
 * controller and pauses the one below it, and step removes finishing ones and resumes the new top.
 * step drains the main looper, echoes new toasts and answers started intents; pass and
 * runUntilQuiet repeat it on a clock.
 */
package com.sysavo.igod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

/**
 * The host of the game under Robolectric: it starts the SDK's server stand-in and the game
 * activity, then does for each line of standard input what the game's JS, the device or the
 * player would do. ./start runs it through JUnitCore.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
    /**
     * Real milliseconds in which step must find nothing to do before runUntilQuiet returns.
     */
    private static final long QUIET_MS = 300;
    /**
     * Upper bound in real milliseconds on one runUntilQuiet call, so an app that keeps posting
     * work still hands control back.
     */
    private static final long LIMIT_MS = 20000;

    /**
     * Stack of open screens with the top one last; top() reads the last entry, so it throws
     * IndexOutOfBoundsException while the list is empty.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * Number of toasts already echoed; step prints only when ShadowToast's count has gone past it.
     */
    private int toasts;

    @Test
    public void run() throws Exception {
        launch();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Reads until end of input, so the test ends when the input stream closes.
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            // A failing line only prints its exception and the loop goes on; the runUntilQuiet at
            // the end of line is skipped for that line.
            try {
                line(line);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
    }

    /** Starts the server and the game on a device with its own Android id. */
    public void launch() {
        SdkServer.shared();
        // A UUID has 32 hex digits once its 4 dashes are removed, and the first 16 are kept, the
        // length of a device's Android id; each launch draws a new one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        // Baseline taken before the app starts, so toasts shown earlier in the process are not
        // echoed.
        toasts = ShadowToast.shownToastCount();
        // like a device, decoding data that is no image gives no bitmap
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        open(new Intent(RuntimeEnvironment.getApplication(), AppActivity.class));
        // Lets startup tasks and the app's first requests finish before the first input line is
        // read.
        runUntilQuiet();
    }

    public void line(String line) throws Exception {
        // Splits off the command word only, so arguments keep their spaces. For example, "type
        // pw_bind_mail x y" gives "type" and "pw_bind_mail x y". A blank line gives the command
        // "", which does nothing.
        String[] words = line.trim().split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "js":
                js(rest);
                break;
            case "type": {
                // Id name first, then the text, which may contain spaces; with no text after the
                // id the field is set to "".
                String[] args = rest.split("\\s+", 2);
                ((TextView) view(args[0])).setText(args.length > 1 ? args[1] : "");
                break;
            }
            case "tap":
                tap(view(rest));
                break;
            case "drag": {
                // Expects an id name, dx and dy; a missing argument throws
                // ArrayIndexOutOfBoundsException, which run prints.
                String[] args = rest.split("\\s+");
                drag(view(args[0]), Float.parseFloat(args[1]), Float.parseFloat(args[2]));
                break;
            }
            case "screen":
                System.out.println("screen: " + top().getClass().getSimpleName());
                print(top().getWindow().getDecorView());
                break;
            case "account": {
                // Anything other than "facebook" goes to Google; both calls take the second and
                // third words unchanged.
                String[] args = rest.split("\\s+");
                if (args[0].equals("facebook")) {
                    LoginManager.signInOnDevice(args[1], args[2]);
                } else {
                    GoogleSignIn.signInOnDevice(args[1], args[2]);
                }
                break;
            }
            case "wait":
                pass(Long.parseLong(rest));
                break;
            case "":
                break;
            // An unknown command is reported, and the app is still run until quiet below.
            default:
                System.out.println("error: unknown line: " + line);
        }
        // Runs the app after every command so that the next command sees its effects.
        runUntilQuiet();
    }

    /** Calls a public static method of the bridge; the last argument takes the rest of the line. */
    private void js(String call) throws Exception {
        // Expects "Class.method args". For example, "Foo.bar x y" looks up
        // com.selvodex.igodcore.Foo and a method named bar. A first word with no dot makes
        // substring(0, -1) throw.
        String[] parts = call.split("\\s+", 2);
        int dot = parts[0].indexOf('.');
        Class<?> bridge = Class.forName("com.selvodex.igodcore." + parts[0].substring(0, dot));
        String name = parts[0].substring(dot + 1);
        // getMethods returns every public method, including inherited ones, and the first one
        // whose name matches is used whatever its parameter count. invoke with a null target works
        // only for static methods.
        for (Method method : bridge.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(name)) {
                continue;
            }
            // The split limit equals the parameter count, so the last parameter takes the rest of
            // the line: with two parameters, "a b c" gives "a" and "b c".
            String[] args = types.length == 0 ? new String[0]
                    : (parts.length > 1 ? parts[1] : "").split("\\s+", types.length);
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // Missing arguments become "". For an int parameter that makes Integer.parseInt
                // throw; for a boolean it gives false.
                String arg = i < args.length ? args[i] : "";
                // Only int and boolean are converted; any other parameter type gets the String, so
                // invoke throws for parameters such as long.
                values[i] = types[i] == int.class ? (Object) Integer.parseInt(arg)
                        : types[i] == boolean.class ? (Object) Boolean.parseBoolean(arg) : arg;
            }
            Object value = method.invoke(null, values);
            // Void methods print nothing; other methods print "= " and the value, or "= null".
            if (method.getReturnType() != void.class) {
                System.out.println("= " + value);
            }
            return;
        }
        System.out.println("error: no method " + call);
    }

    public Activity top() {
        return screens.get(screens.size() - 1).get();
    }

    public View view(String idName) {
        Activity top = top();
        // getIdentifier returns 0 for an unknown name, and the lookup is then skipped. Only the
        // top screen's views are searched.
        int id = top.getResources().getIdentifier(idName, "id", top.getPackageName());
        View view = id == 0 ? null : top.getWindow().getDecorView().findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + top.getClass().getSimpleName());
        }
        return view;
    }

    /** A tap on a text with a link follows the link, as a finger on it would. */
    private void tap(View view) {
        // Calls the first ClickableSpan directly, without touch events or a movement method;
        // further links in the same text are never reached this way.
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) view).getText();
            ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
            if (links.length > 0) {
                links[0].onClick(view);
                return;
            }
        }
        // Text without links, and every other view, gets a click that runs its OnClickListener.
        view.performClick();
    }

    /** A finger drags the view by (dx, dy) and lets go; the device has drawn it before. */
    private void drag(View view, float dx, float dy) throws InterruptedException {
        // Draws the view once before touching it, as the device would already have done. Math.max
        // keeps the bitmap at least 1 by 1, because createBitmap rejects a width or height of 0.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Centre of the view in screen coordinates, where the finger goes down.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Share of (dx, dy) reached at each event: down at the centre, halfway, full offset, then
        // up at the full offset. With dx 100 the x values are x, x+50, x+100 and x+100.
        float[] part = {0f, 0.5f, 1f, 1f};
        for (int i = 0; i < actions.length; i++) {
            // Event times are 0, 16, 32 and 48 ms after the down time.
            MotionEvent event = MotionEvent.obtain(down, down + i * 16, actions[i], x + dx * part[i], y + dy * part[i], 0);
            // Location is read again for every event because the previous move may have moved the
            // view; the offset turns screen coordinates into the view's own coordinates, which it
            // expects when handed the event directly.
            view.getLocationOnScreen(at);
            event.offsetLocation(-at[0], -at[1]);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // Gives work started by the release 100 ms of both clocks.
        pass(100);
    }

    private void print(View view) {
        // A view that is not shown is skipped together with all its children.
        if (!view.isShown()) {
            return;
        }
        // Keeps ids whose top byte is 0x7f, the app's own resources; framework ids and NO_ID (-1
        // gives 0xff) are left out.
        if (view.getId() >>> 24 == 0x7f) {
            // A TextView shows its text, a WebView its URL, and any other view its content
            // description, or nothing.
            String text = view instanceof TextView ? ((TextView) view).getText().toString()
                    : view instanceof WebView ? ((WebView) view).getUrl()
                    : view.getContentDescription() != null ? view.getContentDescription().toString() : "";
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + " "
                    + view.getClass().getSimpleName() + " " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    /** Lets that much time pass, on the clock of the app's looper and on the wall clock. */
    public void pass(long ms) throws InterruptedException {
        // Works in 50 ms rounds. Each round sleeps 50 ms of real time so background threads move
        // on, then advances the app clock by 50 ms or by what is left. pass(120) advances 50, 50
        // and 20 over 150 ms of sleep; pass(0) does nothing.
        for (long done = 0; done < ms; done += 50) {
            Thread.sleep(50);
            ShadowSystemClock.advanceBy(Math.min(50, ms - done), TimeUnit.MILLISECONDS);
            step();
        }
    }

    /** Runs the app until nothing has happened for a while. */
    public void runUntilQuiet() {
        long start = System.currentTimeMillis();
        long quiet = start;
        // Ends once QUIET_MS of real time has passed with nothing happening, or when LIMIT_MS has
        // passed since the call began.
        while (System.currentTimeMillis() - quiet < QUIET_MS && System.currentTimeMillis() - start < LIMIT_MS) {
            if (step()) {
                quiet = System.currentTimeMillis();
            } else {
                // An OkHttp call in flight counts as activity, so the host waits for its reply
                // before reading the next line.
                if (requestOpen()) {
                    quiet = System.currentTimeMillis();
                }
                try {
                    // A short sleep while idle lets the network and other threads run.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** True while a request of the app is on its way: OkHttp names its thread after the call's URL. */
    private static boolean requestOpen() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The prefix matches threads for both http and https URLs.
            if (thread.getName().startsWith("OkHttp http")) {
                return true;
            }
        }
        return false;
    }

    /** One round of the host's work; true when anything happened. */
    private boolean step() {
        boolean busy = false;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Checks for toasts before each task and once more when the looper is idle. If several
        // toasts appear between two checks, only the latest text is printed, but the count covers
        // all of them.
        do {
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            if (looper.isIdle()) {
                break;
            }
            looper.runOneTask();
            busy = true;
        } while (true);
        // Takes at most one started intent per call; busy is set, so callers call step again and
        // reach the next one.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started != null) {
            busy = true;
            // Activities of the app's own package become new screens. Any other intent, including
            // one without a component, is answered on the top screen with RESULT_OK and an empty
            // Intent.
            if (started.getComponent() != null
                    && started.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                open(started);
            } else {
                // an outside app (sign-in, store) asked for a result: it answers
                shadowOf(top()).receiveResult(started, Activity.RESULT_OK, new Intent());
            }
        }
        // Walks from the top down, so removing an entry does not shift the indexes still to be
        // visited.
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> screen = screens.get(i);
            if (screen.get().isFinishing()) {
                busy = true;
                // Read before the removal, which changes what the last index is.
                boolean wasTop = i == screens.size() - 1;
                screens.remove(i);
                // Takes the finishing activity through the rest of its lifecycle.
                screen.pause().stop().destroy();
                System.out.println("closed: " + screen.get().getClass().getSimpleName());
                // The screen below is resumed only when the top one closed; if a lower screen
                // finishes, the top one stays as it was.
                if (wasTop && !screens.isEmpty()) {
                    screens.get(screens.size() - 1).resume();
                }
            }
        }
        return busy;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The current top is paused before the new screen is created, as happens when a new
            // activity covers it.
            if (!screens.isEmpty()) {
                screens.get(screens.size() - 1).pause();
            }
            System.out.println("open: " + type.getSimpleName());
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent);
            screens.add(screen);
            // setup takes the new activity through create, start and resume and makes it visible.
            screen.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}

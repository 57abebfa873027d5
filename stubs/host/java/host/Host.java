// Stand-in for the Android device that hosts the app: under Robolectric it launches the
// manifest's launcher activity, starts each activity the app asks for, and runs the main looper.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public class Host {
    /** One activity of the back stack: who started it, with which request code. */
    static class Entry {
        ActivityController<? extends Activity> c;
        Entry parent;
        int requestCode;
        boolean stopped, destroyed;
    }

    static final List<Entry> stack = new ArrayList<>();

    /** Starts the launcher activity as the device's home screen does, ending what ran before. */
    public static Activity launch() {
        for (Entry e : stack)
            if (e.c.get().getApplication() == RuntimeEnvironment.getApplication()) end(e);
        stack.clear();
        android.content.Context app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the activity that an intent names on top of the current one. */
    public static Activity start(Intent intent) {
        return start(intent, top(), -1);
    }

    static Activity start(Intent intent, Entry parent, int requestCode) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (parent != null && !parent.stopped && !parent.destroyed) {
                parent.c.pause().stop();
                parent.stopped = true;
            }
            Entry e = new Entry();
            e.parent = parent;
            e.requestCode = requestCode;
            stack.add(e);
            e.c = Robolectric.buildActivity(cls, intent);
            // the device lays out the first frame before it handles answers that came in meanwhile
            Activity a = e.c.get();
            new Handler(Looper.getMainLooper()).postAtFrontOfQueue(() -> {
                Object root = a.getWindow().getDecorView().getParent();
                if (root == null) return;
                try {
                    Method traversal = root.getClass().getDeclaredMethod("doTraversal");
                    traversal.setAccessible(true);
                    traversal.invoke(root);
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException(ex);
                }
            });
            e.c.setup();
            return a;
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
    }

    static void end(Entry e) {
        if (e.destroyed) return;
        if (!e.stopped) e.c.pause().stop();
        e.c.destroy();
        e.destroyed = true;
    }

    static Entry top() {
        for (int i = stack.size() - 1; i >= 0; i--)
            if (!stack.get(i).destroyed && !stack.get(i).c.get().isFinishing()) return stack.get(i);
        return null;
    }

    /**
     * Runs the main looper and, as the device does, starts the activities the app asks for, hands
     * a finished activity's result to the one that asked for it and brings that one back, until the
     * condition holds or ms pass.
     */
    public static boolean waitFor(BooleanSupplier done, long ms) {
        long last = System.currentTimeMillis(), deadline = last + ms;
        while (true) {
            // the device's clock runs as the real one does
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - last));
            last = now;
            ShadowActivity.IntentForResult next;
            while (!stack.isEmpty() && (next = shadowOf(stack.get(0).c.get()).getNextStartedActivityForResult()) != null) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next.intent.getComponent() != null) start(next.intent, top(), next.requestCode);
            }
            for (Entry e : new ArrayList<>(stack)) {
                if (e.destroyed || !e.c.get().isFinishing()) continue;
                boolean wasTop = e.stopped == false;
                end(e);
                Entry p = e.parent;
                while (p != null && p.destroyed) p = p.parent;
                if (p == null) continue;
                if (e.requestCode >= 0)
                    shadowOf(p.c.get()).callOnActivityResult(e.requestCode, shadowOf(e.c.get()).getResultCode(), shadowOf(e.c.get()).getResultIntent());
                if (wasTop && p.stopped && p == top()) {
                    p.c.restart().resume();
                    p.stopped = false;
                }
            }
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > deadline) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** The newest activity that is not finishing: the one on screen. */
    public static Activity current() {
        Entry e = top();
        return e == null ? null : e.c.get();
    }

    /** The resumed activity's name and the texts of its visible views. */
    public static String screen(Activity a) {
        StringBuilder sb = new StringBuilder("Screen: " + a.getClass().getSimpleName() + "\n");
        texts(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            sb.append("  ").append(((TextView) v).getText()).append('\n');
        if (v instanceof AdapterView && ((AdapterView<?>) v).getChildCount() == 0 && ((AdapterView<?>) v).getAdapter() != null)
            for (int i = 0; i < ((AdapterView<?>) v).getAdapter().getCount(); i++)
                texts(((AdapterView<?>) v).getAdapter().getView(i, null, (ViewGroup) v), sb);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }
}

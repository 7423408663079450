package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric from the manifest's launcher activity (or a named one), follows each
 * activity that it starts, and after each step prints the screen's visible texts with their id names, the dialogs
 * and the toasts, and writes a PNG of the screen to target/start/; from a finished activity it goes back to the one
 * below, handing it the result. Steps come from -Dstart.args, separated by ';':
 * activity=CLASS, extra:KEY=VALUE, type:ID=TEXT (or type:HINT=TEXT), click:ID, click-text:TEXT, wait:MS, contact:NAME=PHONE
 * (adds a contact to the host's contacts book, ContactsBook), scan:ID=CODE (the scanner view of that id decodes CODE),
 * grant (allows the permissions the screen last asked for), back; ids, hints and texts are looked up in the latest shown dialog first, then the screen. The replacement server
 * (stubs/jxcserver) runs on a free local port and the app's base URLs point at it; the printer stand-in is paired
 * (testsupport.Printer).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-mdpi")
public class StartApp {
    private Activity current;
    private ActivityController<? extends Activity> controller;
    private ShadowActivity.IntentForResult request;
    private final Deque<Object[]> back = new ArrayDeque<>();
    private int shot;
    private int toastsSeen;
    private final File out = new File("target/start");

    @BeforeClass
    public static void server() {
        System.out.println("== replacement server: " + testsupport.Server.get().baseUrl());
    }

    @Test
    public void start() throws Exception {
        out.mkdirs();
        String args = System.getProperty("start.args", "");
        Application app = RuntimeEnvironment.getApplication();
        testsupport.Printer.pair();
        System.out.println("== application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<String> steps = new ArrayList<>();
        for (String s : args.split(";")) {
            s = s.trim();
            if (s.startsWith("activity=")) {
                String name = s.substring(9);
                intent = new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
            } else if (s.startsWith("extra:")) {
                String[] kv = s.substring(6).split("=", 2);
                intent.putExtra(kv[0], kv[1]);
            } else if (!s.isEmpty()) {
                steps.add(s);
            }
        }
        open(intent);
        for (String step : steps) {
            System.out.println("== step: " + step);
            if (step.startsWith("type:")) {
                String[] kv = step.substring(5).split("=", 2);
                ((EditText) find(kv[0])).setText(kv[1]);
            } else if (step.startsWith("click:")) {
                find(step.substring(6)).performClick();
            } else if (step.startsWith("click-text:")) {
                View v = null;
                for (View r : roots()) if (v == null) v = findByText(r, step.substring(11));
                if (v == null) throw new IllegalArgumentException("no view with text " + step.substring(11));
                while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent(); // the tapped row
                v.performClick();
            } else if (step.startsWith("wait:")) {
                idle(Long.parseLong(step.substring(5)));
            } else if (step.startsWith("contact:")) {
                String[] kv = step.substring(8).split("=", 2);
                ContactsBook.add(kv[0], kv[1]);
            } else if (step.startsWith("scan:")) {
                String[] kv = step.substring(5).split("=", 2);
                ((cn.bingoogolapple.qrcode.core.QRCodeView) find(kv[0])).onScanResult(kv[1]);
            } else if (step.equals("grant")) {
                grant();
            } else if (step.equals("back")) {
                current.onBackPressed();
            }
            settle();
        }
    }

    private void open(Intent intent) throws Exception {
        System.out.println("== start activity: " + intent.getComponent().getClassName());
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        if (current != null) {
            ShadowActivity.IntentForResult asked = shadowOf(current).getNextStartedActivityForResult();
            controller.pause();
            back.push(new Object[]{controller, request});
            request = asked != null && intent.filterEquals(asked.intent) ? asked : null;
        }
        controller = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup();
        current = controller.get();
        settle();
    }

    /** Lets the main looper run, follows a started activity (or goes back from a finished one), prints and draws. */
    private void settle() throws Exception {
        idle(1000);
        print();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) next = shadowOf(current).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            open(next);
        } else if (current.isFinishing() && !back.isEmpty()) {
            goBack();
            settle();
        }
    }

    /** Back to the latest screen still open, handing it the finished screen's result when it asked for one. */
    @SuppressWarnings("unchecked")
    private void goBack() {
        while (current.isFinishing() && !back.isEmpty()) {
            Activity done = current;
            ShadowActivity.IntentForResult asked = request;
            Object[] top = back.pop();
            controller = (ActivityController<? extends Activity>) top[0];
            request = (ShadowActivity.IntentForResult) top[1];
            current = controller.get();
            if (asked != null) {
                shadowOf(current).receiveResult(asked.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            if (!current.isFinishing()) controller.resume();
        }
        System.out.println("== back to: " + current.getClass().getName());
    }

    /** Runs the main looper for ms of its time, a fifth of that in real time for the app's background work. */
    private void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private View root() {
        return current.getWindow().getDecorView();
    }

    /** The shown dialogs' windows, the latest first, then the activity's. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (onScreen(d)) roots.add(0, d.getWindow().getDecorView());
        roots.add(root());
        return roots;
    }

    /** A dialog showing over the current screen. */
    private boolean onScreen(Dialog d) {
        Context c = d.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return d.isShowing() && c == current;
    }

    /** The view of that id name, or else the input showing that hint, in the latest dialog or the activity. */
    private View find(String idName) {
        int id = current.getResources().getIdentifier(idName, "id", current.getPackageName());
        for (View r : roots()) {
            View v = id == 0 ? findByHint(r, idName) : r.findViewById(id);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("no view with id or hint " + idName);
    }

    private View findByHint(View v, String hint) {
        if (!v.isShown()) return null;
        if (v instanceof EditText && ((EditText) v).getHint() != null && hint.contentEquals(((EditText) v).getHint())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findByHint(((ViewGroup) v).getChildAt(i), hint);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The person allows what the screen last asked for in the host's permission dialog. */
    private void grant() {
        ShadowActivity.PermissionsRequest req = shadowOf(current).getLastRequestedPermission();
        if (req == null) throw new IllegalStateException("no permission was asked for");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
        int[] results = new int[req.requestedPermissions.length];
        current.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
    }

    private View findByText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findByText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void print() throws Exception {
        System.out.println("== screen: " + current.getClass().getName() + (current.isFinishing() ? " (finishing)" : ""));
        texts(root(), "  ");
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (onScreen(d)) {
                System.out.println("== dialog:");
                texts(d.getWindow().getDecorView(), "  ");
            }
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        if (toasts.size() > toastsSeen) System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        toastsSeen = toasts.size();
        View decor = roots().get(0);
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bmp));
            File png = new File(out, String.format("%02d-%s%s.png", ++shot, current.getClass().getSimpleName(),
                    decor == root() ? "" : "-dialog"));
            try (FileOutputStream f = new FileOutputStream(png)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, f);
            }
            System.out.println("== png: " + png.getPath());
        }
    }

    private void texts(View v, String indent) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String id = v.getId() > 0 ? name(v) : "";
            String line = indent + "[" + id + "] " + v.getClass().getSimpleName() + ": \"" + t.getText() + "\"";
            if (t.getText().length() == 0 && t.getHint() != null) line += " (hint: " + t.getHint() + ")";
            if (v instanceof CompoundButton) line += ((CompoundButton) v).isChecked() ? " [checked]" : " [unchecked]";
            System.out.println(line);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), indent);
        }
    }

    private String name(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return String.valueOf(v.getId());
        }
    }
}

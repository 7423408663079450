package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric from the manifest's launcher activity (or a named one), follows each
 * activity that it starts, and after each step prints the screen's visible texts with their id names, the dialogs
 * and the toasts, and writes a PNG of the screen to target/start/. Steps come from -Dstart.args, separated by ';':
 * activity=CLASS, extra:KEY=VALUE, type:ID=TEXT, click:ID, click-text:TEXT, wait:MS. The replacement server
 * (stubs/jxcserver) runs on a free local port and the app's base URLs point at it; the printer stand-in is paired
 * (testsupport.Printer).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-mdpi")
public class StartApp {
    private Activity current;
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
                View v = findByText(root(), step.substring(11));
                if (v == null) throw new IllegalArgumentException("no view with text " + step.substring(11));
                v.performClick();
            } else if (step.startsWith("wait:")) {
                idle(Long.parseLong(step.substring(5)));
            }
            settle();
        }
    }

    private void open(Intent intent) throws Exception {
        System.out.println("== start activity: " + intent.getComponent().getClassName());
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        current = (Activity) Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
        settle();
    }

    /** Lets the main looper run, follows a started activity, then prints and draws the screen. */
    private void settle() throws Exception {
        idle(1000);
        print();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) next = shadowOf(current).getNextStartedActivity();
        if (next != null && next.getComponent() != null) open(next);
    }

    private void idle(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private View root() {
        return current.getWindow().getDecorView();
    }

    private View find(String idName) {
        int id = current.getResources().getIdentifier(idName, "id", current.getPackageName());
        View v = id == 0 ? null : root().findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view with id " + idName);
        return v;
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
            if (d.isShowing()) {
                System.out.println("== dialog:");
                texts(d.getWindow().getDecorView(), "  ");
            }
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        if (toasts.size() > toastsSeen) System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        toastsSeen = toasts.size();
        View decor = root();
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bmp));
            File png = new File(out, String.format("%02d-%s.png", ++shot, current.getClass().getSimpleName()));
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

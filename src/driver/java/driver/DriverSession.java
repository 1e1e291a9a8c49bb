package driver;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The start driver's session (run by {@link AppDriver}, not by the test command). Commands, one a
 * line:
 * <pre>
 *   tap ID_OR_TEXT         click the view with that R.id name, or showing that text
 *   type ID_OR_TEXT TEXT   put TEXT into that field (the field by id name or by its text or hint)
 *   back                   press Back
 *   wait [MS]              let time pass (default 1000 ms) so answers arrive
 *   dump                   print the texts on the screen, and a toast shown since the last dump
 *   shot FILE.png          save a screenshot of the screen
 *   quit                   end
 * </pre>
 * While no command is waiting, the app's time goes on, as it does on a phone while a person looks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DriverSession {

    @Test
    public void session() throws IOException {
        // Animations off: under Robolectric an animated progress indicator moves the paused clock on
        // by its whole run at each step, so the options order's countdown would end at once.
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        Screens screens = new Screens();
        screens.launch();
        screens.run(1500);
        say("started: " + name(screens.current()));
        BlockingQueue<String> lines = readLines();
        Toast toldToast = null;
        for (String line; (line = next(screens, lines)) != END; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+", 3);
            try {
                switch (parts[0]) {
                    case "tap":
                        screens.tap(rest(line, 1));
                        screens.run(500);
                        break;
                    case "type":
                        screens.type(parts[1], parts.length > 2 ? parts[2] : "");
                        break;
                    case "back":
                        screens.back();
                        screens.run(300);
                        break;
                    case "wait":
                        screens.run(parts.length > 1 ? Long.parseLong(parts[1]) : 1000);
                        break;
                    case "dump":
                        say("screen: " + name(screens.current()));
                        screens.texts().forEach(text -> say("  " + text.replace('\n', ' ')));
                        if (ShadowToast.getLatestToast() != toldToast) {
                            toldToast = ShadowToast.getLatestToast();
                            say("  toast: " + ShadowToast.getTextOfLatestToast());
                        }
                        break;
                    case "shot":
                        shot(screens, parts[1]);
                        say("saved " + parts[1]);
                        break;
                    case "quit":
                        return;
                    default:
                        say("unknown command: " + parts[0]);
                }
                say("ok: " + name(screens.current()));
            } catch (RuntimeException e) {
                report(e);
            }
        }
    }

    private static final String END = new String("end of input");

    /** Standard input's lines, read as they come; END after the last. */
    private static BlockingQueue<String> readLines() {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException e) {
                say("error: " + e);
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();
        return lines;
    }

    /** The next command; while a person is still typing it, the app's time goes on as on a phone. */
    private static String next(Screens screens, BlockingQueue<String> lines) {
        String line;
        while ((line = lines.poll()) == null) {
            try {
                screens.run(100);
            } catch (RuntimeException e) {
                report(e);
            }
        }
        return line;
    }

    private static void report(RuntimeException e) {
        say("error: " + e);
        Throwable cause = e;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        if (cause != e) {
            say("  caused by: " + cause);
        }
        if (cause.getStackTrace().length > 0) {
            say("  at " + cause.getStackTrace()[0]);
        }
    }

    private static void shot(Screens screens, String file) throws IOException {
        View root = screens.roots().get(screens.roots().size() - 1);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = screens.roots().size() - 1; i >= 0; i--) {
            screens.roots().get(i).draw(canvas);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String rest(String line, int words) {
        String rest = line;
        for (int i = 0; i < words; i++) {
            rest = rest.substring(rest.indexOf(' ') + 1).trim();
        }
        return rest;
    }

    private static String name(Activity activity) {
        return activity == null ? "(none)" : activity.getClass().getSimpleName();
    }

    private static void say(String text) {
        System.out.println(text);
        System.out.flush();
    }
}

package driver;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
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

/**
 * The start driver's session (run by {@link AppDriver}, not by the test command). Commands, one a
 * line:
 * <pre>
 *   tap ID_OR_TEXT         click the view with that R.id name, or showing that text
 *   type ID_OR_TEXT TEXT   put TEXT into that field (the field by id name or by its text or hint)
 *   back                   press Back
 *   wait [MS]              let time pass (default 1000 ms) so answers arrive
 *   dump                   print the texts on the screen, and the latest toast
 *   shot FILE.png          save a screenshot of the screen
 *   quit                   end
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DriverSession {

    @Test
    public void session() throws IOException {
        Screens screens = new Screens();
        screens.launch();
        screens.run(1500);
        say("started: " + name(screens.current()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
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
                        CharSequence toast = ShadowToast.getTextOfLatestToast();
                        if (toast != null) {
                            say("  toast: " + toast);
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
                say("error: " + e);
            }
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

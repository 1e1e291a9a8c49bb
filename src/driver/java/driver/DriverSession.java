package driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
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
 *   dump                   print the texts on the screen, the address each shown web page was told
 *                          to load, and a toast shown since the last dump
 *   pick FILE.png          while the picture selector is shown, hand it this image as the gallery's
 *                          choice and close it (the device's gallery is not here)
 *   refresh                pull down the front refresh layout, so that its list reloads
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
                        // Robolectric's WebView draws no page: the address tells what it shows.
                        screens.shown(WebView.class).forEach(
                                web -> say("  web page: " + shadowOf(web).getLastLoadedUrl()));
                        if (ShadowToast.getLatestToast() != toldToast) {
                            toldToast = ShadowToast.getLatestToast();
                            say("  toast: " + ShadowToast.getTextOfLatestToast());
                        }
                        break;
                    case "pick":
                        pick(screens, new File(rest(line, 1)));
                        break;
                    case "refresh":
                        List<SmartRefreshLayout> lists = screens.shown(SmartRefreshLayout.class);
                        if (lists.isEmpty() || !lists.get(0).autoRefresh()) {
                            throw new IllegalStateException("No shown list can be pulled down now");
                        }
                        screens.run(1000);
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

    /**
     * The device's gallery, which is not here: hands the shown picture selector this image file as
     * the person's choice, as the selector would, and closes it.
     */
    private static void pick(Screens screens, File file) {
        if (!(screens.current() instanceof PictureSelectorSupporterActivity)) {
            throw new IllegalStateException("No picture selector is shown");
        }
        if (!file.isFile()) {
            throw new IllegalArgumentException("No file " + file);
        }
        LocalMedia picked = new LocalMedia();
        picked.setPath(file.getAbsolutePath());
        picked.setRealPath(file.getAbsolutePath());
        picked.setMimeType(URLConnection.guessContentTypeFromName(file.getName()));
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener
                .onResult(new ArrayList<>(List.of(picked)));
        screens.current().finish();
        screens.run(1000);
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

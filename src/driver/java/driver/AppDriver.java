package driver;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start command: this is the program's start, not a test. It starts the stand-in server
 * (stubs/server) on this machine and the app's launcher activity under Robolectric, then reads
 * typed commands from standard input (see {@link DriverSession}) so that a person, or a file of
 * commands, can use every screen.
 */
public final class AppDriver {

    private AppDriver() {}

    public static void main(String[] args) {
        System.setProperty("app.base.url", System.getProperty("app.base.url", "http://127.0.0.1"));
        server.StubServer.start();
        Result result = JUnitCore.runClasses(DriverSession.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        server.StubServer.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

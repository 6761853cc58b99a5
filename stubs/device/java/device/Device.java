package device;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import server.BackendServer;

/**
 * Device stand-in (not part of the app): plays the phone for local runs. It starts the stand-in backend
 * server, points the app at it (system property api.url) and boots the app under Robolectric as a launcher
 * would (see {@link Phone}), then reads typed commands from the file given as argument, or from standard input.
 */
public class Device {

    public static void main(String[] args) throws Exception {
        // The host is Android: Retrofit then hands its callbacks to the main thread, as on a phone.
        System.setProperty("java.vm.name", "Dalvik");
        // Screenshots need Robolectric's native graphics, whose runtime exists for Linux on x86_64 alone.
        if (System.getProperty("os.arch").matches("amd64|x86_64")) System.setProperty("robolectric.graphicsMode", "NATIVE");
        BackendServer server = BackendServer.start(Integer.getInteger("server.port", 0));
        System.setProperty("api.url", server.url());
        System.setProperty("device.commands", args.length > 0 ? args[0] : "-");
        System.out.println("stand-in server at " + server.url());
        Result result = new JUnitCore().run(Phone.class);
        result.getFailures().forEach(f -> System.out.println("device stopped: " + f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

package com.dalsavel.tsm.pds.dev;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsavel.tsm.pds.stub.StubServer;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test of the suite (its name matches no surefire pattern): started by {@link RunApp}.
 * Starts the stand-in server with every stand-in handler in the build, creates the Application
 * and the launcher Activity of the manifest (or -Dapp.activity=...), lets it run on, follows the
 * screens it opens, then prints the texts on the screen it lands on and saves a PNG of it.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    /** The stand-in handlers of the parts, in this order; each is routed if its part is built. */
    private static final String[] HANDLERS = {
            "com.dalsavel.tsm.pds.citybus.stub.CitybusServer",
            "raltenex.yc.com.pingdingshanui.stub.PayGateway",
            "raltenex.yc.com.pingdingshanui.stub.KfopServer",
            // com.evmetix.library.stub.CloudCardServer serves the same path as PayGateway
            // (/api/service), and loading its class leaves the sandbox's default SSL context
            // unusable for the citybus requests: not routed here
    };

    @Test
    public void launch() throws Exception {
        StubServer stub = StubServer.start();
        routeAll(stub);
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());

        String wanted = System.getProperty("app.activity", "");
        Intent intent = wanted.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, wanted);
        Activity activity = start(intent, 7000);
        // follow the screens the splash (and each next screen) opens and finishes for
        Intent next;
        while (activity.isFinishing() && (next = shadowOf(app).getNextStartedActivity()) != null) {
            activity = start(next, 6000);
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("Activity: " + activity.getClass().getName() + "  (" + root.getWidth() + "x" + root.getHeight() + " px)");
        dump(root, 1);

        String out = System.getProperty("app.screenshot", "");
        if (!out.isEmpty()) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File f = new File(out);
            f.getAbsoluteFile().getParentFile().mkdirs();
            try (FileOutputStream os = new FileOutputStream(f)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("Screenshot: " + f.getAbsolutePath());
        }
        stub.stop();
    }

    /** Creates the activity and lets it run for {@code millis}, real time and looper time together. */
    private static Activity start(Intent intent, long millis) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        for (long t = 0; t < millis && !activity.isFinishing(); t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Routes each handler whose class is built: by its static routeOn(StubServer), or at its PATH,
     * made with a no-argument constructor or one taking an earlier handler.
     */
    private static void routeAll(StubServer stub) throws Exception {
        List<Object> made = new ArrayList<>();
        Set<String> paths = new HashSet<>();
        for (String name : HANDLERS) {
            Class<?> cls;
            try {
                cls = Class.forName(name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                Method routeOn = cls.getMethod("routeOn", StubServer.class);
                made.add(routeOn.invoke(null, stub));
                continue;
            } catch (NoSuchMethodException e) {
                // routed at its PATH below
            }
            String path = (String) cls.getField("PATH").get(null);
            if (!paths.add(path)) {
                System.out.println("Stand-in " + cls.getSimpleName() + " not routed: " + path + " is taken");
                continue;
            }
            Constructor<?> ctor = cls.getConstructors()[0];
            Object[] args = new Object[ctor.getParameterCount()];
            for (int i = 0; i < args.length; i++) {
                for (Object o : made) {
                    if (ctor.getParameterTypes()[i].isInstance(o)) {
                        args[i] = o;
                    }
                }
            }
            Object handler = ctor.newInstance(args);
            stub.route(path, (HttpHandler) handler);
            made.add(handler);
        }
    }

    /** Prints the texts of the views that are on the screen. */
    private static void dump(View v, int depth) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + ": " + text);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1);
            }
        }
    }
}

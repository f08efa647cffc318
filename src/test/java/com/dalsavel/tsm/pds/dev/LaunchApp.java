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

import com.dalsavel.tsm.pds.citybus.stub.CitybusServer;
import com.dalsavel.tsm.pds.stub.StubServer;
import com.evmetix.library.stub.CloudCardServer;
import com.synenor.metrolpay.stub.MetrolPayServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import raltenex.yc.com.pingdingshanui.stub.KfopServer;
import raltenex.yc.com.pingdingshanui.stub.PayGateway;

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

    /** Routes the stand-ins of all the program's servers. */
    private static void routeAll(StubServer stub) throws Exception {
        CitybusServer.routeOn(stub);
        PayGateway gateway = new PayGateway();
        stub.route(KfopServer.PATH, new KfopServer(gateway));
        MetrolPayServer metrol = new MetrolPayServer();
        stub.route(MetrolPayServer.PATH, metrol);
        // two of the code's hosts share the path /api/service: the cloud-card SDK server takes forms
        // with api_name, the payment gateway the rest
        stub.route(CloudCardServer.PATH, body -> body.contains("api_name="), metrol.sdk);
        stub.route(PayGateway.PATH, body -> true, gateway);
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

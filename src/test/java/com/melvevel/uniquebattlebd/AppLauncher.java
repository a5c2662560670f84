package com.melvevel.uniquebattlebd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Objects;

/** Starts the app the way its users do: the launcher activity that the manifest names. */
final class AppLauncher {
    private AppLauncher() {}

    static MainActivity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (MainActivity) Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** Runs the main looper until the WebView has loaded a URL other than shown, for ten seconds at most. */
    static String awaitLoad(Activity activity, String shown) throws InterruptedException {
        WebView webView = activity.findViewById(R.id.webView);
        for (int i = 0; i < 200 && Objects.equals(shadowOf(webView).getLastLoadedUrl(), shown); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(webView).getLastLoadedUrl();
    }
}

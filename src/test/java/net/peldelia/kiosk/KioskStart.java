/*
 * Boots the app under Robolectric by resolving whichever activity the manifest marks as launcher,
 * then clicks both buttons by label and prints the status after each; printers come from the
 * printerx.printers property.
 */
package net.peldelia.kiosk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app with Robolectric as its host, presses both buttons and prints the status after each:
 * mvn -q test -Dtest=KioskStart -Dprinterx.printers=target/printer.bin
 */
@RunWith(RobolectricTestRunner.class)
public class KioskStart {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // resolveActivity yields null when no launcher activity matches, so this throws if the
        // manifest declares none.
        ActivityInfo info = context.getPackageManager().resolveActivity(launcher, 0).activityInfo;
        // setup() drives the lifecycle through resume, so the layout exists before press looks for
        // it.
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.name).asSubclass(Activity.class),
                launcher.setClassName(info.packageName, info.name)
        ).setup().get();
        System.out.println(MainActivityTest.press(activity, "检测打印机"));
        System.out.println(MainActivityTest.press(activity, "打印测试页"));
    }
}

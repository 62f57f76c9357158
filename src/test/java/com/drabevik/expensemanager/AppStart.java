package com.drabevik.expensemanager;

import android.support.design.widget.NavigationView;
import android.view.Menu;

import com.drabevik.expensemanager.home.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app as a device does (README: "Start the app"): prints what the screen shows and
 * writes a picture of it to the file named by -Dscreen (target/screen.png by default).
 * Not a test of its own: its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS-w411dp-h731dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = Device.start();
        System.out.println("== The screen shows:");
        for (String text : Device.texts(activity)) System.out.println(text);
        System.out.println("== The drawer (behind the toolbar's menu button) holds:");
        Menu drawer = ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu();
        for (int i = 0; i < drawer.size(); i++) System.out.println(drawer.getItem(i).getTitle());
        File file = new File(System.getProperty("screen", "target/screen.png")).getAbsoluteFile();
        Device.picture(activity, file);
        System.out.println("== Picture of the screen: " + file);
    }
}

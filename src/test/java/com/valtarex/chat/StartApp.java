/*
 * Starts StubServer on the "port" system property (8700 if unset), points ApplicationSetting.URL
 * at it and builds IntroActivity. For "seconds" seconds (5 if unset) it keeps draining the main
 * looper and follows the launcher's first started activity. It then prints the visible texts of
 * the final screen and draws its decor view into the PNG.
 */
package com.valtarex.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtarex.chat.ui.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The start command (start.sh), not a test: runs the app from its launcher under Robolectric with
 * the server stand-in, keeps it up a few seconds, prints what the screen shows and saves it as
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp
{
    @Test
    public void run() throws Exception
    {
        StubServer w_server = StubServer.start(Integer.parseInt(System.getProperty("port", "8700")));
        // Set before the launcher is built, so requests made during its setup already go to
        // StubServer.
        ApplicationSetting.URL = w_server.url();
        Activity w_screen = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // With "seconds" unset the deadline is now plus 5 * 1000 = 5000 ms of wall-clock time.
        long w_end = System.currentTimeMillis() + Long.parseLong(System.getProperty("seconds", "5")) * 1000;
        while(System.currentTimeMillis() < w_end)
        {
            // Runs the main-looper tasks that are due; repeating it each round also runs work
            // posted later, such as from answers arriving on other threads.
            shadowOf(Looper.getMainLooper()).idle();
            // The launcher hands on to the main screen, which stays on show.
            Intent w_next = shadowOf(w_screen).getNextStartedActivity();
            // getNextStartedActivity removes the intent it returns, and the instanceof check
            // follows only the launcher's hand-off, never activities the main screen starts.
            if(w_screen instanceof IntroActivity && w_next != null)
                w_screen = Robolectric.buildActivity(Class.forName(w_next.getComponent().getClassName()).asSubclass(Activity.class), w_next).setup().get();
            Thread.sleep(50);
        }
        View w_root = w_screen.getWindow().getDecorView();
        System.out.println("Screen: " + w_screen.getClass().getSimpleName());
        printTexts(w_root);
        // Takes the laid-out decor size; with 360x640 dp at xhdpi (2 px per dp) that is 720x1280
        // pixels.
        Bitmap w_bitmap = Bitmap.createBitmap(w_root.getWidth(), w_root.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes this draw real pixels into the bitmap.
        w_root.draw(new Canvas(w_bitmap));
        try(FileOutputStream w_out = new FileOutputStream("target/screen.png"))
        {
            w_bitmap.compress(Bitmap.CompressFormat.PNG, 100, w_out);
        }
        System.out.println("Saved target/screen.png");
        w_server.stop();
    }

    private static void printTexts(View p_view)
    {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if(!p_view.isShown())
            return;
        if(p_view instanceof TextView && ((TextView) p_view).getText().length() > 0)
            System.out.println("  " + ((TextView) p_view).getText());
        if(p_view instanceof ViewGroup)
        {
            for(int i = 0; i < ((ViewGroup) p_view).getChildCount(); i++)
                printTexts(((ViewGroup) p_view).getChildAt(i));
        }
    }
}

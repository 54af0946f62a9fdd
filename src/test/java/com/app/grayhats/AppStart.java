/*
 * Starts PlatformServer and PlugSetupServer on free ports and points DomainUrl at them. It then
 * launches whatever activity the manifest marks as launcher and idles the main looper, so that
 * queued work has run before the screen is read. draw then walks the view tree depth-first,
 * painting backgrounds, field outlines and texts onto a Java2D image at each view's window
 * position.
 */
package com.app.grayhats;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import standin.PlatformServer;
import standin.PlugSetupServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, the way its users meet it: the launcher activity under Robolectric (Android's host here),
 * with the platform and plug stand-ins on 127.0.0.1. It prints the texts the screen shows and draws the
 * screen's views into target/start-screen.png (a plain stand-in for Android's renderer: boxes, colours, texts).
 * Run by the README's start command; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 0 asks for any free port, so runs don't clash over a fixed one.
        PlatformServer platform = PlatformServer.start(0, "stubs/standin/devices.json");
        PlugSetupServer plug = PlugSetupServer.start(0, platform);
        // Set before the activity starts, so any request it makes at launch already goes to the
        // local servers.
        DomainUrl.strDomain = platform.baseUrl();
        DomainUrl.strPlugSetup = plug.baseUrl();

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is read from the manifest's launch intent, so the run follows
        // whichever activity is marked as launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives create, start, resume and visible, so the views are attached and laid out
        // before they are read.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs anything posted to the main looper during startup before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + launcher.getSimpleName());
        // BufferedImage rejects a width or height of 0, which a root that was never laid out would
        // report, so 1 is the floor.
        BufferedImage image = new BufferedImage(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 14));
        draw(root, g);
        File png = new File("target/start-screen.png");
        png.getParentFile().mkdirs();
        ImageIO.write(image, "png", png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
        plug.stop();
        platform.stop();
    }

    private static void draw(View view, Graphics2D g) {
        // A hidden or gone view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] at = new int[2];
        // Uses window coordinates, so each view lands where it sits on screen without adding up
        // its parents' offsets.
        view.getLocationInWindow(at);
        Drawable background = view.getBackground();
        // Only plain-colour and gradient backgrounds yield a fill, and a GradientDrawable gives
        // the default of its colour list. Images and other drawables give null, and nothing is
        // painted for them.
        Integer fill = background instanceof ColorDrawable ? Integer.valueOf(((ColorDrawable) background).getColor())
                : background instanceof GradientDrawable && ((GradientDrawable) background).getColor() != null
                ? Integer.valueOf(((GradientDrawable) background).getColor().getDefaultColor()) : null;
        if (fill != null) {
            // true keeps the alpha byte, so a half-transparent background stays half-transparent
            // in the image.
            g.setColor(new Color(fill, true));
            g.fillRect(at[0], at[1], view.getWidth(), view.getHeight());
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            boolean hint = textView.getText().length() == 0;
            // A checkbox or switch gets "[x] " or "[ ] " before its text. An empty field shows its
            // hint instead, drawn in gray below.
            String text = (view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "")
                    + (hint && textView.getHint() != null ? textView.getHint() : textView.getText());
            if (view instanceof EditText) {
                g.setColor(Color.GRAY);
                // The outline stands for the field's box; subtracting 1 keeps the right and bottom
                // edges inside the view.
                g.drawRect(at[0], at[1], view.getWidth() - 1, view.getHeight() - 1);
            }
            // Blank texts are neither printed nor drawn, but an EditText still gets its outline
            // above.
            if (text.trim().length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + text);
                g.setColor(hint ? Color.GRAY : new Color(textView.getCurrentTextColor(), true));
                // Text sits 4 px from the left and 5 px below the vertical middle, a rough
                // baseline for the 14-point font. A view 40 high at y 100 draws its text at y 125.
                g.drawString(text, at[0] + 4, at[1] + view.getHeight() / 2 + 5);
            }
        }
        if (view instanceof ViewGroup) {
            // Children are drawn in index order, so later children paint over earlier ones.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                draw(((ViewGroup) view).getChildAt(i), g);
            }
        }
    }
}

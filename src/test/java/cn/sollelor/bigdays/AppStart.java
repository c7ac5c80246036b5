/*
 * Renders the app's launch screen to a PNG without a device. The launcher class is resolved from
 * the package manager's launch intent and run through its lifecycle. Every window root registered
 * with WindowManagerGlobal is then painted onto one display-sized bitmap, lowest type first.
 * Native graphics mode makes draw calls produce real pixels, and the output directory comes from
 * the buildDir system property.
 */
package cn.sollelor.bigdays;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The start command (mvn -B test -Dtest=AppStart): starts the Application and the launcher
 * activity from the manifest, as Android would, and saves the screen shown as target/start.png:
 * each window (the activity's, then any dialog's) drawn over the ones below it at its gravity, with
 * the dim a window asks for. It drives nothing else; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so dialogs shown
        // during those steps are already attached as windows when the roots are collected.
        Robolectric.buildActivity(launcher, launch).setup();

        // Every window is placed by its gravity inside this rectangle, so a dialog smaller than
        // the screen ends up, for example, centred on it.
        Rect display = new Rect(0, 0, app.getResources().getDisplayMetrics().widthPixels, app.getResources().getDisplayMetrics().heightPixels);
        Bitmap screen = Bitmap.createBitmap(display.width(), display.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        List<View> roots = new ArrayList<>();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            roots.add(WindowManagerGlobal.getInstance().getRootView(name));
        }
        // window types order the windows as the window manager stacks them: the activity's lowest
        roots.sort(Comparator.comparingInt(root -> ((WindowManager.LayoutParams) root.getLayoutParams()).type));
        for (View root : roots) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // The dim darkens everything drawn so far, meaning the windows beneath this one.
                // For example, a dimAmount of 0.6 gives an alpha of round(153.0) = 153.
                canvas.drawColor(Color.argb(Math.round(params.dimAmount * 255), 0, 0, 0));
            }
            Rect frame = new Rect();
            // The frame uses the root's laid-out size, so a root with zero width or height draws
            // nothing.
            Gravity.apply(params.gravity, root.getWidth(), root.getHeight(), display, frame);
            // save and restore keep one window's translation from shifting the next.
            canvas.save();
            canvas.translate(frame.left, frame.top);
            root.draw(canvas);
            canvas.restore();
        }
        File dir = new File(System.getProperty("buildDir", "target"));
        // The mkdirs result is ignored: an existing directory is fine, and a real failure surfaces
        // when the FileOutputStream opens.
        dir.mkdirs();
        File png = new File(dir, "start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start screen saved: " + png.getAbsolutePath());
    }
}

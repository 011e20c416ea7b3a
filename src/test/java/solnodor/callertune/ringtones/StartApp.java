/*
 * Starts every launcher activity of the app under Robolectric and prints and saves what each one
 * shows. It asks the package manager for the app's MAIN/LAUNCHER entries and builds each activity
 * with that launcher intent. It then prints every row's name and time from the first ListView it
 * finds. Last, it draws the decor view into a bitmap and saves it as target/<Activity>.png.
 * DeviceHost.start has to run first so that the lengths and providers are ready when the lists
 * fill.
 */
package solnodor.callertune.ringtones;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import solnodor.callertune.ringtones.host.DeviceHost;

/**
 * Starts the app on its host, Robolectric: mvn -B test -Dtest=StartApp. It does the device's part,
 * opens each launcher entry as a launcher does, prints each row as the user sees it and writes a
 * PNG of each screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.start(app);
        PackageManager packageManager = app.getPackageManager();
        // setPackage limits the query to this app's own manifest entries.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        for (ResolveInfo entry : packageManager.queryIntentActivities(launcher, 0)) {
            String name = entry.activityInfo.name;
            // The intent is the launcher intent aimed at this class, as a launcher would send it;
            // setup runs create, start and resume.
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
                    new Intent(launcher).setClassName(app, name)).setup().get();
            System.out.println("== " + entry.loadLabel(packageManager) + " (" + name + ")");
            ListView list = findList(activity.getWindow().getDecorView());
            for (int i = 0; i < list.getCount(); i++) {
                // getView with a null convertView inflates a fresh row for every position,
                // off-screen ones included, unlike the laid-out children.
                View row = list.getAdapter().getView(i, null, list);
                System.out.println(((TextView) row.findViewById(R.id.myring_list_name)).getText() + "  "
                        + ((TextView) row.findViewById(R.id.myring_list_time)).getText());
            }
            View screen = activity.getWindow().getDecorView();
            // Setup has already laid the decor view out, so its width and height give the screen
            // size.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target", activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png);
        }
    }

    /**
     * Depth-first search in child order that returns the first ListView found, or null when the
     * tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}

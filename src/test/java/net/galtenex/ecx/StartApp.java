/*
 * Resolves the launcher intent for the app's own package to its first matching activity and opens
 * that activity through the base class, so it is destroyed after the test. It then walks the
 * visible view tree depth first and prints every non-empty text, failing only when none was found.
 */
package net.galtenex.ecx;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;

/**
 * The start: runs the server stand-in in-process, launches the manifest's launcher activity as the
 * host does and prints the texts on its screen.
 */
public class StartApp extends ServerTest {

    @Test
    public void start() throws Exception {
        // setPackage limits the query to this app, so get(0) below is one of its own activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        // Naming the component makes the intent explicit, matching the one the launcher delivers.
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity activity = open(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main);
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println(launcher.activityInfo.name + ":" + texts);
        assertFalse(texts.length() == 0);
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view returns early, so nothing in its subtree is collected even if visible
        // itself.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

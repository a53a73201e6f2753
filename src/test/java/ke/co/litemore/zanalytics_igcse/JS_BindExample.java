// Plays the Crosswalk web view's part: makes the page's calls from -Dfile, -Dname and -Dtoast.
package ke.co.litemore.zanalytics_igcse;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.os.Environment;
import android.util.Base64;
import java.io.File;
import java.nio.file.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs under Robolectric, so the Activity, toasts, notification manager and external storage are
 * all simulated, and results are printed to stdout instead of asserted.
 */
@RunWith(RobolectricTestRunner.class)
public class JS_BindExample {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        JS_Bind bind = new JS_Bind(activity, activity.getApplicationContext());
        // Each property is optional; without file no download is attempted, and name is then
        // unused.
        String file = System.getProperty("file"), name = System.getProperty("name"), toast = System.getProperty("toast");
        if (file != null) {
            // Wraps the file's bytes in a base64 data URI, the same form JS_BindTest passes to
            // downloadFile.
            bind.downloadFile("data:application/octet-stream;base64,"
                    + Base64.encodeToString(Files.readAllBytes(Paths.get(file)), Base64.DEFAULT), name);
            // Looks in the public Downloads folder, where JS_BindTest shows downloadFile writes
            // its file under the given name.
            File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
            System.out.println(saved.isFile() ? "Saved: " + saved + ", " + saved.length() + " bytes" : "Nothing saved");
        }
        if (toast != null) {
            bind.showToast(toast);
        }
        // Id 1 is the notification a download posts; getNotification gives null when none was
        // posted, so a toast-only run prints no notification line.
        Notification n = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
        if (n != null) {
            System.out.println("Notification: " + shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText()
                    + ", opens " + shadowOf(n.contentIntent).getSavedIntent());
        }
        // Prints null when neither step showed a toast.
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }
}

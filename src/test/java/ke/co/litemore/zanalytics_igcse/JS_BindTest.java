/*
 * Tests JS_Bind's toast and download calls inside a Robolectric activity. Download data goes in as
 * base64 data URIs built by page. Results are then read back from the simulated Downloads folder,
 * the toast log and the notification manager.
 */
package ke.co.litemore.zanalytics_igcse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JS_BindTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final JS_Bind bind = new JS_Bind(activity, activity.getApplicationContext());
    private final File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

    /**
     * Base64.DEFAULT inserts line breaks, so downloadFile must accept wrapped base64; text uses
     * the default charset, matching the new String read-back.
     */
    private static String page(String text) {
        return "data:application/octet-stream;base64," + Base64.encodeToString(text.getBytes(), Base64.DEFAULT);
    }

    @Test
    public void showToastShowsText() {
        bind.showToast("Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadFileSavesReplacesAndNotifies() throws Exception {
        // Saving under the same name twice checks that the second call overwrites the file instead
        // of failing or choosing a new name.
        bind.downloadFile(page("old"), "report.xlsx");
        bind.downloadFile(page("new"), "report.xlsx");
        File file = new File(downloads, "report.xlsx");
        assertEquals("new", new String(Files.readAllBytes(file.toPath())));
        assertEquals("Download Complete", ShadowToast.getTextOfLatestToast());
        Notification n = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("report.xlsx", shadowOf(n).getContentTitle());
        assertEquals("Download complete", shadowOf(n).getContentText());
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Exact equality means no flag other than FLAG_ACTIVITY_NEW_TASK may be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        assertEquals(Uri.fromFile(file), intent.getData());
        // The expected MIME type is the Office spreadsheet type for the .xlsx name.
        assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", intent.getType());
    }

    @Test
    public void downloadFileRefusesNamesOutsideDownloadsAndBadData() {
        // "../x.xlsx" and the absolute path both point at this sibling of Downloads, so one exists
        // check covers both escapes.
        File outside = new File(downloads.getParentFile(), "x.xlsx");
        for (String name : new String[] {"../x.xlsx", outside.getAbsolutePath(), ""}) {
            bind.downloadFile(page("data"), name);
        }
        // The exclamation mark and space fall outside the base64 alphabet.
        bind.downloadFile("not base64!", "y.xlsx");
        assertFalse(outside.exists());
        // An empty listing shows that the blank name and the bad data wrote nothing either.
        assertEquals(0, downloads.list().length);
        // Refused calls show no toast at all, not even an error toast.
        assertNull(ShadowToast.getLatestToast());
    }
}

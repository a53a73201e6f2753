/*
 * Lets script in a Crosswalk web view show toasts and save Base64 data as a file in the public
 * Downloads folder. After writing, it posts a notification that opens the saved file. downloadFile
 * resolves the name, decodes, writes, then calls showNotification and showToast.
 */
package ke.co.litemore.zanalytics_igcse;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xwalk.core.JavascriptInterface;

public class JS_Bind {
    private static final String TAG = "JS_Bind";
    private static final String XLSX = "xlsx";

    /**
     * context serves toasts, the pending intent and the notification service; applicationContext
     * only builds the notification.
     */
    private Context context;
    private Context applicationContext;

    public JS_Bind(Context context, Context applicationContext) {
        this.context = context;
        this.applicationContext = applicationContext;
    }

    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void downloadFile(String fileAsBase64, String fileName){
        try {
            // Only this exact data-URL prefix is removed; any other text stays and a decode
            // failure falls to the outer catch.
            String file_data = fileAsBase64.replace("data:application/octet-stream;base64,","");
            byte[] fileBytes = Base64.decode(file_data, Base64.DEFAULT);
            File file = resolveInDownloads(fileName);
            try {
                // An existing file of that name is deleted first, and any error from the delete is
                // ignored.
                if (file.exists()) {
                    file.delete();
                }
            }catch (Exception e){

            }
            File filePath = resolveInDownloads(fileName);
            try (FileOutputStream os = new FileOutputStream(filePath, true)) {
                os.write(fileBytes);
                os.flush();
            }
            // The type is always xlsx, whatever extension fileName has.
            showNotification(fileName, filePath, XLSX);
            showToast("Download Complete");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rejects names that resolve outside Downloads: "report.xlsx" passes, while "../x" resolves to
     * Downloads' parent and throws.
     */
    private static File resolveInDownloads(String fileName) throws IOException {
        File base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(base, fileName);
        String basePath = base.getCanonicalPath();
        // The added separator makes a name equal to the base itself, such as ".", fail the check.
        if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return file;
    }

    public void showNotification(String title, File filePath, String fileType) {
        Uri path = Uri.fromFile(filePath);
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        String mimeType = myMime.getMimeTypeFromExtension(fileType);
        Intent viewIntent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        viewIntent.setDataAndType(path, mimeType);
        // The view intent carries the file's Uri and the MIME type found for the extension.
        PendingIntent viewPendingIntent = PendingIntent.getActivity(context, 1, viewIntent, 0);
        // Notification Builder to build notification
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(applicationContext)
                .setSmallIcon(R.drawable.ic_download_complete)
                .setContentTitle(title)
                .setContentText("Download complete")
                .setContentIntent(viewPendingIntent)
                .setAutoCancel(true);

        // The notification id is fixed at 1, so each new download replaces the previous
        // notification.
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Issue the notification
        mNotifyMgr.notify(1, mBuilder.build());
    }
}

package share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.bravano.vvportal.BaseApplication;

import java.io.File;

public class ShareUtil {

    /**
     * Opens the system chooser to send a file. The file goes out as a FileProvider content URI
     * with read permission; the app context starts the chooser in a new task.
     */
    public static void shareFile(String filePath, String mimeType) {
        Context context = BaseApplication.instance;
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath));
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(mimeType);
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(send, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}

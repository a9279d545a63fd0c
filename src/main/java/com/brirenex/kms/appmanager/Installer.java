package com.brirenex.kms.appmanager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Starts the package installer for a downloaded APK.
 */
public class Installer {

    /**
     * From API 24 on, fileUri is a file:// URI and the APK is handed over as a content:// URI of
     * the FileProvider "<packageName>.fileprovider" (the file lies under getExternalFilesDir).
     * Below 24, fileUri is a plain path. Needs REQUEST_INSTALL_PACKAGES from API 26 on.
     */
    public static void installApp(Activity activity, String fileUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(Uri.parse(fileUri).getPath());
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(new File(fileUri));
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }
}

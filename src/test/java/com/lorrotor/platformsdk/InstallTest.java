/*
 * Checks the update install path. A file written under Platform.getWritablePath is handed to
 * Platform.InstallAPK, which must start the package installer on a content uri from the app's
 * FileProvider and cache the StartInstallApk pixel. The second test opens the store page and
 * checks that UnityActivity.notifyBackup raises BackupManager's data-changed count by exactly one.
 */
package com.lorrotor.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;


import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** Job 20: installing a downloaded update, the store page and the backup request. */
public class InstallTest extends GameTestBase {

    @Test
    public void installApkLogsPixelAndStartsInstallerWithProviderUri() throws Exception {
        startApp();
        Platform.pixelDomain = ""; // no domain yet: the pixel is held back under its name
        // Removed first so only this install can put the pixel back.
        Platform.arrCachedPixel.remove("StartInstallApk");
        File apk = new File(Platform.getWritablePath(), "update.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write("apk-bytes".getBytes(StandardCharsets.UTF_8));
        }

        // No idle comes before the installer start is read, so InstallAPK must start it during the
        // call itself.
        Platform.InstallAPK(apk.getAbsolutePath());

        Intent install = shadowOf(app()).getNextStartedActivity();
        assertNotNull("installer asked for", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The read grant lets the installer open the content uri it is handed.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = install.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.lorrotor.ac.provider", uri.getAuthority());
        // the app's FileProvider serves the downloaded file under this uri
        try (Cursor c = app().getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("update.apk", c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            // The size the provider reports must match the file just written.
            assertEquals(apk.length(), c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
        // The pixel is cached asynchronously, so it is awaited last.
        assertTrue(waitFor(() -> Platform.arrCachedPixel.containsKey("StartInstallApk")));
    }

    @Test
    public void storePageAndBackupRequest() {
        startApp();
        Platform.openGooglePlay();
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.lorrotor.ac", store.getDataString());
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The count is compared before and after, since it may already hold earlier requests.
        int before = shadowOf(new BackupManager(app())).getDataChangedCount();
        UnityActivity.notifyBackup();
        assertEquals(before + 1, shadowOf(new BackupManager(app())).getDataChangedCount());
    }
}

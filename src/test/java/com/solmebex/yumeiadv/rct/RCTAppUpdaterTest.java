/*
 * Drives RCTAppUpdater.checkUpdate and its download against a local HTTP server that serves a
 * version JSON and a 3000-byte APK. setUp points FIR at the server through the fir.url system
 * property before the activity starts, and tearDown stops the server and clears the property. The
 * JSON's version code comes from a volatile field that each step sets, so the server thread sees
 * the latest value. The downloads compare an APK signed like the app with one signed otherwise.
 */
package com.solmebex.yumeiadv.rct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.solmebex.yumeiadv.MainActivity;
import com.solmebex.yumeiadv.MainActivityTest;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RCTAppUpdaterTest {
    /**
     * These 3000 zero bytes match the fsize the version JSON reports.
     */
    private static final byte[] APK = new byte[3000];

    private HttpServer server;
    private volatile int versionCode;
    private MainActivity activity;
    private RCTAppUpdater updater;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and the base URL is built from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/version", exchange -> {
            // Only versionCode changes between steps. The download URL points back at this
            // server's /app.apk.
            byte[] body = ("{\"apks\":[{\"versionCode\":" + versionCode + ",\"versionName\":\"1.2.2\","
                    + "\"downloadUrl\":{\"url\":\"" + base + "/app.apk\"}}],\"binary\":{\"fsize\":3000}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, APK.length);
            exchange.getResponseBody().write(APK);
            exchange.close();
        });
        server.start();
        // FIR reads this property on every check, so it must be set before any check runs.
        System.setProperty("fir.url", base + "/version");
        activity = MainActivityTest.start();
        updater = (RCTAppUpdater) MainActivityTest.module(activity, "RCTAppUpdater");
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("fir.url");
    }

    private Object[] check(boolean silent) throws InterruptedException {
        return MainActivityTest.settle(promise -> updater.checkUpdate(silent, promise));
    }

    @Test
    public void checkUpdateOutcomes() throws Exception {
        // A silent check that finds no update resolves false and shows neither a dialog nor a
        // toast. A non-silent check shows the up-to-date dialog, plus a toast at start and another
        // at finish.
        versionCode = 1008;
        assertEquals(false, check(true)[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, ShadowToast.shownToastCount());

        assertEquals(false, check(false)[0]);
        assertEquals("当前版本:1.2.1,已是最新版,无需更新!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(ShadowToast.showedToast("正在检查版本信息"));
        assertEquals("检查完成", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());

        versionCode = 1009;
        // With 1009 the check resolves true and shows the update dialog, even though this check is
        // silent.
        assertEquals(true, check(true)[0]);
        assertEquals("发现新版本:1.2.2, 是否更新?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // A stopped server and an unset fir.url both make the version fetch fail, and each rejects
        // with code 440.
        server.stop(0);
        assertEquals("440", check(true)[1]);
        System.clearProperty("fir.url");
        assertEquals("440", check(true)[1]);
    }

    /** Downloads the new version through the dialog; the host reports the file as signed so. */
    private File download(String signature) throws Exception {
        // The installed app gets signature 0a0b, and the archive info for the download path gets
        // the signature passed in. The outcome of the test depends on whether the two match.
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] {new Signature("0a0b")};
        // This is the path where the test expects the updater to write the APK.
        File apk = new File(Environment.getExternalStorageDirectory(), "yumeike-doctor.apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = activity.getPackageName();
        archive.signatures = new Signature[] {new Signature(signature)};
        packageManager.setPackageArchiveInfo(apk.getAbsolutePath(), archive);

        versionCode = 1009;
        check(true);
        // Confirming the update dialog should open a progress dialog titled 正在下载 and start the
        // download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("正在下载", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The loop waits up to about five seconds, until either a toast appears (the failure case)
        // or an activity is started (the install case).
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() == 0
                && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return apk;
    }

    @Test
    public void downloadInstallsOnlyAnApkSignedLikeTheApp() throws Exception {
        File apk = download("0c0d");
        // A mismatched signature leaves no file, shows the failure toast and starts no activity.
        assertFalse(apk.exists());
        assertEquals("版本更新失败! 请稍后再试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The toast count is reset so that the next download's wait loop doesn't stop at once on
        // the old toast.
        ShadowToast.reset();
        apk = download("0a0b");
        // A matching signature keeps all 3000 bytes and starts a VIEW intent that opens the file
        // as a package archive.
        assertEquals(APK.length, apk.length());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(apk), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }
}

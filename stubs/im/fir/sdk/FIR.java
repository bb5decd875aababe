// Stand-in for the fir.im SDK, whose server can't be had: fetches the version JSON from the URL
// in the system property fir.url (http: or file:) and hands it to the callback on the main thread.
package im.fir.sdk;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class FIR {
  public static void checkForUpdateInAppStore(final VersionCheckCallback callback) {
    final Handler main = new Handler(Looper.getMainLooper());
    main.post(new Runnable() {
      public void run() {
        callback.onStart();
      }
    });
    new Thread() {
      public void run() {
        String body = null;
        Exception error = null;
        try {
          String url = System.getProperty("fir.url");
          if (url == null) {
            throw new IOException("fir.url is not set");
          }
          try (InputStream in = new URL(url).openStream()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
          }
        } catch (Exception e) {
          error = e;
        }
        final String versionJson = body;
        final Exception exception = error;
        main.post(new Runnable() {
          public void run() {
            if (exception == null) {
              callback.onSuccess(versionJson);
            } else {
              callback.onFail(exception);
            }
            callback.onFinish();
          }
        });
      }
    }.start();
  }
}

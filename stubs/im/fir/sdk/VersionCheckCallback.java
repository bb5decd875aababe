// Stand-in for the fir.im SDK's callback of a version check (see FIR).
package im.fir.sdk;

public interface VersionCheckCallback {
  void onStart();

  void onSuccess(String versionJson);

  void onFail(Exception exception);

  void onFinish();
}

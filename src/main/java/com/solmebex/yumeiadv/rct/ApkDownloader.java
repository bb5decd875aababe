/*
 * Downloads an update APK to external storage and installs it. execute shows a cancellable
 * progress dialog, then a worker thread streams the file from the install URL held in
 * FirVersionInfo and posts each running byte total back through handler to the dialog. If the
 * download finishes without being cancelled, the archive's package name and signatures are
 * compared with the running app's. A match opens the system installer; a mismatch deletes the file
 * and reports failure. The cancel flag is written by the dialog button and read by the worker
 * loop.
 */
package com.solmebex.yumeiadv.rct;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 通过URL进行下载APK
 * */
class ApkDownloader {

    private ProgressDialog pBar;
    private FirVersionInfo versionInfo;
    private Context context;
    /**
     * File name under the external storage root; the worker, the signature check and update each
     * rebuild the path from it, so all three must agree.
     */
    String UPDATE_SAVENAME = "yumeike-doctor.apk";

    // cancel downloading or not
    private boolean cancel = false;

    /**
     * Bound to the thread that constructs this object, so posted runnables run there;
     * RCTAppUpdater constructs it inside a dialog click listener, which runs on the main thread.
     */
    private Handler handler = new Handler();

    /**
     * Get Apk file
     * @param info version info of the apk to download
     * */
    public ApkDownloader(FirVersionInfo info, Context context) {
        this.versionInfo = info;
        this.context = context;
    }

    public void execute() {
		pBar = new ProgressDialog(context);    //进度条，在下载的时候实时更新进度，提高用户友好度
		pBar.setTitle("正在下载");
		pBar.setMessage("请稍候...");
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pBar.setProgressNumberFormat("%1d kb/%2d kb");
		pBar.setCanceledOnTouchOutside(false);
		// fsize from the version JSON is in bytes, so the bar counts kilobytes; e.g. 3,500,000
		// bytes gives a max of 3417.
		pBar.setMax(versionInfo.getFileLength()/1024);
		pBar.setButton(DialogInterface.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
                // The worker checks this only after writing each chunk, so up to one more 1 KB
                // buffer may reach the file after the tap.
                cancel = true;
                pBar.cancel();
			}
		});
		pBar.show();

		// 使用多线程更新进度和下载
        new Thread() {
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fileOutputStream = null;
                try {
                    URL url = new URL(versionInfo.getInstallUrl());
                    conn = (HttpURLConnection) url.openConnection();
                    // Any status of 400 or above becomes an IOException, which the generic catch
                    // turns into the failure toast.
                    if (conn.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }

                    is = new BufferedInputStream(conn.getInputStream());

                    if (is != null) {
                        File file = new File(Environment.getExternalStorageDirectory(), UPDATE_SAVENAME);
                        fileOutputStream = new FileOutputStream(file);
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int process = 0;
                        // read may return fewer than 1024 bytes, so only ch bytes are written and
                        // added to the total.
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            process += ch;
                            // Posts one runnable per chunk with the total in bytes; conversion to
                            // KB happens on the handler's thread.
                            updateProgress(process);
                            if (cancel) {
                                break;
                            }
                        }
                    }
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    // A cancelled download leaves the partial file on disk and skips both
                    // verification and install.
                    if (!cancel) {
                        File apkFile = new File(Environment.getExternalStorageDirectory(), UPDATE_SAVENAME);
                        // Only an APK with this app's package name and the same signing
                        // certificates reaches the installer; anything else is deleted and
                        // reported as a failure.
                        if (isSignedLikeInstalledApp(apkFile)) {
                            afterDownload();
                        } else {
                            apkFile.delete();
                            downloadFail();
                        }
                    }
                } catch (FileNotFoundException e) {//输出找不到文件且不能写入的异常
                    // Toasts must be shown from the main thread
                    handler.post(new Runnable() {
                        public void run() {
                            pBar.cancel();
                            Toast.makeText(context.getApplicationContext(), "版本更新失败. 请安装好SD卡或拔掉USB电脑连接线后再试.",Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    downloadFail();
                } finally {
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }

	/**
	 * 检查APK的包名和签名是否与当前应用一致
	 * */
	private boolean isSignedLikeInstalledApp(File apk) {
		// Returns false whenever the archive cannot be parsed (null archive info), either side has
		// no signatures, or the package manager throws.
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			if (!context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			// Comparing sets ignores order and duplicates, so both sides must hold the same
			// distinct certificates; Signature equality compares the encoded bytes.
			return new HashSet<>(Arrays.asList(archive.signatures))
					.equals(new HashSet<>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 下载失败的窗口提示
	 * */
	void downloadFail() {
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				Toast.makeText(context, "版本更新失败! 请稍后再试",Toast.LENGTH_SHORT).show();
			}
		});
	}

    /**
     * 更新进度条
     * */
	void updateProgress(final int progress) {
		handler.post(new Runnable() {
			public void run() {
                int p = 0;
		        // Integer division already gives 0 below 1024; e.g. 5000 bytes shows 4 KB and 900
		        // bytes shows 0.
		        if (progress >= 1024){
		        	p = progress/1024;
		        }
				pBar.setProgress(p);
			}
		});
	}

	/**
	 * 安装新版本
	 * */
    void afterDownload(){

		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				update();
			}
		});

    }
    /**
     * 安装APK
     * */
    void update() {
       // ACTION_VIEW with the package-archive MIME type asks the system to open the saved file in
       // its package installer; context here is the activity that RCTAppUpdater passes in.
       Intent intent = new Intent(Intent.ACTION_VIEW);
       intent.setDataAndType(Uri.fromFile(new File(Environment
               .getExternalStorageDirectory(), UPDATE_SAVENAME)),
               "application/vnd.android.package-archive");
       context.startActivity(intent);

    }
}

package com.solmebex.yumeiadv.rct;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import im.fir.sdk.FIR;
import im.fir.sdk.VersionCheckCallback;

import org.json.JSONException;

/**
 * Native module "RCTAppUpdater" whose checkUpdate asks the FIR SDK for the latest release, parses
 * it into FirVersionInfo, adds the installed version and compares version codes. A newer remote
 * code shows a dialog whose update button starts ApkDownloader and resolves the promise with true.
 * Otherwise the promise resolves with false, and an up-to-date dialog appears unless silent is
 * set. Dialogs are built on the activity given to the constructor.
 */
public class RCTAppUpdater extends ReactContextBaseJavaModule {
	private ReactApplicationContext context;
	private Activity mActivity;
  	public RCTAppUpdater(ReactApplicationContext reactContext, Activity mainActivity) {
  		super(reactContext);
  		context = reactContext;
        mActivity = mainActivity;
  	}

	@Override
	public String getName() {
		return "RCTAppUpdater";
	}
	/**
	 * If the package lookup fails, the local fields keep their defaults (code 0 and a null name),
	 * so any positive remote version code counts as newer.
	 */
	private void setLocalVersion(FirVersionInfo info) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            info.setLocalVersionCode(packageInfo.versionCode);
            info.setLocalVersionName(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }


    /**
     * 已经是最新版窗口提示
     * */
    private void notNewVersionShow(FirVersionInfo info) {
    	info.getLocalVersionCode();
        String verName = info.getLocalVerionName();
        StringBuffer sb = new StringBuffer();
        sb.append("当前版本:");
        sb.append(verName);
        sb.append(",已是最新版,无需更新!");
        Dialog dialog = new AlertDialog.Builder(mActivity)
        						.setTitle("软件更新")
        						.setMessage(sb.toString())
        						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
        							@Override
        							public void onClick(DialogInterface dialog, int which) {
        							}
        						})
        						.create();
        dialog.show();
	}

	/**
	 * 发现新版本窗口提示
	 * */
	private void doNewVersionUpdate(final FirVersionInfo info) {
        StringBuffer sb = new StringBuffer();
        sb.append("发现新版本:");
        sb.append(info.getVersionName());
        sb.append(", 是否更新?");
        Dialog dialog = new AlertDialog.Builder(mActivity)
        						.setTitle("软件更新")
        						.setMessage(sb.toString())
								.setPositiveButton("更新", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										// mActivity is passed because ApkDownloader shows a
										// ProgressDialog and starts the installer activity with
										// this context.
										new ApkDownloader(info, mActivity).execute();
									}
								})
								.setNegativeButton("暂不更新",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,int whichButton) {
											}
										}).create();// 创建
        dialog.show();
	}

	@ReactMethod
	public void checkUpdate(final boolean silent, final Promise promise){
		FIR.checkForUpdateInAppStore(new VersionCheckCallback() {
            @Override
            public void onSuccess(String versionJson) {
            	FirVersionInfo info;
            	try {
            		info = new FirVersionInfo(versionJson);
            	} catch (JSONException e) {
            		// A parse failure goes through onFail so the promise is rejected with code
            		// "440"; return stops the comparison from running without an info.
            		onFail(e);
            		return;
            	}
                setLocalVersion(info);
                int latest = info.getVersionCode();
				int local = info.getLocalVersionCode();
                // Only version codes are compared, not names; e.g. remote 1009 against installed
                // 1008 offers the update, while equal codes resolve false.
                if (latest > local) {
                    doNewVersionUpdate(info);
                    promise.resolve(true);
                } else {
                	if (!silent) {
                		notNewVersionShow(info);
                	}
					promise.resolve(false);
                }

            }

            @Override
            public void onFail(Exception exception) {
                Log.i("fir", "check fir.im fail! \n" + exception.getMessage());
				promise.reject("440", exception);
            }

            @Override
            public void onStart() {
            	if (!silent) {
                	Toast.makeText(context.getApplicationContext(),"正在检查版本信息",Toast.LENGTH_SHORT).show();
				}
            }

            @Override
            public void onFinish() {
            	if (!silent) {
                    Toast.makeText(context.getApplicationContext(),"检查完成",Toast.LENGTH_SHORT).show();
				}
            }
        });
  }
}

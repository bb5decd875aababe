/*
 * Registers the app's three native modules with React Native. The bridge calls createNativeModules
 * with its own context, and the activity given to the constructor reaches only RCTAppUpdater. It
 * adds no JS modules and no view managers.
 */
package com.solmebex.yumeiadv.rct;

import android.app.Activity;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RCTPackage implements ReactPackage {
  private Activity mActivity;

  public RCTPackage(Activity mainActivity) {
    mActivity = mainActivity;
  }

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Each call builds new instances. Tests rely on this order: the first entry is taken as
    // RCTAlipay.
    return Arrays.<NativeModule>asList(
        new RCTAlipay(reactContext),
        new RCTAppUpdater(reactContext, mActivity),
        new RCTEnv(reactContext));
  }

  @Override
  public List<Class<? extends JavaScriptModule>> createJSModules() {
    return Collections.emptyList();
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}

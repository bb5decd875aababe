/*
 * Registers a native module under the JavaScript name "env" that declares no methods of its own.
 */
package com.solmebex.yumeiadv.rct;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class RCTEnv extends ReactContextBaseJavaModule {
  public RCTEnv(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "env";
  }

}

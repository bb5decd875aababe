// Stand-in for the Alipay SDK, a billing service that can't be had here: every payment answers unpaid
// (resultStatus 6001) in Alipay's result format; with no activity it throws.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
  private final Activity activity;

  public PayTask(Activity activity) {
    this.activity = activity;
  }

  public String pay(String orderInfo, boolean showLoading) {
    if (activity == null) {
      throw new IllegalStateException("PayTask needs an activity");
    }
    return "resultStatus={6001};memo={用户中途取消};result={}";
  }
}

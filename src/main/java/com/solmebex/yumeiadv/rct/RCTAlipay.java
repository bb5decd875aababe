package com.solmebex.yumeiadv.rct;

import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

/**
 * Exposes payOrder to JavaScript as the RCTAlipay module. The Alipay PayTask runs on a new worker
 * thread, and its raw result string or thrown error is sent back in a Message to a Handler, which
 * settles the promise. The promise resolves with resultStatus, result and memo read from
 * PayResult, or rejects with code "500".
 */
public class RCTAlipay extends ReactContextBaseJavaModule {
  private static final String DURATION_SHORT_KEY = "SHORT";
  private static final String DURATION_LONG_KEY = "LONG";

  public RCTAlipay(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "RCTAlipay";
  }

  @ReactMethod
  public void payOrder(final String orderStr, final Promise promise){
      // Bound to the looper of the thread that calls payOrder, so the promise is settled on that
      // thread rather than on the worker.
      Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof Throwable) {
                promise.reject("500", (Throwable) msg.obj);
            } else {
                PayResult payResult = new PayResult((String) msg.obj);
                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                WritableMap resultMap = Arguments.createMap();
                resultMap.putString("resultStatus", payResult.getResultStatus());
                resultMap.putString("result", payResult.getResult());
                resultMap.putString("memo", payResult.getMemo());
                // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                promise.resolve(resultMap);
            }
        };
      };
      Runnable payRunnable = new Runnable() {

        @Override
        public void run() {
            Message msg = new Message();
            try {
              PayTask alipay = new PayTask(getCurrentActivity());
              String result = alipay.pay(orderStr, true);
              msg.obj = result;
            } catch (Throwable e){
              msg.obj = e;
            }
            handler.sendMessage(msg);
        }
      };
      Thread payThread = new Thread(payRunnable);
      payThread.start();
  }
}

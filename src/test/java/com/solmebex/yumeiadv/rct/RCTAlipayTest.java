/*
 * Checks RCTAlipay.payOrder against a PayTask that answers every order as cancelled with status
 * 6001, and checks PayResult on a paid answer. The module is built once on a resumed context and
 * once on a context that was never resumed.
 */
package com.solmebex.yumeiadv.rct;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.solmebex.yumeiadv.MainActivity;
import com.solmebex.yumeiadv.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RCTAlipayTest {

    @Test
    public void payOrderResolvesTheParsedAnswer() throws Exception {
        RCTAlipay alipay = (RCTAlipay) MainActivityTest.module(MainActivityTest.start(), "RCTAlipay");
        ReadableMap result = (ReadableMap) MainActivityTest.settle(
                promise -> alipay.payOrder("partner=\"2088\"&total_fee=\"0.01\"", promise))[0];
        assertEquals("6001", result.getString("resultStatus"));
        // The empty braces of result={} give "", because the key is present.
        assertEquals("", result.getString("result"));
        assertEquals("用户中途取消", result.getString("memo"));
    }

    @Test
    public void payOrderWithoutActivityRejects() throws Exception {
        MainActivity activity = MainActivityTest.start();
        ReactApplicationContext context = new ReactApplicationContext(activity);
        // Index 0 is RCTAlipay by the package's order. This context was never resumed, so it has
        // no current activity and the promise rejects with code 500.
        RCTAlipay alipay = (RCTAlipay) MainActivityTest.modules(activity, context).get(0);
        assertEquals("500", MainActivityTest.settle(promise -> alipay.payOrder("partner=\"2088\"", promise))[1]);
    }

    @Test
    public void payResultReadsAPaidAnswer() {
        // The value contains = signs and quotes, and it is the last part with no "};" after it, so
        // PayResult ends it at the final closing brace.
        String result = "partner=\"2088\"&out_trade_no=\"A=1\"&success=\"true\"&sign=\"ab+c==\"";
        PayResult payResult = new PayResult("resultStatus={9000};memo={处理成功};result={" + result + "}");
        assertEquals("9000", payResult.getResultStatus());
        assertEquals(result, payResult.getResult());
        assertEquals("处理成功", payResult.getMemo());
    }
}

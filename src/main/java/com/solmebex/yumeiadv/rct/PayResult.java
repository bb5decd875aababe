/*
 * Splits an Alipay result string into its status, result and memo values, reading each by the same
 * key search when the object is built and keeping them for the getters. A key that is absent gives
 * null.
 */
package com.solmebex.yumeiadv.rct;

/**
 * 支付宝返回结果: resultStatus={...};memo={...};result={...}
 * */
class PayResult {
  private String resultStatus;
  private String result;
  private String memo;

  public PayResult(String rawResult) {
    resultStatus = valueOf(rawResult, "resultStatus");
    result = valueOf(rawResult, "result");
    memo = valueOf(rawResult, "memo");
  }

  // the value runs from "key={" to the "}" that ends its part
  private static String valueOf(String rawResult, String key) {
    String prefix = key + "={";
    int start = rawResult.indexOf(prefix);
    if (start < 0) {
      return null;
    }
    start += prefix.length();
    int end = rawResult.indexOf("};", start);
    // The last part has no "};" after it, so its value ends at the final "}". For
    // "resultStatus={6001};memo={x};result={}", result starts just past "result={", finds no "};"
    // and ends at the last "}" at that same index, giving "", not null.
    return rawResult.substring(start, end < 0 ? rawResult.lastIndexOf('}') : end);
  }

  public String getResultStatus() {
    return resultStatus;
  }

  public String getResult() {
    return result;
  }

  public String getMemo() {
    return memo;
  }
}

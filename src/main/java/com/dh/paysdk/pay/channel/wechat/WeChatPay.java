/*
 * Drives a WeChat web-payment flow together with WXPayDialog, through one shared instance. pay
 * checks that the app is installed, keeps the raw URL and opens WXPayDialog. startPay
 * Base64-decodes the "wappay" and "wapquery" query parameters into payUrl and queryUrl, then
 * signals onQueryFinished or onPayFailed. launchPayUrl opens payUrl with ACTION_VIEW, and
 * queryOrder fetches queryUrl on a background task and passes the body to onPayResult. Activity,
 * callbacks and URLs are single-instance fields, so only one payment can run at a time;
 * callbackSuccess and callbackFailure clear the per-payment state and report (2, 0) or (2, 1) on
 * the UI thread.
 */
package com.dh.paysdk.pay.channel.wechat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;
import android.widget.Toast;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.logsdk.log.Log;
import com.dh.paysdk.dialog.WXPayDialog;
import com.dh.paysdk.entities.WeChatPayInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * 微信支付服务管理类
 * 
 */
public final class WeChatPay {

    private static WeChatPay INSTANCE = new WeChatPay();

    private Activity activity;
    private IDHSDKCallback callback;

    /**
     * Set by startPay and cleared by reset, so a task finishing after a reset reports to nobody.
     */
    private WXPayDialog.PayResultCallback payCallback;

    /**
     * Filled by parseUrls (payUrl also by PayRequestTask). An empty value means not yet known.
     */
    private String payUrl = "";
    private String queryUrl = "";

    /**
     * 原始的支付URL，包含支付url和订单查询url
     */
    private String rawPayUrl = "";
    private WeChatPayInfo weChatPayInfo;

    private WeChatPay() {
    }

    public static WeChatPay getInstance() {
        return INSTANCE;
    }

    public final void pay(Activity activity, String payUrl, IDHSDKCallback callback) {
        this.activity = activity;
        this.callback = callback;

        // Without the app installed, it shows a toast and fails at once; rawPayUrl is never
        // stored.
        if (DHAndroidUtils.isPackegeInstalled(activity, "com.tencent.mm")) {

            rawPayUrl = payUrl;
            Intent intent = new Intent(activity, WXPayDialog.class);
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity.getApplicationContext(), "", Toast.LENGTH_LONG).show();
            callbackFailure("no wechat instaled");
        }
    }

    /**
     * Decodes each parameter from Base64 as UTF-8. A missing parameter or bad Base64 throws, gets
     * logged, and leaves any field not yet assigned at its earlier value. Returns true only when
     * both URLs end up non-empty.
     */
    private boolean parseUrls(Activity activity, String origUrl) {
        boolean result = false;

        try {
            Uri uri = Uri.parse(origUrl);
            String payEncoded = uri.getQueryParameter("wappay");
            String queryEncoded = uri.getQueryParameter("wapquery");

            payUrl = new String(Base64.decode(payEncoded, Base64.DEFAULT), "UTF-8");
            queryUrl = new String(Base64.decode(queryEncoded, Base64.DEFAULT), "UTF-8");

            // Removes every double quote when one appears after index 0; for "abc" in quotes,
            // lastIndexOf is 4, giving abc. A lone quote at index 0 leaves the URL as is.
            if (payUrl.indexOf("\"") > 0 || payUrl.lastIndexOf("\"") > 0) {
                payUrl = payUrl.replace("\"", "").trim();
            }
            Log.d("payUrl:" + payUrl + ", queryUrl:" + queryUrl);
        } catch (Exception e) {
            Log.e(e.getLocalizedMessage());
        }
        if (TextUtils.isEmpty(payUrl) || TextUtils.isEmpty(queryUrl)) {
            Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Needs rawPayUrl from an earlier pay call. Success only means both URLs are ready; no network
     * request is made here.
     */
    final public void startPay(Activity activity, WXPayDialog.PayResultCallback callback) {
        payCallback = callback;

        if (parseUrls(activity, rawPayUrl)) {
            payCallback.onQueryFinished();
        } else {
            payCallback.onPayFailed("");
        }
    }

    /**
     * Builds a GET query from the order fields in fixed order, with sign last. PayRequestTask
     * sends it and takes payUrl from the response.
     */
    private void submitOrder() {
        weChatPayInfo = new WeChatPayInfo();
        weChatPayInfo.sign = signOrderParams(weChatPayInfo);

        if (weChatPayInfo != null) {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append("http://www.zhifuka.net/gateway/weixin/wap-weixinpay.asp?");
            urlBuilder.append("customerid=").append(weChatPayInfo.customerid);
            urlBuilder.append("&sdcustomno=").append(weChatPayInfo.sdcustomno);
            urlBuilder.append("&orderAmount=").append(weChatPayInfo.orderAmount);
            urlBuilder.append("&cardno=").append(weChatPayInfo.cardno);
            urlBuilder.append("&noticeurl=").append(weChatPayInfo.noticeurl);
            urlBuilder.append("&backurl=").append(weChatPayInfo.backurl);
            urlBuilder.append("&mark=").append(weChatPayInfo.mark);
            urlBuilder.append("&remarks=").append(weChatPayInfo.remarks);
            urlBuilder.append("&VSystem=").append(weChatPayInfo.VSystem);
            urlBuilder.append("&Appname=").append(weChatPayInfo.Appname);
            urlBuilder.append("&Appcom=").append(weChatPayInfo.Appcom);
            urlBuilder.append("&zftype=").append(weChatPayInfo.zftype);
            urlBuilder.append("&sign=").append(weChatPayInfo.sign);

            new PayRequestTask().execute(urlBuilder.toString());
        } else {
            callbackFailure("dh invalid wechat params");
        }
    }

    /**
     * Signs "customerid=…&sdcustomno=…&mark=…&key=…" in that order and returns the digest as
     * upper-case hex.
     */
    private static String signQueryParams(WeChatPayInfo weChatPayInfo) {
        StringBuilder sb = new StringBuilder();
        sb.append("customerid=").append(weChatPayInfo.customerid);
        sb.append("&sdcustomno=").append(weChatPayInfo.sdcustomno);
        sb.append("&mark=").append(weChatPayInfo.mark);
        sb.append("&key=").append(weChatPayInfo.key);

        return digestHex(sb.toString()).toUpperCase();
    }

    // 微信支付必须加密的字段如下：
    // 客户编号 customerid
    // 商家订单号 sdcustomno
    // 订单金额 orderAmount
    // 银行类型 cardno
    // 异步通知地址 noticeurl
    // 同步通知地址 backurl
    // 商家密钥 key
    private static String signOrderParams(WeChatPayInfo weChatPayInfo) {
        // Unlike signQueryParams, the key is appended bare with no "&key=" prefix, so the string
        // ends "&backurl=<backurl><key>".
        StringBuilder sb = new StringBuilder();
        sb.append("customerid=").append(weChatPayInfo.customerid);
        sb.append("&sdcustomno=").append(weChatPayInfo.sdcustomno);
        sb.append("&orderAmount=").append(weChatPayInfo.orderAmount);
        sb.append("&cardno=").append(weChatPayInfo.cardno);
        sb.append("&noticeurl=").append(weChatPayInfo.noticeurl);
        sb.append("&backurl=").append(weChatPayInfo.backurl);
        sb.append(weChatPayInfo.key);

        return digestHex(sb.toString()).toUpperCase();
    }

    /**
     * Hashes the bytes of src in the platform default charset. Returns null when the requested
     * algorithm is unavailable.
     */
    private static String digestHex(String src) {
        try {
            MessageDigest md = MessageDigest.getInstance("");
            md.update(src.getBytes());
            return toHex(md);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String toHex(MessageDigest md) {
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest()) {
            // Writes two hex digits per byte, high nibble first, keeping leading zeros. The masks
            // undo sign extension: byte 0x0A gives "0a" and byte -1 gives "ff".
            sb.append(Integer.toHexString((b >> 4) & 0xf));
            sb.append(Integer.toHexString(b & 0xf));
        }

        return sb.toString();
    }

    /**
     * Fetches on a background thread and handles the reply on the UI thread. A failed fetch yields
     * "", which extractUrl turns into an empty payUrl.
     */
    final class PayRequestTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return httpGet(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(result);

            payUrl = extractUrl(result);

            if (payCallback != null) {
                payCallback.onQueryFinished();
            }
        }
    }

    /**
     * 支付结果查询任务
     * 
     */
    final class OrderQueryTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            Log.d(params[0]);

            return httpGet(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(result);

            if (payCallback != null) {
                payCallback.onPayResult(result);
            }
        }
    }

    /**
     * 向服务器端发起查询支付结果的请求
     */
    public final void queryOrder() {
        Log.d("start query");
        // Uses queryUrl from startPay. After reset it is "", the URL constructor throws inside
        // httpGet, and onPayResult receives "".
        new OrderQueryTask().execute(queryUrl);
    }

    /**
     * launch WeChat with payUrl
     */
    public final void launchPayUrl(Activity activity) {
        try {
            Uri uri = Uri.parse(payUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivityForResult(intent, WXPayDialog.WX_PAY_REQUEST_CODE);
        } catch (Exception e) {
            Log.e(e.getLocalizedMessage());
        }
    }

    /**
     * Collects the value attribute of each <item> whose name attribute is one of the checked keys,
     * under that same key. Later duplicates overwrite earlier ones, and other tags are ignored.
     * Parse, I/O and JSON errors are logged and the object filled so far is returned.
     */
    public static JSONObject parseResultXml(String result) {
        XmlPullParser pullParser = Xml.newPullParser();
        JSONObject payObj = new JSONObject();
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(result.getBytes(""));

            String tagName = "";
            String attrName = "";
            String attrValue = "";

            pullParser.setInput(inputStream, "");
            int event;
            event = pullParser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        tagName = pullParser.getName();
                        if ("item".equals(tagName)) {

                            attrName = pullParser.getAttributeValue(null, "name");

                            if ("state".equals(attrName)) {
                                attrValue = pullParser.getAttributeValue(null, "value");
                                payObj.put("state", attrValue);
                            }

                            if ("".equals(attrName)) {
                                attrValue = pullParser.getAttributeValue(null, "value");
                                payObj.put("", attrValue);
                            }

                            if ("mark".equals(attrName)) {
                                attrValue = pullParser.getAttributeValue(null, "value");
                                payObj.put("mark", attrValue);
                            }

                            if ("errcode".equals(attrName)) {
                                attrValue = pullParser.getAttributeValue(null, "value");
                                payObj.put("errcode", attrValue);
                            }

                            if ("errmsg".equals(attrName)) {
                                attrValue = pullParser.getAttributeValue(null, "value");
                                payObj.put("errmsg", attrValue);
                            }
                        }
                        break;
                }

                // Advances to the next parse event; the loop ends at END_DOCUMENT.
                event = pullParser.next();
            }
            inputStream.close();

        } catch (XmlPullParserException e) {
            Log.d(e.getLocalizedMessage());
        } catch (IOException e) {
            Log.d(e.getLocalizedMessage());
        } catch (JSONException e) {
            Log.d(e.getLocalizedMessage());
        }
        return payObj;
    }

    private static void emptyHook() {

    }

    public static String extractUrl(String result) {
        String beginKeyword = "<item name=\"url\" value=\"";
        String endKeyword = "\" /></items></fill>";

        // Example: in a reply with <item name="url" value="abc" /></items></fill>, the value
        // returned is abc. The result is "" when the start marker is absent or the end marker is
        // missing or comes before it.
        int startIndex = result.indexOf(beginKeyword) + beginKeyword.length();
        int endIndex = result.indexOf(endKeyword);
        if (result.indexOf(beginKeyword) < 0 || endIndex < startIndex) {
            return "";
        }

        return result.substring(startIndex, endIndex);
    }

    /**
     * Returns the body only for HTTP 200. Any other status or any exception yields "".
     */
    public static String httpGet(String url) {
        String result = "";

        try {
            URL requestUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
            connection.setRequestMethod("GET");

            if (connection.getResponseCode() == 200) {
                result = readStream(connection.getInputStream(), "");
                connection.disconnect();
            }

        } catch (Exception e) {
            Log.d(e.getLocalizedMessage());
        }

        return result;
    }

    /**
     * Copies the stream in 1 KB chunks until read returns -1, closes both streams, then decodes
     * with charsetName.
     */
    private static String readStream(InputStream inStream, String charsetName) throws Exception {

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        outStream.close();
        inStream.close();
        return new String(data, charsetName);
    }

    private boolean isWeChatInstalled() {
        // Same check pay makes, but against the stored activity, so it needs a prior pay call.
        return DHAndroidUtils.isPackegeInstalled(activity, "com.tencent.mm");
    }

    public final void callbackSuccess(final String result) {

        // Clears the per-payment state before posting, even when activity is null. activity and
        // callback survive, so a later report still reaches the caller.
        reset();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (callback != null) {
                        callback.onDHSDKResult(2, 0, result);
                    }
                }
            });
        }
    }

    public final void callbackFailure(final String result) {
        // Same ordering as callbackSuccess, but reports result 1.
        reset();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (callback != null) {
                        callback.onDHSDKResult(2, 1, result);
                    }
                }
            });
        }
    }

    /**
     * Resets only the per-payment state; activity and callback are left for later reports.
     */
    private void reset() {
        payCallback = null;
        weChatPayInfo = null;
        payUrl = "";
        queryUrl = "";
        rawPayUrl = "";
    }
}

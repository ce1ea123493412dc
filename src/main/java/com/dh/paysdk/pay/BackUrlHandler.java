/*
 * Decides whether the pay web dialog may close for a given URL, using a PayDialogHandler's shared
 * fields. Closing is allowed only when the URL's page path equals the configured action URL and
 * its query has a back key. In that case it reports PayCallBackGame with the saved jsonData.
 * Otherwise it keeps the dialog open and shows a notice that lets the user give up or continue the
 * order.
 */
package com.dh.paysdk.pay;

import android.view.View;

import com.dh.compat.CompatResourceUtils;
import com.dh.logsdk.log.Log;
import com.dh.paysdk.DHPaySDKHelper;
import com.dh.paysdk.dialog.CloseUrlFilter;
import com.dh.paysdk.dialog.NoticeDialog;
import com.dh.paysdk.entities.PayAPIListInfo;
import com.dh.paysdk.entities.PayCallBackInfo;
import com.dh.paysdk.entities.PayCallBackType;
import com.dh.paysdk.util.UrlUtils;

import java.util.Map;

/**
 * 支付返回的URL事件
 */
final class BackUrlHandler implements CloseUrlFilter {

    private PayDialogHandler dialogPay;

    private BackUrlHandler(PayDialogHandler dialogPay) {
        this.dialogPay = dialogPay;
    }

    @Override
    public final boolean shouldClose(String url) {
        boolean isClose = false;

        // 解析url的路径
        String urlPath = UrlUtils.getPagePath(url);
        // 获取支付的API
        PayAPIListInfo info = DHPaySDKHelper.getInstance().getPayAPIListInfo();
        // A missing API list and a path mismatch both fall through to the notice; once the list
        // exists, getActionurl() is called without a null check.
        if (info != null && info.getActionurl().equals(urlPath)) {
            // 解析url的get参数
            Map<String, String> map = UrlUtils.parseQueryParams(url);
            Log.d("back type : " + map.get("back"));
            // Only the presence of back counts, not its value: ?back=1 and ?back=0 both close.
            if (map.containsKey("back")) {
                isClose = true;
                if (dialogPay.payListener != null) {
                    // 回调游戏接口OnSuccess
                    PayCallBackInfo callBackInfo = new PayCallBackInfo();
                    callBackInfo.setCallBackType(PayCallBackType.PayCallBackGame);
                    callBackInfo.setResult(dialogPay.payJsonData);
                    dialogPay.payListener.OnSuccess(callBackInfo);
                }
            }
        }

        if (!isClose) {
            final NoticeDialog noticeDialog = new NoticeDialog(dialogPay.activity, true);
            noticeDialog.setTitle(CompatResourceUtils.getString("dh_pay_notice_", dialogPay.activity));
            noticeDialog.setContent(CompatResourceUtils.getString("dh_pay_not_complete_", dialogPay.activity));
            // Giving up is reported through OnSuccess with type PayGiveUpOrder, not OnFailure. The
            // notice is then closed and the handler's web dialog released, which leaves its dialog
            // field null.
            noticeDialog.setConfirmButton(CompatResourceUtils.getString("dh_pay_give_up_order_", dialogPay.activity), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 放弃订单，回调游戏接口OnSuccess
                    if (dialogPay.payListener != null) {
                        PayCallBackInfo info = new PayCallBackInfo();
                        info.setCallBackType(PayCallBackType.PayGiveUpOrder);
                        dialogPay.payListener.OnSuccess(info);
                    }
                    noticeDialog.closeDialog();
                    dialogPay.release();
                }
            });

            // Continuing only dismisses the notice; the pay dialog stays open.
            noticeDialog.setCancelButton(CompatResourceUtils.getString("dh_pay_continue_order_", dialogPay.activity), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noticeDialog.closeDialog();
                }
            });

            noticeDialog.show();

        }

        // False while the notice is showing, so the pay dialog is not closed underneath it.
        return isClose;

    }
}

/*
 * Holds the UnionPay bank picker data from server JSON. It shares its simple name with
 * com.dh.paysdk.entities.PayInfo, so check which one an import brings in.
 */
package com.dh.paysdk.pay.channel.unionpay.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 银联支付数据，字段名即服务器返回的json键
 */
public class PayInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 银行图标地址前缀，图标为 bankimgurl + id + ".png" */
    public String bankimgurl;
    /** 选中银行后打开的地址，后接 &bank_type=id */
    public String redicurl;
    public ArrayList<BankInfo> banklist;
}

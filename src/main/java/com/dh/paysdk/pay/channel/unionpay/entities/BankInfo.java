/*
 * One bank in the UnionPay list; its id completes both the icon URL and the bank_type parameter.
 */
package com.dh.paysdk.pay.channel.unionpay.entities;

import java.io.Serializable;

/**
 * 银行信息，type为"1"时是信用卡
 */
public class BankInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String type;
}

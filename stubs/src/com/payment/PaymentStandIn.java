/*
 * Stand-in for the payment SDK's client that takes an order's charge and pays it through a
 * payment channel. No payment channel can be had here and billing stays in force, so every charge
 * is answered unpaid: pay_result "fail", with the reason in error_msg.
 */
package com.payment;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentStandIn {

    /** What the payment screen hands back: pay_result, error_msg, extra_msg. */
    public static final class Result {
        public final String payResult;
        public final String errorMsg;
        public final String extraMsg;

        Result(String payResult, String errorMsg, String extraMsg) {
            this.payResult = payResult;
            this.errorMsg = errorMsg;
            this.extraMsg = extraMsg;
        }
    }

    private PaymentStandIn() {
    }

    /** Answers the charge (the server's charge object as JSON text); it is never paid here. */
    public static Result pay(String charge) {
        if (charge == null || charge.length() == 0) {
            return new Result("fail", "invalid_charge", "");
        }
        try {
            JSONObject jo = new JSONObject(charge);
            return new Result("fail", "no_payment_channel", jo.optString("id"));
        } catch (JSONException e) {
            return new Result("fail", "invalid_charge", "");
        }
    }
}

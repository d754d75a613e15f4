/*
 * Stand-in for the BeeFramework's answer listener: a model hands each server answer to the
 * screens that registered with addResponseListener.
 */
package com.BeeFramework.model;

import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public interface BusinessResponse {
    void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException;
}

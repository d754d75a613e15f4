/*
 * Stand-in for the BeeFramework's model base: it keeps the context and the screens that listen,
 * sends requests through android-query and hands the answers on to the listeners.
 */
package com.BeeFramework.model;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class BaseModel implements BusinessResponse {
    protected Context mContext;
    private final ArrayList<BusinessResponse> businessResponseArrayList = new ArrayList<BusinessResponse>();

    public BaseModel(Context context) {
        mContext = context;
    }

    public void addResponseListener(BusinessResponse listener) {
        if (!businessResponseArrayList.contains(listener)) {
            businessResponseArrayList.add(listener);
        }
    }

    public void removeResponseListener(BusinessResponse listener) {
        businessResponseArrayList.remove(listener);
    }

    /** Sends the request that the callback describes; its answer arrives on the main thread. */
    protected <T> void ajax(BeeCallback<T> callback) {
        new AQuery(mContext).ajax(callback);
    }

    /** Hands an answer to every listener. */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        for (BusinessResponse listener : new ArrayList<BusinessResponse>(businessResponseArrayList)) {
            listener.OnMessageResponse(url, jo, status);
        }
    }
}

/*
 * Stand-in for the BeeFramework's request callback: an android-query callback that a model
 * fills with its url and form fields and hands to BaseModel.ajax.
 */
package com.BeeFramework.model;

import com.androidquery.callback.AjaxCallback;

public abstract class BeeCallback<T> extends AjaxCallback<T> {
}

package net.galtenex.ecx.View;

import android.content.Context;
import android.widget.ListView;

/**
 * List of ride requests on the home screen (HomeFragment keeps one; it is filled nowhere yet).
 */
public class A0_RequestListView extends ListView {
	public A0_RequestListView(Context context) {
		super(context);
	}
}

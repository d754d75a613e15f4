package net.galtenex.ecx.View;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Row of service choices on the home screen (HomeFragment keeps one; it is filled nowhere yet).
 */
public class A0_ServiceView extends LinearLayout {
	public A0_ServiceView(Context context) {
		super(context);
	}
}

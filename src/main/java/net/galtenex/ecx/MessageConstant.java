/*
 * Integer message identifiers passed between parts of the app. Sign-up success and sign-in success
 * share the value 0, so a handler cannot tell them apart by value alone.
 */
package net.galtenex.ecx;

public class MessageConstant 
{
	public static final int SIGN_UP_SUCCESS = 0;
	public static final int SIGN_IN_SUCCESS = 0;
	public static final int LOGINOUT = 1;
	public static final int MESSAGE_READ = 2;
	public static final int APPLY_FREEMAN = 3;
	public static final int HIDE_SEARCH_VIEW = 7;
    public static final int SHOW_SEARCH_VIEW = 6;

	//更改服务的id
    public static final int Change_Seivice = 8;

    //接收到信息
    public static final int RECEIVE_ORDER_PUSH = 9;
}

/*
 * Integer error codes for API replies: one shared code and several registration codes.
 */
package net.galtenex.ecx;

public class APIErrorCode {

    //公用
    public final static int SESSION_EXPIRE = 1;
    //注册
    public final static int MOBILE_NOT_EXIST = 3;
    public final static int ERROR_PASSWORD = 6;
    public final static int MOBILE_EXIST = 7;
    public final static int NICKNAME_EXIST = 10;

}

package net.galtenex.ecx.Protocol;

/**
 * Answer to a verify-code request or to the change of the mobile number it confirms.
 */
public class userverifycodeResponse extends commonResponse {
}

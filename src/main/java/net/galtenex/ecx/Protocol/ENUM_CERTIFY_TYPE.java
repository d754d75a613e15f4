package net.galtenex.ecx.Protocol;

/**
 * Certification types, as sent with the certification requests and as CERTIFY.id.
 */
public class ENUM_CERTIFY_TYPE {
	/** 实名认证 */
	public static final int AUTONYM = 1;
	/** 车主认证 */
	public static final int OWENER = 2;
}

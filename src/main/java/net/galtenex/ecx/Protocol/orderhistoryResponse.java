package net.galtenex.ecx.Protocol;

/**
 * Answer to an invoice request for a finished order.
 */
public class orderhistoryResponse extends commonResponse {
}

package xer.supplier.testplugin.http;

/**
 * The token server's answer to an order.
 */
public class FyTokenRes {
    public String order_token;
}

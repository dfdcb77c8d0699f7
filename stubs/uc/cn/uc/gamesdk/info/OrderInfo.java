/* Stand-in for the UC game SDK (an outside sign-in and billing service): only what the plugins call. */
package cn.uc.gamesdk.info;

/** The order of a paid payment. */
public class OrderInfo {
    private final String orderId;
    private final float orderAmount;

    public OrderInfo(String orderId, float orderAmount) {
        this.orderId = orderId;
        this.orderAmount = orderAmount;
    }

    @Override
    public String toString() {
        return "OrderInfo{orderId=" + orderId + ", orderAmount=" + orderAmount + "}";
    }
}

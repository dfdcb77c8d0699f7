/* Stand-in for the UC game SDK (an outside sign-in and billing service): only what the plugins call. */
package cn.uc.gamesdk;

/** Thrown when a call is given no listener. */
public class UCCallbackListenerNullException extends Exception {
    public UCCallbackListenerNullException() {
        super("callback listener is null");
    }
}

/* Stand-in for the UC game SDK (an outside sign-in and billing service): only what the plugins call. */
package cn.uc.gamesdk;

public enum UCOrientation {
    PORTRAIT
}

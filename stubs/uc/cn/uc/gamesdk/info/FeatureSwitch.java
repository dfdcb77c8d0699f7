/* Stand-in for the UC game SDK (an outside sign-in and billing service): only what the plugins call. */
package cn.uc.gamesdk.info;

/** Nothing in the stand-in reads the switches. */
public class FeatureSwitch {
    public FeatureSwitch(boolean payHistory, boolean logout) {
    }
}

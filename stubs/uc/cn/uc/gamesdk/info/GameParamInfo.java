/* Stand-in for the UC game SDK (an outside sign-in and billing service): only what the plugins call. */
package cn.uc.gamesdk.info;

/** Nothing in the stand-in reads the game's parameters. */
public class GameParamInfo {
    public void setGameId(int gameId) {
    }

    public void setFeatureSwitch(FeatureSwitch featureSwitch) {
    }
}

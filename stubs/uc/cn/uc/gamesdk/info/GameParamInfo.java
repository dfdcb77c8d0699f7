/* Stand-in for the UC game SDK (an outside sign-in and billing service): only what the plugins call. */
package cn.uc.gamesdk.info;

public class GameParamInfo {
    private int gameId;
    private FeatureSwitch featureSwitch;

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setFeatureSwitch(FeatureSwitch featureSwitch) {
        this.featureSwitch = featureSwitch;
    }
}

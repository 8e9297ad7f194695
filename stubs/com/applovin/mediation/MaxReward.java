// Stand-in for the AppLovin MAX SDK's reward passed to rewarded callbacks (outside ad SDK).
package com.applovin.mediation;

public class MaxReward {
    public MaxReward(String label, int amount) {
    }
}

// Stand-in for the AppLovin MAX SDK's reward passed to rewarded callbacks (outside ad SDK).
package com.applovin.mediation;

public class MaxReward {
    private final String label;
    private final int amount;

    public MaxReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }
}

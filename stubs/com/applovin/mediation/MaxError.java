// Stand-in for the AppLovin MAX SDK's error passed to failure callbacks (outside ad SDK).
package com.applovin.mediation;

public class MaxError {
    public MaxError(int code, String message) {
    }
}

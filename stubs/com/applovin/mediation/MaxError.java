// Stand-in for the AppLovin MAX SDK's error passed to failure callbacks (outside ad SDK).
package com.applovin.mediation;

public class MaxError {
    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}

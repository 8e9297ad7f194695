// Stand-in for the AppLovin MAX SDK's ad view formats (outside ad SDK): the formats the project names.
package com.applovin.mediation;

public enum MaxAdFormat {
    BANNER,
    LEADER,
    MREC
}

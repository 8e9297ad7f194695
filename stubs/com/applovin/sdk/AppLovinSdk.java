// Stand-in for the AppLovin SDK instance (outside ad SDK): only its type is used, as the handle that
// MAX ad objects are created with.
package com.applovin.sdk;

public class AppLovinSdk {
}

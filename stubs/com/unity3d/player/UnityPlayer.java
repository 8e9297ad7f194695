// Stand-in for Unity's UnityPlayer (Unity is the host program and is not part of this build): only
// the field that the project's Unity bridges read. The host, or a test playing it, sets it.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}

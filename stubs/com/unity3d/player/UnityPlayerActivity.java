// Stand-in for the Unity engine's UnityPlayerActivity (host engine classes.jar, not served by any
// registry): a plain Activity with the lifecycle methods DHUnityActivity overrides. The engine
// player itself is not rebuilt.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty here; Unity's own class creates a UnityPlayer and forwards lifecycle calls to it.
 */
public class UnityPlayerActivity extends Activity {
}

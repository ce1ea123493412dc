/*
 * A Unity player activity that forwards each lifecycle event, activity result, new intent,
 * configuration change and back press to DHUnityHelper, so that helper sees them without the game
 * overriding these methods. DHSDKHelper.doOnCreate also runs at creation. Most hooks call super
 * first and then the helper.
 */
package com.selnenex.unity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dh.DHSDKHelper;
import com.unity3d.player.UnityPlayerActivity;

@SuppressLint("Registered")
public class  DHUnityActivity extends UnityPlayerActivity {
    /**
     * ATTENTION:: override life-cycle method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // doOnCreate runs before super.onCreate, ahead of the Unity player's own setup; moving it
        // later would change that order.
        DHSDKHelper.doOnCreate(this);
        super.onCreate(savedInstanceState);
        DHUnityHelper.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DHUnityHelper.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DHUnityHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DHUnityHelper.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DHUnityHelper.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DHUnityHelper.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Here the helper sees the result before super, the reverse of most other hooks.
        DHUnityHelper.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DHUnityHelper.onNewIntent(this, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DHUnityHelper.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // super runs first, so the helper is told only after the default back handling, which may
        // already be finishing the activity.
        super.onBackPressed();
        DHUnityHelper.onBackPressed(this);
    }
}

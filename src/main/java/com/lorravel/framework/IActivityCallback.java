/*
 * Lifecycle hooks that plugins register through PluginWrapper.setActivityCallback, so host
 * activity events can be forwarded to them.
 */
package com.lorravel.framework;

import android.content.Intent;

public interface IActivityCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onResume();

    void onStop();

    void onPause();

    void onDestroy();

    void onRestart();
}

package ads.hook;

import android.content.Intent;

/**
 * Activity lifecycle calls that PluginManager fans out to every plugin. The request and result
 * codes are boxed so that the Kotlin overrides can take them as Int?.
 */
public interface PluginActivityHook {
    void onResume();

    void onPause();

    void onStop();

    void onRestart();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onActivityResult(Integer requestCode, Integer resultCode, Intent data);
}

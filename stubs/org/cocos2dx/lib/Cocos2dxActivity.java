// Stand-in for the cocos2d-x engine's activity (not served by any registry): a plain Activity
// that only remembers itself for getContext(). The engine itself is not rebuilt.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No GL view or native engine is set up here, unlike cocos2d-x's onCreate.
        sContext = this;
    }
}

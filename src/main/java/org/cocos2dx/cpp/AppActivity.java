package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.help.plugin.MaxAdHelper;

/**
 * The app's start. The game's native side is not in these sources, so the outcome it would be
 * told is only logged.
 */
public class AppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MaxAdHelper.init_max_ad(this);
    }
    public static void buyItemOk(String a_item_) {
        Log.d("XXXXX", "  AppActivity.buyItemOk()  " + a_item_);
    }
}

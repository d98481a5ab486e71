/*
 * Turns message codes into screen changes on the activity: 1 menu, 2 effect, 3 wallpaper, 4 about,
 * 5 finish the activity, 8 record. Any other code is ignored.
 */
package com.gardetia.settings;

import android.os.Handler;
import android.os.Message;

public class SettingHandler extends Handler{
	final SettingActivity activity;
	
	SettingHandler(SettingActivity activity){
		this.activity = activity;
	}
	
	/**
	 * Runs on the handler's looper thread, so screen changes posted from MenuViewThread reach the
	 * activity there rather than on the animation thread.
	 */
	public void handleMessage(Message msg) {    	
        switch(msg.what)
        {
        case 1:
        	activity.showMenu();
        	break;
        case 2:
        	activity.showEffect();
        	break;
        case 3:
        	activity.showWallpaper();
        	break;
        case 4:
        	activity.showAbout();
        	break;
        case 5:
        	activity.finish();
        	break;
        case 8:
        	activity.showRecord();
        	break;
        }
    }
}

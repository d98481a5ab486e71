/*
 * Runnable that stops the settings render loop, then tears down and clears the activity's current
 * screen, if there is one.
 */
package com.gardetia.settings;

class CleanupTask implements Runnable{
	final SettingActivity activity;
	
	CleanupTask(SettingActivity activity){
		this.activity = activity;
	}
	
	public void run(){
		// Clearing this flag ends RenderThread's loop at its next check, so no further frames are
		// drawn.
		activity.surfaceView.running = false;
		if(activity.baseView != null){
			activity.baseView.destroy();
			activity.baseView = null;
		}
		
	}
}

/*
 * Identifiers for the settings screens, from the welcome view through the record view.
 */
package com.gardetia.settings;

enum ViewState {
	
	WELCOME_VIEW, MENU_VIEW, EFFECT_VIEW,
	WS_VIEW,SOUND_VIEW, GAME_MODE_VIEW,
	GUANYU_VIEW, RECORD_VIEW;
	
};

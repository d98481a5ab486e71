package com.gardetia.Common;

public class FrameInfo {
	
	int width;
	int height;
	int offsetX;
	int offsetY;
	int delay;
	byte[] pixels; 
	
	public FrameInfo() {
		pixels = new byte[12];
	}
}

/*
 * Plain holder for width, height, offsets, delay and a twelve-byte array.
 */
package com.gardetia.Common;

public class FrameInfo {
	
	int width;
	int height;
	int offsetX;
	int offsetY;
	int delay;
	byte[] reserved; 
	
	public FrameInfo() {
		reserved = new byte[12];
	}
}

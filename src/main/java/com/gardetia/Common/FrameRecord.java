package com.gardetia.Common;

public class FrameRecord {
	
	int length;
	boolean decoded;
	short x;
	short y;
	short width;
	short height;
}

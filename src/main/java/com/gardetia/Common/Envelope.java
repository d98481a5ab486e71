package com.gardetia.Common;

public class Envelope {
	
	int duration;
	boolean looping;
	short attack;
	short decay;
	short sustain;
	short release;
}

/*
 * Colour and settings support: int preferences for dance, fee and stage indices through AppHelper,
 * palettes from colorTables turned into GL floats or 512-entry packed RGB gradients, a step that
 * stretches a 512-entry table to 2048 entries, a decoder for a nibble-packed run-length byte
 * format, and a sorted listing of the dance_data folder on external storage.
 */
package com.gardetia.Common;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class DanceData {
	
	// Four RGBA colours per stage style, the presets DanceRenderer2 shows.
	public static final short[][] colorTables = {
		{255, 32, 236, 255, 210, 0, 210, 255, 88, 0, 170, 255, 34, 0, 152, 255},
		{0, 255, 136, 255, 182, 210, 30, 255, 255, 174, 0, 255, 255, 0, 120, 255},
		{255, 255, 120, 255, 255, 255, 0, 255, 255, 138, 0, 255, 255, 84, 0, 255},
		{88, 255, 30, 255, 180, 240, 30, 255, 255, 230, 30, 255, 255, 255, 255, 255},
		{255, 246, 126, 255, 255, 242, 50, 255, 0, 255, 255, 255, 0, 72, 255, 255},
	};
	
	public static int getDanceIndex(Context context)
	{
		return AppHelper.getPrefInt (context, "dance_index", 0);
	}
	
	/**
	 * skinIndex must index colorTables. When the table is rewritten, level 0 clears 512 entries
	 * and any other level builds a dimmed gradient; returns 1 if rewritten, else 0.
	 */
	public static int updateTable(int[] table, short level, boolean enable_lights, int skinIndex)
	{
		boolean update = false;
		if (table == null || enable_lights) {
			short[] gradient = colorTables[skinIndex];
			if (level == 0) {
				for (int i = 0; i < 512; i++) {
					table[i] = 0;
				}
				update = true;
			} else {
				buildGradientTable(table, gradient, level);
				update = true;
			}
		}
		return update?1:0;
	}
		
	public static void setDanceIndex(Context context, int danceIndex) {
		AppHelper.putPrefInt (context, "dance_index", danceIndex);
	}
	
	/**
	 * Turns one stage's 16 values into 0–1 floats, writes them at the buffer's position and
	 * rewinds to 0 for GL; the buffer needs 16 free floats.
	 */
	public static void loadColorTable(FloatBuffer buffer, int stageIndex)
	{
		float[] res = new float[16];
		for (int i = 0; i < 16; i ++) {
			res[i] = (float) (colorTables[stageIndex][i] / 255.0);
		}
		buffer.put(res);
		buffer.position(0);
	}
	
	/**
	 * Byte-aligned: a set high bit is one literal pixel from bits 4–6 with the low nibble still
	 * pending, and a clear one is a run of the low six bits, 255 if bit 6 is clear, else 0. Odd:
	 * bit 3 set means a literal from the low three bits. Literals run from 255 down to 31; e.g.
	 * 0x85 then 0x3A gives 255, then a run of 19 zeros.
	 */
	public static void decodeRle(byte[] src, int srcLen, byte[] dst, int dstLen) 
	{
		boolean oddNumber = false;
		int i = 0, j = 0;
		for(; i < srcLen; ) {
			int _src = src[i] & 0xFF;
			if(oddNumber) {
				if (((_src & 0x0F) >> 3) != 0) {
					dst[j] = (byte) (255 - ((_src & 0x07) << 5));
					j++;
					oddNumber = false;
					++i;
				} else {
					// a run code spans the low nibble of this byte and the high nibble of the next
					i ++;
					int code = ((i < srcLen ? src[i] & 0xFF : 0) >> 4) | ((_src & 0x0F) << 4);
					int len = code & 0x3F;
					// Index i now points at the next byte with oddNumber still true, so its low
					// nibble is read next.
					Arrays.fill(dst, j, j + len, (byte) (code >> 6 == 0 ? 255 : 0));
					j += len;	
				}
			} else {
				if ((_src >> 7) != 0) {
					dst[j] = (byte) (255 - (((_src >> 4) & 0x07) << 5));
					j++;
					oddNumber = true;
				} else {
					int len = _src & 0x3F;
					Arrays.fill(dst, j, j + len, (byte) (_src >> 6 == 0 ? 255 : 0));
					++ i;
					j += len;	
				}
			}
		}
		// dst must hold every decoded pixel; the rest up to dstLen is zeroed.
		Arrays.fill(dst, j, dstLen, (byte) 0);
	}
	
	/**
	 * Copies 512 entries, appends them reversed so entry 512 equals 511, then repeats those 1024
	 * to fill 2048; mirror needs 2048 slots.
	 */
	public static void mirrorTable(int[] source, int[] mirror) 
	{
		if ((source == null) || (mirror == null)) {
			return;
		}
		for(int i = 0; i < 512; i ++) {
			mirror[i] = source[i];
		}
		for(int i = 512; i < 1024; i ++) {
			mirror[i] = source[1023 - i];
		}
		for(int i = 1024; i < 2048; i ++) {
			mirror[i] = mirror[i - 1024];
		}
	}
	
	/**
	 * Three segments of 170 interpolated entries, 510 in all, then the last colour fills 510 and
	 * 511. A nonzero lum scales each channel by lum/256, e.g. 255 at lum 128 gives 127; the fourth
	 * value of each colour is ignored and entries pack as 0xRRGGBB.
	 */
	public static void buildGradientTable(int[] colorTable, short[] gradient, short  lum) 
	{
		float[] red = new float[4];
		float[] green = new float[4];
		float[] blue = new float[4];
		// 170 steps of this size add up to about one full difference between neighbouring colours.
		float step = 0.005882353f;
		if (lum == 0) {
			for (int i = 0; i < 4; ++ i) {
				red[i] = gradient[i * 4];
				green[i] = gradient[i * 4 + 1];
				blue[i] = gradient[i * 4 + 2];
			}
		} else {
			for (int i = 0; i < 4; ++ i) {
				red[i] = (gradient[i * 4] * lum) >> 8;
				green[i] = (gradient[i * 4 + 1] * lum) >> 8;
				blue[i] = (gradient[i * 4 + 2] * lum) >> 8;
			}
		}
		int color = 0;
		for (int i = 0; i < 3; ++ i) {
			int n = 0;
			float r = red[i];
			float g = green[i];
			float b = blue[i];
			float dr = (red[i + 1] - red[i]) * step;
			float dg = (green[i + 1] - green[i]) * step;			
			float db = (blue[i + 1] - blue[i]) * step;
			while (n ++ < 170) {								
				colorTable[color++] = ((int) r << 16) | ((int) g << 8) |((int) b);
				r += dr;
				g += dg;
				b	+= db;
			}
		}
		colorTable[510] = ((int) red[3] << 16) | ((int) green[3] << 8) | ((int) blue[3]);
		colorTable[511] = colorTable[510];
	}
	
	/**
	 * Returns null when the folder is missing or cannot be listed, else its names sorted in
	 * natural String order.
	 */
	public static String[] listDanceFiles() {
		File dir = new File(Environment.getExternalStorageDirectory(), "dance_data");
		String[] list = null;
		if (dir.isDirectory()) {
			list = dir.list(new AllFilesFilter());
		}
		String[] fileList;
		if (list == null) {
			fileList = null; 
		} else {
			ArrayList fileArray = new ArrayList();
			for (String str : list) {
				fileArray.add(str);
			}
			Collections.sort(fileArray);
			int length = fileArray.size();
			fileList = new String[length];
			for (int i = 0; i < length; i ++) {
				fileList[i] = ((String) fileArray.get(i)); 
			}
		}
		return fileList;
	}
	
	public static int getFeeIndex(Context context) {
		return AppHelper.getPrefInt (context, "fee_index", 0);
	}
	
	public static void setFeeIndex(Context context, int feeIndex) {
		AppHelper.putPrefInt (context, "fee_index", feeIndex);
	}
	
	public static int getStageIndex(Context context) {
		return AppHelper.getPrefInt (context, "stage_index", 0);
	}
	
	public static void setStageIndex(Context context, int stageIndex) {
		AppHelper.putPrefInt (context, "stage_index", stageIndex);
	}
		
}

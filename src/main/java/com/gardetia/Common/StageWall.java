/*
 * Draws an animated backdrop layer: a background image, an optional text message tinted into the
 * wall, colored dots circling above a horizon line with a squashed copy below it, spectrum-driven
 * bursts over six UI regions, and two pointer images that jitter on loud input. updateParticles
 * must run first, because it stores the shared ParticleCache and sets the horizon, counters and
 * slot table that draw, drawOverlay, isHit and onMessage read. draw updates and draws the dots and
 * pointers, and drawOverlay updates and draws the bursts. Dots and bursts share one sprite list,
 * and orbitCount and burstCount track how many of each it holds so scans can stop early. onMessage
 * turns text into a thickened mask and bakes it onto a copy of the background patch, while isHit
 * fades out one dot and spawns another at the touch point.
 */
package com.gardetia.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.gardetia.R;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class StageWall extends RenderLayer {

	private final String tag = "StageWall";
	
	// average spectrum intensity above this makes the pointers shake
	private final int brightThreshold = 120;
	private final int burstLimit = 5;
	// spectrum section level at or above this triggers a burst
	private final int burstThreshold = 130;
	// number of color streams
	private final int slotCount = 6;

	/**
	 * One color per orbit slot, indexed by slot 0 to 5, so its length must match slotCount.
	 */
	private int[] palette = new int[] {Color.rgb(0xB6, 0xEF, 0x3D),
									   Color.rgb(0x54, 0xDC, 0x1B),
									   Color.rgb(0xFF, 0x6A, 0xD2),
									   Color.rgb(0xF3, 0x6E, 0xB1),
									   Color.rgb(0x6E, 0xF2, 0xE4),
									   Color.rgb(0x55, 0x97, 0xEC)};
	/**
	 * Set by updateParticles; every method that reads the sprite list dereferences it, so none of
	 * them may run before that call.
	 */
	private ParticleCache particleSystem = null;
	
	// burst counts
	private int burstCount;
	/**
	 * Counts spawnBursts calls. It starts at 5 so that, with lastBurstFrame zeroed, the first
	 * frame already meets the five-frame gap for all six burst slots.
	 */
	private int frameCount;
	/**
	 * Frame of the latest burst for each burst slot 0 to 5 (3 * color row + section), keeping
	 * bursts in one slot at least five frames apart.
	 */
	private int[] lastBurstFrame;
	
	// wall texture
	private BitmapTexture wallTexture;
	/**
	 * Size of the mask from renderText, margins included; buildWallTexture uses both to size and
	 * place the texture.
	 */
	private int textWidth;
	private int textHeight;
	/**
	 * Top-left screen position of the text texture, chosen at random when it is built.
	 */
	private int textOffsetX;
	private int textOffsetY;
	
	// orbits
	private int horizonY;	// y of the center horizontal line
	/**
	 * Height of UI region 9, used as the floor band where the squashed dot copies appear.
	 */
	private int floorHeight;
	/**
	 * Number of type 21 dots in the shared sprite list; scans stop once this many are seen, so it
	 * must change with every add or remove.
	 */
	private int orbitCount;
	/**
	 * Live dots per palette slot; new dots take the first empty slot, which keeps the colors
	 * spread out.
	 */
	private int[] slotUsage;
	
	// odd or even intensity flag for buttons
	private int parity = 0;
	
	public StageWall(Context context, GL10 gl)	{
		super(context, gl, R.drawable.dance_stage5, false);
		wallTexture = null;
	}
	
	/**
	 * Creates a dot with random life, position, size and orbit, and records it in slotUsage and
	 * orbitCount; slot must be 0 to 5. Below the horizon, y is stored in unsquashed coordinates,
	 * at twice the drawn distance from the line, because drawOrbits halves it.
	 */
	private Particle spawnOrbit(int slot) {
		// sprite type 21: color dot
		Particle dot = particleSystem.createSprite(context, gl, 21, -1, false);
		dot.color = palette[slot];
		
		// A life of 200 to 299 frames, decremented once per updateOrbits call.
		dot.life = 200 + (int)(Math.random()*100);
		
		// position the particle above or below the middle line
		if (Math.random() < 0.5) {	// above
			dot.y = 20 + (int)(Math.random()*(horizonY - 40));
		} else {	// below
			// The stored range horizonY+20 to horizonY+2*floorHeight-20 is drawn, after halving,
			// as horizonY+10 to horizonY+floorHeight-10.
			dot.y = horizonY + 20 + (int)(Math.random()*(floorHeight*2 - 40));
		}
		dot.x = 20 + (float)Math.random()*(screenWidth-40);
		
		// set the diameter nicely
		dot.height = dot.width = screenHeight/4 + (float)Math.random()*((screenWidth - screenHeight)/4);
		
		// The radius runs from screenHeight/5 to just under screenWidth/3. On an 800x480 screen
		// that is 96 to 265, and the diameter set above is 120 to under 200.
		dot.orbitRadius = screenHeight/5 + (int)(Math.random()*(screenWidth/3-screenHeight/5));
		// Angles are in tenths of a degree, so 0 to 3599 covers a full turn and speeds of 5 to 9
		// mean 0.5 to 0.9 degrees per frame.
		dot.angle = (int)(Math.random()*3600);
		dot.angularSpeed = 5 + (int)(Math.random()*5);
		if (Math.random() < 0.5)	dot.angularSpeed = -dot.angularSpeed;
		float angleInRadian = dot.angle*(float)Math.PI/1800;	// 10 times that of degree
		float sin = (float)Math.sin(angleInRadian);
		float cos = (float)Math.cos(angleInRadian);
		// The center is placed one radius back along the start angle, so the dot begins exactly at
		// its chosen x and y.
		dot.centerX = dot.x - cos*dot.orbitRadius;
		dot.centerY = dot.y - sin*dot.orbitRadius;
		
		dot.alphaMin = 60 + (int)(Math.random()*40);
		dot.alphaMax = 100 + (int)(Math.random()*40);
		// Starts nearly transparent; updateOrbits raises alpha by 5 per frame until it reaches
		// alphaMin.
		dot.alpha = 5;
		// A pulse range of 20 or less steps by 1, and a wider range steps by 2.
		if (dot.alphaMax - dot.alphaMin <= 20)	dot.alphaStep = 1;
		else	dot.alphaStep = 2;
		
		slotUsage[slot]++;
		dot.slot = slot;
		
		orbitCount++;
		
		return dot;
	}
	
	/**
	 * Updates live bursts and spawns new ones from the spectrum, which needs at least 16 entries.
	 * The bands are averaged into three sections, and each section drives one region in each of
	 * two color rows.
	 */
	private void spawnBursts(int[] spectrum) {
		ArrayList<Particle> sprites = particleSystem.spriteList;
		// turn spectrum into 3 section averages
		int[] sections = new int[10];
		int idx, last;
		idx = last = 0;
		int k, count = 0;
		for (k = 0; k < 10; k++)	sections[k] = 0;
		int len = 16;
		for (k = 0; k < len; k++) { // merge 16 levels into 3
			count++;
			// k*3/16 gives 0 for k 0 to 5, 1 for 6 to 10 and 2 for 11 to 15.
			idx = k*3/len;	// 0 <= idx < 3
			sections[idx] += spectrum[k];
			// The bucket is averaged once the next one begins, so count already includes the first
			// element of the new bucket: the old one is divided by count - 1, and count restarts
			// at 1 for the element already in the new bucket.
			if (idx != last) {
				// For example, at k = 6 count is 7, so section 0 is divided by its 6 bands.
				sections[last] /= count - 1;
				count = 1;
				last = idx;
			}
		}
		// The last section never sees a change of index, so it is averaged here over its 5 bands.
		sections[idx] /= count;
		
		// destroy expired bursts
		int n = burstCount;
		int i, colorIdx;
		int size = sprites.size();
		Particle p;
		for (i = 0; i < size; i++) {
			// All burstCount bursts have been visited, so the rest of the list can be skipped.
			if (n == 0)	break;
			p = sprites.get(i);
			if (p.active) {
				// sprite types 19 and 20: bursts
				if (p.type == 19	||
					p.type == 20) {
					p.life--;
					p.width += p.widthGrowth;
					p.height += p.heightGrowth;
					// Growth compounds by a tenth each frame, so bursts expand faster as they age.
					p.widthGrowth += p.widthGrowth/10.0f;
					p.heightGrowth += p.heightGrowth/10.0f;
					p.alpha += p.alphaStep;
					// Once alpha reaches 70, the step turns negative and is sized to bring alpha
					// to about zero over the remaining life; for alpha 70 and life 9 it is
					// -(70+4)/8 = -9.
					if (p.alpha >= 70 && p.life > 1 )
						p.alphaStep = -(p.alpha + p.life/2) / (p.life - 1);
					if (p.life == 0 || p.alpha <= 0 ) {
						// Stepping i back after removal stops the next sprite from being skipped,
						// since the list shifts left.
						sprites.remove(i);
						i--;
						size = sprites.size();
						burstCount--;
					}
					// Counts visited bursts, removed ones included, so n reaches zero after the
					// last one.
					n--;
				}
			}
		}
		
		int level;
		int gap = 5;
		int section;
		int gid;
		// Two color rows of three sections give burst slots 0 to 5. Both rows read the same
		// section levels, so a loud section fires in both rows.
		for (colorIdx = 0; colorIdx < slotCount/3; colorIdx++) {
			for (section = 0; section < slotCount/2; section++) {
				level = sections[section];
				gid = slotCount/2 * colorIdx + section;
				if (level >= burstThreshold) {
					if (frameCount - lastBurstFrame[gid] >= gap) {
						p = particleSystem.createSprite(context, gl,
											   19 + colorIdx,
											   -1, false);
						// Life grows with loudness: level 130 gives 15 frames and 255 gives 20.
						p.life = 10 + level/24;
						// UI regions 10 to 15 match burst slots 0 to 5 and supply the burst's
						// center and starting size.
						UiRegion region = UiLayout.getInstance().regions[10 + slotCount/2*colorIdx + section];
						p.x = region.hitRect.centerX();
						p.y = region.hitRect.centerY();
						p.width = region.hitRect.width();
						p.height = region.hitRect.height();
						// Starting growth is a tenth of the width in unscaled units, plus one
						// pixel.
						p.widthGrowth = p.heightGrowth = (p.width/10.0f/AppHelper.defaultScale) + 1;
						p.alphaStep = 10;
						p.alpha = 10;
						
						burstCount++;
						lastBurstFrame[gid] = frameCount;
					}
				}
			}
		}
		frameCount++;
	}
	
	/**
	 * Draws each live burst, scaled uniformly by its grown width over the bitmap width; this
	 * relies on burstCount matching the list, which spawnBursts maintains.
	 */
	private void drawBursts(GL10 gl) {
		ArrayList<Particle> sprites = particleSystem.spriteList;
		int n = burstCount;
		int i;
		int size = sprites.size();
		Particle p;
		for (i = 0; i < size; i++) {
			if (n == 0)	break;
			p = sprites.get(i);
			if (p.active) {
				if (p.type == 19	||
					p.type == 20) {
					// this sprite can be scaled to fit the requested width and height
					p.texture.draw(gl, p.alpha, p.x, p.y, p.rotation-90, p.width/p.bitmap.getWidth());
					n--;
				}
			}
		}
	}
	
	/**
	 * Advances each dot's fade and position, removes finished dots, and may spawn one new dot.
	 */
	private void updateOrbits(int[] spectrum) {
		ArrayList<Particle> sprites = particleSystem.spriteList;
		// destroy expired dots
		int n = orbitCount;
		int i;
		int size = sprites.size();
		float angleInRadian, sin, cos;
		Particle p;
		for (i = 0; i < size; i++) {
			if (n == 0)	break;
			p = sprites.get(i);
			if (p.active && p.type == 21) {
				p.life--;
				if (p.life <= 10) {	// wanting to die
					// At life 10 the step is set so alpha reaches zero by life 0, using integer
					// division; alpha 100 gives -10 per frame. isHit sets life to 11 to start
					// this.
					if (p.life == 10) {
						p.alphaStep = -p.alpha / p.life;
					}
					p.alpha += p.alphaStep;
				} else if (p.alpha < p.alphaMin) {
					p.alpha += 5;	// just born
				} else {	// normal range
					p.alpha += p.alphaStep;
					// Reverses the step at alphaMin and alphaMax so the dot pulses between them.
					if (p.alpha >= p.alphaMax && p.alphaStep > 0 ||
						p.alpha <= p.alphaMin && p.alphaStep < 0)
						p.alphaStep = -p.alphaStep;
				}
				
				p.angle += p.angularSpeed;
				angleInRadian = p.angle*(float)Math.PI/1800;
				sin = (float)Math.sin(angleInRadian);
				cos = (float)Math.cos(angleInRadian);
				p.x = p.centerX + cos*p.orbitRadius;
				p.y = p.centerY + sin*p.orbitRadius;
				// A dot is removed when its life runs out or its fade reaches zero, and slotUsage
				// and orbitCount are updated to match the list.
				if (p.life == 0 || p.alpha <= 0) {
					slotUsage[p.slot]--;
					sprites.remove(i);
					i--;
					size = sprites.size();
					orbitCount--;
				}
				n--;
			}
		}
		// determines if new orbit is going to appear at this moment
		if ( orbitCount < 6 * slotCount/6 && (int)(Math.random()*256) <= 20 ||
			 orbitCount < 12 * slotCount/6 && (int)(Math.random()*256) <= 10 ||
			 orbitCount < 18 * slotCount/6 && (int)(Math.random()*256) == 5 ) {
			// With slotCount 6 the caps are 6, 12 and 18 dots. Each term draws its own random
			// number, so below 6 dots a spawn happens on a draw of 20 or less (21 in 256), failing
			// that 10 or less, failing that exactly 5. From 12 to 17 dots only the 1 in 256 chance
			// remains, and at 18 there is none.
			int slot = 0;
			for (slot = 0; slot < slotCount; slot++)
				if (slotUsage[slot] == 0)		break;
			// When every slot already has a dot, a random slot is reused.
			if (slot == slotCount)	slot = -1;
			spawnOrbit(slot == -1 ? (int)(Math.random()*slotCount) : slot);
		}
	}
	
	/**
	 * Renders text white on black and returns its coverage values (0 to 255) as a textWidth by
	 * textHeight array, grown outward by ppp pixels in every direction with a square max filter.
	 * It sets textWidth and textHeight as a side effect and returns null for empty text or empty
	 * bounds.
	 */
	private int[] renderText(String text) {
		int[] pixel, bigPixel;
		int width, height;
		int len = text.length();
		if (len == 0)	return null;
		Paint paint = new Paint();
		// Number of pixels per text pixel
		int ppp = (int)(1*AppHelper.defaultScale + 0.5);
		Rect bound = new Rect();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setTextSize(2 * AppHelper.defaultCellHeight);
		paint.getTextBounds(text, 0, len, bound);
		
		width = bound.width();
		height = bound.height();
		
		// Text wider than the screen minus the margins is cut before the first character that
		// overflows, and width becomes the sum of the kept characters.
		if (width > screenWidth - ppp*2) {	// exceeding screen width
			float[] widths = new float[len];
			paint.getTextWidths(text, widths);
			float total = 0;
			for (int in = 0; in < len; in++) {
				total += widths[in];
				if (total > screenWidth - ppp*2) {
					len = in;
					width = (int)(total-widths[in]+0.5);
					break;
				}
			}
		}
		
		if (width > 0 && height > 0) {
			// added margins
			width += ppp*2; height += ppp*2;
			// On a black background any single channel stands for text coverage; the low byte,
			// blue, is read below.
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			c.drawColor(Color.BLACK);
			// Offsetting by the bounds' left and top puts the glyphs' top-left corner at the
			// margin.
			c.drawText(text, 0, len, -bound.left + ppp, -bound.top + ppp, paint);
			pixel = new int[width*height];
			int p = 0;
			bitmap.getPixels(pixel, 0, width, 0, 0, width, height);
			bitmap.recycle();
			System.gc();
			bigPixel = new int[width*height];
			// The top ppp rows are margin and stay zero; p then points at the first text row.
			for (int i = 0; i < ppp; i++) for (int j = 0; j < width; j++) bigPixel[p++] = 0;
			int v, v2, i;
			// Horizontal pass: each pixel takes the maximum of itself and up to ppp neighbours on
			// each side within its row.
			for (int row = 0; row < height - ppp*2; row++) {	// horizontal
				for (int col = 0; col < width; col++) {
					v = pixel[p] & 0xff;
					for (i = 1; i <= ppp; i++) {
						if (col - i >= 0) {
							v2 = pixel[p-i] & 0xff;
							if (v2 > v) v = v2;
						}
					}
					for (i = 1; i <= ppp; i++) {
						if (col + i < width) {
							v2 = pixel[p+i] & 0xff;
							if (v2 > v) v = v2;
						}
					}
					if (v > 0)	bigPixel[p] = v;
					p++;
				}
			}
			// Bottom margin rows; p ends at width*height.
			for (int i2 = 0; i2 < ppp; i2++) for (int j = 0; j < width; j++) bigPixel[p++] = 0;
			
			// Vertical pass: each column is copied to temp first, so its maxima read the
			// horizontal result rather than values already written in this pass.
			int[] temp = new int[height];
			int src, dest;
			for (int col = 0; col < width; col++) {
				src = col;
				for (int row = 0; row < height; row++) {
					temp[row] = bigPixel[src];
					src += width;
				}
				dest = col;
				for (int row = 0; row < height; row++) {		// vertical
					v = temp[row];
					for (i = 1; i <= ppp; i++) {
						if (row - i >= 0) {
							v2 = temp[row-i];
							if (v2 > v) v = v2;
						}
					}
					for (i = 1; i <= ppp; i++) {
						if (row + i < height) {
							v2 = temp[row+i];
							if (v2 > v) v = v2;
						}
					}
					if (v > 0)	bigPixel[dest] = v;
					dest += width;
				}
			}
			textWidth = width;
			textHeight = height;
			return bigPixel;
		} else {
			return null;
		}
	}
	
	/**
	 * Draws dots fully above the horizon as they are and dots fully below as a copy at half height
	 * and half the distance from the line. Dots crossing the line are drawn both ways, each
	 * clipped to its own side.
	 */
	private void drawOrbits(GL10 gl) {
		ArrayList<Particle> sprites = particleSystem.spriteList;
		Rect top = new Rect(0, 0, screenWidth, horizonY);
		Rect bottom = new Rect(0, horizonY, screenWidth, screenHeight); 
		
		// Additive blending makes overlapping dots brighter; the blend mode is set back to
		// premultiplied at the end.
		BitmapTexture.setAdditiveBlend(gl);
		
		int n = orbitCount;
		int i;
		Particle p;
		int size = sprites.size();
		for (i = 0; i < size; i++) {
			if (n == 0) break;
			p = sprites.get(i);
			if (p.active && p.type == 21) {
				p.texture.setColor(Color.red(p.color), Color.green(p.color), Color.blue(p.color));
				if (p.y + p.height/2 <= horizonY) {	// fully above
					// this sprite can be scaled to fit the requested width and height
					p.texture.drawScaledInRect(gl,
											   p.alpha,
											   p.x, p.y,
											   p.width/p.bitmap.getWidth(), p.height/p.bitmap.getHeight(),
											   top);
				} else if (p.y - p.height/2 >= horizonY) {	// fully below
					// this sprite can be scaled to fit the requested width and height
					p.texture.drawScaledInRect(gl,
											   p.alpha,
											   p.x, (p.y - horizonY)/2 + horizonY,
											   p.width/p.bitmap.getWidth(), p.height/p.bitmap.getHeight()/2,
											   bottom);
				} else {	// crossing the line
					// this sprite can be scaled to fit the requested width and height
					p.texture.drawScaledInRect(gl,
											   p.alpha,
											   p.x, p.y,
											   p.width/p.bitmap.getWidth(), p.height/p.bitmap.getHeight(),
											   top);
					// This is the squashed copy: y 440 with horizonY 400 is drawn at 420, at half
					// the vertical scale.
					p.texture.drawScaledInRect(gl,
											   p.alpha,
											   p.x, (p.y - horizonY)/2 + horizonY,
											   p.width/p.bitmap.getWidth(), p.height/p.bitmap.getHeight()/2,
											   bottom);
				}
				
				n--;
			}
		}
		
		BitmapTexture.setPremultipliedBlend(gl);
	}
	
	/**
	 * Bakes the text mask into a copy of the background patch it will cover, so that when drawn at
	 * the chosen offset only the text pixels differ from the wall. It needs renderText's textWidth
	 * and textHeight and a patch inside the background bitmap above the horizon; renderText caps
	 * only the width.
	 */
	private void buildWallTexture(int[] opFilter) {
		// calculate offset and color of text
		int ox, oy;
		// The horizontal offset lies between a quarter and a half, or a half and three quarters,
		// of the free width. With 800 wide and text 400 wide, that is 100 to 199 or 200 to 299.
		if (Math.random() < 0.5)	ox = (screenWidth - textWidth)/4 + (int)(Math.random()*(screenWidth - textWidth)/4);
		else						ox = (screenWidth - textWidth)/2 + (int)(Math.random()*(screenWidth - textWidth)/4);
		// Vertically the text stays above the horizon, at a quarter to a half, or a half to two
		// thirds, of the free height.
		if (Math.random() < 0.5)	oy = (horizonY - textHeight)/4 + (int)(Math.random()*(horizonY - textHeight)/4);
		else						oy = (horizonY - textHeight)/2 + (int)(Math.random()*(horizonY - textHeight)/6);
		Log.e(tag, "textWidth = " + textWidth + "textHeight = " + textHeight);
		
		int i, p;
		int rr, gg, bb, h, sat;
		int[] bg = new int[textWidth*textHeight];
		bitmap.getPixels(bg, 0, textWidth, ox, oy, textWidth, textHeight);
		int r, g, b, bri;
		int[] rgb = new int[3];
		// One time in four the tint is white. Otherwise a random hue is picked and, if its
		// weighted brightness (3R+5G+2B)/10 is under 200, it is recomputed with higher lightness.
		if (Math.random() < 0.25) {	// 1 out of 4
			r = g = b = 255;
		} else {
			h = (int)(Math.random()*360);
			sat = 180+(int)(Math.random()*60);
			AppHelper.hslToRgb(h,
							   sat,
							   180+(int)(Math.random()*40),
							   rgb);
			r = rgb[0];
			g = rgb[1];
			b = rgb[2];
			bri = (r*3+g*5+b*2)/10;
			if (bri < 200) {
				AppHelper.hslToRgb(h,
						   sat,
						   210+(int)(Math.random()*40),
						   rgb);
				r = rgb[0];
				g = rgb[1];
				b = rgb[2];
			}
			r = Math.min(Math.max(r, 0), 255);
			g = Math.min(Math.max(g, 0), 255);
			b = Math.min(Math.max(b, 0), 255);
		}
		
		int alpha;
		int len = textWidth * textHeight;
		for (i = 0; i < len; i++) {
			alpha = opFilter[i];
			if (alpha > 0) {	// only touch the drawn pixel
				p = bg[i];
				rr = (p&0x00ff0000)>>16;
				gg = (p&0x0000ff00)>>8;
				bb = p&0x000000ff;
				// Green-weighted brightness of the wall pixel, raised by 50 and capped at 255.
				bri = (rr + (gg<<1) + bb)>>2;
				bri = bri + 50;
				if (bri > 255)	bri = 255;
				// Overlay-style tint: dark wall pixels scale the color by bri/128, and light ones
				// screen it. For example, bri 200 and channel 100 give 255 - (55*155>>7) = 189.
				if (bri < 128) {
					rr = (bri * r)>>7;
					gg = (bri * g)>>7;
					bb = (bri * b)>>7;
				} else {
					rr = 255 - (((255-bri) * (255-r))>>7);
					gg = 255 - (((255-bri) * (255-g))>>7);
					bb = 255 - (((255-bri) * (255-b))>>7);
				}
				
				// if fully opaque, use the tinted color, else interpolation
				if (alpha == 255)	p = 255<<24 | (rr<<16) | (gg<<8) | bb;
				else {
					// Blends the tint over the wall by the mask value, ((tint - wall) * alpha +
					// wall*256) >> 8; tint 200, wall 100 and alpha 128 give 150.
					rr = (((rr-((p&0x00ff0000)>>16)) * alpha) + (((p&0x00ff0000)>>16)<<8)) >> 8; 
					gg = (((gg-((p&0x0000ff00)>>8)) * alpha) + (((p&0x0000ff00)>>8)<<8)) >> 8; 
					bb = (((bb-( p&0x000000ff)) * alpha) + (( p&0x000000ff)<<8)) >> 8; 
					p = 255<<24 | (rr<<16) | (gg<<8) | (bb);
				}
				bg[i] = p;
			}
		}
		// The whole patch, including untouched wall pixels, becomes the texture.
		wallTexture = new BitmapTexture(gl, bg, textWidth, textHeight, false, false, true);
		textOffsetX = ox; textOffsetY = oy;
	}

	/**
	 * Resets the layer: stores the shared sprite cache, clears burst timers, derives the horizon
	 * from UI region 9 and seeds one dot per slot. The spectrum is not read here.
	 */
	@Override
	public void updateParticles(ParticleCache particleSystem, int[] spectrum) {
		this.particleSystem = particleSystem;
		// setup bursts
		burstCount = 0;
		frameCount = 5;	// spew as many as the number of slots at start
		lastBurstFrame = new int[6]; // up to 6 slots

		for(int i = 5; i > 0; i--)	lastBurstFrame[i] = 0;
		
		
		// setup color streams
		floorHeight =
			UiLayout.getInstance().regions[9].hitRect.height();
		// horizonY is the top of the floor band; dots above it are drawn directly and dots below
		// it squashed.
		horizonY = screenHeight - floorHeight;
		orbitCount = 0;
		slotUsage = new int[slotCount];
		
		Particle p;
		for (int slot = 0; slot < slotCount; slot++) {
			p = spawnOrbit(slot);
			// Seed dots start at a random point in their pulse range and direction, skipping the
			// fade-in so they don't pulse in step.
			p.alpha = p.alphaMin + (int)(Math.random()*(p.alphaMax - p.alphaMin));
			if (Math.random() < 0.5)	p.alphaStep = -p.alphaStep;
		}
		
		wallTexture = null;
	}

	/**
	 * Replaces the wall text. The old texture is freed first, so an empty or zero-size message
	 * leaves no text shown.
	 */
	@Override
	public void onMessage(String msg) {
		if (wallTexture != null) {
			wallTexture.release(gl);
			wallTexture = null;
			System.gc();
		}
		int[] opFilter = renderText(msg);
		if (opFilter != null)	buildWallTexture(opFilter);
	}

	/**
	 * Frees the base layer, the text texture and the pointer regions 7 and 8 that draw loads.
	 */
	@Override
	public void release(GL10 gl) {
		super.release(gl);
		if (wallTexture != null) {
			wallTexture.release(gl);
			wallTexture = null;
		}
		UiLayout.getInstance().releaseRange(gl, 7, 8);
	}

	/**
	 * Draws the background, the text, the dots and then the two pointers. It reads the first 16
	 * spectrum values and flips parity once per call.
	 */
	@Override
	public void draw(GL10 gl, int[] spectrum) {
		super.draw(gl, null);
		if (wallTexture != null)
			wallTexture.drawTexture(gl, 255, textOffsetX, textOffsetY);
		updateOrbits(spectrum);
		drawOrbits(gl);
		
		// shake the pointers when the average intensity exceeds the threshold
		int i;
		int intensity = 0;
		for (i = 0; i < 16; i++)	intensity += spectrum[i];
		intensity /= 16;
		BitmapTexture texture;
		UiRegion target;
		// Pointer regions 7 and 8: when loud, each is drawn as an opaque image plus a faint copy 2
		// pixels outward, to the left for the first and the right for the second.
		for (i = 0; i < 2; i++) {
			target = UiLayout.getInstance().regions[i+7];
			texture = UiLayout.loadRegionTexture(gl, context, target, 0);
			if (texture != null) {
				if (intensity > brightThreshold) {
					// As parity flips each call, the opaque and faint copies swap places, and the
					// two pointers run in opposite phase. With parity 0 the first is opaque at
					// rest and the second is opaque at its offset.
					if (parity == i%2) {
						texture.drawTexture(gl, 255, target.hitRect.left, target.hitRect.top);
						texture.drawTexture(gl, 100, target.hitRect.left + (i==0?-2:2), target.hitRect.top);
					}
					else {
						texture.drawTexture(gl, 255, target.hitRect.left + (i==0?-2:2), target.hitRect.top);
						texture.drawTexture(gl, 100, target.hitRect.left, target.hitRect.top);
					}
				} else {
					texture.drawTexture(gl, 255, target.hitRect.left, target.hitRect.top);
				}
			}
		}
		parity = 1 - parity;
	}

	/**
	 * Handles a touch: fades out the dot nearest expiry and, if fewer than 18 dots exist, spawns
	 * one through the touch point and returns true. The fade-out happens even when it returns
	 * false.
	 */
	@Override
	public boolean isHit(int x, int y) {
		ArrayList<Particle> sprites = particleSystem.spriteList;
		// Look for the dot closest to expiry and let it fade out
		int n = this.orbitCount;
		Particle p;
		int i, oldestLife = 0x10000;
		Particle oldOne = null;
		int size = sprites.size();
		for (i = 0; i < size; i++) {
			if (n == 0)	break;
			p = sprites.get(i);
			if (p.active && p.type == 21) {
				// Dots at life 11 or less are already fading or about to start, so they are
				// skipped.
				if (p.life > 11 && p.life < oldestLife) {
					oldestLife = p.life;
					oldOne = p;
				}
				n--;
			}
		}
		if (oldOne != null) {
			// updateOrbits next decrements this to 10, which starts the fade.
			oldOne.life = 11;	// trigger fadeout
		}
		
		// create new orbit at the hit location
		if (this.orbitCount < 18) {	// limited number of orbits
			int slot = 0;
			for (slot = 0; slot < slotCount; slot++)
				if (slotUsage[slot] == 0)		break;
			if (slot == slotCount)	slot = -1;
			p = spawnOrbit(slot == -1 ? (int)(Math.random()*slotCount) : slot);
			p.x = x;
			// Below the horizon the touch is mapped back to unsquashed coordinates, the inverse of
			// drawOrbits: a touch at 420 with horizonY 400 is stored as 440.
			if (y <= horizonY)	p.y = y;
			else				p.y = ((y-horizonY)*2) + horizonY;
			float angleInRadian = p.angle*(float)Math.PI/1800;	// 10 times that of degree
			float sin = (float)Math.sin(angleInRadian);
			float cos = (float)Math.cos(angleInRadian);
			// The center is recomputed so the orbit passes through the new position.
			p.centerX = p.x - cos*p.orbitRadius;
			p.centerY = p.y - sin*p.orbitRadius;
			return true;
		}
		return false;
	}

	/**
	 * Bursts are updated and drawn here, in the overlay pass.
	 */
	@Override
	public void drawOverlay(GL10 gl, int[] spectrum) {
		spawnBursts(spectrum);
		drawBursts(gl);
	}

}

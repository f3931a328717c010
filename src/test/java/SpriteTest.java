import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

// Sprites loaded from records built as Sprite.load reads them, stepped and drawn.
public class SpriteTest {

	// Colour of the source pixel (x, y) is COLOURS[y + 2 * x].

	private static final int[] COLOURS = { 0xFF0000, 0x0000FF, 0x00FF00, 0xFFFFFF };

	// One tile: the whole 2x2 source, drawn at (1, 2).

	private static final int[] TILE = { 0, 0, 2, 2, 1, 2 };

	// Engine holding the one-sprite table "s".

	private final GameEngine engine = engine();

	// An engine of 100 x 100 with the table "s" at offset 0.
	private static GameEngine engine() {
		// Starts the emulator so that lcdui images can be made.
		Host.midlet();
		GameEngine engine = new GameBase();
		engine.screenWidth = 100;
		engine.screenHeight = 100;
		engine.spriteCount = 1;
		engine.spriteNames = new String[] { "s" };
		// Offset 0 makes the sprite's record start at the reader's first byte.
		engine.spriteOffsets = new int[] { 0 };
		return engine;
	}

	// Writes v as size little-endian bytes.
	private static void put(ByteArrayOutputStream out, int v, int size) {
		for (int i = 0; i < size; i++) {
			// write keeps only the low 8 bits, so byte i of v is written; negative values come out
			// in two's complement.
			out.write(v >> 8 * i);
		}
	}

	// Writes a frame with pivot (7, 7) and, unless flagged 0 or 255, one group of tiles of size-byte values.
	private static void frame(ByteArrayOutputStream out, int duration, int offsetX, int offsetY, int flags,
			int[] tiles, int size) {
		// Frame layout: duration (1 byte), offset x and y (2 each), pivot x and y (2 each), then
		// flags (1).
		put(out, duration, 1);
		put(out, offsetX, 2);
		put(out, offsetY, 2);
		put(out, 7, 2);
		put(out, 7, 2);
		put(out, flags, 1);
		// Flag 0 means no tiles, and 255 reuses the previous frame's tiles, so neither is followed
		// by a group.
		if (flags != 0 && flags != 255) {
			// The group length counts the 2-byte tile count plus the values; for TILE at size 1
			// that is 2 + 6 = 8.
			put(out, 2 + tiles.length * size, 2);
			// Six values per tile: source x, y, width, height, then destination x, y.
			put(out, tiles.length / 6, 2);
			for (int i = 0; i < tiles.length; i++) {
				put(out, tiles[i], size);
			}
		}
	}

	// Loads the named sprite from the frames written to out, at (x, y) over a 3x3 image holding the 2x2 source.
	private Sprite load(ByteArrayOutputStream frames, int count, String name, int x, int y) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The record is two shorts, 8 and 8, then the frame count and the frames.
		put(out, 8, 2);
		put(out, 8, 2);
		put(out, count, 1);
		out.write(frames.toByteArray(), 0, frames.size());
		ResourceReader reader = new ResourceReader("missing", 0, 0);
		reader.data = out.toByteArray();
		Sprite sprite = new Sprite(engine, reader, name, x, y, 0, 0, 0);
		sprite.image = Image.createImage(3, 3);
		Graphics g = sprite.image.getGraphics();
		for (int i = 0; i < 4; i++) {
			g.setColor(COLOURS[i]);
			// Pixel (i >> 1, i & 1) gets COLOURS[i], so the colour at (x, y) is COLOURS[2x + y].
			g.fillRect(i >> 1, i & 1, 1, 1);
		}
		return sprite;
	}

	// Draws the sprite at (1, 1) into a black 8x8 image and returns its pixels.
	private static int[] draw(Sprite sprite) {
		Image target = Image.createImage(8, 8);
		Graphics g = target.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 8, 8);
		sprite.draw(g, 1, 1);
		int[] pixels = new int[64];
		target.getRGB(pixels, 0, 8, 0, 0, 8, 8);
		for (int i = 0; i < 64; i++) {
			// Drops alpha so that pixels compare as plain RGB.
			pixels[i] &= 0xFFFFFF;
		}
		return pixels;
	}

	// An unknown name leaves the sprite unloaded; forward and backward play skip a zero-duration
	// frame and advance() returns false at the end; a frame flagged 255 draws the tiles before it.
	@Test
	public void playsSkippingEmptyFramesAndReusesTiles() {
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		frame(frames, 1, 0, 0, 0x81, new int[] { 0, 0, 1, 1, 0, 0 }, 1);
		frame(frames, 0, 0, 0, 0x81, new int[] { 0, 0, 1, 1, 4, 0 }, 1);
		frame(frames, 1, 0, 0, 255, null, 1);
		// A name not in the table loads no frames.
		assertEquals(0, load(frames, 3, "unknown", 0, 0).frameCount);
		Sprite sprite = load(frames, 3, "s", 0, 0);
		sprite.setForward(true);
		assertEquals(0, sprite.frame);
		// Frame 1 has duration 0, so advancing from 0 lands on 2.
		assertTrue(sprite.advance());
		assertEquals(2, sprite.frame);
		assertFalse(sprite.advance());
		assertEquals(2, sprite.frame);
		int[] pixels = draw(sprite);
		// Pixel (5, 1) is frame 1's tile at (4, 0) moved by the draw offset (1, 1). Pixel (1, 1)
		// stays black, so frame 0's tile is not drawn.
		assertEquals(COLOURS[0], pixels[8 + 5]);
		assertEquals(0, pixels[8 + 1]);
		sprite.setForward(false);
		assertEquals(2, sprite.frame);
		assertTrue(sprite.advance());
		assertEquals(0, sprite.frame);
		assertFalse(sprite.advance());
		assertEquals(0, sprite.frame);
	}

	// Mirroring negates the frame offsets; minX/minY and marginRight/marginBottom clamp the draw position.
	@Test
	public void mirrorsOffsetsAndClamps() {
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		frame(frames, 1, 5, 3, 0, null, 1);
		Sprite sprite = load(frames, 1, "s", 50, 40);
		// drawX = 50 + 5 and drawY = 40 + 3.
		assertEquals(55, sprite.drawX);
		assertEquals(43, sprite.drawY);
		sprite.mirrorX = true;
		sprite.mirrorY = true;
		// advance() recomputes the draw position from the changed mirror flags: 50 − 5 = 45 and 40
		// − 3 = 37.
		sprite.advance();
		assertEquals(45, sprite.drawX);
		assertEquals(37, sprite.drawY);
		sprite.minX = 50;
		sprite.minY = 40;
		sprite.advance();
		assertEquals(50, sprite.drawX);
		assertEquals(40, sprite.drawY);
		sprite.mirrorX = false;
		sprite.mirrorY = false;
		sprite.marginRight = 50;
		sprite.marginBottom = 60;
		sprite.advance();
		// The margins cap the position at 100 − 50 = 50 and 100 − 60 = 40, clamping 55 and 43.
		assertEquals(50, sprite.drawX);
		assertEquals(40, sprite.drawY);
	}

	// Compact and wide tiles in the four flip modes land where their pivot puts them, flipped.
	@Test
	public void drawsTilesInTheFourFlipModes() {
		for (int size = 1; size <= 2; size++) {
			for (int mode = 0; mode < 4; mode++) {
				ByteArrayOutputStream frames = new ByteArrayOutputStream();
				// The 0x80 bit picks 1-byte tile values; without it each value takes 2 bytes.
				frame(frames, 1, 0, 0, size == 1 ? 0x81 : 1, TILE, size);
				Sprite sprite = load(frames, 1, "s", 0, 0);
				sprite.setForward(true);
				sprite.mirrorX = (mode & 2) != 0;
				sprite.mirrorY = (mode & 1) != 0;
				sprite.advance();
				// Unmirrored, the tile's top-left lands at (1, 2) + (1, 1) = (2, 3); mirroring
				// moves it to x 5 and y 4. at + 9 is the pixel diagonally below and to the right.
				int at = (sprite.mirrorY ? 4 : 3) * 8 + (sprite.mirrorX ? 5 : 2);
				int[] pixels = draw(sprite);
				assertEquals("size " + size + " mode " + mode, COLOURS[mode], pixels[at]);
				assertEquals("size " + size + " mode " + mode, COLOURS[3 - mode], pixels[at + 9]);
			}
		}
	}
}

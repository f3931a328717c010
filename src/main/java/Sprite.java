import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animated sprite whose tiles are decoded from a shared ResourceReader. load() fills the frame
 * tables, advance() steps frames and places the sprite, and draw() renders the tiles.
 */
public final class Sprite {

	// GameEngine back-reference — provides the sprite tables, screen size and position helpers.

	private GameEngine engine;

	// Source image the frame tiles are cut from.

	public Image image;

	// ResourceReader reference for reading frame data from sprite resource.

	private ResourceReader reader;

	// Offset of this sprite's data in reader.data.

	private int dataOffset;

	// Per-frame tables — sized to maxFrames, NOT the current frameCount.

	private int[] frameOffsets;

	private int[] frameDurations;

	private int[] offsetXs;

	private int[] offsetYs;

	private int[] shiftXs;

	private int[] shiftYs;

	private int[] frameFlags;

	// Flip pivots taken from the first frame of the current playback direction.

	private int loopShiftX;

	private int loopShiftY;

	// A tile group is drawn only when layerVisible[ref >> 10 & 0x3F] is true.

	private boolean[] layerVisible;

	public int frameWidth;

	public int frameHeight;

	public int x;

	public int y;

	public int anchorX;

	public int anchorY;

	// computed in advance() via GameEngine.computeX/Y.

	public int drawX;

	public int drawY;

	public int layer;

	// Largest frame count loaded so far; the frame tables never shrink.

	private int maxFrames;

	public int frameCount;

	// Current frame index, 0..frameCount-1.

	public int frame;

	// Ticks left on the current frame: decremented each advance() call, advances frame at 0.

	public int frameTicks;

	private boolean forward;

	// While false, advance() only recomputes the draw position without stepping frames.

	private boolean started;

	public boolean mirrorX;

	public boolean mirrorY;

	// Clamp bounds for drawX/drawY: minX=left, minY=top, marginRight=right gap,
	// marginBottom=bottom gap.
	public int minX;

	public int minY;

	public int marginRight;

	public int marginBottom;

	// Sets position, anchor and layer; no mirroring; all 64 layers visible;
	// clamp bounds at -1000; then loads the named sprite.
	//   spriteName — name of a sprite in the engine's sprite table.
	//   reader — ResourceReader for the sprite resource data.

	public Sprite(GameEngine engine, ResourceReader reader, String spriteName, int x, int y,
			int anchorX, int anchorY, int layer) {
		this.engine = engine;
		this.reader = reader;
		this.x = x;
		this.y = y;
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		this.layer = layer;
		mirrorX = false;
		mirrorY = false;
		maxFrames = 0;
		// 64 entries because the layer id in a group header is 6 bits.
		layerVisible = new boolean[64];
		for (int i = 0; i < 64; i++) {
			layerVisible[i] = true;
		}
		// With -1000 the clamps are effectively off: drawX may go down to -1000 and up to
		// screenWidth - anchorX + 1000.
		minX = -1000;
		minY = -1000;
		marginRight = -1000;
		marginBottom = -1000;
		load(spriteName);
	}

	// Looks up the named sprite in the engine's table and reads its
	// frameWidth/Height/Count and per-frame table.  Frames flagged 255 reuse the
	// tile data of the previous frame.  Calls advance() to compute the first
	// draw position.  Does nothing if the name is unknown.
	private void load(String spriteName) {
		int i;
		for (i = 0; i < engine.spriteCount; i++) {
			// On duplicate names the first match wins.
			if (spriteName.compareTo(engine.spriteNames[i]) == 0) {
				break;
			}
		}
		// An unknown name resets nothing, and on a first load the frame tables stay null.
		if (i == engine.spriteCount) {
			return;
		}
		dataOffset = engine.spriteOffsets[i];
		frame = 0;
		started = false;
		frameTicks = 0;
		// The reader position is shared. load() and draw() both move it, so other users of this
		// reader must set position themselves.
		reader.position = dataOffset;
		frameWidth = reader.readShort();
		frameHeight = reader.readShort();
		frameCount = reader.readUnsignedByte();
		// Arrays are replaced only when growing. A shorter sprite reuses larger arrays, and
		// entries past frameCount keep old values.
		if (frameCount > maxFrames) {
			maxFrames = frameCount;
			frameOffsets = new int[frameCount];
			frameDurations = new int[frameCount];
			offsetXs = new int[frameCount];
			offsetYs = new int[frameCount];
			shiftXs = new int[frameCount];
			shiftYs = new int[frameCount];
			frameFlags = new int[frameCount];
		}
		int lastRefOffset = 0;
		int lastRefFlags = 0;
		for (int idx = 0; idx < frameCount; idx++) {
			frameDurations[idx] = reader.readUnsignedByte();
			offsetXs[idx] = reader.readShort();
			offsetYs[idx] = reader.readShort();
			shiftXs[idx] = reader.readShort();
			shiftYs[idx] = reader.readShort();
			frameFlags[idx] = reader.readUnsignedByte();
			// Frame 0 always counts as a reference, so frameOffsets[0] is set from its own data.
			if (idx == 0 || frameFlags[idx] != 255) {
				// +2 steps over the tile-data size short, so the offset points at the first group
				// header.
				lastRefOffset = reader.position + 2;
				lastRefFlags = frameFlags[idx];
			}
			// Flag 0 carries no size short and no tiles. draw() then loops over 0 groups and never
			// reads its offset.
			if (frameFlags[idx] != 255 && frameFlags[idx] != 0) {
				reader.skip(reader.readShort());
			}
			// A 255 frame takes the tile offset and flags of the last non-255 frame.
			frameOffsets[idx] = lastRefOffset;
			frameFlags[idx] = lastRefFlags;
		}
		advance();
	}

	// Restarts the animation in the given direction, skipping zero-duration frames:
	// setForward(true)  forward  0→last
	// setForward(false) backward last→0
	// The flip pivots are taken from the starting frame.
	public final void setForward(boolean forward) {
		this.forward = forward;
		frameTicks = 0;
		if (this.forward) {
			frame = 0;
			// The pivot comes from frame 0 even when that frame has zero duration and is skipped.
			loopShiftX = shiftXs[0];
			loopShiftY = shiftYs[0];
			while (frameDurations[frame] == 0) {
				frame++;
				if (frame >= frameCount) {
					break;
				}
			}
			if (frame < frameCount) {
				frameTicks = frameDurations[frame];
			}
		} else {
			frame = frameCount - 1;
			loopShiftX = shiftXs[frame];
			loopShiftY = shiftYs[frame];
			while (frameDurations[frame] == 0) {
				frame--;
				if (frame < 0) {
					break;
				}
			}
			if (frame >= 0) {
				frameTicks = frameDurations[frame];
			}
		}
		// With started false, advance() only places the sprite, so the starting frame's ticks are
		// not consumed.
		started = false;
		advance();
		started = true;
	}

	// Once started, decrements frameTicks and, when it runs out, steps to
	// the next non-zero-duration frame in the current direction; returns false when
	// the end is reached (frame stays on the last one).  Then computes drawX/Y from
	// x/y, the anchor, the layer and the frame offsets (negated when mirrored) and
	// clamps them to the margins.
	public final boolean advance() {
		boolean running = true;
		if (started) {
			frameTicks--;
			// Example durations {2,0,3}, forward: advance() calls 1-4 return true and frame 1 is
			// never current. Call 5 returns false with frame staying at 2.
			if (frameTicks <= 0) {
				if (forward) {
					frame++;
					if (frame < frameCount) {
						do {
							if (frameDurations[frame] != 0) {
								break;
							}
							frame++;
						} while (frame < frameCount);
					}
					if (frame >= frameCount) {
						running = false;
						frame = frameCount - 1;
					} else {
						frameTicks = frameDurations[frame];
					}
				} else {
					frame--;
					// Only frames above 0 are checked for zero duration. Frame 0 is taken even
					// with duration 0, and playback then ends on the next call.
					if (frame > 0) {
						do {
							if (frameDurations[frame] != 0) {
								break;
							}
							frame--;
						} while (frame >= 0);
					}
					if (frame < 0) {
						running = false;
						frame = 0;
					} else {
						frameTicks = frameDurations[frame];
					}
				}
			}
		}
		// The position is recomputed on every call, also before start and after the end, so x/y
		// changes show after the next advance().
		drawX = engine.computeX(x, anchorX, layer);
		drawY = engine.computeY(y, anchorY, layer);
		if (!mirrorX) {
			drawX += offsetXs[frame];
		} else {
			// Mirroring negates the frame offset, reflecting it about the anchor point.
			drawX -= offsetXs[frame];
		}
		if (!mirrorY) {
			drawY += offsetYs[frame];
		} else {
			drawY -= offsetYs[frame];
		}
		if (drawX < minX) {
			drawX = minX;
		} else {
			// Example: screenWidth 240, anchorX 16, marginRight 0 gives a limit of 224. The left
			// clamp is checked first and takes priority.
			int rightLimit = engine.screenWidth - anchorX - marginRight;
			if (drawX > rightLimit) {
				drawX = rightLimit;
			}
		}
		if (drawY < minY) {
			drawY = minY;
		} else {
			int bottomLimit = engine.screenHeight - anchorY - marginBottom;
			if (drawY > bottomLimit) {
				drawY = bottomLimit;
			}
		}
		return running;
	}

	// Renders the current frame's tiles at (dstX + drawX, dstY + drawY).
	// Tiles come in groups; each group starts with a short whose top 6 bits give
	// the layer and low 10 bits the tile count.  Groups on hidden layers are skipped.
	// Transforms: none → 0, mirrorY → 1 (TRANS_MIRROR_ROT180, vertical flip),
	// mirrorX → 2 (TRANS_MIRROR), both → 3 (TRANS_ROT180).  Flips pivot on
	// loopShiftX/loopShiftY.
	public final void draw(Graphics g, int dstX, int dstY) {
		int origX = dstX + drawX;
		int origY = dstY + drawY;
		// Tiles are decoded from the reader on every draw; nothing is cached.
		reader.position = frameOffsets[frame];
		int flags = frameFlags[frame];

		// The clip is reset to the full screen on every draw, replacing any clip the caller set.
		g.setClip(0, 0, engine.screenWidth, engine.screenHeight);

		if ((flags & 0x80) != 0) {
			// Compact tiles: 6 unsigned bytes each [src x,y,w,h] [dst x,y];
			// the low 7 flag bits give the group count.
			int runCount = flags & 0x7F;
			if (!this.mirrorX) {
				if (!mirrorY) {
					// No flip.
					while (runCount-- > 0) {
						short ref = reader.readShort();
						// Example: ref 0x0C05 is layer 3 with 5 tiles. The & 0x3F keeps the id in
						// 0..63 even when the short is negative.
						int layerId = ref >> 10 & 0x3F;
						int j = ref & 0x3FF;
						if (layerVisible[layerId]) {
							while (j-- > 0) {
								g.drawRegion(this.image, reader.readUnsignedByte(), reader.readUnsignedByte(),
										reader.readUnsignedByte(), reader.readUnsignedByte(),
										javax.microedition.lcdui.game.Sprite.TRANS_NONE, reader.readUnsignedByte() + origX,
										reader.readUnsignedByte() + origY, Graphics.TOP | Graphics.LEFT);
							}
						} else {
							// Hidden tiles are skipped at 6 bytes each, so the next group header
							// is read in place.
							reader.skip(j * 6);
						}
					}
					return;
				}
				// Vertical flip.
				int bottomEdge = origY + loopShiftY;
				while (runCount-- > 0) {
					short ref = reader.readShort();
					int layerId = ref >> 10 & 0x3F;
					int j = ref & 0x3FF;
					if (layerVisible[layerId]) {
						while (j-- > 0) {
							int sx = reader.readUnsignedByte(),
								sy = reader.readUnsignedByte(),
								sw = reader.readUnsignedByte(),
								sh = reader.readUnsignedByte(),
								dx = reader.readUnsignedByte(),
								dy = reader.readUnsignedByte();
							g.drawRegion(this.image, sx, sy, sw, sh, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180,
									dx + origX, bottomEdge - dy - sh, Graphics.TOP | Graphics.LEFT);
						}
					} else {
						reader.skip(j * 6);
					}
				}
				return;
			}
			// The tile is reflected within loopShiftX. For example, loopShiftX 40, dx 10, sw 12
			// puts the tile left at origX+18.
			int rightEdge = origX + loopShiftX;
			if (!mirrorY) {
				// Horizontal flip.
				while (runCount-- > 0) {
					short ref = reader.readShort();
					int layerId = ref >> 10 & 0x3F;
					int j = ref & 0x3FF;
					if (layerVisible[layerId]) {
						while (j-- > 0) {
							int sx = reader.readUnsignedByte(),
								sy = reader.readUnsignedByte(),
								sw = reader.readUnsignedByte(),
								sh = reader.readUnsignedByte(),
								dx = reader.readUnsignedByte(),
								dy = reader.readUnsignedByte();
							g.drawRegion(this.image, sx, sy, sw, sh, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR,
									-dx - sw + rightEdge, dy + origY, Graphics.TOP | Graphics.LEFT);
						}
					} else {
						reader.skip(j * 6);
					}
				}
				return;
			}
			// Both flips.
			int bottomEdge = origY + loopShiftY;
			while (runCount-- > 0) {
				short ref = reader.readShort();
				int layerId = ref >> 10 & 0x3F;
				int j = ref & 0x3FF;
				if (layerVisible[layerId]) {
					while (j-- > 0) {
						int sx = reader.readUnsignedByte(),
							sy = reader.readUnsignedByte(),
							sw = reader.readUnsignedByte(),
							sh = reader.readUnsignedByte(),
							dx = reader.readUnsignedByte(),
							dy = reader.readUnsignedByte();
						g.drawRegion(this.image, sx, sy, sw, sh, javax.microedition.lcdui.game.Sprite.TRANS_ROT180,
								rightEdge - dx - sw, bottomEdge - dy - sh, Graphics.TOP | Graphics.LEFT);
					}
				} else {
					reader.skip(j * 6);
				}
			}
			return;
		}

		// Wide tiles: 6 shorts each [src x,y,w,h] [dst x,y]; the flags give the group count.
		// Same 4-mode structure as the compact path above.
		if (!this.mirrorX) {
			if (!mirrorY) {
				// No flip.
				while (flags-- > 0) {
					short ref = reader.readShort();
					int layerId = ref >> 10 & 0x3F;
					int j = ref & 0x3FF;
					if (layerVisible[layerId]) {
						while (j-- > 0) {
							int sx = reader.readShort(),
								sy = reader.readShort(),
								sw = reader.readShort(),
								sh = reader.readShort();
							// Wide coordinates are signed, so tiles may sit left of or above the
							// origin, unlike compact bytes (0..255).
							int atX = reader.readShort() + origX,
								atY = reader.readShort() + origY;
							g.drawRegion(this.image, sx, sy, sw, sh, javax.microedition.lcdui.game.Sprite.TRANS_NONE, atX, atY,
									Graphics.TOP | Graphics.LEFT);
						}
					} else {
						// 12 bytes per tile: six shorts.
						reader.skip(j * 12);
					}
				}
				return;
			}
			// Vertical flip.
			int bottomEdge = origY + loopShiftY;
			while (flags-- > 0) {
				short ref = reader.readShort();
				int layerId = ref >> 10 & 0x3F;
				int j = ref & 0x3FF;
				if (layerVisible[layerId]) {
					while (j-- > 0) {
						int sx = reader.readShort(),
							sy = reader.readShort(),
							sw = reader.readShort(),
							sh = reader.readShort(),
							dx = reader.readShort(),
							dy = reader.readShort();
						g.drawRegion(this.image, sx, sy, sw, sh, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180,
								dx + origX, bottomEdge - dy - sh, Graphics.TOP | Graphics.LEFT);
					}
				} else {
					reader.skip(j * 12);
				}
			}
			return;
		}
		int rightEdge = origX + loopShiftX;
		if (!mirrorY) {
			// Horizontal flip.
			while (flags-- > 0) {
				short ref = reader.readShort();
				int layerId = ref >> 10 & 0x3F;
				int j = ref & 0x3FF;
				if (layerVisible[layerId]) {
					while (j-- > 0) {
						int sx = reader.readShort(),
							sy = reader.readShort(),
							sw = reader.readShort(),
							sh = reader.readShort(),
							dx = reader.readShort(),
							dy = reader.readShort();
						g.drawRegion(this.image, sx, sy, sw, sh, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR,
								-dx - sw + rightEdge, dy + origY, Graphics.TOP | Graphics.LEFT);
					}
				} else {
					reader.skip(j * 12);
				}
			}
			return;
		}
		// Both flips.
		int bottomEdge = origY + loopShiftY;
		while (flags-- > 0) {
			short ref = reader.readShort();
			int layerId = ref >> 10 & 0x3F;
			int j = ref & 0x3FF;
			if (layerVisible[layerId]) {
				while (j-- > 0) {
					int sx = reader.readShort(),
						sy = reader.readShort(),
						sw = reader.readShort(),
						sh = reader.readShort(),
						dx = reader.readShort(),
						dy = reader.readShort();
					g.drawRegion(this.image, sx, sy, sw, sh, javax.microedition.lcdui.game.Sprite.TRANS_ROT180,
							rightEdge - dx - sw, bottomEdge - dy - sh, Graphics.TOP | Graphics.LEFT);
				}
			} else {
				reader.skip(j * 12);
			}
		}
	}
}

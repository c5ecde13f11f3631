/*
 * Wraps an AnimState and ties it to one slot of a shared renderer bank, making that slot the
 * bank's current one before each paint. For composite levels (10 and up) it builds an ARGB buffer.
 * applyPixels copies a base layer into it, paintLayer and refreshSlot overlay further layers while
 * skipping pixels equal to 0xFF00FF, and commitPixels turns the buffer into frame 0 of the slot's
 * frame set. setLevel does the whole composite in one call, while setLevelPart handles one of
 * parts 0 to 6 per call and finishes at part 6.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Sprite {

    int bankIndex;
    int pixels[];
    /**
     * Frame count seen for each of the 7 parts, recorded once; -1 means not yet recorded.
     */
    byte slotFrames[];
    int width;
    int height;
    AnimState state;
    short sequence;
    int currentLevel;
    /**
     * Index into the bank's frameSets and frameIndices for this sprite.
     */
    private int slot;
    int facing;

    // paint() draws a sprite not facing the given way (0 or 2) with flag bit 0 set.

    public Sprite(int bankIndex, int slot) {
        this.bankIndex = bankIndex;
        this.slot = slot;
        this.state = new AnimState(bankIndex);
        this.sequence = 0;
        this.pixels = null;
        this.slotFrames = new byte[7];
        if(this.slotFrames != null) {
            for(int i = 0; i < 7; i++) {
                this.slotFrames[i] = -1;
            }
        }
        this.width  = 0;
        this.height = 0;
        this.currentLevel = -1;
    }

    private void paintLayer(String resource, int layer, int[] offsets, int index, int frame) {
        SpriteRenderer renderer = GameCanvas.renderers[bankIndex];
        int pixelCount = width * height;
        GameCanvas.loadLayer(resource, layer, offsets, index, bankIndex, true, true, true);
        FrameImages img = renderer.frameSets[slot];
        renderer.setFrame(frame, false);
        // Overlaying needs a buffer from applyPixels. Width and height come from that base layer,
        // and the new layer is read over the same size.
        if(pixels != null) {
            int tmp[] = null;
            // A single-frame set is read back from its built Image. A multi-frame set is expanded
            // from palette indices using the palette of its selected frame.
            if(img.frameCount == 1) {
                tmp = new int[pixelCount];
                img.frames[0].getRGB(tmp, 0, width, 0, 0, width, height);
            }
            for(int idx = 0; idx < pixelCount; idx++) {
                int pixel;
                if(img.frameCount == 1)
                    pixel = tmp[idx];
                else
                    pixel = img.palette[renderer.frameIndices[slot]][img.data[idx] & 0xFF];
                if(pixel != 0xFF00FF) pixels[idx] = pixel;
            }
        }
    }

    private void commitSlot() {
        // The renderer bank is shared, so its current slot must point at this sprite's slot before
        // drawing or building.
        if(slot < 0) return;
        GameCanvas.renderers[bankIndex].current = slot;
    }

    final int getX() {
        // Positions are stored with 10 fractional bits, and this shift drops them.
        return state.x >> 10;
    }

    public final void setSlot(int slot) {
        this.slot = slot;
        GameCanvas.renderers[bankIndex].current = slot;
    }

    public final void setPosition(int x, int y) {
        state.setPosition(x, y);
    }

    public final void setSequence(int sequence, boolean loop) {
        this.sequence = (short) sequence;
        state.restart(this.sequence, loop);
    }

    public final void loadSlot(String resource, int offsets[], int slot) {
        setSlot(slot);
        SpriteRenderer renderer = GameCanvas.renderers[this.bankIndex];
        // slotParts[slot] holds the part index at 0 and the frame to select at 1.
        byte partIndex = UnitManager.slotParts[slot][0];
        // A part whose sprite entry is -1 clears the slot's frame set instead of loading one.
        if(UnitManager.sprites[slot][partIndex] == -1) {
            renderer.frameSets[slot] = null;
        } else {
            GameCanvas.loadLayer(resource, 37, offsets, UnitManager.sprites[slot][partIndex], this.bankIndex, true, true, true);
            renderer.setFrame(UnitManager.slotParts[slot][1], false);
            if(slotFrames[slot] == -1) {
                slotFrames[slot] = (byte) GameCanvas.renderers[this.bankIndex].frameSets[slot].frameCount;
            }
        }
    }

    public final void setLevel(String resource, int offsets[], byte framedata[][], int level) {
        // Repeating the same non-negative level skips reloading; currentLevel starts at -1 so
        // the first call always loads.
        boolean cached = (level == this.currentLevel && this.currentLevel >= 0);
        if(cached) {
            return;
        }
        this.commitSlot();
        SpriteRenderer renderer = GameCanvas.renderers[this.bankIndex];
        // Levels of 10 or more are composed from seven parts: part 0 gives the base image and
        // parts 1 to 6 are overlaid where their sprite entry is non-negative. Lower levels pass
        // level + 1 as the index, so level 3 passes 4.
        if(level >= 10) {
            GameCanvas.loadLayer(resource, 37, offsets, UnitManager.sprites[0][framedata[0][0]], this.bankIndex, true, true, true);
            renderer.setFrame(framedata[0][1], false);
            applyPixels();
            for(int slotIndex = 1; slotIndex < 7; slotIndex++) {
                byte spriteOffset = UnitManager.sprites[slotIndex][framedata[slotIndex][0]];
                if(spriteOffset >= 0) {
                    paintLayer(resource, 37, offsets, spriteOffset, framedata[slotIndex][1]);
                }
            }
            commitPixels();
        } else {
            GameCanvas.loadLayer(resource, 37, offsets, level + 1, this.bankIndex, true, true, true);
        }
        this.currentLevel = level;
    }

    public final void setLevelPart(String resource, int offsets[], byte framedata[][], int level, int part) {
        this.commitSlot();
        SpriteRenderer renderer = GameCanvas.renderers[this.bankIndex];
        if(level >= 10) {
            // Each call handles one part, so callers go through parts 0 to 6 in order. Part 0
            // starts the buffer, and part 6 builds the image and drops the buffer so that the next
            // composite is sized afresh.
            if(part == 0) {
                GameCanvas.loadLayer(resource, 42, offsets, UnitManager.sprites[0][framedata[0][0]], this.bankIndex, true, true, true);
                renderer.setFrame(framedata[0][1], false);
                if(slotFrames[0] == -1) {
                    slotFrames[0] = (byte) GameCanvas.renderers[this.bankIndex].frameSets[slot].frameCount;
                }
                applyPixels();
            } else {
                byte spriteOffset = UnitManager.sprites[part][framedata[part][0]];
                if(spriteOffset >= 0) {
                    paintLayer(resource, 42, offsets, spriteOffset, framedata[part][1]);
                    if(slotFrames[part] == -1) {
                        slotFrames[part] = (byte) GameCanvas.renderers[this.bankIndex].frameSets[slot].frameCount;
                    }
                }
                if(part == 6) {
                    commitPixels();
                    pixels = null;
                }
            }
        } else {
            // Below level 10, only part 0 loads anything.
            if(part == 0) {
                GameCanvas.loadLayer(resource, 42, offsets, level + 1, this.bankIndex, true, true, true);
            }
        }
        this.currentLevel = level;
    }

    public final void paint(Graphics graphics, int facing) {
        this.commitSlot();
        // Sprites not facing the given way are drawn mirrored by setting flag bit 0.
        setFlags(this.facing == facing ? 0 : 1);
        state.render(graphics);
    }

    public final void setLooping(boolean looping) {
        state.looping = looping;
    }

    final int getY() {
        return state.y >> 10;
    }

    public final void setFlags(int flags) {
        state.flags = flags;
    }

    public final void applyPixels() {
        SpriteRenderer renderer = GameCanvas.renderers[this.bankIndex];
        FrameImages img = renderer.frameSets[slot];
        int pixelCount = width * height;
        // The buffer is sized from the frame set only when none exists yet. A buffer kept from an
        // earlier composite is reused with its old width and height.
        if(pixels == null) {
            width = img.width;
            height = img.height;
            pixelCount = width * height;
            pixels = new int[pixelCount];
        }
        // Unlike the overlay layers, the base layer is copied without the 0xFF00FF check, so it
        // sets every pixel.
        if(img.frameCount == 1) {
            img.frames[0].getRGB(pixels, 0, width, 0, 0, width, height);
        } else {
            for(int idx = 0; idx < pixelCount; idx++) {
                pixels[idx] = img.palette[renderer.frameIndices[slot]][img.data[idx] & 0xFF];
            }
        }
    }

    public final void refreshSlot(int slot) {
        SpriteRenderer renderer = GameCanvas.renderers[this.bankIndex];
        int w = width * height;
        setSlot(slot);
        FrameImages img = renderer.frameSets[this.slot];
        // Nothing is overlaid unless the new slot has a frame set and a buffer exists;
        // frameIndices is read at the new slot.
        if(img != null && pixels != null) {
            int tmp[] = null;
            if(img.frameCount == 1) {
                tmp = new int[w];
                img.frames[0].getRGB(tmp, 0, width, 0, 0, width, height);
            }
            for(int idx = 0; idx < w; idx++) {
                int px;
                if(img.frameCount == 1) {
                    px = tmp[idx];
                } else {
                    px = img.palette[renderer.frameIndices[slot]][img.data[idx] & 0xFF];
                }
                if(px != 0xFF00FF) pixels[idx] = px;
            }
        }
    }

    public final void commitPixels() {
        SpriteRenderer renderer = GameCanvas.renderers[this.bankIndex];
        FrameImages img = renderer.frameSets[slot];
        // An existing frame set has its source data released. Otherwise a one-frame,
        // palette-format set is created to hold the result, with its frame index set to 0.
        if(img != null) {
            img.releaseData(false);
        } else {
            img = renderer.frameSets[slot] = new FrameImages();
            img.frameCount = 1;
            img.frames = new Image[img.frameCount];
            img.format = 32;
            img.width  = width;
            img.height = height;
            renderer.frameIndices[slot] = 0;
        }
        try {
            img.frames[0] = Image.createRGBImage(pixels, width, height, true);
        } catch(Exception e) {
            pixels = null;
            img.frames[0] = null;
        }
        renderer.setFrame(0, true);
    }

    public final void setFrame(int sequence) {
        // Restarts from frame 0 and keeps the current looping setting.
        setSequence(sequence, state.looping);
    }

    public final void restartSequence(int sequence) {
        // Unlike setFrame, switchTo keeps the current time position instead of restarting.
        state.switchTo((short)sequence, state.looping);
    }

}

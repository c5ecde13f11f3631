import javax.microedition.lcdui.Graphics;

/**
 * One bank of animations: tiles cut from the current frame set, frames made of tiles, and
 * sequences of frames with offsets, flags and durations.
 */
final class SpriteRenderer {

    // tiles: source position and size in the frame set image
    short tileX[];
    short tileY[];
    short tileWidth[];
    short tileHeight[];
    // frames: part count, anchor and the parts' tiles and positions
    byte partCounts[];
    private short partStart[];
    private byte anchorX[];
    private byte anchorY[];
    private byte partTile[];
    private byte partX[];
    private byte partY[];
    // sequences: first entry and frame count
    short frameStart[];
    byte frameBytes[];
    byte groupCounts[];
    // sequence entries: frame id, x/y offset, flags, duration in the low byte
    byte frameData[];
    byte entryOffsetX[];
    byte entryOffsetY[];
    byte entryFlags[];
    byte entryDurations[];
    // one frame set per slot, the frame selected in each, and the slot drawn
    FrameImages frameSets[];
    int frameIndices[];
    int current;

    /**
     * Reads the bank from the entry being loaded: byte tile count, per tile short x, y, w, h;
     * byte frame count, per frame byte part count, anchor x, anchor y, then every frame's parts
     * as byte tile, x, y; byte sequence count, per sequence byte entry count, then every entry
     * as byte frame, dx, dy, flags, duration.
     */
    SpriteRenderer() {
        // All counts here are signed bytes, so each must be at most 127.
        int n = GameCanvas.readByte();
        tileX = new short[n];
        tileY = new short[n];
        tileWidth = new short[n];
        tileHeight = new short[n];
        for(int i = 0; i < n; i++) {
            tileX[i] = GameCanvas.readShort();
            tileY[i] = GameCanvas.readShort();
            tileWidth[i] = GameCanvas.readShort();
            tileHeight[i] = GameCanvas.readShort();
        }
        n = GameCanvas.readByte();
        partCounts = new byte[n];
        partStart = new short[n];
        anchorX = new byte[n];
        anchorY = new byte[n];
        int total = 0;
        for(int f = 0; f < n; f++) {
            // partStart holds each frame's first part. Part counts 2 and 3 give starts 0 and 2,
            // with 5 parts in all.
            partStart[f] = (short) total;
            partCounts[f] = GameCanvas.readByte();
            anchorX[f] = GameCanvas.readByte();
            anchorY[f] = GameCanvas.readByte();
            total += partCounts[f];
        }
        partTile = new byte[total];
        partX = new byte[total];
        partY = new byte[total];
        for(int p = 0; p < total; p++) {
            partTile[p] = GameCanvas.readByte();
            partX[p] = GameCanvas.readByte();
            partY[p] = GameCanvas.readByte();
        }
        n = GameCanvas.readByte();
        frameStart = new short[n];
        // frameBytes and groupCounts are one array, so a change to either shows in both.
        frameBytes = groupCounts = GameCanvas.readBytes(n);
        total = 0;
        for(int s = 0; s < n; s++) {
            // The same running sum, over each sequence's entry count.
            frameStart[s] = (short) total;
            total += frameBytes[s];
        }
        frameData = new byte[total];
        entryOffsetX = new byte[total];
        entryOffsetY = new byte[total];
        entryFlags = new byte[total];
        entryDurations = new byte[total];
        for(int e = 0; e < total; e++) {
            frameData[e] = GameCanvas.readByte();
            entryOffsetX[e] = GameCanvas.readByte();
            entryOffsetY[e] = GameCanvas.readByte();
            entryFlags[e] = GameCanvas.readByte();
            entryDurations[e] = GameCanvas.readByte();
        }
    }

    final void setCapacity(int slots) {
        // This empties every slot. current is not reset, so it must stay below slots.
        frameSets = new FrameImages[slots];
        frameIndices = new int[slots];
    }

    /** Selects a frame of the current slot's set; with load it is decoded at once. */
    final void setFrame(int frame, boolean load) {
        frameIndices[current] = frame;
        // The index is recorded even when the frame is not decoded.
        if(load) frameSets[current].loadFrame(frame);
    }

    /** The frame id of entry index of a sequence. */
    final int getFrameData(int sequence, int index) {
        // index must be below frameBytes[sequence]; a larger index reads into the next sequence's
        // entries.
        return frameData[frameStart[sequence] + index];
    }

    final int getPartTile(int frame, int part) {
        return partTile[partStart[frame] + part];
    }

    final int getPartX(int frame, int part) {
        return partX[partStart[frame] + part];
    }

    final int getPartY(int frame, int part) {
        return partY[partStart[frame] + part];
    }

    /** The frame's anchor x: parts are placed at their x less this. */
    final int getAnchorX(int frame) {
        return anchorX[frame];
    }

    final int getAnchorY(int frame) {
        return anchorY[frame];
    }

    /**
     * Draws a frame's parts from the current slot's frame set with the anchor at x, y. Flag bit
     * 0 mirrors each part around the anchor.
     */
    final void paint(Graphics graphics, int frame, int x, int y, int flags) {
        FrameImages img = frameSets[current];
        // A slot with no set loaded draws nothing.
        if(img == null) return;
        for(int part = 0; part < partCounts[frame]; part++) {
            int tile = getPartTile(frame, part);
            int px = getPartX(frame, part) - getAnchorX(frame);
            // Mirroring flips a part spanning px..px+w to -px-w..-px; px 3 with tile width 10
            // gives -13.
            if((flags & 1) != 0) px = -px - tileWidth[tile];
            img.drawRegion(graphics, tileX[tile], tileY[tile], tileWidth[tile], tileHeight[tile], flags, x + px, y + getPartY(frame, part) - getAnchorY(frame), Graphics.TOP | Graphics.LEFT);
        }
    }
}

/*
 * Plays one animation sequence from a shared renderer bank and draws its current frame. Positions
 * are fixed point with 10 fractional bits: setPosition shifts left by 10 and render shifts right
 * by 10. advance moves three counters together (tick since the sequence began, elapsed within the
 * current frame, and frameIndex), and sequenceDuration gives the tick at which a sequence ends.
 * switchTo changes sequence but keeps the time position by replaying the new sequence up to the
 * old tick.
 */
import javax.microedition.lcdui.Graphics;

final class AnimState {

    boolean looping;
    int x;
    int y;
    int tick;
    int flags;
    int bankIndex;
    private int frameIndex;
    private int elapsed;
    /**
     * -1 means no sequence; render and advance return early for it.
     */
    int sequence;
    /**
     * Set once a sequence reaches its end, for looping ones too; it only freezes advancing when
     * looping is off.
     */
    boolean finished;

    // flags: bit 0 mirrors the frame horizontally; bits 8 and 9 stop the animation from advancing.

    AnimState() { this.sequence = -1; }

    AnimState(int bankIndex) {
        this.sequence = -1;
        this.bankIndex = bankIndex;
        this.looping = false;
    }

    private void resetTimers() {
        this.tick = 0;
        this.frameIndex = 0;
        this.elapsed = 0;
        this.finished = false;
    }

    // Advance one tick.
    // Skips frame logic when bit 8 or bit 9 of flags is set.
    final void tick() {
        if ((flags & 0x100) == 0 && (flags & 0x200) == 0) {
            advance();
        }
    }

    final void setPosition(int x, int y) {
        this.x = x << 10;
        this.y = y << 10;
    }

    final void render(Graphics graphics) {
        if (GameCanvas.renderers[bankIndex] == null || sequence == -1) { return; }
        int screenX = this.x >> 10;
        int screenY = this.y >> 10;
        SpriteRenderer renderer = GameCanvas.renderers[bankIndex];
        int seq = this.sequence;
        int frame = this.frameIndex;
        int effectiveFlags = this.flags;
        // With bit 0 set, the part's x offset is subtracted instead of added, which mirrors its
        // placement about the sprite's x. In both branches the sprite flags are XORed with the
        // part's own flags.
        if ((effectiveFlags & 1) == 0) {
            if (frame >= 0) {
                int partIndex = renderer.frameStart[seq] + frame;
                renderer.paint(graphics, renderer.frameData[partIndex], screenX + renderer.entryOffsetX[partIndex], screenY + renderer.entryOffsetY[partIndex], effectiveFlags ^ renderer.entryFlags[partIndex]);
            }
        } else if (frame >= 0) {
            int partIndex = renderer.frameStart[seq] + frame;
            renderer.paint(graphics, renderer.frameData[partIndex], screenX - renderer.entryOffsetX[partIndex], screenY + renderer.entryOffsetY[partIndex], effectiveFlags ^ renderer.entryFlags[partIndex]);
        }
    }

    // Restart a sequence from frame 0 with looping on.
    final void play(short sequence) {
        restart(sequence, true);
    }

    final void restart(short sequence, boolean looping) {
        resetTimers();
        switchTo(sequence, looping);
    }

    final void advance() {
        if (GameCanvas.renderers[bankIndex] == null || sequence == -1) { return; }
        if (finished && !looping) {
            tick = sequenceDuration();
            return;
        }
        // The low byte of entryDurations is the current frame's duration in ticks; 0 or 255 ends the
        // sequence at once.
        int duration = GameCanvas.renderers[bankIndex].entryDurations[GameCanvas.renderers[bankIndex].frameStart[sequence] + frameIndex] & 0xFF;
        if (duration == 0 || duration == 255) {
            tick = sequenceDuration();
            finished = true;
            return;
        }
        if (tick >= sequenceDuration() && !looping) {
            tick = sequenceDuration();
            finished = true;
            return;
        }
        tick++;
        elapsed++;
        // With frame durations 2 and 3 (total 5), frameIndex becomes 1 on tick 2 and passes the
        // last frame on tick 5. A looping state then wraps to frame 0 at tick 0; otherwise
        // frameIndex steps back to 1 and tick is pinned at 5.
        if (elapsed >= duration) {
            elapsed = 0;
            frameIndex++;
            if (tick >= sequenceDuration()) {
                if (looping) {
                    tick = 0;
                    frameIndex = 0;
                } else {
                    tick = sequenceDuration();
                    frameIndex--;
                }
                finished = true;
                elapsed = 0;
            }
        }
    }

    final void switchTo(short sequence, boolean looping) {
        // Switching to the sequence already playing takes only the looping choice, so the frame
        // and timers are left untouched.
        this.looping = looping;
        if (sequence == this.sequence) { return; }
        this.sequence = sequence;
        // The old tick is replayed on the new sequence so it resumes at the same time position,
        // stopping early if the new sequence ends first. restart clears the timers before calling
        // here, so for restart nothing is replayed.
        int savedTick = tick;
        boolean wasFinished = finished;
        resetTimers();
        while (tick != savedTick) {
            advance();
            if (finished) { break; }
        }
        if (wasFinished) { finished = true; }
    }

    final int sequenceDuration() {
        SpriteRenderer renderer = GameCanvas.renderers[bankIndex];
        int total = 0;
        int seq = this.sequence;
        // The frame count is the low byte of frameBytes, and each duration is the low byte of its
        // entryDurations entry, so frames of 2 and 3 ticks give 5.
        int numFrames = renderer.frameBytes[seq] & 0xFF;
        for (int idx = 0; idx < numFrames; idx++) {
            total += renderer.entryDurations[renderer.frameStart[seq] + idx] & 0xFF;
        }
        return total;
    }
}

/*
 * Holds the frames of one image set and builds each frame's Image lazily. load reads one of two
 * layouts from GameCanvas's reader: format 32, which has per-frame palettes over one shared buffer
 * of palette indices, and format 0, which has one encoded buffer whose bytes from offset 33 are
 * swapped for each frame. loadFrame builds the chosen frame and makes it current for drawFrame and
 * drawRegion. releaseData drops the source buffer, and loadFrame needs that buffer for any frame
 * not yet built.
 */
import com.selnorex.vm.VM;

import java.lang.reflect.Array;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class FrameImages {

    protected Image frames[];
    protected int frameCount;
    public int width;
    public int height;
    protected byte data[];
    protected byte format;
    protected int palette[][];
    private int paletteSize;
    private byte frameData[][];
    private int dataSize;
    private int frameSize;
    /**
     * Stays -1 until the first loadFrame. drawFrame needs a loaded frame, while drawRegion loads
     * frame 0 itself.
     */
    private int currentFrame = -1;

    final void loadFrame(int frame) {
        // Out-of-range frames leave currentFrame unchanged, and a frame that is already built is
        // only made current.
        if(frame >= frameCount) return;
        if(frames[frame] == null && frame < frameCount) {
            if(format == 32) {
                if(frames[frame] == null) {
                    int size = width * height;
                    int imgData[] = new int[size];
                    for(int idx = 0; idx < size; idx++)
                        imgData[idx] = palette[frame][data[idx] & 0xFF];
                    frames[frame] = Image.createRGBImage(imgData, width, height, true);
                    VM.fakeGC();
                }
            } else {
                // The frame's bytes are copied into the shared buffer at offset 33 before
                // decoding. With one frame, the buffer already holds them.
                if(frameCount > 1)
                    for(int idx = 0; idx < frameSize; idx++)
                        data[idx + 33] = frameData[frame][idx];
                frames[frame] = Image.createImage(data, 0, dataSize);
            }
        }
        currentFrame = frame;
    }

    final void drawFrame(Graphics graphics, int x, int y, int anchor) {
        graphics.drawImage(frames[currentFrame], x, y, anchor);
    }

    final void drawRegion(Graphics graphics, int srcX, int srcY, int srcW, int srcH, int flags, int destX, int destY, int anchor) {
        if(currentFrame < 0) loadFrame(0);
        // The source rectangle is clipped to the image. For example, srcX -4 with srcW 10 becomes
        // srcX 0 and srcW 6. A rectangle lying wholly outside the image returns at once.
        if(srcX >= width || srcY >= height || srcX + srcW <= 0 || srcY + srcH <= 0) return;
        if(srcX < 0) { srcW += srcX; srcX = 0; }
        if(srcY < 0) { srcH += srcY; srcY = 0; }
        if(srcX + srcW >= width)  srcW = width - srcX;
        if(srcY + srcH >= height) srcH = height - srcY;
        if(format == 32) {
            int transform = 0;
            // Flag bits 3, 0 and 1 map to MIDP Sprite transform codes. For example, bit 0 alone
            // gives 2, the horizontal mirror, and bits 0 and 1 together give 3, a 180 degree turn.
            if(((flags & 8) == 0 && (flags & 1) == 0 && (flags & 2) == 0))            transform = 0;
            else if(((flags & 8) != 0 && (flags & 1) == 0 && (flags & 2) == 0))        transform = 6;
            else if(((flags & 8) == 0 && (flags & 1) != 0 && (flags & 2) != 0))        transform = 3;
            else if(((flags & 8) != 0 && (flags & 1) != 0 && (flags & 2) != 0))        transform = 5;
            else if(((flags & 8) == 0 && (flags & 1) == 0 && (flags & 2) != 0))        transform = 1;
            else if(((flags & 8) != 0 && (flags & 1) == 0 && (flags & 2) != 0))        transform = 4;
            else if(((flags & 8) == 0 && (flags & 1) != 0 && (flags & 2) == 0))        transform = 2;
            else if(((flags & 8) != 0 && (flags & 1) != 0 && (flags & 2) == 0))        transform = 7;
            graphics.drawRegion(frames[currentFrame], srcX, srcY, srcW, srcH, transform, destX, destY, anchor);
        } else {
            // Without transforms, the clip is set to the destination rectangle and the whole image
            // is drawn shifted back by the source origin, so only the region shows.
            graphics.setClip(destX, destY, srcW, srcH);
            if((flags & 1) == 0) graphics.drawImage(frames[currentFrame], destX - srcX, destY - srcY, anchor);
        }
    }

    final void load(boolean keepPalette) {
        byte header = GameCanvas.readByte();
        // The low four bits give the frame count (up to 15) and bits 4 and 5 give the format.
        frameCount = header & 0xF;
        format     = (byte)(header & 0x30);
        if(format == 32) {
            paletteSize = GameCanvas.readShort();
            if(paletteSize == 0) paletteSize = 256;
            palette = (int[][]) Array.newInstance(int.class, new int[] {frameCount, paletteSize});
            for(int f = 0; f < frameCount; f++)
                for(int c = 0; c < paletteSize; c++)
                    palette[f][c] = GameCanvas.readInt();
            width  = GameCanvas.readUnsignedShort();
            height = GameCanvas.readUnsignedShort();
            int pixelCount = width * height;
            data = new byte[pixelCount];
            for(int idx = 0; idx < pixelCount; idx++)
                data[idx] = GameCanvas.readByte();
        }
        frames = new Image[frameCount];
        if(format == 0) {
            dataSize  = GameCanvas.readInt();
            frameSize = GameCanvas.readUnsignedShort();
            data = GameCanvas.readBytes(dataSize);
            // Width and height are read as big-endian 16-bit values from bytes 18-19 and 22-23 of
            // the buffer.
            width  = (data[18] & 0xFF) << 8 | (data[19] & 0xFF);
            height = (data[22] & 0xFF) << 8 | (data[23] & 0xFF);
            if(frameCount > 1) {
                frameData = new byte[frameCount][];
                frameData[0] = new byte[frameSize];
                for(int idx = 0; idx < frameSize; idx++) {
                    // Frame 0's bytes are saved out of the buffer, because building later frames
                    // overwrites that range in place.
                    frameData[0][idx] = data[idx + 33];
                }
                for(int idx = 1; idx < frameCount; idx++) {
                    frameData[idx] = GameCanvas.readBytes(frameSize);
                }
            } else {
                if(keepPalette) {
                    frameData = (byte[][]) Array.newInstance(byte.class, new int[] {1, frameSize});
                    for(int i = 0; i < frameSize; i++)
                        frameData[0][i] = data[i + 33];
                }
            }
        }
        if(frameCount == 1) {
            loadFrame(0);
            releaseData(keepPalette);
        }
    }

    final void unloadFrame(int frame) {
        frames[frame] = null;
    }

    final void releaseData(boolean keepPalette) {
        // keepPalette keeps the palettes and the per-frame byte blocks; the pixel or encoded
        // buffer is dropped in both cases.
        if(!keepPalette) {
            palette   = null;
            frameData = null;
        }
        data = null;
        VM.fakeGC();
    }
}

package com.lorromex;

import java.awt.Dimension;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The cursor image recorded with mouse events: bit/colour bytes laid out per type, the cursor
 * size and its hotspot.
 */
public class BitMask {
    public byte[] bits;
    public MouseCursor.ImgBytesType type;
    public Dimension size;
    public Point hotspot;

    public BitMask(byte[] bits, MouseCursor.ImgBytesType type, int width, int height, int hotspotX, int hotspotY) {
        this.bits = bits;
        this.type = type;
        this.size = new Dimension(width, height);
        this.hotspot = new Point(hotspotX, hotspotY);
    }

    public BitMask(DataInputStream in) throws IOException {
        type = MouseCursor.ImgBytesType.values()[in.readByte()];
        size = new Dimension(in.readShort(), in.readShort());
        hotspot = new Point(in.readShort(), in.readShort());
        bits = new byte[in.readInt()];
        in.readFully(bits);
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeByte(type.ordinal());
        out.writeShort(size.width);
        out.writeShort(size.height);
        out.writeShort(hotspot.x);
        out.writeShort(hotspot.y);
        out.writeInt(bits.length);
        out.write(bits);
    }

    /** Bit {@code bit} of {@code b}, counted from the most significant bit: 0 or 1. */
    public static int getBit(byte b, int bit) {
        return (b >> (7 - bit)) & 1;
    }

    public static int bitAt(byte b, int bit) {
        return getBit(b, bit);
    }
}

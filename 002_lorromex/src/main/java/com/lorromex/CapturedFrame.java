/*
 * Holds a mouse state record with its time position and converts it to and from a compact binary
 * layout. write emits a flag byte, the button ordinal, two zero pad bytes, the position as an int,
 * and then x and y as shorts, a 12-byte header. Optional sections follow for the state bits, the
 * point list and the size, each written only when its flag is set. read must consume these in
 * exactly the same order. It reads the point list through an ObjectInputStream that rejects class
 * names outside a short list of packages.
 */
package com.lorromex;

import java.awt.Dimension;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.List;

public class CapturedFrame implements TimedFrame
{

    private long positionMS;
    private MouseRecord state;

    /**
     * These flags are bits in the first byte and mark which optional sections follow the header.
     */
    private static byte FLAG_DATA = 0x01;
    private static byte FLAG_KEYS = 0x02;
    private static byte FLAG_SIZE = 0x04;

    public CapturedFrame(MouseRecord image, long positionMS)
    {
        this.state = image;
        this.positionMS = positionMS;
    }

    public CapturedFrame(DataInputStream in) throws IOException
    {
        read(in);
    }

    public long getPosition()
    {
        return positionMS;
    }

    public MouseRecord getImage()
    {
        return state;
    }

    public TimedFrame create(MouseRecord image, long positionMS)
    {
        return new CapturedFrame(image, positionMS);
    }

    @Override
    public TimedFrame withPosition(long posMS)
    {
        // Keeps the same MouseRecord instance and changes only the position.
        return create(state, posMS);
    }

    @Override
    public String toString()
    {
        return "positionMS: " + positionMS + " x: " + state.xPos + " y:" + state.yPos + " ba:" + state.button
                + " keys:" + (state.points == null ? 0 : state.points.size());
    }

    public void write(DataOutputStream out) throws IOException
    {
        short encoding = 0x0000;
        encoding |= state.stateBits != null ? FLAG_DATA : 0;
        encoding |= state.points != null ? FLAG_KEYS : 0;
        encoding |= state.size != null ? FLAG_SIZE : 0;
        out.writeByte(encoding);
        out.writeByte(state.button.ordinal());
        out.writeByte(0);
        out.writeByte(0);
        // Only an int is stored, so a position above Integer.MAX_VALUE milliseconds does not
        // round-trip.
        out.writeInt((int)(positionMS));
        out.writeShort(state.xPos);
        out.writeShort(state.yPos);
        if (state.stateBits != null)
            state.stateBits.write(out);
        if (state.points != null)
        {
            // The point list is Java-serialized into the same stream, so read must consume it
            // before it reads the size section.
            final ObjectOutputStream objectStream = new ObjectOutputStream(out);
            objectStream.writeObject(state.points);
        }
        if (state.size != null)
        {
            out.writeShort(state.size.width);
            out.writeShort(state.size.height);
        }
    }

    private void read(DataInputStream in) throws IOException
    {
        int encoding = in.readByte();
        // The stored ordinal indexes ButtonAction.values(), so the enum's constant order must be
        // the same when writing and when reading.
        CapturedMouse.ButtonAction bt = CapturedMouse.ButtonAction.values()[in.readByte()];
        in.readByte(); // pad
        in.readByte();
        positionMS = in.readInt();
        short x = in.readShort();
        short y = in.readShort();
        state = new MouseRecord(x, y, bt);
        // readByte is signed, but only the low three bits are tested, so the sign does not matter.
        if ((encoding & FLAG_DATA) != 0)
        {
            state.stateBits = new BitMask(in);
        }
        if ((encoding & FLAG_KEYS) != 0)
        {
            ObjectInputStream objectStream = new ObjectInputStream(in)
            {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
                {
                    // Every class named in the serialized point list is checked here before it is
                    // loaded.
                    if (!isAllowedClass(desc.getName()))
                        throw new InvalidClassException(desc.getName(), "Unexpected class in recording");
                    return super.resolveClass(desc);
                }
            };
            try
            {
                // If a class cannot be found, points stays null and reading moves on to the size
                // section.
                state.points = (List) objectStream.readObject();
            }
            catch (ClassNotFoundException e)
            {
                //Well I guess we don't have that class...
            }
        }
        if ((encoding & FLAG_SIZE) != 0)
        {
                short width = in.readShort();
                short height = in.readShort();
                state.size = new Dimension(width, height);
        }
    }

    /**
     * Array markers are stripped first, so "[[Ljava.util.Date;" becomes "java.util.Date". A single
     * letter left over, as in "[I", is a primitive array and is allowed.
     */
    private static boolean isAllowedClass(String name)
    {
        String n = name;
        if (n.startsWith("["))
        {
            while (n.startsWith("["))
                n = n.substring(1);
            if (n.length() == 1)
                return true; // primitive array
            if (n.startsWith("L") && n.endsWith(";"))
                n = n.substring(1, n.length() - 1);
        }
        // Any other name is allowed only if it is in the java.lang, java.util, java.awt or
        // com.lorromex packages.
        return n.startsWith("java.lang.") || n.startsWith("java.util.")
                || n.startsWith("java.awt.") || n.startsWith("com.lorromex.");
    }

    @Override
    public TimedFrame withCursor(Object o, long positionMS)
    {
        // The cursor object must be a MouseRecord, or the cast throws ClassCastException.
        return create((MouseRecord)o, positionMS);
    }


}

/*
 * Pairs a MouseState with a millisecond timestamp as a TimedValue and stores it as a compact
 * binary record. writeTo emits a flags byte, the button ordinal, two zero bytes, the timestamp as
 * an int, and x and y as shorts. It then writes whichever optional parts the flags mark: settings,
 * a Java-serialized key list and a size. readFrom reads the same layout in the same order, and the
 * keys go through a stream that resolves classes only from a few package prefixes.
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

public class MouseEvent2 implements TimedValue {

	private long positionMS;
	private MouseState state;

	/**
	 * These are bit flags in the first byte, and each one marks one optional trailing section.
	 */
	private static byte FLAG_DETAIL = 1;
	private static byte FLAG_KEYS = 2;
	private static byte FLAG_SIZE = 4;


	public MouseEvent2(MouseState state, long positionMS) {
		this.state = state;
		this.positionMS = positionMS;
	}

	public MouseEvent2(DataInputStream input) throws IOException {
		readFrom(input);
	}

	@Override
	public long getTimestamp() {
		return positionMS;
	}

	@Override
	public MouseState getValue() {
		return state;
	}

	public TimedValue copyWith(MouseState state, long positionMS) {
		return new MouseEvent2(state, positionMS);
	}
	
	@Override
	public TimedValue withTimestamp(long positionMS) {
		return copyWith(state, positionMS);
	}

	@Override
	public String toString() {
		return "positionMS: " + positionMS + " x: " + state.x + " y:" + state.y + " ba:" + state.buttonAction + " keys:" + (state.keys == null ? 0 : state.keys.size());
	}

	public void writeTo(DataOutputStream output) throws IOException {
		// header flags tell which optional parts follow
		byte flags = 0;
		if (state.settings != null) {
			flags |= FLAG_DETAIL;
		}
		if (state.keys != null) {
			flags |= FLAG_KEYS;
		}
		if (state.size != null) {
			flags |= FLAG_SIZE;
		}
		
		output.writeByte(flags);
		output.writeByte(state.buttonAction.ordinal());
		output.writeByte(0);
		output.writeByte(0);
		// The timestamp is narrowed to an int, so it holds about 24.8 days of milliseconds; x, y
		// and the size fields are narrowed to shorts, with a range of -32768 to 32767.
		output.writeInt((int)positionMS);
		output.writeShort(state.x);
		output.writeShort(state.y);
		
		if (state.settings != null) {
			state.settings.writeTo(output);
		}
		
		if (state.keys != null) {
			// Each key list gets its own object stream header, which the fresh ObjectInputStream
			// created in readFrom expects to find.
			ObjectOutputStream objectOutput = new ObjectOutputStream(output);
			objectOutput.writeObject(state.keys);
		}

		if (state.size != null) {
			output.writeShort(state.size.width);
			output.writeShort(state.size.height);
		}
	}
	
	private void readFrom(DataInputStream input) throws IOException {
		byte flags = input.readByte();
		// An out-of-range ordinal throws ArrayIndexOutOfBoundsException, so the writer and the
		// reader must share the enum's order.
		CapturedMouse$ButtonAction ba = CapturedMouse$ButtonAction.values()[input.readByte()];
		input.readByte();
		input.readByte();
		positionMS = input.readInt();
		short x = input.readShort();
		short y = input.readShort();
		state = new MouseState(x, y, ba);
		
		if ((flags & FLAG_DETAIL) != 0) {
			state.settings = new CompositeSettings(input);
		}

		if ((flags & FLAG_KEYS) != 0) {
			ObjectInputStream objectInput = openKeysInput(input);
			// A ClassNotFoundException leaves keys null, as if no keys had been written.
			try {
				state.keys = (List)objectInput.readObject();
			} catch (ClassNotFoundException e) {
				// ignore
			}
		}

		if ((flags & FLAG_SIZE) != 0) {
			state.size = new Dimension(input.readShort(), input.readShort());
		}
	}

	private static ObjectInputStream openKeysInput(DataInputStream input) throws IOException {
		return new ObjectInputStream(input) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				int dims = 0;
				// Array brackets and the L...; wrapper are stripped before the prefix check:
				// "[Ljava.lang.String;" checks java.lang.String and passes, while "[I" has no
				// wrapper and is resolved directly.
				while (dims < name.length() && name.charAt(dims) == '[') {
					dims++;
				}
				String element = name.substring(dims);
				if (dims > 0) {
					if (element.startsWith("L") && element.endsWith(";")) {
						element = element.substring(1, element.length() - 1);
					} else {
						return super.resolveClass(desc);
					}
				}
				if (element.startsWith("java.lang.") || element.startsWith("java.util.") || element.startsWith("com.lorromex.")) {
					return super.resolveClass(desc);
				}
				throw new InvalidClassException(name, "Unexpected class in mouse event keys");
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("Unexpected proxy class in mouse event keys");
			}
		};
	}

	@Override
	public TimedValue withValueAndTime(Object value, long timestamp) {
		return copyWith((MouseState)value, timestamp);
	}

}

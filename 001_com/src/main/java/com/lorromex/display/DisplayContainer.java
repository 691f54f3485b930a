/*
 * Builds a player's control strip inside the given container, with the video image area in the
 * centre and a skinned toolbar below it. The toolbar items come from numbered settings and are
 * drawn into an off-screen image that the panel copies when it paints. Trim marks passed in set a
 * lead trim (a mark starting at zero) and a tail trim, and the total shown and each seek target
 * are shifted by them. renderBuffer, getControlAt, getControlOffset and fillRemainingWidth each
 * repeat the same left-to-right layout walk, so controls and spacings must stay index-aligned and
 * the walks must change together. Mouse, key, state, playback-time and resize events reach this
 * object through handler objects built with a reference to it.
 */
package com.lorromex.display;

import com.lorromex.PlayImageContainer;
import com.lorromex.TimedValue;
import com.lorromex.common.GlobalKeys;
import com.lorromex.common.Log;
import com.lorromex.common.MarkPositions;
import com.lorromex.common.MarkPositions$Mark;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DisplayContainer {
	/**
	 * The skin must be loaded before buildControls and the panel are created, because both read
	 * its height, and the controls must exist before renderBuffer walks them.
	 */
	public DisplayContainer(Container container, FrameDisplayProperties properties, long l, long l1, Dimension dimension, MarkPositions markpositions, final PlaybackControl play) {
		cuePoints = new ArrayList();
		pendingSeekMS = -1L;
		pixelToTimeMap = new HashMap();
		showTimeOverlay = false;
		parent = container;
		settings = properties;
		positionMS = l;
		totalMS = l1;
		playback = play;
		if (markpositions != null) {
			MarkPositions$Mark mark;
			// A mark at 0 ms sets the lead trim length; any other mark sets the tail trim start
			// and length. A later mark of either kind overwrites an earlier one.
			for (Iterator iterator = markpositions.getMarks().iterator(); iterator.hasNext(); ) {
				mark = (MarkPositions$Mark) iterator.next();
				if (mark.startMS == 0L) {
					leadTrimInt = (int) mark.lenMS;
					leadTrimMS = mark.lenMS;
				} else {
					tailTrimStartMS = mark.startMS;
					tailTrimInt = (int) mark.lenMS;
				}
			}

		}
		
		// Stores each frame's timestamp in playbackPosMS before the normal frame handling, so the
		// latest playback time can be read from this object.
		imageContainer = new PlayImageContainer() {
			@Override
			public void setFrame(TimedValue timedvalue) {
				playbackPosMS = timedvalue.getTimestamp();
				super.setFrame(timedvalue);
			}
		};

		imageContainer.setPaused(true);
		skin = settings.getSkin("playercontrols", true);
		// When this setting is on, the constructor ends by installing the pause overlay decorator
		// on the image area.
		showTimeOverlay = properties.getBoolean("playercontrols", "timeoverlay", Boolean.valueOf(false));
		playerSize = dimension;
		buildControls();
		controlsPanel = new Panel() {
			// Calling paint directly from update skips AWT's background clear, so the buffered
			// strip is copied without flicker.
			@Override
			public void update(Graphics g)
			{
				paint(g);
			}

			@Override
			public void paint(Graphics g)
			{
				// With no Graphics there is nothing to draw into, and drawImage would fail.
				if (g == null)
					return;
				// The buffer is rebuilt here only when the panel size has changed; any other state
				// change appears only after something calls renderBuffer and then repaints.
				if (DisplayContainer.this.buffer == null
						|| DisplayContainer.this.buffer.getWidth() != getWidth()
						|| DisplayContainer.this.buffer.getHeight() != getHeight())
				{
					DisplayContainer.this.renderBuffer();
				}
				g.drawImage(DisplayContainer.this.buffer, 0, 0, null);
			}

			// the height always follows the skin
			@Override
			public void setSize(int i, int j)
			{
				super.setSize(i, skin.getSize().height);
			}
		};

		final ToolbarMouseHandler mouseHandler = new ToolbarMouseHandler(this);
		controlsPanel.addMouseListener(mouseHandler);
		controlsPanel.addMouseMotionListener(mouseHandler);
		// The listener is registered globally and kept in keyHandler, so the same instance remains
		// reachable later.
		keyHandler = new PlayerKeyListener(this);
		GlobalKeys.addKeyListener(keyHandler);
		// The width is kept at least 1 because the parent may not be laid out yet; the height
		// always comes from the skin.
		Dimension controlsSize = new Dimension(Math.max(1, parent.getWidth()), skin.getSize().height);
		Log.debug((Object) ("Player controls size: " + controlsSize));
		controlsPanel.setSize(controlsSize.width, controlsSize.height);
		controlsPanel.setPreferredSize(controlsSize);
		imageContainer.setPreferredSize(playerSize);
		Log.debug((Object) ("Player image size: " + playerSize));
		parent.setLayout(new BorderLayout(0, 0));
		parent.add(imageContainer, "Center");
		parent.add(controlsPanel, "South");
		parent.setBackground(Color.GRAY);
		// The buffer is built once before validate, so the first paint has an image to copy even
		// if the panel size does not change.
		renderBuffer();
		parent.validate();
		controlsPanel.repaint();
		// The listener is kept in stateListener, so the same instance can be handed back to the
		// settings later.
		settings.addStateListener(stateListener = new StateHandler(this));
		play.attachPlayer(imageContainer, new PlaybackTimeListener(this));
		imageContainer.setResizeListener(new ControlsResizer(this));
		if (showTimeOverlay)
			startPlayback();
	}

	/**
	 * Queues a DisposeTask on the AWT event thread instead of running it on the caller's thread;
	 * the call returns at once.
	 */
	public void updateLater() {
		EventQueue.invokeLater(new DisposeTask(this));
	}

	/**
	 * Gives the length between the trims in whole seconds, rounding up only when more than 100 ms
	 * is left over: 65,150 ms gives 66 and 65,080 ms gives 65.
	 */
	public int getTotalSeconds() {
		long l = (totalMS - leadTrimInt) - tailTrimInt;
		int i = (int) (l / 1000L);
		if (l % 1000L > 100L)
			i++;
		return i;
	}

	/**
	 * Queues a ResetCountersTask on the AWT event thread and returns at once.
	 */
	public void resetLater() {
		EventQueue.invokeLater(new ResetCountersTask(this));
	}

	/**
	 * Rebuilds controls and spacings from "item0.id", "item1.id" and so on, stopping at the first
	 * missing index. Each item's type picks its text and click handler, and an unknown type throws
	 * IllegalArgumentException. Both lists are cleared first, so a rebuild does not duplicate
	 * entries.
	 */
	final void buildControls() {
		controls.clear();
		spacings.clear();
		// Spacing values must parse as integers, both here and for each item's own space value;
		// Integer.valueOf throws NumberFormatException otherwise.
		final int defaultSpacing = Integer.valueOf(settings.getString("playercontrols", "itemspacing", "5")).intValue();
		int i = 0;
		String s;
		while ((s = settings.getProperty("playercontrols", "item" + i + ".id")) != null) {
			ToolbarButton toolbarbutton = new ToolbarButton("item." + s, settings);
			String s1 = toolbarbutton.getType();
			// Type names are matched ignoring case. PositionTime and PositionSlider both get the
			// current position and the total with both trims removed as their text.
			if (s1.equalsIgnoreCase("PlayButton"))
				toolbarbutton.setClickHandler(new PlayerPositionListener(this));
			else
				if (s1.equalsIgnoreCase("PauseButton"))
					toolbarbutton.setClickHandler(new TimerStopAction(this));
				else
					if (s1.equalsIgnoreCase("PositionTime"))
						toolbarbutton.updateText(new String[] {
							formatCurrentTime(positionMS, toolbarbutton), formatTotalTime((totalMS - leadTrimInt) - tailTrimInt, toolbarbutton)
						});
					else
						if (s1.equalsIgnoreCase("EmptySpace")) {
							// EmptySpace has no text and is enabled, so renderBuffer stretches it
							// over whatever width the other items leave.
							toolbarbutton.updateText(new String[0]);
							toolbarbutton.setEnabled(true);
						} else
							if (s1.equalsIgnoreCase("PlaceHolder"))
							  toolbarbutton.updateText(new String[0]);
							else
								if (s1.equalsIgnoreCase("ControlButton")) {
									String s2 = settings.getProperty(toolbarbutton.getKey(), "controlId");
									toolbarbutton.updateText(new String[0]);
									// The control id comes from the button's own settings key and
									// is passed to PlayerStateUpdater unchanged.
									toolbarbutton.setClickHandler(new PlayerStateUpdater(this, s2));
								} else
									if (s1.equalsIgnoreCase("PositionSlider")) {
										toolbarbutton.updateText(new String[] {
											formatCurrentTime(positionMS, toolbarbutton), formatTotalTime((totalMS - leadTrimInt) - tailTrimInt, toolbarbutton)
										});
										FrameSkin subMinMark = settings.getSkin(toolbarbutton.getKey() + ".timemark.submin", false);
										FrameSkin minMark = settings.getSkin(toolbarbutton.getKey() + ".timemark.min", false);
										Font font = settings.getFont(toolbarbutton.getKey() + ".timemark.min");
										Color color = settings.getColor(toolbarbutton.getKey(), "timemark.min.font.color");
										FrameSkin fillSkin = settings.getSkin(toolbarbutton.getKey() + ".fill", false);
										FrameSkin headSkin = settings.getSkin(toolbarbutton.getKey() + ".head", false);
										FrameSkin underLeft = settings.getSkin(toolbarbutton.getKey() + ".under.left", false);
										FrameSkin underRight = settings.getSkin(toolbarbutton.getKey() + ".under.right", false);
										FrameSkin underFill = settings.getSkin(toolbarbutton.getKey() + ".under.fill", false);
										// The three under skins count as present only when all of
										// them were found.
										boolean hasUnder = underLeft != null && underRight != null && underFill != null;
										// These are the widths of the normal skin's left and right
										// caps, and they are passed to both the painter and the
										// trim drag handler.
										int j = toolbarbutton.getNormalSkin().getLeft().getWidth(null);
										int k = toolbarbutton.getNormalSkin().getRight().getWidth(null);
										toolbarbutton.setDecorator(new PositionSliderPainter(this, j, k, underLeft, underFill, fillSkin, headSkin, subMinMark, minMark, font, color, underRight));
										toolbarbutton.setClickHandler(new SliderDragListener(this, toolbarbutton));
										toolbarbutton.setClickHandler(new TrimDragHandler(this, toolbarbutton, j, k, hasUnder));
										// Being enabled makes the slider take the width left over
										// by the other items.
										toolbarbutton.setEnabled(true);
									} else
										if (s1.equalsIgnoreCase("ResetTrim"))
											toolbarbutton.setClickHandler(new ResetHandler(this));
										else
											if (s1.equalsIgnoreCase("SizeSelect")) {
												// sizeMap maps option names to sizes; sizeList keeps
												// the names in configuration order, which the
												// HashMap does not.
												final Map sizeMap = new HashMap();
												final List<String> sizeList = new ArrayList<String>();

												// The current image area is the parent's size minus
												// the toolbar height.
												Dimension displaySize = parent.getSize();
												displaySize.height -= skin.getSize().height;

												Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
												int selectIndex = 0;

												String selectName;
												// Options are read from "<key>.select0",
												// "<key>.select1" and so on until a name is missing,
												// and each option also needs a size value.
												while ((selectName = settings.getProperty(toolbarbutton.getKey() + ".select" + selectIndex, "name")) != null) {
													String sizeSpec = settings.getProperty(toolbarbutton.getKey() + ".select" + selectIndex, "size");
													selectIndex++;
													Dimension selectSize = null;

													// A size is one of FULLSCREEN (the screen size),
													// FULLSIZE (the original player size), "W x H" with
													// optional spaces around the x, or a single number.
													if (sizeSpec.equalsIgnoreCase("FULLSCREEN")) {
														selectSize = screenSize;
													} else if (sizeSpec.equalsIgnoreCase("FULLSIZE")) {
														selectSize = new Dimension(playerSize);
													} else {
														String parts[] = sizeSpec.split("\\s*x\\s*");
														if (parts.length == 1) {
															// a single value is either a scale factor or a width
															int width;
															// A single value starting with 0 or '.' is a scale
															// factor; any other single value is a width, and the
															// height keeps the player's aspect ratio. With a
															// 640x480 player, "0.5" gives 320x240 and "400"
															// gives 400x300.
															if (sizeSpec.startsWith("0") || sizeSpec.startsWith(".")) {
																float f = Float.parseFloat(sizeSpec);
																width = (int) ((float) playerSize.width * f);
															} else {
																width = Integer.valueOf(sizeSpec).intValue();
															}
															float f1 = (1.0F * (float) width) / (float) playerSize.width;
															selectSize = new Dimension(width, (int) ((float) playerSize.height * f1));
														} else {
															selectSize = new Dimension(Integer.valueOf(parts[0]).intValue(), Integer.valueOf(parts[1]).intValue());
														}
													}

													// Options as wide or as tall as the player are
													// dropped, unless the size text is exactly
													// "FULLSIZE".
													if ((selectSize.width >= playerSize.width || selectSize.height >= playerSize.height) && !sizeSpec.equals("FULLSIZE")) {
														Log.debug((Object) ("Ignoring size select that is too big or equal to current display: " + selectName));
													} else {
														sizeMap.put(selectName, selectSize);
														sizeList.add(selectName);
													}
												}

												// The control is added only when at least two
												// options remain. Its label is the current size as
												// "W x H", replaced by an option's name when that
												// option's size equals the current size.
												if (!sizeMap.isEmpty() && sizeMap.size() != 1) {
													toolbarbutton.updateText(new String[] {
														(new StringBuilder()).append(displaySize.width).append(" x ").append(displaySize.height).toString()
													});
													for (Iterator<Map.Entry> entries = sizeMap.entrySet().iterator(); entries.hasNext();) {
														Map.Entry entry = (Map.Entry) entries.next();
														if (((Dimension) entry.getValue()).equals(displaySize))
															toolbarbutton.updateText(new String[] {
																(String)entry.getKey()
															});
													}

													toolbarbutton.setClickHandler(new SizeSelectionHandler(this, toolbarbutton, sizeList, sizeMap, toolbarbutton));
												} else {
													Log.debug((Object) "Not adding SizeSelect there are no params set or there is only fullsize.");
													// Skipping adds neither a control nor a spacing, so
													// the two lists stay aligned; the index still
													// advances so that the next item is read.
													i++;
													continue;
												}
											} else
												throw new IllegalArgumentException((new StringBuilder()).append("Control type isn't recognized: ").append(s1).toString());
			// Spacing N is read after control N in every layout walk, so the two lists must grow
			// together.
			controls.add(toolbarbutton);
			// An item's own "itemN.space" value overrides the default spacing.
			spacings.add(Integer.valueOf(settings.getString("playercontrols", "item" + i + ".space", String.valueOf(defaultSpacing))));
			i++;
		}
	}

	/**
	 * Returns the time of the slider mark at or beside pixel i, taken from pixelToTimeMap, plus
	 * the lead trim; any other pixel returns the fallback l.
	 */
	private long timeForPixel(long l, int i) {
		if (pixelToTimeMap.containsKey(i))
		{
			return leadTrimInt + ((Long)pixelToTimeMap.get(i)).longValue();
		}
		return l;
	}

	/**
	 * Drops any pending seek, subtracts the lead trim from l, clamps the result at 0 and, when a
	 * tail start is set, below that start, then asks playback to skip there. For example, l of
	 * 5,000 with a 2,000 ms lead trim skips to 3,000.
	 */
	private long seekTo(long l, boolean flag)
	{
		pendingSeekMS = -1L;
		long l1 = Math.max(0L, l - leadTrimMS);
		if (tailTrimStartMS > 0L)
		{
			l1 = Math.min(l1, tailTrimStartMS - 1L);
		}
		return playback.skip(l1, flag);
	}

	/**
	 * Drops any pending seek. If a lead trim was already set, it first calls
	 * playback.setDuration(0); a positive i then passes a range of i ms starting at 0, and i is
	 * stored as the new lead trim.
	 */
	private void setLeadTrim(int i)
	{
		pendingSeekMS = -1L;
		if (leadTrimMS != 0L)
		{
			playback.setDuration(0L);
		}
		if (i > 0)
		{
			playback.setRange(0L, i);
		}
		leadTrimMS = i;
	}

	/**
	 * Follows the same pattern at the end: the old tail start goes to setDuration, a positive i
	 * passes the last i ms as a range, and the start becomes totalMS - i (60,000 - 5,000 =
	 * 55,000). With i equal to 0 the start becomes totalMS, not 0.
	 */
	private void setTailTrim(int i)
	{
		pendingSeekMS = -1L;
		if (tailTrimStartMS != 0L)
		{
			playback.setDuration(tailTrimStartMS);
		}
		if (i > 0)
		{
			playback.setRange(totalMS - i, i);
		}
		tailTrimStartMS = totalMS - i;
	}

	/**
	 * Paints the skin border, then each control from left to right starting after the skin's left
	 * image. Each control is centred vertically and the walk advances by its width plus its
	 * spacing; enabled controls are first resized to the leftover width. buffer is assigned only
	 * at the end, so it only ever holds a finished image.
	 */
	final void renderBuffer()
	{
		// Image type 1 is TYPE_INT_RGB, and the width is kept at least 1 because BufferedImage
		// rejects a zero width.
		BufferedImage bufferedimage = new BufferedImage(Math.max(1, controlsPanel.getWidth()), controlsPanel.getHeight(), 1);
		Graphics2D graphics2d = (Graphics2D)bufferedimage.getGraphics();
		graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		skin.paintBorder(graphics2d, 0, 0, controlsPanel.getWidth(), controlsPanel.getHeight());
		int i = skin.getLeft() == null ? 0 : skin.getLeft().getWidth(null);
		int index = 0;
		for (Iterator iterator = controls.iterator(); iterator.hasNext();)
		{
			ToolbarButton toolbarbutton = (ToolbarButton)iterator.next();
			if (toolbarbutton.isEnabled())
			{
				fillRemainingWidth(toolbarbutton);
			}
			// The vertical offset centres the control: a 40 px skin with a 30 px control gives 5.
			int j = (skin.getSize().height - toolbarbutton.getSize().height) / 2;
			graphics2d.translate(i, j);
			toolbarbutton.paint(graphics2d);
			graphics2d.translate(-i, -j);
			i += toolbarbutton.getSize().width + ((Integer)spacings.get(index++)).intValue();
		}

		graphics2d.dispose();
		buffer = bufferedimage;
	}

	/**
	 * Repeats renderBuffer's layout walk to find the control under point. A control without an
	 * action counts as a miss, and a point between or after the controls returns null.
	 */
	private ToolbarButton getControlAt(Point point)
	{
		int i = skin.getLeft() == null ? 0 : skin.getLeft().getWidth(null);
		int index = 0;
		for (Iterator iterator = controls.iterator(); iterator.hasNext();)
		{
			ToolbarButton toolbarbutton = (ToolbarButton)iterator.next();
			int j = (skin.getSize().height - toolbarbutton.getSize().height) / 2;
			Rectangle rectangle = new Rectangle(new Point(i, j), toolbarbutton.getSize());
			if (rectangle.contains(point))
			{
				return toolbarbutton.hasAction() ? toolbarbutton : null;
			}
			i += toolbarbutton.getSize().width + ((Integer)spacings.get(index++)).intValue();
		}

		return null;
	}

	/**
	 * Returns the control's panel offset moved by the panel's screen location; getLocationOnScreen
	 * requires the panel to be showing.
	 */
	private Point getScreenPosition(ToolbarButton toolbarbutton)
	{
		Point point = controlsPanel.getLocationOnScreen();
		Point offset = getControlOffset(toolbarbutton);
		offset.translate(point.x, point.y);
		return offset;
	}

	/**
	 * Uses the same walk to return the control's top-left corner in panel coordinates, or null
	 * when the button is not in controls. Controls are matched by identity.
	 */
	Point getControlOffset(ToolbarButton toolbarbutton)
	{
		int i = skin.getLeft() == null ? 0 : skin.getLeft().getWidth(null);
		int index = 0;
		for (Iterator iterator = controls.iterator(); iterator.hasNext();)
		{
			ToolbarButton other = (ToolbarButton)iterator.next();
			if (other != toolbarbutton)
			{
				i += other.getSize().width + ((Integer)spacings.get(index++)).intValue();
				continue;
			}
			int j = (skin.getSize().height - other.getSize().height) / 2;
			return new Point(i, j);
		}
		return null;
	}

	/**
	 * Sets the width to the panel width minus the skin's side images, every other control's width
	 * and every spacing, including the button's own spacing and the last one. For example, an 800
	 * px panel with 10 px side images, 300 px of other controls and four 5 px spacings gives 800 -
	 * 340 = 460.
	 */
	private void fillRemainingWidth(ToolbarButton toolbarbutton)
	{
		int i = skin.getLeft() == null ? 0 : skin.getLeft().getWidth(null);
		int index = 0;
		for (Iterator iterator = controls.iterator(); iterator.hasNext();)
		{
			ToolbarButton other = (ToolbarButton)iterator.next();
			if (other != toolbarbutton)
			{
				i += other.getSize().width;
			}
			i += ((Integer)spacings.get(index++)).intValue();
		}
		if (skin.getRight() != null)
		{
			i += skin.getRight().getWidth(null);
		}
		toolbarbutton.setWidth(controlsPanel.getWidth() - i);
	}

	private String formatCurrentTime(long i, ToolbarButton toolbarbutton)
	{
		// Times up to one hour (3,600,000 ms) read the "format" key and longer ones read
		// "format.withhours"; the fallback pattern is "%2d:%02d".
		String fmt = i > 3600000L ? "format.withhours" : "format";
		fmt = settings.getString(toolbarbutton.getKey()
        + ".current", fmt, "%2d:%02d");

		return formatTime(i, fmt);
	}

	private String formatTotalTime(long i, ToolbarButton toolbarbutton)
	{
		String fmt = i > 3600000L ? "format.withhours" : "format";
		fmt = settings.getString(toolbarbutton.getKey()+ ".total", fmt, "%d:%02d");
		// The total is rounded by adjustTotalTime before formatting, while the current time is
		// not.
		return formatTime(adjustTotalTime(i, toolbarbutton), fmt);
	}

	// rounds up to the next whole second when the total format has no fraction field
	private long adjustTotalTime(long l, ToolbarButton toolbarbutton) {
		String s = settings.getString(toolbarbutton.getKey() + ".total", "format", "%2d:%02d");
		// Counts '%' signs: "%2d:%02d" splits into three pieces, which means two fields, so 65,150
		// ms rounds to 66,000. A remainder of 100 ms or less is kept as it is.
		int i = s.split("%").length - 1;
		if (i == 2 && l % 1000L > 100L)
			return (l / 1000L) * 1000L + 1000L;
		else
			return l;
	}

	/**
	 * Splits l into minutes, seconds and tenths, and at 60 minutes or more also splits off hours
	 * and passes them first. 3,725,400 ms gives 1, 2, 5, 4, and 65,400 ms gives 1, 5, 4.
	 * String.format ignores any arguments the pattern does not use.
	 */
	private String formatTime(long l, String s) {
		int timeIntSecs = (int) l / 1000;
		int timeSeconds = timeIntSecs % 60;
		int i = timeIntSecs / 60;
		int j = (int) (l % 1000L) / 100;
		int hours = 0;
		if (i >= 60) {// minutes
			hours = i / 60;
			i %= 60;
			return String.format(s, new Object[] {Integer.valueOf(hours), Integer.valueOf(i), Integer.valueOf(timeSeconds),Integer.valueOf(j)});
		}

		return String.format(s, new Object[] {Integer.valueOf(i), Integer.valueOf(timeSeconds), Integer.valueOf(j)});
	}

	/**
	 * Installs the pause overlay decorator on the image area and requests a repaint so that it
	 * shows straight away.
	 */
	private void startPlayback() {
		imageContainer.setDecorator(new PauseLabelOverlay(this));
		imageContainer.scheduleRepaint();
	}

	/**
	 * Works like formatTime but with fixed patterns: hours are split off only above 60 minutes,
	 * and tenths are added when flag is set. 3,725,400 ms gives "1:02:05.4", or "1:02:05" without
	 * the flag.
	 */
	private String formatTimestamp(long l, boolean flag) {
		int i = (int) l / 1000;
		int j = i % 60;
		int k = i / 60;
		int m = (int) (l % 1000L) / 100;
		int n = 0;
		if (k > 60) {
			n = k / 60;
			k %= 60;
			return !flag ? String.format("%d:%02d:%02d", new Object[] {Integer.valueOf(n), Integer.valueOf(k), Integer.valueOf(j)})
					: String.format("%d:%02d:%02d.%d", new Object[] {Integer.valueOf(n), Integer.valueOf(k), Integer.valueOf(j), Integer.valueOf(m)});
		} else {
			return !flag ? String.format("%d:%02d", new Object[] {Integer.valueOf(k), Integer.valueOf(j)})
					: String.format("%d:%02d.%d", new Object[] {Integer.valueOf(k), Integer.valueOf(j), Integer.valueOf(m)});
		}
	}

	Container parent;
	Container controlsPanel;
	FrameDisplayProperties settings;
	FrameSkin skin;
	List controls = new ArrayList();
	List spacings = new ArrayList();
	/**
	 * Off-screen image of the whole strip, which the panel copies when it paints.
	 */
	BufferedImage buffer;
	PlaybackControl playback;
	PlayImageContainer imageContainer;
	long positionMS;
	long totalMS;
	/**
	 * The display and the totals use these trim lengths, while seekTo and the trim setters use
	 * leadTrimMS and tailTrimStartMS.
	 */
	int leadTrimInt = 0;
	int tailTrimInt = 0;
	private long leadTrimMS = 0L;

	private long tailTrimStartMS = 0L;
	/**
	 * Left edge and width, in pixels, of the slider track between the trims, written by the slider
	 * painter on each paint.
	 */
	int trimLeftX;
	int trimWidth;
	PlayerControls$Dragging dragging;
	int pendingX;
	int pendingY;
	boolean trimming;
	boolean seeking;
	long dragPosMS;
	long dragEndMS;
	Point lastMousePoint;
	/**
	 * A value of -1 means no seek is pending; seekTo and both trim setters reset it to -1.
	 */
	long pendingSeekMS;
	long playbackPosMS;
	List cuePoints;
	private Dimension playerSize;
	StateListener stateListener;
	KeyListener keyHandler;
	/**
	 * Maps each slider mark's pixel x, and x-1 and x+1, to its time counted from the lead trim;
	 * rebuilt on each slider paint.
	 */
	Map pixelToTimeMap;
	Rectangle dragBounds;
	/**
	 * Playhead x in panel coordinates from the most recent slider paint.
	 */
	int playheadX;
	boolean showTimeOverlay;
}

/*
 * Loads display settings from a classpath properties file plus an optional language-specific file,
 * then answers typed lookups (strings, numbers, colors, fonts, images, sizes, text) for a
 * component and property under the current state, variant, profile and platform. Every typed
 * getter goes through getString, which tries the variant-suffixed name first, delegates the key
 * search to findValue, then follows "som." references or expands $(...) placeholders. setState
 * changes the state that later lookups use and tells registered listeners synchronously.
 * renderBackground builds an ImageSet from several image properties, can draw wrapped text onto
 * the centre image, and keeps non-null results in a static map shared by all instances.
 */
package com.lorromex.display;

import com.lorromex.common.ImageUtils;
import com.lorromex.common.Logger;
import com.lorromex.common.OsInfo;
import com.lorromex.common.UrlUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves display properties by key "som.<state>.<component>.<property>", preferring variant,
 * profile, state and platform-specific entries, and caches rendered backgrounds per instance.
 */
public class DisplayProperties {
	
	/**
	 * Raw key/value store; the base file is loaded first and the locale file second so its keys
	 * override, and setProperty writes here directly.
	 */
	protected Properties properties;
	/**
	 * Additions mutate this list in place, but removal swaps in a copy, so a notification loop
	 * already iterating the old list is not disturbed.
	 */
	private List listeners = new ArrayList();
	/**
	 * Its name() is part of every state-specific key and of the background cache key, so it must
	 * be non-null before any lookup runs.
	 */
	private Enum state;
	
	/**
	 * When set, getString first looks up the property with "." plus this variant's name appended.
	 */
	protected Enum variant;
	/**
	 * Holds ".mac", ".win" or ".linux", appended to property names so platform-specific entries
	 * can override plain ones.
	 */
	private String platformSuffix;
	/**
	 * Inserted as "pro<n>." before the state name in lookup keys; it starts at 0, so "pro0" keys
	 * are tried until setProfile is called.
	 */
	private int profile;
	
	/**
	 * Shared by every instance and keyed by instance, profile, state, variant and component.
	 */
	private static Map cache = new ConcurrentHashMap();
	/**
	 * Read once when the class loads, so later changes to the default locale do not change which
	 * locale file a new instance picks.
	 */
	private static String language = Locale.getDefault().getLanguage();
	

	/**
	 * Names are resolved relative to FrameDisplayProperties; the stream is closed straight away,
	 * and any exception is logged and reported as not found.
	 */
	public static boolean resourceExists(String name) {
		boolean found = false;
		InputStream stream = null;
		
		try {
			stream = FrameDisplayProperties.class.getResourceAsStream(name);
			if (stream == null == false) {
				found = true;
				stream.close();
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		
		return found;
	}
	
	public static void clearCache() {
		cache.clear();
	}
	
	/**
	 * The locale file name swaps ".properties" for "_<language>.properties", e.g. "/x.properties"
	 * becomes "/x_de.properties" for German; it is loaded after the base file so matching keys are
	 * overwritten.
	 */
	public DisplayProperties(String fileName, Enum initialState) {
		state = initialState;
		properties = new Properties();
		
		if (OsInfo.isMacOsX()) {
			platformSuffix = ".mac";
		} else if (OsInfo.isWindows()) {
			platformSuffix = ".win";
		} else {
			platformSuffix = ".linux";
		}

		loadProperties(fileName);
		
		String localFileName = fileName.replace(".properties", "_" + language + ".properties");
		if (resourceExists(localFileName)) {
			Logger.info("Loading locale properties from: " + localFileName);
			loadProperties(localFileName);
		} else {
			Logger.info("No locale properties found: " + localFileName);
		}
	}
	
	/**
	 * Resolves the name relative to the runtime class, so a subclass finds relative names in its
	 * own package; a missing or unreadable file is only logged, and entries already loaded stay in
	 * place.
	 */
	protected void loadProperties(String fileName) {
		try {			
			InputStream stream = getClass().getResourceAsStream(fileName);
			if (stream == null) {
				Logger.info("Failed to find properties at classpath: " + fileName);
			} else {
				properties.load(stream);
			}
		} catch (Exception e) {
			Logger.info("Failed to load properties at: " + fileName);
			Logger.error(e);
		}
	}
	
	public void setProfile(int profileNumber) {
		profile = profileNumber;
	}
	
	public int getProfile() {
		return profile;
	}
	
	public void setProperty(String name, String value) {
		properties.put(name, value);
	}
	
	public void setState(Enum newState) {
		setState(newState, null);
	}
	
	/**
	 * The variant is replaced before the comparison, so a call that changes only the variant still
	 * notifies listeners, and the one-argument form clears any variant. Listeners get only the new
	 * state, on the calling thread.
	 */
	public void setState(Enum newState, Enum newVariant) {
		Enum oldVariant = variant;
		variant = newVariant;
		
		if ((newState == state) && (oldVariant == variant)) {
			return;
		}
		
		state = newState;
		Iterator it = listeners.iterator();
		while (it.hasNext()) {
			((StateChangeListener) it.next()).onStateChanged(state);
		}
	}
	
	public Enum getState() {
		return state;
	}
	
	public Enum getVariant() {
		return variant;
	}
	
	public void addListener(StateChangeListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(StateChangeListener listener) {
		List newListeners = new ArrayList(listeners);
		newListeners.remove(listener);
		listeners = newListeners;
	}
	
	private String stateKey(String component, String property) {
		return buildKey(state.name(), component, property);
	}

	private String buildKey(String stateName, String component, String property) {
		String key = "som." + stateName + "." + component + "." + property;
		return key;
	}
	
	
	/**
	 * Throws only when required is set and value is null; otherwise the value, null included, is
	 * passed through.
	 */
	private Object requireValue(Object value, boolean required, String key) {
		if ((value == null) && required) {		
			throw new IllegalStateException("Missing required display property: " + key);
		}
		
		return value;
	}
	
	public String getString(String component, String property) {
		return getString(component, property, (String) null);
	}
	
	/**
	 * Resolution order is the variant-suffixed property, then the plain property, then the
	 * default. A value starting with "som." is treated as a full key and that key's raw entry (or
	 * the default) is returned, with no platform, state, profile or placeholder handling; other
	 * values have their $(...) placeholders expanded.
	 */
	public String getString(String component, String property, String defaultValue) {
		String value = null;
		
		if (variant != null) {
			value = findValue(component, property + "." + variant.name());
		}
		
		if (value == null) {
			value = findValue(component, property);
		}
		
		if ((value != null) && value.startsWith("som.")) {
			return properties.getProperty(value, defaultValue);
		} else if (value != null) {
			// Lookup variables.
			value = interpolate(value);
		}
		
		// Default.
		if (value == null) {
			value = defaultValue;
		}
		
		return value;
	}

	/**
	 * Each $(component.property) or $(som.state.component.property) token is replaced by getString
	 * for that component and property under the current state, so the state part of the long form
	 * is ignored; "$(som.x.button.font.color)" becomes component "button", property "font.color".
	 * A token that resolves to nothing stays as written because it is its own default, and a token
	 * without enough dots throws ArrayIndexOutOfBoundsException.
	 */
	private String interpolate(String value) {
		Pattern pattern = Pattern.compile("\\$\\(.+?\\)");
		Matcher matcher = pattern.matcher(value);
		
		boolean match = false;
		StringBuffer sb = new StringBuffer();
		while (matcher.find()){
			match = true;
			String token = matcher.group();
			String key = token.substring(2, token.length() - 1);
			
			String component;
			String newKey;
			
			if (key.startsWith("som.")) {
				String[] parts = key.split("\\.", 4);
				component = parts[2];
				newKey = parts[3];
			} else {
				String[] parts = key.split("\\.", 2);
				component = parts[0];
				newKey = parts[1];
			}

			// "$" in the resolved text is escaped so appendReplacement does not read it as a group
			// reference; resolved values are themselves interpolated by getString.
			matcher.appendReplacement(sb, getString(component, newKey, token).replace("$", "\\$"));
		}
		matcher.appendTail(sb);
		
		if (match) {
			value = sb.toString();
		}
		
		return value;
	}

	// State-specific keys are tried before wildcard ones, platform-specific before plain ones.
	private String findValue(String component, String property) {
		String value;
		
		// With profile 2, state name "idle", platform ".win", component "button" and property
		// "color", keys are tried as som.pro2.idle.button.color.win, som.idle.button.color.win,
		// som.pro2.idle.button.color, som.idle.button.color, then the same four with "*" in place
		// of "idle".
		value = findStateValue(component, property + platformSuffix);
		
		if (value == null) {
			value = findStateValue(component, property);
		}
		
		if (value == null) {
			value = findWildcardValue(component, property + platformSuffix);
		}
		
		if (value == null) {
			value = findWildcardValue(component, property);
		}
		
		return value;
	}
	
	/**
	 * The profile-qualified state key wins over the plain state key.
	 */
	private String findStateValue(String component, String prop) {
		String profileKey = buildKey("pro" + profile + "." + state.name(), component, prop);
		String value = properties.getProperty(profileKey);
		if (value != null) {
			return value;
		}
		
		value = properties.getProperty(stateKey(component, prop));
		return value;
	}

	/**
	 * The profile-qualified "*" key wins over the plain "*" key.
	 */
	private String findWildcardValue(String component, String prop) {
		String profileKey = buildKey("pro" + profile + ".*", component, prop);
		String value = properties.getProperty(profileKey);
		if (value != null) {
			return value;
		}
		
		value = properties.getProperty(buildKey("*", component, prop));
		return value;
	}
	
	/**
	 * The default is turned into text and parsed back, so defaultValue must be non-null; a
	 * non-numeric property value throws NumberFormatException.
	 */
	public Integer getInteger(String component, String property, Integer defaultValue) {
		return new Integer(getString(component, property, defaultValue.toString()));
	}
	
	/**
	 * Any text other than "true" in any case yields false.
	 */
	public boolean getBoolean(String component, String property, Boolean defaultValue) {
		return new Boolean(getString(component, property, defaultValue.toString())).booleanValue();
	}
	
	/**
	 * Expects "x,y,width,height"; parts are parsed untrimmed, so "1, 2, 3, 4" throws
	 * NumberFormatException, and fewer than four parts throws ArrayIndexOutOfBoundsException.
	 */
	public Rectangle getRectangle(String component, String property, Rectangle defaultRect) {
		String rectString = getString(component, property);
		if (rectString == null) {
			return defaultRect;
		}
		
		String[] parts = rectString.split(",");
		return new Rectangle(new Integer(parts[0]).intValue(), new Integer(parts[1]).intValue(),
							  new Integer(parts[2]).intValue(), new Integer(parts[3]).intValue());
	}
	
	public Margin getMargin(String component) {
		try {
			return Margin.parse(getString(component, "margin"));
		} catch (Exception e) {
			throw new IllegalArgumentException("Failed to get margin from: " + component);
		}
	}
	
	public ImageRegion getPosition(String component) {
		return ImageRegion.parse(getString(component, "position"));
	}

	public ImageSet getBackground(String component) {
		return getBackground(component, false);
	}
	
	public ImageSet getBackground(String component, ImageSet defaultBackground) {
		ImageSet back = getBackground(component, false);
		
		if (back == null) {
			back = defaultBackground;
		}
		
		return back;
	}
	
	public ImageSet getBackground(String component, boolean required) {
		return renderBackground(component, required, false);
	}
	
	/**
	 * The cache key is a List compared element by element, so each instance, profile, state name,
	 * variant and component combination gets its own entry. force skips the cached read, but the
	 * fresh result still replaces the entry; a null result is never stored, so a missing
	 * background is rebuilt on every call.
	 */
	public ImageSet renderBackground(String component, boolean required, boolean force) {
		Object cacheKey = Arrays.asList(this, Integer.valueOf(profile), getState().name(), variant, component);
		
		ImageSet background = (ImageSet) cache.get(cacheKey);
		if ((background != null) && (force == false)) {
			return background;
		}
		
		Image centerImage = getImage(component, "background");

		if (centerImage != null) {
			// The text is the "text" property of component + ".background"; its wrap width, font,
			// color, position, margin, alignment and line height come from component +
			// ".background.text".
			String text = getText(component + ".background");
			
			if (text != null) {
				int maxWidth = getInteger(component + ".background.text", "maxwidth", 0).intValue();
				Font font = getFont(component + ".background.text");
				Color fontColor = getColor(component + ".background.text.font", "color");
				ImageRegion region = getPosition(component + ".background.text");
				Margin margin = getMargin(component + ".background.text");
				
				boolean alignRight = getBoolean(component + ".background.text", "alignright", false);
				// The start point is the region position plus the top margin, plus the left margin
				// unless right-aligned; region (4,6) with left 3 and top 2 gives (7,8).
				int xOffset = (region != null) ? region.getX() : 0;
				int yOffset = (region != null) ? region.getY() : 0;
				
				if (!alignRight) {
					xOffset += margin.getLeft();
				}
				yOffset += margin.getTop();
				
				Graphics2D g2 = (Graphics2D) centerImage.getGraphics();
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setFont(font);
				if (fontColor != null) {
					g2.setColor(fontColor);
				}
				
				FontMetrics fontMetrics = g2.getFontMetrics();
				// Line height defaults to the font height unless a "lineheight" entry overrides
				// it.
				int lineHeight = getInteger(component + ".background.text", "lineheight", fontMetrics.getHeight());
				
				// Split lines.
				List lineList = Arrays.asList(text.split("\n"));
				
				// Wrap lines.
				if (maxWidth > 0) {
					// Greedy word wrap: words are added while the line stays within maxWidth, and
					// the word that overflows starts the next line, so one word wider than
					// maxWidth still gets its own line. Runs of spaces collapse because
					// StringTokenizer yields no empty tokens.
					List wrappedLineList = new ArrayList();
					
					for (int i=0,l=lineList.size(); i<l; i++) {
						String line = (String) lineList.get(i);
						StringTokenizer st = new StringTokenizer(line, " ");
						
						String text2 = "";
						while (st.hasMoreTokens()) {
						     String word = st.nextToken();

						     String text2b;
						     if (text2.length() > 0) {
						    	 text2b = text2 + " " + word;
						     } else {
						    	 text2b = word;
						     }
						     
						     if (fontMetrics.stringWidth(text2b) > maxWidth) {
						    	 wrappedLineList.add(text2);
						    	 text2 = word;
						     } else {
						    	 text2 = text2b;
						     }
						}
						
						wrappedLineList.add(text2);
					}
					
					lineList = wrappedLineList;
				}
				
				// With yOffset 8, bottom margin 2 and three lines of height 14, the text needs 8 +
				// 2 + 42 = 52 pixels.
				int requiredHeight = yOffset + margin.getBottom() + (lineList.size() * lineHeight);
				
				int requiredWidth = 0;
				Iterator it = lineList.iterator();
				while (it.hasNext()) {
					String line = (String) it.next();
					// The widest line plus the left offset and right margin sets the needed width.
					requiredWidth = Math.max(requiredWidth, xOffset + margin.getRight() + fontMetrics.stringWidth(line));
				}
				
				// When the text does not fit, a larger RGB image is made, never smaller than the
				// old one in either direction, and the old image is tiled across its top; drawing
				// then continues on the new image, which replaces centerImage.
				if ((centerImage.getWidth(null) < requiredWidth) || (centerImage.getHeight(null) < requiredHeight)) {
					g2.dispose();
					requiredWidth = Math.max(requiredWidth, centerImage.getWidth(null));
					requiredHeight = Math.max(requiredHeight, centerImage.getHeight(null));
					
					Image newCenterImage = new BufferedImage(requiredWidth, requiredHeight, BufferedImage.TYPE_INT_RGB);
					g2 = (Graphics2D) newCenterImage.getGraphics();
					g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					g2.setFont(font);
					if (fontColor != null) {
						g2.setColor(fontColor);
					}
					
					// With an old width of 40 and a required width of 100, copies are drawn at x =
					// 0, 40 and 80.
					for (int x=0; x<requiredWidth; x+=centerImage.getWidth(null)) {
					   g2.drawImage(centerImage, x, 0, null);
					}
					
					centerImage = newCenterImage;
				}
				
				// The first baseline sits one descent above the bottom of its line box, so
				// descenders end at yOffset + lineHeight.
				int y = yOffset + (lineHeight - fontMetrics.getDescent());
				it = lineList.iterator();
				while (it.hasNext()) {
					String line = (String) it.next();
					int x = xOffset;
					
					if (alignRight) {
						// Right alignment measures from the final image width, so it uses the
						// enlarged width when the image grew.
						x = centerImage.getWidth(null) - margin.getRight() - fontMetrics.stringWidth(line);
					}
					
					g2.drawString(line, x, y);
					y += lineHeight;
				}
				
				g2.dispose();
			}
		}
		
		// The side, corner and top pieces and the fill color come from "background.*" properties
		// of the same component; the centre image may now carry the drawn text.
		background = ImageSet.create(getColor(component, "background.color"),
				centerImage,
				getImage(component, "background.left"),
				getImage(component, "background.right"),
				getImage(component, "background.bottom"),
				getImage(component, "background.bottom.left"),
				getImage(component, "background.bottom.right"),
				getImage(component, "background.top"));
		
		if (background != null) {
			cache.put(cacheKey, background);
		}
		
		// A missing required background is reported under the state key, e.g.
		// "som.<state>.<component>.background".
		return (ImageSet) requireValue(background, required, stateKey(component, "background"));
	}
	
	public Image getImage(String component, String property) {
		return getImage(component, property, (Image) null);
	}
	
	/**
	 * An absent or "null" (any case) value gives defaultImage; "empty(w,h)" gives a fully
	 * transparent ARGB image; "url(...)" and "resource(...)" load an image whose format is the
	 * last three characters, so "resource(/img/a.png)" is read as "png". Any other text returns
	 * null, not the default.
	 */
	public Image getImage(String component, String property, Image defaultImage) {
		String imageDefinition = getString(component, property);
		if (imageDefinition == null) {
			return defaultImage;
		}
		
		if (imageDefinition.equalsIgnoreCase("null")) {
			return defaultImage;
		}
		
		if (imageDefinition.startsWith("empty(") && imageDefinition.endsWith(")")) {
			String dimensions = imageDefinition.substring("empty(".length(), imageDefinition.length() - 1);
			String[] parts = dimensions.split(",");
			if (parts.length != 2) {
				throw new IllegalArgumentException("Empty image value doesn't have 2 comma delimited numbers: " + imageDefinition);
			}
			
			BufferedImage image = new BufferedImage(new Integer(parts[0]).intValue(), new Integer(parts[1]).intValue(), BufferedImage.TYPE_INT_ARGB);
			
			Graphics g = image.getGraphics();
			g.setColor(new Color(0, 0, 0, 0));
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			
			return image;
		}
		
		if (imageDefinition.startsWith("url(") && imageDefinition.endsWith(")")) {
			imageDefinition = imageDefinition.substring("url(".length(), imageDefinition.length() - 1);
			BufferedImage image = ImageUtils.readImageStream(imageDefinition.substring(imageDefinition.length() - 3), UrlUtils.openStream(imageDefinition));
			
			return image;
		}
		
		if (imageDefinition.startsWith("resource(") && imageDefinition.endsWith(")")) {
			imageDefinition = imageDefinition.substring("resource(".length(), imageDefinition.length() - 1);
			BufferedImage image = ImageUtils.readImageResource(imageDefinition.substring(imageDefinition.length() - 3), imageDefinition);
			
			// A true "<property>.dim" entry darkens the loaded image in place by painting black
			// over it at 50% alpha.
			boolean dim = getBoolean(component, property + ".dim", false);
			if (dim) {
				Graphics2D g = image.createGraphics();
				Composite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
				g.setComposite(composite);
				g.setColor(Color.black);
				g.fillRect(0, 0, image.getWidth(), image.getHeight());
			}
			
			return image;
		}
		
		return null;
	}
	
	public Color getColor(String component, String property) {
		return getColor(component, property, (Color) null);
	}
	
	/**
	 * Only "rgb(r,g,b)" or "rgb(r,g,b,a)" is parsed; other text returns the default, fewer than
	 * three numbers throws, and parts after the fourth are ignored. "rgb(255,0,0,128)" gives red
	 * at about half opacity.
	 */
	public Color getColor(String component, String property, Color defaultColor) {
		String value = getString(component, property);
		if (value == null) {
			return defaultColor;
		}
		
		if (!value.startsWith("rgb(") || !value.endsWith(")")) {
			return defaultColor;
		}
		
		String rgbValues = value.substring(4, value.length() - 1);
		String[] parts = rgbValues.split(",");
		
		if (parts.length < 3) {
			throw new IllegalArgumentException("Rgb value doesn't have at least 3 comma delimited numbers: " + value);
		}
		
		if (parts.length == 3) {
			return new Color(new Integer(parts[0]).intValue(),
							 new Integer(parts[1]).intValue(),
							 new Integer(parts[2]).intValue());
		}
		
		return new Color(new Integer(parts[0]).intValue(),
				new Integer(parts[1]).intValue(),
				new Integer(parts[2]).intValue(),
				new Integer(parts[3]).intValue());
	}
	
	/**
	 * When the component has no text property, defaultText is formatted with the same arguments
	 * instead.
	 */
	public String getText(String component, String defaultText, String ... args) {
		String text = getText(component, args);

		if (text == null) {
			text = formatText(defaultText, args);
		}
		
		return text;
	}
	
	/**
	 * A value starting with a quote loses its first and last characters, so quoting keeps leading
	 * spaces that Properties.load would strip.
	 */
	public String getText(String component, String ... args) {
		String text = getString(component, "text");
		if (text == null) {
			return null;
		}
		
		if (text.startsWith("\"")) {
			text = text.substring(1, text.length() - 1);
		}
		
		return formatText(text, args);
	}

	/**
	 * Replaces %1 with the first argument, %2 with the second and so on; quoteReplacement keeps
	 * "$" or "\" in an argument from being read as a group reference.
	 */
	public static String formatText(String text, String ... args) {
		int i=1;
		for (String arg: args) {
			arg = Matcher.quoteReplacement(arg);
			text = text.replaceAll("%" + i++, arg);
		}
		return text;
	}
	
	/**
	 * Falls back to the "global" component's font, then to Arial plain 11.
	 */
	public Font getFont(String component) {
		return getFont(component, getFont("global", new Font("Arial", Font.PLAIN, 11)));
	}
	
	/**
	 * The format is "name,style,size": a style of "plain" in any case gives PLAIN and any other
	 * style gives BOLD; the size is parsed untrimmed.
	 */
	public Font getFont(String component, Font defaultFont) {
		String value = getString(component, "font");
		if (value == null) {
			return defaultFont;
		}
		
		String[] parts = value.split(",");
		if (parts.length != 3) {
			throw new IllegalArgumentException("Font value doesn't have 3 parts like \"font-name,plain/bold,size\":" + value);
		}
		
		return new Font(parts[0], parts[1].equalsIgnoreCase("plain") ? Font.PLAIN : Font.BOLD, new Integer(parts[2]));
	}
	
	public Color getFontColor(String component) {
		// Tries the component's font.color, then the global font.color, then white.
		return getColor(component, "font.color", getColor("global", "font.color", Color.WHITE));
	}
	
	/**
	 * Accepts "WxH" with optional spaces around the x, e.g. "800 x 600", or "FULLSCREEN" in any
	 * case for the current screen size; an absent value gives null.
	 */
	public Dimension getSize(String component) {
		String value = getString(component, "size");
		if (value == null) {
			return null;
		}
		
		String[] parts;
		Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
		
		if (value.equalsIgnoreCase("FULLSCREEN")) {
			parts = new String[] {
					String.valueOf(screenDim.width),
					String.valueOf(screenDim.height)
			};
		} else {
			parts = value.split("\\s*x\\s*");
		}
		
		return new Dimension(new Integer(parts[0]), new Integer(parts[1]));
	}
}

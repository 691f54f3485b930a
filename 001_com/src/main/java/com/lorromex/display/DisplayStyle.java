/*
 * Resolves display settings from a classpath properties file whose keys have the form
 * som.<profile>.<key>.<stream>, and turns the string values into colors, fonts, images, sizes,
 * rectangles, texts and frame skins. Each typed getter goes through getStringOr. That method tries
 * the current variant before the plain stream, and through lookupValue it tries platform-suffixed
 * keys before plain ones and profile-numbered keys before general ones; it then follows som.
 * redirects and expands $(...) references. Changing the profile or the variant notifies the
 * registered ValueCallback listeners. Built frame skins are kept in a static cache until
 * clearCache is called.
 */
package com.lorromex.display;

import com.lorromex.common.ImageBlur;
import com.lorromex.common.Log;
import com.lorromex.common.OsUtil;
import com.lorromex.common.UrlLoader;
import java.awt.AlphaComposite;
import java.awt.Color;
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
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DisplayStyle {

  /**
   * Resolves path with Class.getResourceAsStream on FrameDisplayProperties, so a path without a
   * leading slash is taken relative to that class's package. The stream is opened only to test for
   * it and is closed right away; any exception is logged and the result found so far is returned.
   */
  public static boolean resourceExists(String path) {
    boolean result = false;
    try {
      InputStream in = FrameDisplayProperties.class.getResourceAsStream(path);
      if (in != null) {
        result = true;
        in.close();
      }
    } catch (Exception e) {
      Log.error(e);
    }
    return result;
  }

  protected Properties properties;
  private String platformSuffix;
  /**
   * Holds ValueCallback entries. removeListener swaps in a new list instead of editing this one,
   * so a notification loop that is iterating the old list is not disturbed.
   */
  private List listeners = new ArrayList();
  /**
   * Shared by all instances and keyed by instance, profile number, profile, variant and key.
   */
  private static Map backgroundCache = new ConcurrentHashMap();

  private Enum profile;
  protected Enum variant;

  /**
   * Selects the pro<N> key prefix that is tried before the plain profile and the * wildcard keys;
   * it stays 0 until setProfileNumber is called.
   */
  private int profileNumber;

  /**
   * Drops cached skins for every instance; otherwise an entry is only replaced when loadBackground
   * runs with force set.
   */
  public static void clearCache() {
    backgroundCache.clear();
  }

  public DisplayStyle(String defaultPropertiesPathInClasspath, Enum profile) {
    this.profile = profile;
    properties = new Properties();

    // The suffix is fixed at construction and appended to the stream part of keys, e.g. font.win,
    // so platform-specific values win over plain ones.
    if (OsUtil.isMacOsX()) {
      platformSuffix = ".mac";
    } else if (OsUtil.isWindows()) {
      platformSuffix = ".win";
    } else {
      platformSuffix = ".linux";
    }

    try {
      // Resolved through the runtime class, so a relative path is taken from the subclass's
      // package. A missing resource or a load failure is logged instead of thrown, leaving the
      // properties with whatever was read.
      InputStream in = this.getClass().getResourceAsStream(defaultPropertiesPathInClasspath);
      if (in == null) {
        Log.info("Failed to find properties at classpath: " + defaultPropertiesPathInClasspath);
        return;
      }
      properties.load(in);
    } catch (Exception e) {
      Log.info("Failed to load default properties at: " + defaultPropertiesPathInClasspath);
      Log.error(e);
    }
  }

  public void setProfileNumber(int profileNumber) {
    this.profileNumber = profileNumber;
  }

  public int getProfileNumber() {
    return profileNumber;
  }

  public void setProperty(String key, String value) {
    properties.put(key, value);
  }

  public void setProfile(Enum profile) {
    setProfileAndVariant(profile, null);
  }

  /**
   * Listeners receive the new profile, not the variant, and only when the profile or the variant
   * differs by identity from the previous one. The variant is stored first, so the comparison
   * reads it from the field.
   */
  public void setProfileAndVariant(Enum profile, Enum variant) {
    Enum oldVariant = this.variant;
    this.variant = variant;
    if (profile != this.profile || oldVariant != this.variant) {
      this.profile = profile;
      Iterator iterator = listeners.iterator();
      while (iterator.hasNext()) {
        ValueCallback listener = (ValueCallback) iterator.next();
        listener.accept(this.profile);
      }
    }
  }

  public Enum getProfile() {
    return profile;
  }

  public Enum getVariant() {
    return variant;
  }

  public void addListener(ValueCallback listener) {
    listeners.add(listener);
  }

  public void removeListener(ValueCallback listener) {
    List newListeners = new ArrayList(listeners);
    newListeners.remove(listener);
    listeners = newListeners;
  }

  /**
   * Builds the key for the current profile without its number, e.g. som.P.toolbar.background for
   * profile P; it is also used in the text of the missing-value error.
   */
  private String profileKey(String key, String streamInReqFormat) {
    return buildKey(profile.name(), key, streamInReqFormat);
  }

  private String buildKey(String profile, String key, String streamInReqFormat) {
    return "som." + profile + "." + key + "." + streamInReqFormat;
  }

  private Object requireValue(Object value, boolean required, String key) {
    if ((value == null) && (required)) {
      throw new IllegalStateException("Missing required display property: " + key);
    }
    return value;
  }

  public String getString(String key, String streamInReqFormat) {
    return getStringOr(key, streamInReqFormat, (String) null);
  }

  /**
   * With a variant V set, the stream is first tried as <stream>.V through the full lookupValue
   * chain, then as the plain stream. A value starting with som. is taken as a complete property
   * name and read directly, falling back to defaultValue and skipping reference expansion. Any
   * other value gets its $(...) references expanded. The result is null only when nothing matched
   * and defaultValue is null.
   */
  public String getStringOr(String key, String streamInReqFormat, String defaultValue) {
    String value = null;
    if (variant != null) {
      value = lookupValue(key, streamInReqFormat + "." + variant.name());
    }
    if (value == null) {
      value = lookupValue(key, streamInReqFormat);
    }
    if ((value != null) && (value.startsWith("som."))) {
      return properties.getProperty(value, defaultValue);
    }

    if (value != null) {
      value = expandReferences(value);
    }

    if (value == null) {
      value = defaultValue;
    }

    return value;
  }

  /**
   * Replaces each $(...) token with the value it names, resolved under the current profile through
   * getStringOr, which also expands any references inside that value. $(som.X.toolbar.font) splits
   * into at most four dot parts: toolbar becomes the key, font the stream, and X is ignored.
   * $(toolbar.font.color) splits at the first dot into key toolbar and stream font.color. A token
   * that matches nothing is put back unchanged, because the token is its own default.
   */
  private String expandReferences(String value) {
    Matcher deferencingMatcher = Pattern.compile("\\$\\(.+?\\)").matcher(value);
    boolean found = false;
    StringBuffer sb = new StringBuffer();
    while (deferencingMatcher.find()) {
      found = true;
      String token = deferencingMatcher.group();
      String deferencedKey = token.substring(2, token.length() - 1);
      String deferencingKey;
      String deferencingStream;
      if (deferencedKey.startsWith("som.")) {
        String[] keyAndStream = deferencedKey.split("\\.", 4);
        deferencingKey = keyAndStream[2];
        deferencingStream = keyAndStream[3];
      } else {
        String[] keyAndStream = deferencedKey.split("\\.", 2);
        deferencingKey = keyAndStream[0];
        deferencingStream = keyAndStream[1];
      }

      String deferencedValue = getStringOr(deferencingKey, deferencingStream, token);
      // appendReplacement treats $ as a group reference, so dollar signs in the resolved value are
      // escaped to stay literal.
      deferencedValue = deferencedValue.replace("$", "\\$");
      deferencingMatcher.appendReplacement(sb, deferencedValue);
    }

    deferencingMatcher.appendTail(sb);
    // When there was no token, the input string itself is returned.
    return found ? sb.toString() : value;
  }

  /**
   * Tries four key groups in order: profile with the platform suffix, plain profile, wildcard with
   * the suffix, plain wildcard. For profile P, number 2, key toolbar and stream font on Windows,
   * the first candidates are som.pro2.P.toolbar.font.win and then som.P.toolbar.font.win; the last
   * is som.*.toolbar.font.
   */
  private String lookupValue(String key, String streamInReqFormat) {
    String value = lookupProfileValue(key, streamInReqFormat + platformSuffix);
    if (value == null) {
      value = lookupProfileValue(key, streamInReqFormat);
    }
    if (value == null) {
      value = lookupWildcardValue(key, streamInReqFormat + platformSuffix);
    }
    if (value == null) {
      value = lookupWildcardValue(key, streamInReqFormat);
    }
    return value;
  }

  private String lookupProfileValue(String key, String streamInReqFormat) {
    String value = properties.getProperty(buildKey("pro" + profileNumber + "." + profile.name(), key, streamInReqFormat));
    if (value != null) {
      return value;
    }
    value = properties.getProperty(profileKey(key, streamInReqFormat));
    return value;
  }

  /**
   * Wildcard keys put * in the profile position, and the pro<N>.* form is checked before the bare
   * *.
   */
  private String lookupWildcardValue(String key, String streamInReqFormat) {
    String value = properties.getProperty(buildKey("pro" + profileNumber + ".*", key, streamInReqFormat));
    if (value != null) {
      return value;
    }
    value = properties.getProperty(buildKey("*", key, streamInReqFormat));
    return value;
  }

  /**
   * The default is passed as text and parsed again; a non-numeric property value throws
   * NumberFormatException.
   */
  public Integer getInteger(String key, String streamInReqFormat, Integer defaultValue) {
    return Integer.valueOf(getStringOr(key, streamInReqFormat, defaultValue.toString()));
  }

  /**
   * Gives true only for the text true in any letter case; any other text gives false.
   */
  public boolean getBoolean(String key, String streamInReqFormat, Boolean defaultValue) {
    return new Boolean(getStringOr(key, streamInReqFormat, defaultValue.toString()));
  }

  /**
   * Expects x,y,width,height as comma-separated integers. Tokens are not trimmed, so spaces around
   * the numbers make the parse throw.
   */
  public Rectangle getRectangle(String key, String streamInReqFormat, Rectangle defaultValue) {
    String string = getString(key, streamInReqFormat);
    if (string == null) {
      return defaultValue;
    }
    String token[] = string.split(",");
    return new Rectangle(new Integer(token[0]), new Integer(token[1]), new Integer(token[2]), new Integer(token[3]));
  }

  /**
   * Reads the margin stream and rethrows any parse failure as IllegalArgumentException naming the
   * key.
   */
  public Margin getMargin(String key) {
    try {
      return Margin.parse(getString(key, "margin"));
    } catch (Exception e) {
      throw new IllegalArgumentException("Failed to get margin from: " + key);
    }
  }

  public PositionSpec getPosition(String key) {
    return PositionSpec.parse(getString(key, "position"));
  }

  public FrameSkin getBackground(String key) {
    return getBackground(key, false);
  }

  public FrameSkin getBackgroundOr(String key, FrameSkin defaultSkin) {
    FrameSkin background = getBackground(key, false);
    return background == null ? defaultSkin : background;
  }

  public FrameSkin getBackground(String key, boolean required) {
    return loadBackground(key, required, false);
  }

  /**
   * The cache key is a list of this instance, the profile number, the profile name, the variant
   * and the key, so each instance and setting combination has its own entry. With force set, the
   * cached skin is ignored and rebuilt, and the new skin replaces the entry. Only non-null skins
   * are cached, so a missing skin is resolved again on every call. With required set, a null
   * result throws IllegalStateException.
   */
  public FrameSkin loadBackground(String key, boolean required, boolean force) {
    Object cacheKey = Arrays.asList(this, Integer.valueOf(profileNumber), getProfile().name(), variant, key);
    FrameSkin skin = (FrameSkin) backgroundCache.get(cacheKey);
    if (skin != null && !force) {
      return skin;
    }

    Image background = getImage(key, "background");
    if (background != null) {
      // Text is optional; without a text value for <key>.background, the image is used as loaded.
      String text = getText(key + ".background", new String[0]);
      if (text != null) {
        // A maxwidth of 0, which is the default, turns wrapping off.
        int wrapAt = getInteger(key + ".background.text", "maxwidth", Integer.valueOf(0));
        Font font = getFont(key + ".background.text");
        Color color = getColor(key + ".background.text.font", "color");
        PositionSpec textPos = getPosition(key + ".background.text");
        Margin textMargin = getMargin(key + ".background.text");

        int startHorizontal = textPos != null ? textPos.getHorizontal() : 0;
        int startVertical = textPos != null ? textPos.getVertical() : 0;

        startHorizontal = startHorizontal + textMargin.getLeft();
        startVertical = startVertical + textMargin.getTop();

        Graphics canvas = background.getGraphics();
        ((Graphics2D) canvas).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        canvas.setFont(font);
        if (color != null) {
          canvas.setColor(color);
        }

        FontMetrics metrics = canvas.getFontMetrics();
        // Line spacing defaults to the font's height, which is why the canvas font is set before
        // this call.
        int lineHeight = getInteger(key + ".background.text", "lineheight", Integer.valueOf(metrics.getHeight()));
        List lineList = Arrays.asList(text.split("\n"));

        // Greedy word wrap on spaces, one source line at a time. Words are joined while the pixel
        // width stays within wrapAt, and a word that alone is wider than wrapAt keeps a line to
        // itself. A blank source line yields an empty line, so gaps between paragraphs survive.
        if (wrapAt > 0) {
          List wrappedLineList = new ArrayList();
          Iterator itrLines = lineList.iterator();
          while (itrLines.hasNext()) {
            String line = (String) itrLines.next();
            StringTokenizer spacedTokenizer = new StringTokenizer(line, " ");
            String wrappedLine = "";
            while (spacedTokenizer.hasMoreTokens()) {
              String nextToken = spacedTokenizer.nextToken();
              String testLine = wrappedLine.length() > 0 ? wrappedLine + " " + nextToken : nextToken;
              if (metrics.stringWidth(testLine) > wrapAt) {
                wrappedLineList.add(wrappedLine);
                wrappedLine = nextToken;
              } else {
                wrappedLine = testLine;
              }
            }
            wrappedLineList.add(wrappedLine);
          }
          lineList = wrappedLineList;
        }

        // Example: position 0 with top margin 4, bottom margin 4 and three lines at height 14
        // needs 4 + 4 + 42 = 50 pixels.
        int requiredHeight = startVertical + textMargin.getBottom() + (lineList.size() * lineHeight);
        Iterator itrLines = lineList.iterator();
        int requiredWidth = 0;
        while (itrLines.hasNext()) {
          String line = (String) itrLines.next();
          requiredWidth = Math.max(requiredWidth, startHorizontal + textMargin.getRight() + metrics.stringWidth(line));
        }

        // When the text does not fit, the image is replaced by a larger RGB image with the
        // original tiled across it from the left at y 0; rows below the original height are not
        // filled from it. The first canvas is disposed because drawing moves to the new image.
        if (background.getWidth(null) < requiredWidth || background.getHeight(null) < requiredHeight) {
          canvas.dispose();
          requiredWidth = Math.max(requiredWidth, background.getWidth(null));
          requiredHeight = Math.max(requiredHeight, background.getHeight(null));
          BufferedImage repeatedBackground = new BufferedImage(requiredWidth, requiredHeight, BufferedImage.TYPE_INT_RGB);
          canvas = repeatedBackground.getGraphics();
          ((Graphics2D) canvas).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
          canvas.setFont(font);
          if (color != null) {
            canvas.setColor(color);
          }
          for (int w = 0; w < requiredWidth; w = w + background.getWidth(null)) {
            canvas.drawImage(background, w, 0, null);
          }
          background = repeatedBackground;
        }

        // y is a text baseline: lineHeight minus the descent puts the bottom of the first line at
        // startVertical plus lineHeight, and each later line moves down by lineHeight.
        int y = startVertical + (lineHeight - metrics.getDescent());
        itrLines = lineList.iterator();
        while (itrLines.hasNext()) {
          String line = (String) itrLines.next();
          canvas.drawString(line, startHorizontal, y);
          y = y + lineHeight;
        }
        canvas.dispose();
      }
    }

    // The edge and corner pieces are optional images under the background.* streams, and the fill
    // color comes from background.color.
    skin = FrameSkin.create(getColor(key, "background.color"),
        background,
        getImage(key, "background.left"),
        getImage(key, "background.right"),
        getImage(key, "background.bottom"),
        getImage(key, "background.bottom.left"),
        getImage(key, "background.bottom.right"),
        getImage(key, "background.top"));
    if (skin != null) {
      backgroundCache.put(cacheKey, skin);
    }
    return (FrameSkin) requireValue(skin, required, profileKey(key, "background"));
  }

  /**
   * Understood formats are null in any case, empty(w,h) for a transparent image of that size,
   * url(locator) and resource(path). For url and resource, the last three characters pick the
   * image type, e.g. a.png gives png. Any other text gives null.
   */
  public Image getImage(String key, String streamInReqFormat) {
    String string = getString(key, streamInReqFormat);
    if (string == null) {
      return null;
    }

    if (string.equalsIgnoreCase("null")) {
      return null;
    }

    if (string.startsWith("empty(") && string.endsWith(")")) {
      String token[] = string.substring("empty(".length(), string.length() - 1).split(",");
      if (token.length != 2) {
        throw new IllegalArgumentException("Empty image value doesn't have 2 comma delimited numbers: " + string);
      }
      BufferedImage image = new BufferedImage(new Integer(token[0]), new Integer(token[1]), BufferedImage.TYPE_INT_ARGB);
      Graphics graphics = image.getGraphics();
      Color transparent = new Color(0, 0, 0, 0);
      graphics.setColor(transparent);
      graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
      return image;
    }
 else if (string.startsWith("url(") && string.endsWith(")")) {
      String locator = string.substring("url(".length(), string.length() - 1);
      String filetypeOnly = locator.substring(locator.length() - 3);
      return ImageBlur.readImage(filetypeOnly, UrlLoader.open(locator));
    }
 else if (string.startsWith("resource(") && string.endsWith(")")) {
      String resourcePath = string.substring("resource(".length(), string.length() - 1);
      BufferedImage image = ImageBlur.loadResource(resourcePath.substring(resourcePath.length() - 3), resourcePath);

      // With <stream>.dim set to true, the loaded image is darkened by a black fill at 50 percent
      // alpha.
      boolean dim = getBoolean(key, streamInReqFormat + ".dim", false);
      if (dim) {
        Graphics2D g2d = image.createGraphics();
        AlphaComposite ac;
        ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
        g2d.setComposite(ac);
        g2d.setColor(Color.BLACK);
        g2d.fillRect(0, 0, image.getWidth(), image.getHeight());
      }
      return image;
    }

    return null;
  }

  public Color getColor(String key, String streamInReqFormat) {
    return getColorOr(key, streamInReqFormat, (Color) null);
  }

  /**
   * Accepts rgb(r,g,b) or rgb(r,g,b,a). Fewer than three numbers throws, tokens past the fourth
   * are ignored, and any other format returns defaultColor.
   */
  public Color getColorOr(String key, String streamInReqFormat, Color defaultColor) {
    String string = getString(key, streamInReqFormat);

    if (string == null) {
      return defaultColor;
    }

    if (string.startsWith("rgb(") && string.endsWith(")")) {
      String token[] = string.substring("rgb(".length(), string.length() - 1).split(",");
      if (token.length < 3) {
        throw new IllegalArgumentException("Rgb value doesn't have at least 3 comma delimited numbers: " + string);
      }
      if (token.length == 3) {
        return new Color(new Integer(token[0]), new Integer(token[1]), new Integer(token[2]));
      }
      return new Color(new Integer(token[0]), new Integer(token[1]), new Integer(token[2]), new Integer(token[3]));
    }
    return defaultColor;
  }

  public String getTextOr(String key, String defaultText, String... parameters) {
    String text = getText(key, parameters);
    if (text == null) {
      text = format(defaultText, parameters);
    }
    return text;
  }

  /**
   * Reads the text stream. When the value starts with a quote, its first and last characters are
   * both removed; then %1, %2 and so on are filled in.
   */
  public String getText(String key, String... parameters) {
    String ret = getString(key, "text");
    if (ret == null) {
      return null;
    }
    if (ret.startsWith("\"")) {
      ret = ret.substring(1, ret.length() - 1);
    }

    ret = format(ret, parameters);
    return ret;

  }

  /**
   * Replaces every %i with the i-th parameter, counting from 1, e.g. format("Saved %1 of %2", "3",
   * "5") gives Saved 3 of 5. quoteReplacement keeps any $ and backslash in the parameters literal.
   */
  public static String format(String template, String... parameters) {
    int i = 1;
    for (String replacementPattern : parameters) {
      String replacement = Matcher.quoteReplacement(replacementPattern);
      template = template.replaceAll("%" + i++, replacement);
    }
    return template;
  }

  /**
   * Falls back to the global font setting and then to Arial plain 11.
   */
  public Font getFont(String key) {
    return getFontOr(key, getFontOr("global", new Font("Arial", Font.PLAIN, 11)));
  }

  public Font getFontOr(String key, Font defaultFont) {
    String string = getString(key, "font");
    if (string == null) {
      return defaultFont;
    }
    String token[] = string.split(",");

    if (token.length != 3) {
      throw new IllegalArgumentException("Font value doesn't have 3 parts like \"font-name,plain/bold,size\":" + string);
    }

    // Any style word other than plain, in any letter case, gives bold, e.g. Arial,bold,12.
    return new Font(token[0], token[1].equalsIgnoreCase("plain") ? Font.PLAIN : Font.BOLD, Integer.valueOf(token[2]));
  }

  public Color getFontColor(String key) {
    Color defaultColor = Color.WHITE;
    // Falls back to the global font.color and then to white.
    return getColorOr(key, "font.color", getColorOr("global", "font.color", defaultColor));
  }

  public Dimension getSize(String key) {
    String string = getString(key, "size");
    if (string == null) {
      return null;
    }
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Accepts WxH with optional spaces around the x, e.g. 640 x 480, or FULLSCREEN in any case for
    // the size of the default screen.
    String token[] = string.equalsIgnoreCase("FULLSCREEN") ? new String[] { String.valueOf(screenSize.width), String.valueOf(screenSize.height) } : string.split("\\s*x\\s*");
    return new Dimension(new Integer(token[0]), new Integer(token[1]));
  }

}

package com.lorromex.common;

import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonModel;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Static helpers for Swing forms that show HTML: tab key handling, HTML text panes with link
 * handling, toggling form buttons in an HTML document, and an editor kit with its own view
 * factory. The static fields hold listeners and lists shared by every pane these helpers set up;
 * the optional wheel and link listeners and the extra style rule are added only when set.
 */
public class FormUtils
{
  static PropertySink popup;
  static List pendingPanes = new ArrayList();
  static List openPanes = new ArrayList();
  static Map htmlCache = new HashMap();
  private static String styleRule;
  private static MouseWheelListener wheelListener;
  private static HyperlinkListener linkListener;
  static PathFilter tipListener;
  static HoverListener hoverListener;
  static LinkTooltip linkTooltip;
  /**
   * Setup a component with tab keys navigation override to support JLabels
   */
  public static void setTabTraversal(Component comp)
  {
    // Replaces the component's traversal key sets, so only plain TAB moves focus forward and only
    // shift-TAB moves it back.
    Set forward = new HashSet(Arrays.asList(new KeyStroke[]
                    {
                      KeyStroke.getKeyStroke("pressed TAB")
                    }));
    comp.setFocusTraversalKeys(KeyboardFocusManager.
                               FORWARD_TRAVERSAL_KEYS,
                               forward);

    Set backward = new HashSet(Arrays.asList(new KeyStroke[]
                     {
                       KeyStroke.getKeyStroke("shift pressed TAB")
                     }));
    comp.setFocusTraversalKeys(KeyboardFocusManager.
                               BACKWARD_TRAVERSAL_KEYS,
                               backward);
  }

  public static void setHtmlText(JTextPane textPane, String textHtml)
  {
      setHtmlTextWithFont(textPane, textHtml, new Font("Arial",Font.PLAIN,11));
  }

  public static void setHtmlTextWithFont(JTextPane textPane, String textHtml, Font font)
  {
    // A new editor kit on each call gives the pane a new HTMLDocument, so the style rules below
    // start from empty.
    textPane.setEditorKit(createEditorKit());
    HTMLDocument doc = (HTMLDocument)textPane.getDocument();
    // With the default from setHtmlText() this gives "body { margin:0; padding:0; font-family:
    // Arial; font-size: 11pt; }".
    String bodyStyle="body { margin:0; padding:0; font-family: "+font.getFamily()+"; "+"font-size: "+font.getSize()+"pt; }";
    doc.getStyleSheet().addRule(bodyStyle);
    if (styleRule!=null)
    {
        doc.getStyleSheet().addRule(styleRule);
    }
    textPane.setOpaque(false);
    textPane.setText("<html><body>"+textHtml+"</body></html>");
    // If a HyperlinkHandler is already attached, only the text changes; the handler and listeners
    // below are added just once, so repeated calls do not stack them.
    MouseListener[] l = textPane.getMouseListeners();
    for (int i = 0; i < l.length; i++)
    {
        if (l[i] instanceof HyperlinkHandler)
        {
            return;
        }
    }
    HyperlinkHandler h = new HyperlinkHandler(textPane);
    textPane.addHyperlinkListener(h);
    textPane.addMouseListener(h);
    textPane.setEditable(false);
    textPane.setFocusable(false);
    if (wheelListener != null)
    {
        textPane.addMouseWheelListener(wheelListener);
    }
    if (linkListener != null)
    {
        textPane.addHyperlinkListener(linkListener);
    }
    textPane.setMargin(new Insets(0,0,0,0));
  }

  public static void toggleElementButton(String elementName, HTMLDocument doc)
  {
    //get the current checkbox state
    Element btn = doc.getElement(elementName);
    if (btn == null)
    {
        return;
    }
    Enumeration keys = btn.getAttributes().getAttributeNames();

    while (keys.hasMoreElements())
    {
      Object key = keys.nextElement();

      // The button model is stored under the attribute key whose name is "model".
      if (key instanceof StyleConstants &&
          ((StyleConstants) key).toString().equals("model"))
      {
        Object o = btn.getAttributes().getAttribute(key);
        if (o instanceof ButtonModel)
        {
          //toggle it
          ButtonModel m = (ButtonModel) o;
          // A disabled button keeps its state.
          if (m.isEnabled())
          {
              m.setSelected(!m.isSelected());
          }

        }
      }
    }  //end iterate attributes
  }

  public static HTMLEditorKit createEditorKit()
  {
    return new HTMLEditorKit()
    {
      // Views come from FormViewFactory, which receives this kit.
      public ViewFactory getViewFactory()
      {
        return new FormViewFactory(this);
      }

      protected HTMLEditorKit.Parser getParser()
      {
          // The parser is loaded by class name; any failure makes this method return null.
          try
          {
              return (HTMLEditorKit.Parser)Class.forName("javax.swing.text.html.parser.ParserDelegator").newInstance();
          }
          catch (Throwable t)
          {
              return null;
          }
      }
    };
  }
}

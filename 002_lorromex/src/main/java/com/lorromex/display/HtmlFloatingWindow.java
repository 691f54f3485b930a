/*
 * Floating window whose body is a text pane filled with HTML through FormUtils, with the pane's
 * hyperlink events sent to a HyperlinkForwarder built around this window. updateHtml compares
 * against the last HTML set and replaces the text only when it differs.
 */
package com.lorromex.display;

import com.lorromex.common.FormUtils;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;

import javax.swing.JTextPane;
import javax.swing.event.HyperlinkListener;

@SuppressWarnings("unused")
public class HtmlFloatingWindow extends FloatingWindow
{

    String m_html;
    HyperlinkListener m_hyperlinkListener = null;
    HyperlinkListener m_proxyHyperlinkListener;

    public HtmlFloatingWindow(Frame frame, String html, DisplayProperties properties, String styleName, Rectangle areaToPointAt)
    {
        // createPane is static because the pane must exist before the superclass constructor runs;
        // the listener is added afterwards, once m_body is set.
        super(frame, createPane(html), properties, styleName, areaToPointAt);
        this.m_proxyHyperlinkListener = new HyperlinkForwarder(this);
        this.m_html = html;
        ((JTextPane) this.m_body).addHyperlinkListener(this.m_proxyHyperlinkListener);
    }

    public HtmlFloatingWindow(Frame frame, String html, DisplayProperties properties, String styleName, Rectangle areaToPointAt, Rectangle bounds)
    {
        super(frame, createPane(html), properties, styleName, areaToPointAt, bounds);
        this.m_proxyHyperlinkListener = new HyperlinkForwarder(this);
        this.m_html = html;
        ((JTextPane) this.m_body).addHyperlinkListener(this.m_proxyHyperlinkListener);
    }

    public void updateHtml(String html, Runnable onUpdated)
    {
        // Same HTML means the callback runs at once on the calling thread; otherwise it is handed,
        // with this window, to a WindowPackTask queued on the AWT event queue.
        if(this.m_html.equals(html))
        {
            onUpdated.run();
        }
        else
        {
            this.m_html = html;
            FormUtils.setHtmlText((JTextPane) this.m_body, html);
            EventQueue.invokeLater(new WindowPackTask(this, onUpdated));
        }
    }

    private static JTextPane createPane(String html)
    {
        JTextPane pane = new JTextPane();
        FormUtils.setHtmlText(pane, html);
        return pane;
    }
}

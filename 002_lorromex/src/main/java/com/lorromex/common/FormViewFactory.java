/*
 * Chooses the Swing view for each element of an HTML form document and falls back to the standard
 * HTML factory otherwise. A DIV with an if attribute keeps its block view only when
 * FormUtils.tipListener evaluates that attribute's text to true, and gets an EmptyView otherwise.
 * IMG gets a plain ImageView, and INPUT, TEXTAREA and SELECT get a FormControlView.
 */
package com.lorromex.common;

import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ImageView;

class FormViewFactory extends HTMLEditorKit.HTMLFactory {

    final HTMLEditorKit owner;

    FormViewFactory(HTMLEditorKit form) {
        super();
        owner = form;
    }

    public View create(Element element) {
        Object tagAttr = element.getAttributes().getAttribute(StyleConstants.NameAttribute);
        if (!(tagAttr instanceof HTML.Tag))
            return super.create(element);

        HTML.Tag tag = (HTML.Tag)tagAttr;

        if (tag == HTML.Tag.DIV) {
            Object ifAttr = element.getAttributes().getAttribute("if");
            if (ifAttr != null) {
                BlockView block = (BlockView) super.create(element);
                if (FormUtils.tipListener.evaluate(ifAttr.toString()))
                    return block;

                return new EmptyView(this, element);
            }
        } else if (tag == HTML.Tag.IMG) {
            return new ImageView(element);
        } else if (tag == HTML.Tag.FORM) {
            // Runs as views are created, so each FORM element empties FormUtils' shared open-pane,
            // pending-pane and HTML caches before its normal view is built.
            FormUtils.openPanes.clear();
            FormUtils.pendingPanes.clear();
            FormUtils.htmlCache.clear();
        } else if (tag == HTML.Tag.INPUT || tag == HTML.Tag.TEXTAREA || tag == HTML.Tag.SELECT)
            return new FormControlView(this, element, element);

        return super.create(element);
    }
}

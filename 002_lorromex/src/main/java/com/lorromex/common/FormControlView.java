/*
 * Customizes the Swing components that an HTML form view creates, and routes form submissions.
 * createComponent restyles image buttons, text areas and text fields, then registers each
 * component in FormUtils' shared collections: openPanes, pendingPanes, and htmlCache keyed by the
 * name attribute. submitData hands the enclosing form's action and the data to FormUtils.popup
 * when one is set. Otherwise it falls back to the standard FormView submission and skips empty
 * data.
 */
package com.lorromex.common;

import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.FormView;
import javax.swing.text.html.HTML;

class FormControlView extends FormView
{
	/**
	 * The element whose SRC and NAME attributes are read; it can differ from viewElement, which
	 * the superclass renders.
	 */
	final Element element;
	final FormViewFactory formBuilder;

	FormControlView(FormViewFactory formBuilder, Element viewElement, Element element)
	{
		super(viewElement);
		this.formBuilder = formBuilder;
		this.element = element;
	}

	@Override
	protected Component createComponent()
	{
		Component ret = super.createComponent();
		if (ret instanceof JButton)
		{
			// A SRC attribute turns the button into a borderless, icon-only button. The last three
			// characters of the name, such as "png" for "send.png", are passed as the image type.
			Object icon = element.getAttributes().getAttribute(HTML.Attribute.SRC);
			if (icon != null)
			{
				String iconName = icon.toString();
				JButton btn = ((JButton)ret);
				btn.setText(null);
				btn.setIcon(new ImageIcon(ImageUtils.readImageResource(iconName.substring(iconName.length()-3), iconName)));
				btn.setBorderPainted(false);
			    btn.setContentAreaFilled(false);
			    btn.setFocusPainted(false);
			    btn.setMargin(new Insets(0,0,0,0));
			}
			
		} else if (ret instanceof JScrollPane && ((JScrollPane)ret).getViewport().getView() instanceof JTextArea)
		{
			// Text areas arrive wrapped in a scroll pane. Horizontal scrolling is turned off so
			// that word wrapping fits lines to the visible width.
			JScrollPane spane = ((JScrollPane)ret);

			spane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			spane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			((JTextArea)spane.getViewport().getView()).setLineWrap(true);
			((JTextArea)spane.getViewport().getView()).setWrapStyleWord(true);
			((JTextArea)spane.getViewport().getView()).setFont(new Font("Arial", Font.PLAIN, ((JTextArea)spane.getViewport().getView()).getFont().getSize()));

			((JTextArea)spane.getViewport().getView()).setMargin(new Insets(5,5,5,5));
			FormUtils.setTabTraversal((JTextArea)spane.getViewport().getView());
			FormUtils.pendingPanes.add(((JTextArea)spane.getViewport().getView()));
		}
		else if (ret instanceof JComponent && !(ret instanceof JTextComponent))
		{
			((JComponent)ret).setOpaque(false);
		}
		else if (ret instanceof JTextField)
		{
			// Text fields reach this branch only because the previous branch excludes text
			// components. Outside Mac OS X they get a 3/5/4/5 pixel margin.
			if (!OsInfo.isMacOsX())
				((JTextField)ret).setMargin(new Insets(3,5,4,5));
			FormUtils.pendingPanes.add((JTextField)ret);
		}

		// Every created component, whatever its type, is added to openPanes.
		FormUtils.openPanes.add(ret);

		// Components are cached under their name attribute, so a later control with the same name
		// replaces the earlier entry.
		Object attArr = element.getAttributes().getAttribute(HTML.Attribute.NAME);
		if (attArr != null)
		{
			FormUtils.htmlCache.put(attArr.toString(), ret);
		}

		return ret;
	}

	@Override
	protected void submitData(String data)
	{
		// Any failure during submission is logged rather than passed to the caller.
		try
		{
			// When a popup is set, it receives the data with the action of the enclosing form; if
			// there is no form ancestor, the submission is dropped silently.
			if (FormUtils.popup != null)
			{
				Element formElement = findFormElement();
				if (formElement == null)
					return;

				String action = (String)formElement.getAttributes().getAttribute(HTML.Attribute.ACTION);
				FormUtils.popup.submitForm(action, data);
			}
			else
			{
				// just submit the data as usual
				if (data != null && data.length() != 0)
				{
					super.submitData(data);
				}
				else
				{
					Logger.log("Ignoring submit with empty data");
				}

			}
		}
		catch (Throwable t)
		{
			Logger.logException("Failed to submit data: " + data, t);
		}
	}

	private Element findFormElement()
	{
		// Walks from this view's element up through its ancestors to the nearest FORM tag. The
		// identity comparison works because HTML.Tag constants are shared instances.
		Element current = getElement();
		while (current != null)
		{
			if (current.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.FORM)
				return current;

			current = current.getParentElement();
		}

		return null;
	}

}

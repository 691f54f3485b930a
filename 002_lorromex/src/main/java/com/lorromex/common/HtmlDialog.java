/*
 * Shows a modal dialog with an HTML text pane above an OK button. Both constructors build the
 * layout and then fill in the content; OK and the Escape key each close the dialog through a
 * DialogCloseListener. showAtBounds() sizes the dialog, queues a task with the given bounds on the
 * event thread, and shows it.
 */
package com.lorromex.common;

import com.intellij.uiDesigner.core.Spacer;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;

public class HtmlDialog extends JDialog
{
  private JPanel contentPane;
  private JButton buttonOK;
  private JTextPane m_htmlTextPane;

  public HtmlDialog(Frame owner,String contents)
  {
      super(owner);
      buildUi();
      setContent(contents);
  }

  public HtmlDialog(Dialog owner,String contents)
  {
      super(owner);
      buildUi();
      setContent(contents);
  }

  private void setContent(String html)
  {
    // Enter activates OK because it is the root pane's default button.
    setContentPane(contentPane);
    setModal(true);
    getRootPane().setDefaultButton(buttonOK);
    FormUtils.setHtmlText(m_htmlTextPane,html);
    buttonOK.addActionListener(new DialogCloseListener(this));

// handle ESCAPE
contentPane.registerKeyboardAction(new DialogCloseListener(this),
                                 KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),
                                 JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

  }


  public void showAtBounds(final Rectangle bounds)
  {
    // pack() computes the size before the task queued below uses the bounds.
    setAlwaysOnTop(true);
    setResizable(false);
    pack();

    // The task is queued before setVisible(true), which for this modal dialog does not return
    // until the dialog closes.
    EventQueue.invokeLater(new CenterDialogTask(this,bounds));

    setVisible(true);
  }

  /**
   * Disposes the dialog and releases its window resources.
   */
  final void close()
  {
    dispose();
  }



    private void buildUi() {
        // The outer panel has two rows inside 10-pixel insets: the text pane's panel on top, and
        // below it a spacer in column 0 with the OK button's panel in column 1 to its right.
        JPanel panel1 = new JPanel();
        contentPane = panel1;
        panel1.setLayout(new com.intellij.uiDesigner.core.GridLayoutManager(2, 1, new Insets(10, 10, 10, 10), -1, -1, false, false));
        final Container panel2 = new JPanel();
        panel2.setLayout(new com.intellij.uiDesigner.core.GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel2, new com.intellij.uiDesigner.core.GridConstraints(1, 0, 1, 1, 0, 3, 3,
                                                                        1, null, null, null));
        final com.intellij.uiDesigner.core.Spacer spacer1 = new Spacer();
        panel2.add(spacer1, new com.intellij.uiDesigner.core.GridConstraints(0, 0, 1, 1, 0, 1, 6,
                                                                         1, null, null, null));
        final Container panel3 = new JPanel();
        panel3.setLayout(new com.intellij.uiDesigner.core.GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel2.add(panel3, new com.intellij.uiDesigner.core.GridConstraints(0, 1, 1, 1, 0, 3, 3,
                                                                        3, null, null, null));
        JButton button1 = new JButton();
        buttonOK = button1;
        button1.setText("   OK   ");
        panel3.add(button1, new com.intellij.uiDesigner.core.GridConstraints(0, 0, 1, 1, 0, 1, 3,
                                                                         0, null, null, null));
        final Container panel4 = new JPanel();
        panel4.setLayout(new com.intellij.uiDesigner.core.GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel4, new com.intellij.uiDesigner.core.GridConstraints(0, 0, 1, 1, 0, 3, 3,
                                                                        3, null, null, null));
        JTextPane pane1 = new JTextPane();
        m_htmlTextPane = pane1;
        panel4.add(pane1, new com.intellij.uiDesigner.core.GridConstraints(0, 0, 1, 1, 0, 3, 6,
                                                                       6, null, null, null));
    }
}

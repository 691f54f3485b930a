/*
 * Modal microphone setup dialog. It shows the chosen mic's input level as a bar, a 0 to 100 volume
 * slider, an auto-adjust button and a record-and-play-back test. The constructor builds the
 * layout, looks up the mic's native id and current volume, wires listener classes to the controls,
 * and starts a MicLevelMonitor thread that reports through MicLevelCallback. The listener classes
 * and that callback reach the dialog's package-private fields, such as m_currentMaxLevel,
 * m_sourceDataLine and m_recordedCallBack. runSetup stops the thread and closes, keeping the
 * volume; stopAndRestoreVolume also puts back the volume read at open.
 */
package com.lorromex.capture;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.lorromex.Native;
import com.lorromex.capture.tasks.MicLevelMonitor;
import com.lorromex.common.FormUtils;
import com.lorromex.common.ThreadUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.SourceDataLine;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

public class MicSetup extends JDialog
{
    private JPanel contentPane;
    private JButton buttonOK;
    private JButton buttonCancel;
    /**
     * Package-private so the listener classes in this package can read and change these controls.
     */
    JSlider volumeSlider;
    JButton autoAdjustVolumeButton;
    JButton recordAndPlaybackButton;
    JTextPane volumeDescription;
    JTextPane testDescription;
    JPanel levelPanel;

    private JPanel autoadjPanel;
    private JPanel sliderlabelPanel;
    private String m_currentMic = null;
    /**
     * -1 means no native device matched the mic name; the volume controls are then hidden and no
     * volume is restored on close.
     */
    long m_currentMicNativeId = -1;
    /**
     * Volume read when the dialog opened; stays 0 if no native id was found; written back by
     * stopAndRestoreVolume.
     */
    private int m_preAdjustLevel;
    /**
     * Indexed HTML texts: volume descriptions use [0] normally and [5] when no native mic exists;
     * record descriptions use [0] to [2] for the three test steps.
     */
    String[] m_volumeDescriptionHtmls;
    String[] m_recordDescriptionHtmls;
    /**
     * Labels [0] to [2] of the test button; RecordButtonListener compares the button text with
     * them to choose the next step, so all three must differ.
     */
    String[] m_recordButtonLabels;
    private Thread m_recThread;

  AudioFormat           m_audioFormat;
  /**
   * Cleared by both close paths before joining the monitor thread.
   */
  boolean               m_record = true;
    /**
     * Input level in percent that drives the level bar; above 50 the bar turns red.
     */
    float                 m_currentMaxLevel;
    /**
     * Line used for test playback; null until set, and if set it is stopped and flushed on either
     * close path.
     */
    SourceDataLine m_sourceDataLine = null;
    private JPanel m_testPlaybackPanel;
    private JPanel m_micVolumePanel;


    /**
     * Non-null only while a test recording runs, when RecordButtonListener sets it to a
     * RecordedAudioCollector.
     */
    AudioDataListener m_recordedCallBack;


    /**
     * Builds the level bar; initComponents calls this first because it later adds levelPanel to
     * the volume panel.
     */
    private void initLevelPanel()
    {
        // draws the current input level as a bar
        levelPanel = new JPanel()
        {
            @Override
            protected void paintComponent(Graphics g)
            {
                super.paintComponent(g);
                // Nothing is drawn at level 0 or below, leaving the panel blank.
                if (m_currentMaxLevel > 0) {
                    // Scales the width by the level: a 300 px panel at level 40 gives a 120 px
                    // bar.
                    int width = (int) (getWidth() * (m_currentMaxLevel / 100.0));
                    // Paints a pale strip the full bar width, then a rounded bar 5 px shorter on
                    // top of it.
                    g.setColor(new Color(245, 245, 228));

                    g.fillRect(0, 0, width, 20);
                    g.setColor(m_currentMaxLevel > 50 ? Color.red : Color.green);
                    g.fillRoundRect(0, 0, width - 5, 20, 10, 10);
                }
            }
        };
        // Fixes the preferred height at the 20 px the bar is drawn with.
        levelPanel.setPreferredSize(new Dimension(-1, 20));
    }

    public void dismiss()
    {
        stopAndRestoreVolume();

    }

    boolean m_showingAutoAdjustResult = false;

    /**
     * The description arrays need at least indexes 0 to 2, plus [5] for the volume texts when no
     * mic is found; labels need [0]; a non-null configButtonTexts needs four entries.
     */
    public MicSetup(
        Frame frame, String title, String autoAdjustText, String[] m_recordButtonLabels, String[] m_volumeDescriptionHtmls,
        String[] m_recordDescriptionHtmls, String[] configButtonTexts, AudioDeviceManager audioDeviceManagaer, String currentMic)
    {
        super(frame);

        this.m_recordButtonLabels = m_recordButtonLabels;
        this.m_volumeDescriptionHtmls = m_volumeDescriptionHtmls;
        this.m_recordDescriptionHtmls = m_recordDescriptionHtmls;
        // Must come before anything below, which uses the components it creates.
        initComponents();
        setTitle(title);

        setContentPane(contentPane);
        // Being modal, showing the dialog blocks the caller until it is disposed.
        setModal(true);
        getRootPane().setDefaultButton(buttonOK);

        buttonOK.addActionListener(new RunSetupListener(this));

        buttonCancel.addActionListener(new CancelButtonListener(this));

        // Entries are the OK label, Cancel label, volume panel title and test panel title; null
        // keeps the built-in English texts.
        if (configButtonTexts != null) {
            buttonOK.setText(configButtonTexts[0]);
            buttonCancel.setText(configButtonTexts[1]);

            m_micVolumePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), configButtonTexts[2]));

            m_testPlaybackPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), configButtonTexts[3]));

        }

        // Closing the window does not hide it by itself; the window listener decides what happens.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new MicSetupCloseListener(this));

        // Escape is caught while focus is anywhere inside the content pane.
        contentPane.registerKeyboardAction(new MicSetupListener(this), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        FormUtils.setHtmlText(volumeDescription,this.m_volumeDescriptionHtmls[0]);
        FormUtils.setHtmlText(testDescription,this.m_recordDescriptionHtmls[0]);

        // Runs before the slider listener is added, so setting the slider to the current volume
        // does not fire MicVolumeChangeListener; it also sets the native id the monitor needs.
        setCurrentMic(currentMic);


        volumeSlider.addChangeListener(new MicVolumeChangeListener(this));
        autoAdjustVolumeButton.setText(autoAdjustText);
        autoAdjustVolumeButton.addActionListener(new AutoAdjustStartListener(this));
        recordAndPlaybackButton.setText(m_recordButtonLabels[0]);
        recordAndPlaybackButton.addActionListener(new RecordButtonListener(this));
        // The monitor gets the mic name, the device manager, the callback, the native id and a 100
        // ms buffer.
        m_recThread = new Thread(new MicLevelMonitor(m_currentMic, audioDeviceManagaer, new MicLevelCallback(this)).setMicId(m_currentMicNativeId).setBufferMillis(100));

        m_recThread.start();


        // Without a native id the volume cannot be read or set, so only the level bar, the test
        // section and the no-mic text remain.
        if (m_currentMicNativeId == -1) {
            autoadjPanel.setVisible(false);
            volumeSlider.setVisible(false);
            sliderlabelPanel.setVisible(false);
            FormUtils.setHtmlText(volumeDescription, this.m_volumeDescriptionHtmls[5]);

        }


        // Packs after the visibility changes, so hidden controls take no space.
        pack();
        setResizable(false);

    }

    /** OK: closes and keeps the volume as it is now. */
    final void runSetup() {
        stopRecording();
    }

    /** Closing the window, or from outside, counts as cancelling. */
    public void close() {
        dismiss();
    }

    /**
     * Goes through showDescription, so the text appears later on the event thread.
     */
    final void updatePaneText(JTextPane pane, String text) {
        showDescription(pane, text);
    }

    /**
     * A name with no native match returns early, leaving the slider at its default value.
     */
    private void setCurrentMic(String currentMic) {
        m_currentMicNativeId = Native.findMicNativeId(currentMic);
        m_currentMic = currentMic;
        if (m_currentMicNativeId == -1) {
            return;
        }
        m_preAdjustLevel = Native.getMicVolumeLevel(m_currentMicNativeId);


        volumeSlider.setValue(m_preAdjustLevel);
    }

    /**
     * Order matters: clear the flag, wait for the monitor thread, stop and flush any playback
     * line, then dispose.
     */
    final void stopRecording(){
        m_record = false;
        ThreadUtil.joinThread(m_recThread,"MicSetupRecThread",true);

        if (m_sourceDataLine != null) {
            m_sourceDataLine.stop();

            m_sourceDataLine.flush();
        }
        dispose();
    }


    /**
     * Same shutdown as stopRecording, but also writes the volume read at open back to the device.
     */
    final void stopAndRestoreVolume()
    {
        m_record = false;
        ThreadUtil.joinThread(m_recThread, "MicSetupRecThread",true);

        if (m_sourceDataLine != null) {
            m_sourceDataLine.stop();

            m_sourceDataLine.flush();
        }
        if (m_currentMicNativeId != -1) {
            Native.setMicVolumeLevel(m_currentMicNativeId, m_preAdjustLevel);
        }
        dispose();
    }





      /**
       * Posts the change as a PaneTextUpdateTask on the event thread, so it can be called from any
       * thread.
       */
      final void showDescription(JTextPane pane,String text){
  EventQueue.invokeLater(new PaneTextUpdateTask(this,pane,text));
 }



    /**
     * Lays out a 2-row grid: the top holds the volume panel (description, level bar, slider, 0 and
     * 100 labels, auto-adjust button) above the test panel (description, record button); the
     * bottom row right-aligns OK and Cancel after a spacer.
     */
    private void initComponents() {
initLevelPanel();
        contentPane = new JPanel();
contentPane.setLayout(new GridLayoutManager(2, 1, new Insets(10, 10, 10, 10), -1, -1, false, false));
final JPanel panel1 = new JPanel();
panel1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
contentPane.add(panel1,new GridConstraints(1, 0, 1, 1, 0, 3, 3, 1, null, null,null ) );
final Spacer spacer1 = new Spacer();
panel1.add(spacer1,new GridConstraints(0, 0, 1, 1, 0, 1, 6, 1, null, null,null ) );
final JPanel panel2 = new JPanel();
// The true flag gives OK and Cancel equal widths.
panel2.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, true, false));
panel1.add(panel2,new GridConstraints(0, 1, 1, 1, 0, 3, 3, 3, null, null,null ) );
buttonOK = new JButton();
buttonOK.setText("OK");
panel2.add(buttonOK,new GridConstraints(0, 0, 1, 1, 0, 1, 3, 0, null, null,null ) );
buttonCancel = new JButton();
buttonCancel.setText("Cancel");
panel2.add(buttonCancel,new GridConstraints(0, 1, 1, 1, 0, 1, 3, 0, null, null,null ) );
final JPanel panel3 = new JPanel();
panel3.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
contentPane.add(panel3,new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, new Dimension(300, -1),null ) );
m_micVolumePanel = new JPanel();
m_micVolumePanel.setLayout(new GridLayoutManager(5, 1, new Insets(10, 10, 10, 10), -1, -1, false, false));
panel3.add(m_micVolumePanel,new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null,null ) );
m_micVolumePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Microphone Volume", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, null));
volumeSlider = new JSlider();
volumeSlider.setMinorTickSpacing(10);
volumeSlider.setValueIsAdjusting(false);
volumeSlider.setPaintTicks(true);
volumeSlider.setPaintLabels(true);
m_micVolumePanel.add(volumeSlider,new GridConstraints(2, 0, 1, 1, 8, 3, 6, 0, null, null,null ) );
autoadjPanel = new JPanel();
autoadjPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
m_micVolumePanel.add(autoadjPanel,new GridConstraints(4, 0, 1, 1, 0, 3, 3, 3, null, null,null ) );
autoAdjustVolumeButton = new JButton();
autoAdjustVolumeButton.setText("Auto Adjust Volume");
autoadjPanel.add(autoAdjustVolumeButton,new GridConstraints(0, 0, 1, 1, 0, 1, 3, 0, null, null,null ) );
final Spacer spacer2 = new Spacer();
autoadjPanel.add(spacer2,new GridConstraints(0, 1, 1, 1, 0, 1, 6, 1, null, null,null ) );
m_micVolumePanel.add(levelPanel,new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null,null ) );
volumeDescription = new JTextPane();
volumeDescription.setContentType("text/html");
// Starts as an empty HTML page; the constructor sets the real text.
volumeDescription.setText("<html>\r\n  <head>\r\n\r\n  </head>\r\n  <body>\r\n    <p style=\"margin-top: 0\">\r\n      \r\n    </p>\r\n  </body>\r\n</html>\r\n");
m_micVolumePanel.add(volumeDescription,new GridConstraints(0, 0, 1, 1, 0, 3, 6, 6, null, new Dimension(150, 50),null ) );
sliderlabelPanel = new JPanel();
sliderlabelPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 5, 0, 0), -1, -1, false, false));
m_micVolumePanel.add(sliderlabelPanel,new GridConstraints(3, 0, 1, 1, 0, 3, 3, 3, null, null,null ) );
final JLabel label1 = new JLabel();
label1.setText("0");
sliderlabelPanel.add(label1,new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null,null ) );
final JLabel label2 = new JLabel();
label2.setText("100");
sliderlabelPanel.add(label2,new GridConstraints(0, 1, 1, 1, 4, 0, 0, 0, null, null,null ) );
m_testPlaybackPanel = new JPanel();
m_testPlaybackPanel.setLayout(new GridLayoutManager(2, 1, new Insets(10, 10, 10, 10), -1, -1, false, false));
panel3.add(m_testPlaybackPanel,new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null,null ) );
m_testPlaybackPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Test Playback", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
final JPanel panel4 = new JPanel();
panel4.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
m_testPlaybackPanel.add(panel4,new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null,null ) );
recordAndPlaybackButton = new JButton();
recordAndPlaybackButton.setText("Record");
panel4.add(recordAndPlaybackButton,new GridConstraints(0, 0, 1, 1, 0, 1, 3, 0, null, null,null ) );
final Spacer spacer3 = new Spacer();
panel4.add(spacer3,new GridConstraints(0, 1, 1, 1, 0, 1, 6, 1, null, null,null ) );
testDescription = new JTextPane();
testDescription.setContentType("text/html");
m_testPlaybackPanel.add(testDescription,new GridConstraints(0, 0, 1, 1, 0, 3, 6, 6, null, new Dimension(150, 50),null ) );
    }
}

package com.lorromex.display;

import java.util.List;
import java.util.Map;

/**
 * FpsSelect menu: the frame-rate presets by name; a pick stores the rate and shows its label.
 */
class FpsMenuBuilder extends ControlPanel {

	final List names;
	final Map fpsByName;
	final DisplayItem label;
	final Map displayByFps;

	FpsMenuBuilder(RecordingControls owner, DisplayItem item, List names, Map fpsByName, DisplayItem label,
			Map displayByFps) {
		super(owner, item);
		this.names = names;
		this.fpsByName = fpsByName;
		this.label = label;
		this.displayByFps = displayByFps;
	}

	protected void onEnter(PopupMenu menu) {
		int current = owner.recordingOptions.getIntSetting(10);
		for (Object name : names) {
			menu.addItem((String) name, fpsByName.get(name));
			if (((Integer) fpsByName.get(name)).intValue() == current)
				menu.selectItem((String) name);
		}
	}

	protected void onSelect(PopupMenu menu, String name, Object value) {
		owner.recordingOptions.setIntSetting(((Integer) value).intValue());
		label.setLabels(new String[] {(String) displayByFps.get(value)});
		owner.resizeToControls();
		owner.renderControls();
		owner.controlWindow.refresh();
	}
}

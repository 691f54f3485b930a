/*
 * A Runnable that finishes loading options for a selector. It clears the panel's loading flag,
 * then shows the fallback when the panel has no result, or otherwise fills the selector with the
 * app's option names and selects the saved choice. Both branches reset the window cursor to the
 * default.
 */
package com.lorromex.display;

import java.awt.Cursor;
import java.util.Set;

class DragEndTask implements Runnable {
    final DragContext context;

    DragEndTask(DragContext context) {
        this.context = context;
    }

    public void run() {
        context.panel.loading = false;
        if (context.panel.result == null) {
            context.panel.showFallback(context.selector);
            context.panel.app.window.setCursor(Cursor.getDefaultCursor());
        }
        else {
            // The selector stays disabled while entries are added and is enabled again only after
            // a selection is made.
            context.selector.setEnabled(false);
            context.selector.setHandler(context.panel.handler);
            if (!context.panel.app.optionNames.isEmpty()) {
                for (String opt : (Set<String>) context.panel.app.optionNames) {
                    context.selector.addOption(opt, opt);
                }
                // The none option, when set, is added with the value NONE; a saved choice that is
                // null or NONE selects it.
                if (context.panel.noneOption != null)
                    context.selector.addOption(context.panel.noneOption, "NONE");
                String chosen = context.panel.app.preferences.getSelected();
                if (chosen != null && !chosen.equals("NONE"))
                    context.selector.select(context.panel.app.preferences.getSelected());
                else context.selector.select(context.panel.noneOption);
            }
            else {
                // With no option names, a single placeholder entry with its tooltip is added and
                // selected.
                context.selector.addEntry(context.panel.emptyOption, null, true, context.panel.emptyTooltip);
                context.selector.select(context.panel.emptyOption);
            }
            context.selector.setEnabled(true);
            context.panel.app.window.setCursor(Cursor.getDefaultCursor());
        }
    }
}

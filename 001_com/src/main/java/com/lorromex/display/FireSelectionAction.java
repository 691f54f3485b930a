/*
 * Click action for a popup menu entry. When selectOnClick is set, it reports the entry's key and
 * the value stored for it to the menu's property listener; otherwise clicks do nothing. The value
 * is read from the menu at click time.
 */
package com.lorromex.display;

class FireSelectionAction implements ActionCallback
{
    final boolean selectOnClick;
    final String key;
    final PopupMenu options;
    
    FireSelectionAction(final PopupMenu options, final boolean selectOnClick, final String key) {
        this.options = options;
        this.selectOnClick = selectOnClick;
        this.key = key;
    }
    
    public void handle(final DisplayItem toolbarButton) {
        if (this.selectOnClick) {
            this.options.styles.onPropertyChanged(this.key, this.options.values.get(this.key));
        }
    }
}

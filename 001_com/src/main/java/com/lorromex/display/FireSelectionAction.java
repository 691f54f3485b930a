package com.lorromex.display;

class FireSelectionAction implements ButtonAction
{
    final boolean selectOnClick;
    final String key;
    final OptionSink options;
    
    FireSelectionAction(final OptionSink options, final boolean selectOnClick, final String key) {
        this.options = options;
        this.selectOnClick = selectOnClick;
        this.key = key;
    }
    
    /**
     * When selectOnClick is false, the click does nothing. The value is looked up at click time.
     */
    public void onClick(final ToolbarButton toolbarButton) {
        if (this.selectOnClick) {
            this.options.styles.onPropertyChanged(this.key, this.options.values.get(this.key));
        }
    }
}

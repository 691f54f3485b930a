/*
 * Hook that may replace a file's selection list with a filtered one.
 */
package com.lorromex.modify;

import java.util.List;

public interface SelectionFilter
{
    List filterSelections( String narrationFileName, List oldSelections );
}

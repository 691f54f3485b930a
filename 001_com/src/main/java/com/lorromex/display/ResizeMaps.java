/*
 * Holds two tables, indexed by enum ordinal, that turn DraggableFrame$ResizeRect$Axis and
 * DraggableFrame$ResizeRect$Direction constants into small fixed numbers. X, Y and ALL map to 1 to
 * 3, and N, S, E, W, NE, NW, SW and SE map to 1 to 8. The static initializer fills both tables
 * once, when the class is first used.
 */
package com.lorromex.display;

class ResizeMaps
{
    static final int[] axisMap;
    static final int[] directionMap;

    static
    {
        // The array length follows values(), so any constant not assigned below keeps the value 0.
        axisMap = new int[DraggableFrame$ResizeRect$Axis.values().length];

        // Each assignment has its own try, so a constant missing at run time (NoSuchFieldError)
        // leaves only its own slot at 0 while the others are still filled.
        try
        {
            axisMap[DraggableFrame$ResizeRect$Axis.X.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored)
        {

        }

        try
        {
            axisMap[DraggableFrame$ResizeRect$Axis.Y.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored)
        {

        }

        try
        {
            axisMap[DraggableFrame$ResizeRect$Axis.ALL.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored)
        {

        }

        // Directions use the same scheme: the four sides take 1 to 4 and the corners NE, NW, SW,
        // SE take 5 to 8.
        directionMap = new int[DraggableFrame$ResizeRect$Direction.values().length];

        try
        {
            directionMap[DraggableFrame$ResizeRect$Direction.N.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored)
        {

        }

        try
        {
            directionMap[DraggableFrame$ResizeRect$Direction.S.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored)
        {

        }

        try
        {
            directionMap[DraggableFrame$ResizeRect$Direction.E.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored)
        {

        }

        try
        {
            directionMap[DraggableFrame$ResizeRect$Direction.W.ordinal()] = 4;
        }
        catch (NoSuchFieldError ignored)
        {

        }

        try
        {
            directionMap[DraggableFrame$ResizeRect$Direction.NE.ordinal()] = 5;
        }
        catch (NoSuchFieldError ignored)
        {

        }

        try
        {
            directionMap[DraggableFrame$ResizeRect$Direction.NW.ordinal()] = 6;
        }
        catch (NoSuchFieldError ignored)
        {

        }

        try
        {
            directionMap[DraggableFrame$ResizeRect$Direction.SW.ordinal()] = 7;
        }
        catch (NoSuchFieldError ignored)
        {

        }

        try
        {
            directionMap[DraggableFrame$ResizeRect$Direction.SE.ordinal()] = 8;
        }
        catch (NoSuchFieldError ignored)
        {

        }
    }
}

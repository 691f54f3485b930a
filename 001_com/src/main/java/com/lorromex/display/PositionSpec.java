/*
 * Parses a position such as "center", "10" or "10,20" into horizontal and vertical parts, each
 * either "center" (any case) or an integer string; a single value applies to both axes.
 */
package com.lorromex.display;

public class PositionSpec
{
    private String horizontal;
    private String vertical;

    public static PositionSpec parse(String spec)
    {
        // A null spec gives null rather than an object.
        return spec == null ? null : new PositionSpec(spec);
    }

    private PositionSpec(String spec)
    {
        // Only the first two comma parts are used; any further parts are ignored.
        String[] parts = spec.split(",");

        if (parts.length == 1)
        {
            horizontal = vertical = validate(spec);
        }
        else
        {
            horizontal = validate(parts[0]);
            vertical = validate(parts[1]);
        }
    }

    private String validate(String s)
    {
        if (s.equalsIgnoreCase("center"))
        {
            return s;
        }

        // Should throw NumberFormatException when required.
        Integer.valueOf(s);

        return s;
    }

    /**
     * Throws NumberFormatException when this part is "center".
     */
    public int getHorizontal()
    {
        return Integer.valueOf(horizontal);
    }

    public int getVertical()
    {
        return Integer.valueOf(vertical);
    }
}

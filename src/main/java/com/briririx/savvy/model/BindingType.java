package com.briririx.savvy.model;

/**
 * How a macro's parameter shows on its symbol (MacroEntry): not at all, as an input or output
 * pin, or as a parameter row. The code takes two bits of a packed entry.
 */
public enum BindingType
{
    NONE(0, "none"),
    INPUT(1, "input"),
    OUTPUT(2, "output"),
    PARAMETER(3, "parameter");

    private final int code;
    private final String label;

    BindingType(int code, String label)
    {
        this.code = code;
        this.label = label;
    }

    public static BindingType[] all()
    {
        return values();
    }

    public int getCode()
    {
        return code;
    }

    public boolean matchesCode(int c)
    {
        return c == code;
    }

    public boolean matchesName(String n)
    {
        return label.equals(n);
    }

    @Override
    public String toString()
    {
        return label;
    }
}

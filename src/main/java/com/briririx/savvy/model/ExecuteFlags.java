package com.briririx.savvy.model;

/**
 * The flags of an execute step (the top three bits of its third byte): none for a plain
 * function block, local for a macro executed in place.
 */
public final class ExecuteFlags
{
    public static final ExecuteFlags NONE = new ExecuteFlags(0, "none");
    public static final ExecuteFlags LOCAL = new ExecuteFlags(1, "local");

    private static final ExecuteFlags[] ALL = { NONE, LOCAL };

    private final int code;
    private final String name;

    private ExecuteFlags(int code, String name)
    {
        this.code = code;
        this.name = name;
    }

    public static ExecuteFlags[] all()
    {
        return ALL.clone();
    }

    public int getCode()
    {
        return code;
    }

    /** Flagged execute steps run a macro. */
    public boolean isMacro()
    {
        return this != NONE;
    }

    public boolean matchesCode(int c)
    {
        return c == code;
    }

    public boolean matchesName(String n)
    {
        return name.equals(n);
    }

    @Override
    public String toString()
    {
        return name;
    }
}

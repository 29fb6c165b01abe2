package com.github.evrirel.jmelange.commons;

import java.util.UUID;

/**
 * Stand-in for the maker's jmelange CommonUtil (not available): only the members this program
 * calls.
 */
public class CommonUtil
{
    /** Joins the elements from index _from up to _to - 1. */
    public static String join(int[] _a, char _sep, int _from, int _to)
    {
        StringBuilder _sb = new StringBuilder();
        for (int _i = _from; _i < _to; _i++)
        {
            if (_i > _from) _sb.append(_sep);
            _sb.append(_a[_i]);
        }
        return _sb.toString();
    }

    public static String join(String[] _a, char _sep)
    {
        return String.join(Character.toString(_sep), _a);
    }

    public static String randomGUID()
    {
        return UUID.randomUUID().toString();
    }

    /** True for "true", "yes", "on" and "1", in any case and with surrounding blanks. */
    public static boolean checkBoolean(String _s)
    {
        if (_s == null) return false;
        String _t = _s.trim().toLowerCase();
        return _t.equals("true") || _t.equals("yes") || _t.equals("on") || _t.equals("1");
    }

    /** The trimmed text as an int; a missing or bad number gives 0. */
    public static int checkInteger(String _s)
    {
        try
        {
            return Integer.parseInt(_s.trim());
        }
        catch (Exception _xe)
        {
            return 0;
        }
    }

    /** A Number's value, else its text parsed; a missing or bad number gives 0.0. */
    public static double checkDouble(Object _o)
    {
        if (_o instanceof Number) return ((Number) _o).doubleValue();
        try
        {
            return Double.parseDouble(_o.toString().trim());
        }
        catch (Exception _xe)
        {
            return 0.0;
        }
    }
}

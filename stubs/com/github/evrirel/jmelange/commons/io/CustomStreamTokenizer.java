package com.github.evrirel.jmelange.commons.io;

import java.io.Reader;
import java.io.StreamTokenizer;

/**
 * Stand-in for the maker's jmelange CustomStreamTokenizer (not available): java.io.StreamTokenizer
 * plus tokenAsString.
 */
public class CustomStreamTokenizer extends StreamTokenizer
{
    public CustomStreamTokenizer(Reader _r)
    {
        super(_r);
    }

    /** The word or quoted text of the current token; a number as its text, else the character. */
    public String tokenAsString()
    {
        if (sval != null) return sval;
        if (ttype == TT_NUMBER) return Double.toString(nval);
        return Character.toString((char) ttype);
    }
}

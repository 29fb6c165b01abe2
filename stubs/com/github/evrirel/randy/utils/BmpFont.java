// Plain stand-in for the maker's randy class BmpFont: draws text in fixed 6x12 cells, here with
// the platform's monospaced font instead of a bitmap glyph table.
package com.github.evrirel.randy.utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

public class BmpFont
{
    private final Font font = new Font(Font.MONOSPACED, Font.PLAIN, 10);

    public static BmpFont default6x12()
    {
        return new BmpFont();
    }

    /**
     * (_x, _y) is the top left of the first cell; the background is filled first.
     */
    public void drawString(Graphics2D _g, int _x, int _y, String _text, Color _fg, Color _bg)
    {
        _g.setColor(_bg);
        _g.fillRect(_x, _y, _text.length() * 6, 12);
        _g.setColor(_fg);
        _g.setFont(font);
        for (int _i = 0; _i < _text.length(); _i++)
        {
            _g.drawString(String.valueOf(_text.charAt(_i)), _x + _i * 6, _y + 9);
        }
    }
}

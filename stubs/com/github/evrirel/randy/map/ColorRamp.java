// Plain stand-in for the maker's randy class ColorRamp: colour stops over heights with linear
// blending. Heights run from -1 (the deepest sea shown) over 0 (sea level) to 1 (the highest land).
package com.github.evrirel.randy.map;

import java.awt.Color;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import lombok.SneakyThrows;

public class ColorRamp
{
    protected final TreeMap<Double, Color> stops = new TreeMap<>();

    /**
     * Takes pairs of height and 0xrrggbb colour.
     */
    public ColorRamp set(double... _pairs)
    {
        for (int _i = 0; _i < _pairs.length; _i += 2) stops.put(_pairs[_i], new Color((int) _pairs[_i + 1]));
        return this;
    }

    public Color getColor(double _v)
    {
        Map.Entry<Double, Color> _lo = stops.floorEntry(_v);
        Map.Entry<Double, Color> _hi = stops.ceilingEntry(_v);
        if (_lo == null || _hi == null || _lo.getKey().equals(_hi.getKey()))
        {
            return (_lo == null ? _hi : _lo).getValue();
        }
        double _t = (_v - _lo.getKey()) / (_hi.getKey() - _lo.getKey());
        Color _a = _lo.getValue(), _b = _hi.getValue();
        return new Color((int) Math.round(_a.getRed() + _t * (_b.getRed() - _a.getRed())),
                (int) Math.round(_a.getGreen() + _t * (_b.getGreen() - _a.getGreen())),
                (int) Math.round(_a.getBlue() + _t * (_b.getBlue() - _a.getBlue())));
    }

    public static ColorRamp getComplex()
    {
        return new ColorRamp().set(-1, 0x000028, -0.6, 0x00205a, -0.25, 0x1050a0, -0.02, 0x40a0d0, 0, 0xe0d8a0,
                0.05, 0x60a040, 0.3, 0x287828, 0.55, 0x807040, 0.8, 0x705848, 0.92, 0xb0b0b0, 1, 0xffffff);
    }

    public static ColorRamp getAdvanced()
    {
        return new ColorRamp().set(-1, 0x100040, -0.5, 0x2040a0, 0, 0x70c0ff, 0.01, 0x3c8c3c, 0.4, 0xa0c060,
                0.7, 0xc09050, 1, 0xf0f0f0);
    }

    public static ColorRamp getLefebvre()
    {
        return new ColorRamp().set(-1, 0x0a1446, -0.3, 0x1e3c8c, 0, 0x5090c8, 0.01, 0x9ab87a, 0.35, 0xd8c890,
                0.7, 0xa07850, 1, 0xfafafa);
    }

    public static ColorRamp getLefebvre2()
    {
        return new ColorRamp().set(-1, 0x2c3e64, -0.2, 0x4a6ea0, 0, 0x9ccce8, 0.01, 0x6e8c50, 0.3, 0x8ca064,
                0.6, 0xc8b48c, 1, 0x806050);
    }

    /**
     * Reads a .props file of height=#rrggbb lines.
     */
    @SneakyThrows
    public static ColorRamp getFile(File _file)
    {
        Properties _p = new Properties();
        try (Reader _r = new FileReader(_file))
        {
            _p.load(_r);
        }
        ColorRamp _ramp = new ColorRamp();
        _p.forEach((_k, _v) -> _ramp.stops.put(Double.parseDouble(_k.toString().trim()), Color.decode(_v.toString().trim())));
        return _ramp;
    }
}

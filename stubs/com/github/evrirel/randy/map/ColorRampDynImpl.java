// Plain stand-in for the maker's randy class ColorRampDynImpl: a ColorRamp holding the Earth preset.
package com.github.evrirel.randy.map;

public class ColorRampDynImpl extends ColorRamp
{
    public static ColorRampDynImpl getEarth()
    {
        return (ColorRampDynImpl) new ColorRampDynImpl().set(-1, 0x08103c, -0.4, 0x12307a, -0.05, 0x2c6cb4,
                0, 0x5aa0d2, 0.01, 0x4a7c3a, 0.2, 0x7c9a4e, 0.45, 0xb0a06c, 0.7, 0x8a6e52, 0.9, 0xd2d2d2, 1, 0xffffff);
    }
}

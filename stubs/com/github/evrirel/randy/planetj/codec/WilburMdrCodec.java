// Plain stand-in for the maker's randy class WilburMdrCodec. Its MDR layout is its own, not
// Wilbur's: the magic word "MDR0", width and height as ints, then the heights as floats, row by
// row from the top, all little-endian.
package com.github.evrirel.randy.planetj.codec;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.SneakyThrows;

import com.github.evrirel.randy.planetj.PlanetJ;

public class WilburMdrCodec
{
    public static final int MAGIC = 0x3052444D;

    /**
     * Heights are written times _scale; a scale that is not positive writes them as they are.
     */
    @SneakyThrows
    public static void exportMDR(PlanetJ _planet, String _path, double _scale)
    {
        double[] _h = _planet.getHeights();
        ByteBuffer _b = ByteBuffer.allocate(12 + 4 * _h.length).order(ByteOrder.LITTLE_ENDIAN);
        _b.putInt(MAGIC).putInt(_planet.getWidth()).putInt(_planet.getHeight());
        for (double _v : _h) _b.putFloat((float) (_scale > 0 ? _v * _scale : _v));
        Files.write(Path.of(_path), _b.array());
    }

    public static PlanetJ importMDR(PlanetJ _planet, File _file) throws IOException
    {
        ByteBuffer _b = ByteBuffer.wrap(Files.readAllBytes(_file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        if (_b.getInt() != MAGIC) throw new IOException("not an MDR file: " + _file);
        int _w = _b.getInt(), _hh = _b.getInt();
        double[] _h = new double[_w * _hh];
        for (int _i = 0; _i < _h.length; _i++) _h[_i] = _b.getFloat();
        _planet.setImported(_w, _hh, _h);
        return _planet;
    }
}

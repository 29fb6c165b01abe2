// Plain stand-in for the maker's randy class PlanetJ: a height field from seeded fractal noise on
// the sphere, biomes from height, temperature and rainfall, and the images and files of both.
package com.github.evrirel.randy.planetj;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.IntUnaryOperator;

import lombok.Getter;
import lombok.Setter;
import lombok.SneakyThrows;

import com.github.evrirel.randy.map.ColorRamp;
import com.github.evrirel.randy.planetj.codec.ImageCodec;
import com.github.evrirel.randy.planetj.codec.WilburMdrCodec;
import com.github.evrirel.randy.utils.LogSink;
import com.github.evrirel.randy.utils.WgUtils;

public class PlanetJ
{
    // metres per unit of height in the exported terrain files
    public static final double DEFAULT_SCALE = 20000.0;

    public static final LinkedHashMap<Character, String> biomeText = new LinkedHashMap<>();
    public static final Map<Character, Color> biomeColors = new HashMap<>();

    static
    {
        String[] _b = { "OOcean:3a6cc8", "IIce:f0f8ff", "TTundra:a0a890", "BTaiga:2f6f4f", "GGrassland:a0d060",
                "FForest:3c9c3c", "DDesert:e8d090", "SSavanna:c8c060", "RRainforest:107020" };
        for (String _s : _b)
        {
            biomeText.put(_s.charAt(0), _s.substring(1, _s.indexOf(':')));
            biomeColors.put(_s.charAt(0), Color.decode("#" + _s.substring(_s.indexOf(':') + 1)));
        }
    }

    static final ColorRamp BASE = new ColorRamp().set(-1, 0x000050, 0, 0x3070d0, 0.001, 0x308030, 0.5, 0xa0a050,
            0.8, 0x806040, 1, 0xffffff);
    static final ColorRamp ALT = new ColorRamp().set(-1, 0x202040, 0, 0x8090b0, 0.001, 0xd0c8a0, 0.5, 0xa08060,
            1, 0x503020);

    @Setter private char view;
    @Setter @Getter private int width, height;
    @Setter @Getter private double baseLongitude, baseLatitude, scale;
    @Setter private double seed, altitudeAdjustment, colorRampSeaMin, colorRampLandMax;
    @Setter private double temperatureBase, temperatureVariationFactor, temperatureVariationFrequency;
    @Setter private double rainfallBase, rainfallVariationFactor, rainfallVariationFrequency;
    @Setter private int waterLandPercentage, numberOfColors;
    @Setter private boolean useAlternativeColors, latitudeColors, doshade, doWaterShade;
    @Setter private ColorRamp colorRamp;
    @Setter private PlanetHelper.FractalOverlay fractalOverlay;
    @Getter private boolean imported;
    @Getter private double[] heights = new double[0];
    private char[] biomes = new char[0];
    private long seedBits;

    public void init()
    {
        view = 'L';
        width = 512;
        height = 256;
        scale = 1.0;
        seed = 0.123;
        baseLongitude = baseLatitude = altitudeAdjustment = temperatureBase = rainfallBase = 0.0;
        colorRampSeaMin = -0.1;
        colorRampLandMax = 0.1;
        temperatureVariationFactor = rainfallVariationFactor = 0.02;
        temperatureVariationFrequency = rainfallVariationFrequency = 10.0;
        waterLandPercentage = -1;
        numberOfColors = 32;
        useAlternativeColors = doshade = doWaterShade = imported = false;
        latitudeColors = true;
        colorRamp = null;
        fractalOverlay = PlanetHelper.createFractalOverlay();
        heights = new double[0];
    }

    public void setImported(int _w, int _h, double[] _heights)
    {
        width = _w;
        height = _h;
        heights = _heights;
        imported = true;
    }

    public void setup()
    {
        ensure();
        seedBits = Double.doubleToLongBits(seed) * 0x9E3779B97F4A7C15L;
    }

    private void ensure()
    {
        if (heights.length != width * height) heights = new double[width * height];
        if (biomes.length != heights.length)
        {
            biomes = new char[heights.length];
            Arrays.fill(biomes, 'O');
        }
    }

    public void process(LogSink _sink)
    {
        ensure();
        _sink.log("planet " + width + "x" + height + " view " + view + " seed " + seed + (imported ? " (imported)" : ""));
        int _step = Math.max(1, height / 10);
        for (int _y = 0; !imported && _y < height; _y++)
        {
            if (_y % _step == 0) _sink.logProgress(70 * _y / height, "heights " + _y + "/" + height);
            for (int _x = 0; _x < width; _x++)
            {
                heights[_y * width + _x] = 0.2 * fractalOverlay.fbm(seedBits, point(_x, _y), scale) + altitudeAdjustment;
            }
        }
        if (!imported && waterLandPercentage >= 0)
        {
            double[] _sorted = heights.clone();
            Arrays.sort(_sorted);
            double _level = _sorted[Math.min(_sorted.length - 1, _sorted.length * waterLandPercentage / 100)];
            _sink.log("sea level moved by " + _level + " for " + waterLandPercentage + "% water");
            for (int _i = 0; _i < heights.length; _i++) heights[_i] -= _level;
        }
        _sink.logProgress(75, "biomes");
        for (int _i = 0; _i < heights.length; _i++) biomes[_i] = biome(heights[_i], point(_i % width, _i / width));
        _sink.log("done");
    }

    /**
     * Temperature falls from 1 at the equator to -1 at the poles and with height; rain is high at
     * the equator and near 60 degrees, low near 30 and at the poles. Both vary by noise.
     */
    private char biome(double _h, double[] _p)
    {
        double _lat = Math.asin(Math.max(-1, Math.min(1, _p[2])));
        double _t = temperatureBase + 2 * Math.cos(_lat) - 1 - 5 * Math.max(0, _h)
                + 10 * temperatureVariationFactor * variation(101, _p, temperatureVariationFrequency);
        double _r = 0.5 + 0.35 * Math.cos(6 * _lat) + 10 * rainfallBase
                + 10 * rainfallVariationFactor * variation(202, _p, rainfallVariationFrequency);
        if (_h < 0) return _t < -0.6 ? 'I' : 'O';
        return _t < -0.6 ? 'I' : _t < -0.3 ? 'T' : _t < 0 ? 'B' : _r < 0.25 ? 'D'
                : _t > 0.5 ? (_r > 0.6 ? 'R' : 'S') : _r > 0.5 ? 'F' : 'G';
    }

    private double variation(long _salt, double[] _p, double _f)
    {
        return PlanetHelper.noise(seedBits + _salt, _p[0] * _f, _p[1] * _f, _p[2] * _f);
    }

    /**
     * The unit vector seen at a pixel: the view puts (1,0,0) at the centre, which is then turned
     * to the base latitude and longitude.
     */
    private double[] point(int _x, int _y)
    {
        double _u = (_x + 0.5 - width / 2.0) / width, _v = (height / 2.0 - _y - 0.5) / width, _p[];
        if (view == 's')
        {
            _u *= 4 / scale;
            _v *= 4 / scale;
            double _d = 1 + (_u * _u + _v * _v) / 4;
            _p = new double[] { (2 - _d) / _d, _u / _d, _v / _d };
        }
        else
        {
            double _lat = _v * 2 * Math.PI / scale;
            _p = WgUtils.makeXYZfromLatLonRadians(view == 'm' ? Math.atan(Math.sinh(_lat)) : _lat, _u * 2 * Math.PI / scale);
        }
        double _b = baseLatitude * WgUtils.DEGREES_TO_RADIANS, _l = baseLongitude * WgUtils.DEGREES_TO_RADIANS;
        double _x1 = _p[0] * Math.cos(_b) - _p[2] * Math.sin(_b);
        return new double[] { _x1 * Math.cos(_l) - _p[1] * Math.sin(_l), _x1 * Math.sin(_l) + _p[1] * Math.cos(_l),
                _p[0] * Math.sin(_b) + _p[2] * Math.cos(_b) };
    }

    /**
     * Left longitude, top latitude and pixel size in degrees, as the long/lat view would have them.
     */
    public double[] getExtent()
    {
        double _cell = 360.0 / (scale * width);
        return new double[] { baseLongitude - 180.0 / scale, baseLatitude + _cell * height / 2, _cell };
    }

    private double[] range()
    {
        double _min = -1e-9, _max = 1e-9;
        for (double _h : heights)
        {
            _min = Math.min(_min, _h);
            _max = Math.max(_max, _h);
        }
        return new double[] { _min, _max, Math.max(-_min, _max) };
    }

    private BufferedImage paint(IntUnaryOperator _rgb)
    {
        ensure();
        BufferedImage _img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int _i = 0; _i < heights.length; _i++) _img.setRGB(_i % width, _i / width, _rgb.applyAsInt(_i));
        return _img;
    }

    private static int grey(double _v)
    {
        int _g = (int) Math.round(255 * Math.max(0, Math.min(1, _v)));
        return _g * 0x010101;
    }

    public BufferedImage makeRgbImage()
    {
        ensure();
        double[] _r = range();
        double _steps = Math.max(1, numberOfColors / 2);
        return paint(_i -> {
            double _h = heights[_i];
            Color _c;
            if (colorRamp != null)
            {
                _c = colorRamp.getColor(_h < 0 ? Math.max(-1, _h / -colorRampSeaMin) : Math.min(1, _h / colorRampLandMax));
            }
            else
            {
                _c = (useAlternativeColors ? ALT : BASE).getColor(Math.round((_h < 0 ? _h / -_r[0] : _h / _r[1]) * _steps) / _steps);
                // latitude colours: the built-in palettes show ice where the biomes have it
                _c = latitudeColors && biomes[_i] == 'I' ? biomeColors.get('I') : _c;
            }
            return (_h < 0 ? doWaterShade : doshade) ? shade(_c, _i, _r[2]) : _c.getRGB();
        });
    }

    private int shade(Color _c, int _i, double _range)
    {
        int _x = _i % width, _y = _i / width;
        double _d = heights[_y * width + Math.max(0, _x - 1)] - heights[_y * width + Math.min(width - 1, _x + 1)]
                + heights[Math.max(0, _y - 1) * width + _x] - heights[Math.min(height - 1, _y + 1) * width + _x];
        double _f = Math.max(0.3, Math.min(1.7, 1 + _d * width / (400 * _range)));
        return new Color((int) Math.min(255, _c.getRed() * _f), (int) Math.min(255, _c.getGreen() * _f),
                (int) Math.min(255, _c.getBlue() * _f)).getRGB();
    }

    public BufferedImage makeRgbImageBiome()
    {
        return paint(_i -> biomeColors.get(biomes[_i]).getRGB());
    }

    public BufferedImage makeRgbImageH()
    {
        double[] _r = range();
        return paint(_i -> grey((heights[_i] - _r[0]) / (_r[1] - _r[0])));
    }

    public BufferedImage makeRgbImageHRidge()
    {
        double[] _r = range();
        return paint(_i -> grey(1 - Math.abs(heights[_i]) / _r[2]));
    }

    public BufferedImage makeRgbImageOutline(int _colour)
    {
        return paint(_i -> {
            int _x = _i % width, _y = _i / width;
            boolean _land = heights[_i] >= 0;
            boolean _coast = (_x + 1 < width && _land != heights[_i + 1] >= 0)
                    || (_y + 1 < height && _land != heights[_i + width] >= 0);
            return _coast ? (_colour == -1 ? 0 : _colour) : 0xffffff;
        });
    }

    public void save(String _path)
    {
        ImageCodec.saveImage(makeRgbImage(), _path);
    }

    public void saveBiome(String _path)
    {
        ImageCodec.saveImage(makeRgbImageBiome(), _path);
    }

    public void saveH(String _path)
    {
        ImageCodec.saveImage(makeRgbImageH(), _path);
    }

    public void saveHRidge(String _path)
    {
        ImageCodec.saveImage(makeRgbImageHRidge(), _path);
    }

    public void saveOutline(String _path)
    {
        ImageCodec.saveImage(makeRgbImageOutline(-1), _path);
    }

    private short metres(double _h)
    {
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(_h * DEFAULT_SCALE)));
    }

    /**
     * The index of the _k-th height when rows run from the bottom.
     */
    private int up(int _k)
    {
        return (height - 1 - _k / width) * width + _k % width;
    }

    public void save_GXF(String _path, double _scale)
    {
        save_GXF0(_path, _scale, false);
    }

    /**
     * Heights times _scale (DEFAULT_SCALE when not positive), a line a row from the bottom.
     */
    @SneakyThrows
    public void save_GXF0(String _path, double _scale, boolean _seaToZero)
    {
        double _s = _scale > 0 ? _scale : DEFAULT_SCALE;
        StringBuilder _sb = new StringBuilder("#POINTS\n" + width + "\n#ROWS\n" + height + "\n#GRID\n");
        for (int _k = 0; _k < heights.length; _k++)
        {
            double _h = heights[up(_k)];
            _sb.append(Math.round(_seaToZero && _h < 0 ? 0 : _h * _s)).append((_k + 1) % width == 0 ? '\n' : ' ');
        }
        Files.writeString(Path.of(_path), _sb);
    }

    @SneakyThrows
    private static void write(String _path, ByteBuffer _b)
    {
        Files.write(Path.of(_path), _b.array());
    }

    private static ByteBuffer buffer(int _size)
    {
        return ByteBuffer.allocate(_size).order(ByteOrder.LITTLE_ENDIAN);
    }

    public void save_sint16(String _path)
    {
        ByteBuffer _b = buffer(2 * heights.length);
        for (double _h : heights) _b.putShort(metres(_h));
        write(_path, _b);
    }

    /**
     * Terragen: metres, in 30 m terrain units through a height scale of 65536 / 30, rows from the
     * bottom.
     */
    public void save_TER(String _path)
    {
        ByteBuffer _b = buffer(52 + 2 * heights.length);
        _b.put("TERRAGENTERRAIN SIZE".getBytes()).putShort((short) (Math.min(width, height) - 1)).putShort((short) 0);
        _b.put("XPTS".getBytes()).putShort((short) width).putShort((short) 0);
        _b.put("YPTS".getBytes()).putShort((short) height).putShort((short) 0);
        _b.put("ALTW".getBytes()).putShort((short) 2185).putShort((short) 0);
        for (int _k = 0; _k < heights.length; _k++) _b.putShort(metres(heights[up(_k)]));
        write(_path, _b.put("EOF ".getBytes()));
    }

    /**
     * VTP BT 1.3: a 256 byte header (degrees, WGS84), then float metres column by column from the
     * bottom.
     */
    public void save_VTP_BT(String _path)
    {
        double[] _e = getExtent();
        ByteBuffer _b = buffer(256 + 4 * heights.length);
        _b.put("binterr1.3".getBytes()).putInt(width).putInt(height).putShort((short) 4).putShort((short) 1)
                .putShort((short) 0).putShort((short) 0).putShort((short) 6326)
                .putDouble(_e[0]).putDouble(_e[0] + width * _e[2]).putDouble(_e[1] - height * _e[2]).putDouble(_e[1])
                .putShort((short) 0).putFloat(1.0f).position(256);
        for (int _x = 0; _x < width; _x++)
        {
            for (int _y = height - 1; _y >= 0; _y--) _b.putFloat((float) (heights[_y * width + _x] * DEFAULT_SCALE));
        }
        write(_path, _b);
    }

    /**
     * ESRI ASCII grid of metres, rows from the top.
     */
    @SneakyThrows
    public void saveTXT(String _path)
    {
        double[] _e = getExtent();
        StringBuilder _sb = new StringBuilder("ncols " + width + "\nnrows " + height + "\nxllcorner " + _e[0]
                + "\nyllcorner " + (_e[1] - height * _e[2]) + "\ncellsize " + _e[2] + "\nNODATA_value -32768\n");
        for (int _i = 0; _i < heights.length; _i++)
        {
            _sb.append(metres(heights[_i])).append((_i + 1) % width == 0 ? '\n' : ' ');
        }
        Files.writeString(Path.of(_path), _sb);
    }

    public void save_MDR(String _path, double _scale)
    {
        WilburMdrCodec.exportMDR(this, _path, _scale);
    }
}

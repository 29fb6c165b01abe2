// Plain stand-in for the maker's randy class PlanetHelper: the settings of the planet's fractal
// noise and a seeded 3D value noise to go with them.
package com.github.evrirel.randy.planetj;

public class PlanetHelper
{
    public static FractalOverlay createFractalOverlay()
    {
        return new FractalOverlay();
    }

    public static class FractalOverlay
    {
        public int octaves = 10;
        public double frequency = 1.6;
        public double persistence = 0.55;
        public double lacunarity = 2.03;

        /**
         * Octaves of seeded value noise at a point of the unit sphere, about -1..1; each doubling
         * of the zoom adds an octave.
         */
        public double fbm(long _seed, double[] _p, double _zoom)
        {
            double _sum = 0, _norm = 0, _amp = 1, _f = frequency;
            int _n = octaves + (int) Math.max(0, Math.log(_zoom) / Math.log(2));
            for (int _o = 0; _o < _n; _o++)
            {
                _sum += _amp * noise(_seed + _o, _p[0] * _f, _p[1] * _f, _p[2] * _f);
                _norm += _amp;
                _amp *= persistence;
                _f *= lacunarity;
            }
            return _sum / _norm;
        }
    }

    /**
     * Value noise: seeded random values at the integer lattice, blended smoothly between them.
     */
    public static double noise(long _seed, double _x, double _y, double _z)
    {
        long _ix = (long) Math.floor(_x), _iy = (long) Math.floor(_y), _iz = (long) Math.floor(_z);
        double _fx = fade(_x - _ix), _fy = fade(_y - _iy), _fz = fade(_z - _iz), _r = 0;
        for (int _c = 0; _c < 8; _c++)
        {
            int _dx = _c & 1, _dy = (_c >> 1) & 1, _dz = _c >> 2;
            _r += (_dx == 1 ? _fx : 1 - _fx) * (_dy == 1 ? _fy : 1 - _fy) * (_dz == 1 ? _fz : 1 - _fz)
                    * lattice(_seed, _ix + _dx, _iy + _dy, _iz + _dz);
        }
        return _r;
    }

    static double fade(double _t)
    {
        return _t * _t * (3 - 2 * _t);
    }

    static double lattice(long _seed, long _x, long _y, long _z)
    {
        long _h = _seed + _x * 0x9E3779B97F4A7C15L + _y * 0xC2B2AE3D27D4EB4FL + _z * 0x165667B19E3779F9L;
        _h = (_h ^ (_h >>> 30)) * 0xBF58476D1CE4E5B9L;
        _h = (_h ^ (_h >>> 27)) * 0x94D049BB133111EBL;
        return ((_h ^ (_h >>> 31)) >>> 11) * 0x1.0p-52 - 1.0;
    }
}

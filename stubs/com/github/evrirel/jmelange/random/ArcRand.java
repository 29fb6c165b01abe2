package com.github.evrirel.jmelange.random;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the maker's jmelange ArcRand (not available): a seeded generator drawing from an
 * ARC4 keystream keyed by the seed's bytes, so the same seed always gives the same sequence.
 */
public class ArcRand
{
    private final int[] _s = new int[256];
    private int _i = 0;
    private int _j = 0;

    protected ArcRand(byte[] _key)
    {
        // An empty seed is keyed as a single zero byte.
        if (_key.length == 0) _key = new byte[1];
        for (int _k = 0; _k < 256; _k++) _s[_k] = _k;
        for (int _k = 0, _l = 0; _k < 256; _k++)
        {
            _l = (_l + _s[_k] + (_key[_k % _key.length] & 0xff)) & 0xff;
            int _t = _s[_k]; _s[_k] = _s[_l]; _s[_l] = _t;
        }
    }

    public static ArcRand from(String _seed)
    {
        return new ArcRand(_seed.getBytes(StandardCharsets.UTF_8));
    }

    public static ArcRand from(long _seed)
    {
        return new ArcRand(ByteBuffer.allocate(8).putLong(_seed).array());
    }

    public static ArcRand from(int _seed)
    {
        return new ArcRand(ByteBuffer.allocate(4).putInt(_seed).array());
    }

    int nextByte()
    {
        _i = (_i + 1) & 0xff;
        _j = (_j + _s[_i]) & 0xff;
        int _t = _s[_i]; _s[_i] = _s[_j]; _s[_j] = _t;
        return _s[(_s[_i] + _s[_j]) & 0xff];
    }

    /** A value in 0.._bound-1, without modulo bias; 0 for a bound of 0 or less. */
    public long next(int _bound)
    {
        if (_bound <= 0) return 0;
        long _limit = (1L << 32) - ((1L << 32) % _bound);
        long _v;
        do
        {
            _v = ((long) nextByte() << 24) | (nextByte() << 16) | (nextByte() << 8) | nextByte();
        }
        while (_v >= _limit);
        return _v % _bound;
    }

    /** The sum of _n rolls of 1.._d, plus _m; a die below 1 side always shows 1. */
    public int nextDice(int _n, int _d, int _m)
    {
        int _sum = _m;
        for (int _k = 0; _k < _n; _k++) _sum += 1 + (int) next(_d);
        return _sum;
    }
}

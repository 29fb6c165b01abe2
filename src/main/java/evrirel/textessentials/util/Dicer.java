/*
 * Rolls dice through a seeded ArcRand. seedRng builds the generator, and the dice and dN overloads
 * fill in default counts and sides before delegating to nextDice. symbolDice draws labels from
 * fixed face tables, and dicePoolDetail rolls a pool with optional wild, exploding and
 * success-counting rules. Every roller takes the generator as an argument, so results depend on
 * the order in which calls share one ArcRand.
 */
package evrirel.textessentials.util;

import com.github.evrirel.jmelange.commons.CommonUtil;
import com.github.evrirel.jmelange.random.ArcRand;

import java.util.Arrays;

public class Dicer
{
	public static ArcRand seedRng(String _seed)
	{
		return ArcRand.from(_seed);
	}

	public static ArcRand seedRng(long _seed)
	{
		return ArcRand.from(_seed);
	}

	public static ArcRand seedRng(int _seed)
	{
		return ArcRand.from(_seed);
	}

	//<editor-fold desc="dice, integer">
	public static int dice(
		ArcRand _arc,
		int _n,
		int _d,
	    int _m
	){
		return _arc.nextDice(_n, _d, _m);
	}
	/**
	 * The shorter overloads default to six sides, one die and a third argument of 0, so dice(rng,
	 * 3) is nextDice(3, 6, 0).
	 */
	public static int dice(
	    ArcRand _arc,
			int _n,
			int _d
	){
		return _arc.nextDice(_n, _d, 0);
	}

	public static int dice(
	    ArcRand _arc,
			int _n
	){
		return _arc.nextDice(_n, 6, 0);
	}

	public static int dice(
	    ArcRand _arc
	){
		return _arc.nextDice(1, 6, 0);
	}
	//</editor-fold>
	
	//<editor-fold desc="d4, d6, d8">
	public static int d4(
	    ArcRand _arc,
			int _n,
			int _m
	){
		return _arc.nextDice(_n, 4, _m);
	}

	/**
	 * As in the d6 and d8 families, the shorter forms fill in one die and 0, then call the
	 * three-argument form.
	 */
	public static int d4(
			ArcRand _arc,
			int _n
	){
		return d4(_arc, _n, 0);
	}

	public static int d4(
			ArcRand _arc
	){
		return d4(_arc, 1, 0);
	}

	public static int d6(
	    ArcRand _arc,
			int _n,
			int _m
	){
		return _arc.nextDice(_n, 6, _m);
	}

	public static int d6(
	    ArcRand _arc,
	    int _n
	){
		return d6(_arc, _n, 0);
	}

	public static int d6(
	    ArcRand _arc
	){
		return d6(_arc, 1, 0);
	}

	public static int d8(
	    ArcRand _arc,
	    int _n,
	    int _m
	){
		return _arc.nextDice(_n, 8, _m);
	}

	public static int d8(
	    ArcRand _arc,
	    int _n
	){
		return d8(_arc, _n, 0);
	}

	public static int d8(
	    ArcRand _arc
	){
		return d8(_arc, 1, 0);
	}
	//</editor-fold>

	//<editor-fold desc="symbolDice">
	public static String symbolDice(
	    int _n,
			String[] _SYMBOLS,
			ArcRand _rng
	){
		// Joins n draws with single spaces and no trailing space, so an n of 0 or less yields an
		// empty string.
		StringBuilder _sb = new StringBuilder();
		for(int _i=0; _i< _n; _i++)
		{
			if(_i>0) { _sb.append(" "); }
			_sb.append(_SYMBOLS[(int)_rng.next(_SYMBOLS.length)]);
		}
		return _sb.toString();
	}
	//</editor-fold>
	
	//<editor-fold desc="fudgeDice, leyendDice, ubiquityDice">
	public static String fudgeDice(
	    int _n,
	    ArcRand _rng
	){
		return symbolDice(_n, _FUDGE_DICE, _rng);
	}

	public static String leyendDice(
	    int _n,
	    ArcRand _rng
	){
		return symbolDice(_n, _LEYEND_DICE, _rng);
	}

	public static String ubiquityDice(
			int _n,
			ArcRand _rng
	){
		return symbolDice(_n, _UBIQUITY_DICE, _rng);
	}

	//</editor-fold>
	
	//<editor-fold desc="static members">
	static String[] _FUDGE_DICE = { "(+)","(-)","( )","(+)","(-)","( )", };
	static String[] _LEYEND_DICE = { "(\u00a4)","(\u00a4)","(\u00a4)","(\u00a4)","(\u00a4)","(\u00a4)","(\u00a4)", "(~)","(~)","(~)", "(X)","(X)", };
	/**
	 * Each table lists one entry per face, so a symbol's share of entries is its share of the die:
	 * four of these ten entries are "(S)".
	 */
	static String[] _UBIQUITY_DICE = { "(B)","( )","( )","( )","( )", "(S)","(S)","(S)","(S)", "(C)", };
	//</editor-fold>

	/**
	 * return array of ints/values, last 4 elements are the following:
	 * <ul>
	 *     <li>xw = number of extra dice from exploding wild dice</li>
	 *     <li>xd = number of extra dice from exploding normal dice</li>
	 *     <li>cw = control value of wild die or
	 *     <ul>
	 *     	 <li>-1 if wild die gets canceled</li>
	 *     	 <li>-2 for botches</li>
	 *       <li>0 = no wild die result</li>
	 *     </ul>
	 *     </li>
	 *     <li>r = final result or number of successes</li>
	 * </ul>
	 * @param _x - total number of dice, wild dice included
	 * @param _wc - number of wild dice
	 */
	public static int[] dicePoolDetail(
			ArcRand _rng,
			int _x,
			int _dt,
			int _wc,
			boolean _wilddie,
			boolean _explode,
			boolean _exwilddie,
			boolean _successCounts,
			int _diceLevel,
			boolean _botches

	){
		// Without either wild flag no die is wild, so all x dice go through the normal loop.
		if(!_wilddie && !_exwilddie) { _wc = 0; }

		if(_wc > _x) { _wc = _x; }

		int[] _y = new int[_x];
		int _r = 0;
		int _xw = 0;
		int _xd = 0;
		int _cw = 0;

		// The bound x-wc is read again on each pass, so an exploding normal die that raises x adds
		// one more normal roll, and the array grows to hold it ahead of the wild slots.
		for(int _i = 0; _i<_x-_wc; _i++)
		{
			_y[_i] = _rng.nextDice(1, _dt, 0);

			// _botches stays true only while every rolled die shows 1, and a single higher face
			// clears it.
			if(_y[_i]>1) { _botches = false; }

			if(_successCounts)
			{
				_r += _y[_i]>=_diceLevel ? 1 : 0;
			}
			else
			{
				_r += _y[_i];
			}

			if(_explode && _y[_i]==_dt)
			{
				_xd++; _x++;
				_y = Arrays.copyOf(_y, _x);
			}
		}

		if(_wilddie || _exwilddie)
		{
			// Wild dice fill the last wc slots, and with _exwilddie each top face raises x so
			// another roll is appended.
			for(int _i = _x-_wc; _i<_x; _i++)
			{
				_y[_i] = _rng.nextDice(1, _dt, 0);

				if(_y[_i]>1) { _botches = false; }

				// A 1 on the die at index x-wc lowers cw, and a top face on any wild die raises
				// it.
				if(_i == _x-_wc && _y[_i]==1)
				{
					_cw--;
				}
				else if(_y[_i]==_dt)
				{
					_cw++;
					if(_exwilddie)
					{
						_xw++; _x++;
						_y = Arrays.copyOf(_y, _x);
					}
				}

				if(_successCounts)
				{
					_r += _y[_i]>=_diceLevel ? 1 : 0;
				}
				else
				{
					_r += _y[_i];
				}
			}
		}

		_y = Arrays.copyOf(_y, _y.length + 4);
		_y[_y.length-1] = _r;
		// The botch code -2 takes priority over cw, and cw is reported only when _wilddie is set.
		// For example, x=3, wc=1, dt=6, summing with no explosions, rolls of 6 and 2 and then a
		// wild 6 give [6,2,6,0,0,1,14].
		_y[_y.length-2] = _botches ? -2 : _wilddie ? _cw : 0;
		_y[_y.length-3] = _xd;
		_y[_y.length-4] = _xw;

		return _y;
	}

	public static void main(String[] _args)
	{
		// The fixed seed makes the printed pools repeat across runs, and because both loops share
		// the generator, the second loop continues the first one's sequence.
		ArcRand _rng = seedRng(-744178113);
		for(int _i=6; _i<10; _i++)
		{
			int[] _set = dicePoolDetail(_rng, _i, 6, 3, true, false, true, false, 0, true);

			System.err.println("set = "+CommonUtil.join(_set, ',', 0, _set.length-4)+" | res = "+CommonUtil.join(_set, ',', _set.length-4, _set.length));
		}

		for(int _i=6; _i<10; _i++)
		{
			// These are the same pools of 6 to 9 dice with three wild, but now counting dice that
			// show 3 or more instead of summing them.
			int[] _set = dicePoolDetail(_rng, _i, 6, 3, true, false, true, true, 3, true);

			System.err.println("set = "+CommonUtil.join(_set, ',', 0, _set.length-4)+" | res = "+CommonUtil.join(_set, ',', _set.length-4, _set.length));
		}
	}
}

/*
 * Checks the dice tab, which is the main window's first tab, and the Dicer pool roller. Buttons
 * are found by panel title and text, settings are changed by writing the tab's fields with set,
 * and every roll is read back from the shared output. Because seed("abc") reseeds the program's
 * generator, a test can replay ArcRand.from("abc") itself and predict the exact line a button
 * prints. The Dicer tests instead pass scripted(), a generator with fixed faces, so explosions,
 * wild dice and botches can be forced.
 */
package evrirel.textessentials.tabs;

import static evrirel.textessentials.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;

import com.github.evrirel.jmelange.random.ArcRand;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import evrirel.textessentials.GuiTestSupport;
import evrirel.textessentials.MainGUI;
import evrirel.textessentials.util.Dicer;

class DiceTest
{
    static MainGUI main;
    static DiceTab dice;

    @BeforeAll
    static void startProgram() throws Exception
    {
        main = start();
        // Tab 0 is RNG & Dice.
        dice = (DiceTab) main._tabbedPane2.getComponentAt(0);
    }

    static JPanel panel(String _title)
    {
        return GuiTestSupport.panel(dice, _title);
    }

    /** A generator whose dice show the given faces in turn. */
    static ArcRand scripted(int... _faces)
    {
        return new ArcRand(new byte[1])
        {
            // Counts calls so the faces come out in the order given.
            int _k = 0;
            @Override
            public long next(int _bound)
            {
                // The bound is ignored and the listed face minus 1 is returned, because callers
                // add 1 to the draw; a call past the last face throws
                // ArrayIndexOutOfBoundsException.
                return _faces[_k++] - 1;
            }
        };
    }

    /**
     * Two buttons, thirteen quick dice and seven more panel buttons give 2 + 13 + 7 = 22 lines,
     * one per button.
     */
    String rollAll() throws Exception
    {
        clearOutput();
        click(panel("Randomizer"), "Pick");
        click(panel("Detail Dice"), "Roll");
        for (String _b : List.of("d6", "d1000", "d0", "d00", "d000", "2d10", "d66", "d666", "2d8+2", "3d6", "dF", "dU", "dL"))
        {
            click(panel("Quick Dice"), _b);
        }
        click(panel("Open D6 Classic/Legend/Mythic/Variants"), "3d");
        click(panel("Fudge & FATE"), "4dF");
        click(panel("Fudge & FATE"), "d6-d6");
        click(panel("Leyenda"), "d6/dL");
        click(panel("Roll & Keep"), "Roll");
        click(panel("WisperingVault (Xd6, add Pairs, highest)"), "3d");
        click(panel("Roll5/Variants"), "2d/3d");
        return output();
    }

    @Test
    void everyPanelWritesOneLineAndResetRepeatsTheRolls() throws Exception
    {
        seed("abc");
        String _first = rollAll();
        assertEquals(22, _first.split("\n").length, _first);
        assertTrue(_first.contains("Roll 1\u00d7d66 = "), _first);
        // Reseeding must reproduce all 22 lines exactly, so each panel's rolls follow the seed.
        seed("abc");
        assertEquals(_first, rollAll());

        clearOutput();
        click(panel("WisperingVault (Xd6, add Pairs, highest - sums)"), "2d");
        // Odds for TN 12 with two dice: only two sixes, 1 of 36 rolls, 2.8%.
        assertTrue(output().contains("TN 12 =    2.8% |    2.8% (1 : 36)"), output());
        // twelve dice count all 6^12 rolls without listing each one: only twelve sixes give 72
        clearOutput();
        click(panel("WisperingVault (Xd6, add Pairs, highest - sums)"), "12d");
        // 6^12 = 2176782336, so (1 : 2176782336) on the last line is the single way to reach 72.
        assertTrue(output().contains("\nTN 72 = ") && output().endsWith("(1 : 2176782336)\n"), output());
    }

    @Test
    void popGivesEachValueOnceBeforeRefilling() throws Exception
    {
        set(dice, "_rnd_start", 1);
        set(dice, "_rnd_end", 4);
        clearOutput();
        // With range 1..4, eight Pops give each value once in the first four and once again in the
        // next four, so the pool is emptied before it refills.
        for (int _i = 0; _i < 8; _i++) click(panel("Randomizer"), "Pop");
        String[] _lines = output().split("\n");
        Set<String> _all = Set.of("Randomizer = 1", "Randomizer = 2", "Randomizer = 3", "Randomizer = 4");
        // Sets ignore order, so only the no-repeat rule is checked, not the order of draws.
        assertEquals(_all, new HashSet<>(Arrays.asList(_lines).subList(0, 4)));
        assertEquals(_all, new HashSet<>(Arrays.asList(_lines).subList(4, 8)));
    }

    /** Resets to seed "abc", presses the button and returns OUTPUT. */
    static String rollOnce(String _panel, String _button) throws Exception
    {
        // Reseeding first lets the caller replay ArcRand.from("abc") alongside.
        seed("abc");
        clearOutput();
        click(panel(_panel), _button);
        return output();
    }

    @Test
    void rollsFollowTheSeededSequence() throws Exception
    {
        // Detail Dice adds its modifier to the sum of the dice
        set(dice, "_dd_num", 3);
        set(dice, "_dd_die", 6);
        set(dice, "_dd_mod", 5);
        ArcRand _r = ArcRand.from("abc");
        // next(6) is 0..5 and each die adds 1: three dice give 3, and the modifier adds 5, so the
        // sum is 5 + 3 + the three draws.
        long _sum = 5 + 3 + _r.next(6) + _r.next(6) + _r.next(6);
        assertEquals("Dice 3d6+5 = " + _sum + "\n", rollOnce("Detail Dice", "Roll"));

        // d0 counts from 0
        set(dice, "_dice_num", 4);
        _r = ArcRand.from("abc");
        // d0 uses the draw 0..9 with no +1; each face is followed by a space, the last one too.
        assertEquals(String.format("Roll 4\u00d7d0 = %d %d %d %d \n", _r.next(10), _r.next(10), _r.next(10), _r.next(10)), rollOnce("Quick Dice", "d0"));
        set(dice, "_dice_num", 1);

        // Roll & Keep keeps the high, middle or low 2 of 5 by mode; the others are marked with !
        set(dice, "_rk_num", 5);
        set(dice, "_rk_keep", 2);
        set(dice, "_rk_die", 1000);
        // Kept half-open ranges of sorted indexes in _RK_MODES order: high keeps 3 and 4, middle 2
        // and 3, low 0 and 1.
        int[][] _kept = { { 3, 5 }, { 2, 4 }, { 0, 2 } };
        for (int _m = 0; _m < 3; _m++)
        {
            String _mode = DiceTab._RK_MODES[_m];
            set(dice, "_rk_mode", _mode);
            _r = ArcRand.from("abc");
            int[] _f = new int[5];
            // Faces 1..1000 are drawn in roll order and sorted, as the printed list is sorted.
            for (int _i = 0; _i < 5; _i++) _f[_i] = 1 + (int) _r.next(1000);
            Arrays.sort(_f);
            int _lo = _kept[_m][0], _hi = _kept[_m][1];
            StringBuilder _sb = new StringBuilder();
            // Kept faces are padded to two columns; dropped faces get a leading ! and no padding.
            for (int _i = 0; _i < 5; _i++) _sb.append(_i >= _lo && _i < _hi ? String.format("%2d ", _f[_i]) : "!" + _f[_i] + " ");
            String _line = rollOnce("Roll & Keep", "Roll");
            // With two kept, S is the lowest plus the highest kept face, and L and H are those two
            // faces.
            assertTrue(_line.endsWith(String.format("-> %s  S=%2d  L=%2d  H=%2d\n", _sb, _f[_lo] + _f[_hi - 1], _f[_lo], _f[_hi - 1])), _mode + ": " + _line);
        }

        // WisperingVault scores the best face total, count times face
        _r = ArcRand.from("abc");
        // Indexes 1..6 count faces; index 0 is not used.
        int[] _count = new int[7];
        StringBuilder _faces = new StringBuilder();
        for (int _i = 0; _i < 8; _i++)
        {
            int _face = 1 + (int) _r.next(6);
            _count[_face]++;
            _faces.append(" ").append(_face);
        }
        int _best = 0;
        // Example: faces 3 3 3 5 5 give 3 × 3 = 9 and 2 × 5 = 10, so the score is 10.
        for (int _face = 1; _face <= 6; _face++) _best = Math.max(_best, _count[_face] * _face);
        // The 8d button rolls eight dice, printed in roll order inside parentheses.
        assertEquals("Roll 8dTWV = (" + _faces + " ) = " + _best + "\n", rollOnce("WisperingVault (Xd6, add Pairs, highest)", "8d"));
    }

    @Test
    void dicePoolExplodesCountsWildDiceBotchesAndSuccesses()
    {
        // explode: the six adds a die; total 6+3+2
        int[] _r = Dicer.dicePoolDetail(scripted(6, 3, 2), 2, 6, 0, false, true, false, false, 0, false);
        // The six comes first and adds the third die, so three faces come before the four trailing
        // entries.
        assertArrayEquals(new int[]{6, 3, 2, 0, 1, 0, 11}, _r);
        // a wild 1 cancels
        _r = Dicer.dicePoolDetail(scripted(4, 5, 1), 3, 6, 1, true, false, false, false, 0, false);
        // The total still counts all three faces, 4 + 5 + 1 = 10; the cancel shows only as the -1
        // entry.
        assertArrayEquals(new int[]{4, 5, 1, 0, 0, -1, 10}, _r);
        // an exploding wild six counts and adds a wild die
        _r = Dicer.dicePoolDetail(scripted(2, 6, 3), 2, 6, 1, true, false, true, false, 0, false);
        // The total includes the added die: 2 + 6 + 3 = 11.
        assertArrayEquals(new int[]{2, 6, 3, 1, 0, 1, 11}, _r);
        // all ones botch, one higher die does not
        assertEquals(-2, Dicer.dicePoolDetail(scripted(1, 1, 1), 3, 6, 1, true, false, false, false, 0, true)[5]);
        // -2 only when every die is 1; one 2 among the ones gives -1.
        assertEquals(-1, Dicer.dicePoolDetail(scripted(2, 1, 1), 3, 6, 1, true, false, false, false, 0, true)[5]);
        // success counting: faces at or above 4
        assertEquals(2, Dicer.dicePoolDetail(scripted(4, 3, 6), 3, 6, 0, false, false, false, true, 4, false)[6]);
    }

    @Test
    void dicerMainPrintsEightPools()
    {
        // Dicer.main writes to System.err, so it is captured, and the original stream is restored
        // in finally even if main throws.
        PrintStream _err = System.err;
        ByteArrayOutputStream _buf = new ByteArrayOutputStream();
        System.setErr(new PrintStream(_buf));
        try
        {
            Dicer.main(new String[0]);
        }
        finally
        {
            System.setErr(_err);
        }
        String[] _lines = _buf.toString().trim().split("\n");
        assertEquals(8, _lines.length);
        // Only the shape of a line is checked: a set of numbers and four signed results.
        assertTrue(_lines[0].matches("set = [0-9,]+ \\| res = -?\\d+,-?\\d+,-?\\d+,-?\\d+"), _lines[0]);
    }
}

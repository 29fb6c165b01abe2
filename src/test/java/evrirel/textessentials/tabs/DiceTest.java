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
import javax.swing.JSpinner;
import javax.swing.border.TitledBorder;

import com.github.evrirel.jmelange.random.ArcRand;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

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
        dice = (DiceTab) main._tabbedPane2.getComponentAt(0);
    }

    static JPanel panel(String _title)
    {
        return find(dice, JPanel.class, p -> p.getBorder() instanceof TitledBorder && _title.equals(((TitledBorder) p.getBorder()).getTitle()));
    }

    /** A generator whose dice show the given faces in turn. */
    static ArcRand scripted(int... _faces)
    {
        return new ArcRand(new byte[1])
        {
            int _k = 0;
            @Override
            public long next(int _bound)
            {
                return _faces[_k++] - 1;
            }
        };
    }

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
        seed("abc");
        assertEquals(_first, rollAll());

        clearOutput();
        click(panel("WisperingVault (Xd6, add Pairs, highest - sums)"), "2d");
        assertTrue(output().contains("TN 12 =    2.8% |    2.8% (1 : 36)"), output());
    }

    @Test
    void popGivesEachValueOnceBeforeRefilling() throws Exception
    {
        onEdt(() -> {
            ((JSpinner) field(dice, "_rnd_start")).setValue(1);
            ((JSpinner) field(dice, "_rnd_end")).setValue(4);
            return null;
        });
        clearOutput();
        for (int _i = 0; _i < 8; _i++) click(panel("Randomizer"), "Pop");
        String[] _lines = output().split("\n");
        Set<String> _all = Set.of("Randomizer = 1", "Randomizer = 2", "Randomizer = 3", "Randomizer = 4");
        assertEquals(_all, new HashSet<>(Arrays.asList(_lines).subList(0, 4)));
        assertEquals(_all, new HashSet<>(Arrays.asList(_lines).subList(4, 8)));
    }

    @Test
    void rollAndKeepMarksTheDroppedDice() throws Exception
    {
        onEdt(() -> {
            ((JSpinner) field(dice, "_rk_num")).setValue(5);
            ((JSpinner) field(dice, "_rk_keep")).setValue(2);
            ((JSpinner) field(dice, "_rk_die")).setValue(1000);
            return null;
        });
        for (int _mode : new int[]{2, 1, 0})
        {
            clearOutput();
            onEdt(() -> call(dice, "rollAndKeepAddPerformed", main, _mode));
            String _line = output();
            String[] _dice = _line.substring(_line.indexOf("-> ") + 3, _line.indexOf("  S=")).trim().split("\\s+");
            StringBuilder _kept = new StringBuilder();
            int _sum = 0;
            for (String _d : _dice)
            {
                _kept.append(_d.startsWith("!") ? '!' : 'k');
                if (!_d.startsWith("!")) _sum += Integer.parseInt(_d);
            }
            assertEquals(_mode == 2 ? "!!!kk" : _mode == 1 ? "!!kk!" : "kk!!!", _kept.toString(), _line);
            assertTrue(_line.contains(String.format("S=%2d", _sum)), _line);
        }
    }

    @Test
    void dicePoolExplodesCountsWildDiceBotchesAndSuccesses()
    {
        // explode: the six adds a die; total 6+3+2
        int[] _r = Dicer.dicePoolDetail(scripted(6, 3, 2), 2, 6, 0, false, true, false, false, 0, false);
        assertArrayEquals(new int[]{6, 3, 2, 0, 1, 0, 11}, _r);
        // a wild 1 cancels
        _r = Dicer.dicePoolDetail(scripted(4, 5, 1), 3, 6, 1, true, false, false, false, 0, false);
        assertArrayEquals(new int[]{4, 5, 1, 0, 0, -1, 10}, _r);
        // an exploding wild six counts and adds a wild die
        _r = Dicer.dicePoolDetail(scripted(2, 6, 3), 2, 6, 1, true, false, true, false, 0, false);
        assertArrayEquals(new int[]{2, 6, 3, 1, 0, 1, 11}, _r);
        // all ones botch, one higher die does not
        assertEquals(-2, Dicer.dicePoolDetail(scripted(1, 1, 1), 3, 6, 1, true, false, false, false, 0, true)[5]);
        assertEquals(-1, Dicer.dicePoolDetail(scripted(2, 1, 1), 3, 6, 1, true, false, false, false, 0, true)[5]);
        // success counting: faces at or above 4
        assertEquals(2, Dicer.dicePoolDetail(scripted(4, 3, 6), 3, 6, 0, false, false, false, true, 4, false)[6]);
    }

    @Test
    void dicerMainPrintsEightPools()
    {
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
        assertTrue(_lines[0].matches("set = [0-9,]+ \\| res = -?\\d+,-?\\d+,-?\\d+,-?\\d+"), _lines[0]);
    }
}

/*
 * Tests the three word tools. Through the GUI, each menu item must open its own editor tab. The
 * tab's sample text must then give exactly the requested number of lines, the same lines again
 * under the same seed, and nothing for comment-only input, with the progress label naming the
 * tool. The static generate and roll functions are then called directly with a fixed ArcRand and
 * 300 draws, so every reachable result shows up in the compared set.
 */
package evrirel.textessentials.tabs;

import static evrirel.textessentials.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.github.evrirel.jmelange.random.ArcRand;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JLabel;
import javax.swing.JSpinner;

import evrirel.textessentials.MainGUI;

import org.junit.jupiter.api.Test;

class WordToolsTest
{
    /** Runs the tab's button with this text and count under seed "abc", after Reset. */
    static String run(EditorTab _tab, String _button, String _text, int _n) throws Exception
    {
        // Source text and count are set on the EDT; the spinner used is the first JSpinner found
        // in the tab.
        onEdt(() -> {
            _tab.sourceArea.get(0).setText(_text);
            find(_tab, JSpinner.class, x -> true).setValue(_n);
            return null;
        });
        // The seed is set again before each run, so two runs with the same input can be compared
        // line for line.
        seed("abc");
        clearOutput();
        click(_tab, _button);
        return output();
    }

    @Test
    void eachToolWritesNResultsRepeatsWithTheSeedAndReportsEmptyInput() throws Exception
    {
        MainGUI _main = start();
        Object[][] _tools = {
            { "Word-Confluxer", ConfluxEditorTab.class, "Generate" },
            { "Word-Structor", StructorEditorTab.class, "Generate" },
            { "Ranged-Table", RangedTableEditorTab.class, "Roll" } };
        for (Object[] _tool : _tools)
        {
            // The tool's menu item shows a file dialog; answering null cancels it, and the tab
            // still opens with sample text in its source area.
            Thread _answer = answerChooser(null);
            menu((String) _tool[0]);
            _answer.join();
            flush();
            EditorTab _tab = (EditorTab) lastTab();
            assertEquals(_tool[1], _tab.getClass());
            String _button = (String) _tool[2];
            String _sample = onEdt(() -> _tab.sourceArea.get(0).getText());
            String _out = run(_tab, _button, _sample, 7);
            // Seven results give seven lines. The output is passed as the failure message so a
            // wrong count shows what was written.
            assertEquals(7, _out.split("\n").length, _out);
            assertEquals(_out, run(_tab, _button, _sample, 7), "same seed, same results");

            // Input that is only a comment line writes nothing at all.
            assertEquals("", run(_tab, _button, "# nothing\n", 7));
            // After the empty run, the main window's progress label must name the tool.
            assertTrue(((JLabel) field(_main, "progressLabel")).getText().contains((String) _tool[0]));
        }
    }

    static Set<String> all(List<String> _results)
    {
        // Duplicates collapse and order is dropped, so the checks compare only which results
        // appeared.
        return new TreeSet<>(_results);
    }

    @Test
    void confluxerGrowsWordsFromSeenPairsToAnEnd()
    {
        // The same generator is reused across calls, so later results depend on earlier draws;
        // comparing sets keeps the checks independent of that.
        ArcRand _rng = ArcRand.from("t");
        // "bc" goes on to d or e, so every start meets every ending; the comment line adds nothing.
        assertEquals(Set.of("abcd", "abce", "xbcd", "xbce"),
            all(ConfluxEditorTab.generate(_rng, "# zz\nAbcd, XBCE", 300)));
        // A pair that nearly always goes on is cut at the length cap.
        Set<String> _long = all(ConfluxEditorTab.generate(_rng, "a".repeat(500), 20));
        // From 500 a's, every result is a run of 2 to 24 a's, and the full 24 is reached.
        assertTrue(_long.contains("a".repeat(24)) && _long.stream().allMatch(x -> x.matches("a{2,24}")), _long.toString());
        // With no usable words (single letters and a digit after a comment line), the result is
        // null, not an empty list.
        assertNull(ConfluxEditorTab.generate(_rng, "# only words\na b 1", 5));
    }

    @Test
    void structorFillsPatternGroupsAndKeepsOtherCharacters()
    {
        ArcRand _rng = ArcRand.from("t");
        // C is p or th, V is only a (the commented V = o never appears), and Q has no group so it
        // stays as typed. The patterns CV, VC and C-Q give 2 + 2 + 2 = 6 results.
        assertEquals(Set.of("pa", "tha", "ap", "ath", "p-Q", "th-Q"),
            all(StructorEditorTab.generate(_rng, "C = p th\n# V = o\nV = a\nCV VC\nC-Q", 300)));
    }

    @Test
    void rangedTableRollsToTheHighestNumberAndShowsGaps()
    {
        ArcRand _rng = ArcRand.from("t");
        // Rows cover 1-2, 4 and 5-6. The comment line and "no row" are skipped, the uncovered 3
        // shows as "-", and the highest number, 6, bounds the roll.
        assertEquals(Set.of("1: low", "2: low", "3: -", "4: four", "5: high", "6: high"),
            all(RangedTableEditorTab.roll(_rng, "1-2 low\n4 four\n# 9 comment\nno row\n5 - 6 high", 300)));
        // A table whose only row is numbered 0 gives null.
        assertNull(RangedTableEditorTab.roll(_rng, "0 zero", 5));
    }
}

/*
 * Exercises the plain Editor tab and the Extractionator, a SourceEditorTab: loading and saving a
 * file, extracting words from the source text into a table, the Stream, Pick and Reset actions
 * that draw from those words, and each tokenizing mode. open() answers the new tab's file chooser
 * and returns the newest tab cast to the type the caller expects. The table fills after the click
 * returns, so press() empties it, clicks and polls rows() until rows appear. logged() then reads
 * the lines an action wrote after its header line.
 */
package evrirel.textessentials.tabs;

import static evrirel.textessentials.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import evrirel.textessentials.MainGUI;

class EditorTabsTest
{
    static MainGUI main;

    @BeforeAll
    static void startProgram() throws Exception
    {
        main = start();
        seed("abc");
    }

    static <T> T open(String _item, File _answer) throws Exception
    {
        Thread _t = answerChooser(_answer);
        menu(_item);
        _t.join();
        flush();
        // The cast is unchecked, so a wrong type fails with ClassCastException where the caller
        // uses the tab.
        @SuppressWarnings("unchecked") T _tab = (T) lastTab();
        return _tab;
    }

    static String title() throws Exception
    {
        return onEdt(() -> main._tabbedPane2.getTitleAt(main._tabbedPane2.getTabCount() - 1));
    }

    @Test
    void editorLoadsEditsAndSavesAFileAndCancelLeavesItEmpty() throws Exception
    {
        File _file = new File(home, "note.txt");
        Files.writeString(_file.toPath(), "first line\n");
        EditorTab _ed = open("Editor", _file);
        // The title is the loaded file's name.
        assertEquals("note.txt", title());
        assertEquals("first line\n", onEdt(() -> _ed.sourceArea.get(0).getText()));

        onEdt(() -> { _ed.sourceArea.get(0).append("second line\n"); return null; });
        // Save asks for a file again; answering with the same file overwrites it with the edited
        // text.
        Thread _t = answerChooser(_file);
        click(_ed, "Save");
        _t.join();
        assertEquals("first line\nsecond line\n", Files.readString(_file.toPath()));

        // Cancelling the chooser still opens the tab, with an empty source area.
        EditorTab _empty = open("Editor", null);
        assertEquals("", onEdt(() -> _empty.sourceArea.get(0).getText()));
    }

    static List<String> rows(SourceEditorTab _x)
    {
        try
        {
            return onEdt(() -> {
                List<String> _r = new Vector<>();
                JXTable _tt = (JXTable) field(_x, "tTable");
                // A null table gives an empty list, so waitFor keeps polling instead of failing.
                for (int _i = 0; _tt != null && _i < _tt.getRowCount(); _i++) _r.add((String) _tt.getValueAt(_i, 0));
                return _r;
            });
        }
        catch (Exception _xe)
        {
            // rows() declares no checked exceptions, so it can be called directly inside the
            // waitFor conditions.
            throw new RuntimeException(_xe);
        }
    }

    /** Selects the mode, empties the table, presses _button and waits for the table to fill. */
    static List<String> press(SourceEditorTab _x, String _mode, String _button, int _n) throws Exception
    {
        set(_x, "_mode_combo", _mode);
        set(_x, "_num", _n);
        onEdt(() -> {
            JXTable _tt = (JXTable) field(_x, "tTable");
            // Emptying first means any row seen later came from this click.
            if (_tt != null) ((DefaultTableModel) _tt.getModel()).setRowCount(0);
            return null;
        });
        clearOutput();
        click(_x, _button);
        // Waits up to 10000 ms for at least one row, not for a full table.
        waitFor(() -> rows(_x).size() > 0, 10000);
        return rows(_x);
    }

    static List<String> logged(String _head)
    {
        List<String> _l = Arrays.asList(output().split("\n"));
        // Lines after the first line equal to _head; with no header, indexOf gives -1 and the
        // whole output is returned.
        return _l.subList(_l.indexOf(_head) + 1, _l.size());
    }

    @Test
    void extractionatorExtractsStreamsPicksAndResets() throws Exception
    {
        // A # line is a comment in the stop list; Lorem and ipsum become stop words.
        onEdt(() -> { main.getStopWordsArea().sourceArea.get(0).setText("# stop words\nLorem ipsum\n"); return null; });
        // With no file chosen, the tab keeps its sample text, which yields the same words as
        // _DOC_STRING below.
        SourceEditorTab _x = open("Extractionator", null);
        List<String> _words = press(_x, "Words", "Extract", 1);
        assertTrue(_words.contains("suspendisse") && !_words.contains("lorem") && !_words.contains("sample"), _words.toString());
        assertTrue(_words.stream().allMatch(x -> x.matches("[a-z]+")), _words.toString());
        // Equal list and set sizes mean no word is listed twice.
        assertEquals(new HashSet<>(_words).size(), _words.size());

        int _n = _words.size();
        set(_x, "_num", _n + 1);
        // Streaming one more than the word count gives every word once, in any order, and then one
        // repeat.
        click(_x, "Stream");
        List<String> _s = logged("- - Stream - - - - - - -");
        assertEquals(_n + 1, _s.size());
        assertEquals(new HashSet<>(_words), new HashSet<>(_s.subList(0, _n)));
        assertTrue(_words.contains(_s.get(_n)));

        set(_x, "_num", 3);
        clearOutput();
        click(_x, "Pick");
        List<String> _p = logged("- - Pick - - - - - - -");
        assertEquals(3, _p.size());
        assertTrue(_words.containsAll(_p), _p.toString());

        // a new Extract: Pick gives only the new text's words
        Set<String> _b = Set.of("zebra", "yak", "walrus");
        onEdt(() -> { _x.sourceArea.get(0).setText("zebra yak walrus"); return null; });
        // A new Extract replaces the word pool, so Pick draws only from these three words.
        assertEquals(_b, new HashSet<>(press(_x, "Words", "Extract", 3)));
        clearOutput();
        click(_x, "Pick");
        assertTrue(_b.containsAll(logged("- - Pick - - - - - - -")), output());

        // Reset: the next Pick extracts the new text first and picks only from it
        onEdt(() -> { _x.sourceArea.get(0).setText("# one word\nOnly\n"); return null; });
        click(_x, "Reset");
        // After Reset, Pick extracts first, filling the table with the one word; with one word all
        // three picks are it.
        assertEquals(List.of("only"), press(_x, "Words", "Pick", 3));
        // The pick lines can arrive after the table fills, so the log is polled as well.
        waitFor(() -> logged("- - Pick - - - - - - -").size() == 3, 5000);
        assertEquals(List.of("only", "only", "only"), logged("- - Pick - - - - - - -"));

        // Reset, then Stream many: one extraction first, then each word once
        onEdt(() -> { _x.sourceArea.get(0).setText(SourceEditorTab._DOC_STRING); return null; });
        click(_x, "Reset");
        // After Reset, Stream extracts _DOC_STRING once, then gives the first extraction's _n
        // words, each once.
        press(_x, "Words", "Stream", _n);
        waitFor(() -> logged("- - Stream - - - - - - -").size() == _n, 5000);
        assertEquals(new HashSet<>(_words), new HashSet<>(logged("- - Stream - - - - - - -")));
    }

    static List<String> tokens(SourceEditorTab _x, String _mode, String _text) throws Exception
    {
        return onEdt(() -> {
            ((JComboBox<?>) field(_x, "_mode_combo")).setSelectedItem(_mode);
            return _x.tokenizeWithMode(_text);
        });
    }

    @Test
    void eachModeDropsCommentsItsOwnWayAndStopWordsOnlyTakeHash() throws Exception
    {
        SourceEditorTab _x = open("Extractionator", null);
        String _in = "# hash line\nAlpha's beta2gamma ; semi\n% pct\n_Two Words_ delta\nepsilon\n\n  ; note\nlast line ... next\n";
        // Lines starting with #, % or ; are dropped, as is text after a ; inside a line; words
        // split at non-letters and are lowercased: Alpha's gives alpha and s, beta2gamma gives
        // beta and gamma.
        assertEquals(List.of("alpha", "s", "beta", "gamma", "two", "words", "delta", "epsilon", "last", "line", "next"), tokens(_x, "Words", _in));
        // With Instructions keeps a _..._ group whole and unchanged.
        assertEquals(List.of("alpha", "s", "beta", "gamma", "_Two Words_", "delta", "epsilon", "last", "line", "next"), tokens(_x, "Words with Instructions", _in));
        // Lines keeps a mid-line ; but drops whole comment lines, indented ones too, and blank
        // lines.
        assertEquals(List.of("Alpha's beta2gamma ; semi", "_Two Words_ delta", "epsilon", "last line ... next"), tokens(_x, "Lines", _in));
        // Paragraphs join kept lines with newlines; the % line between the first two lines
        // separates them as a blank line would.
        assertEquals(List.of("Alpha's beta2gamma ; semi", "_Two Words_ delta\nepsilon", "last line ... next"), tokens(_x, "Paragraphs", _in));
        // Segments keep the text with comment lines emptied, split at the ... mark and trim the
        // pieces.
        assertEquals(List.of("Alpha's beta2gamma ; semi\n\n_Two Words_ delta\nepsilon\n\n\nlast line", "next"), tokens(_x, "Segments", _in));

        // In the stop list only # starts a comment; ; and % do not, and words split as in Words
        // mode, so Don't gives don and t.
        onEdt(() -> { main.getStopWordsArea().sourceArea.get(0).setText("# The\nDon't ; Stop%\n"); return null; });
        assertEquals(Set.of("don", "t", "stop"), onEdt(() -> _x.getStopWords(main.getStopWordsArea())));
    }
}

/*
 * Learns which letter follows each two-letter pair in a list of words, and grows new words from
 * those pairs. It is shown as a tab with a count spinner and a Generate button. The constructor
 * fills source area 0 with the sample list. Generate reads that text and the spinner and hands
 * both, with MainGUI's ArcRand, to the static generate, then logs each word or an error. generate
 * keeps no state between calls.
 */
package evrirel.textessentials.tabs;

import com.github.evrirel.jmelange.random.ArcRand;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import evrirel.textessentials.MainGUI;

public class ConfluxEditorTab extends EditorTab
{
    public static ConfluxEditorTab create(MainGUI mainGUI)
    {
        return new ConfluxEditorTab(mainGUI);
    }

    /**
     * How many words one press makes. The model keeps it between 1 and 9999, so handleGenerate can
     * parse its text as an int.
     */
    private final JSpinner _num;

    public ConfluxEditorTab(MainGUI mainGUI)
    {
        // true lets a file loaded into the source tab rename this panel's tab after the file.
        super(mainGUI, true);
        Border _etch = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        TitledBorder _title = BorderFactory.createTitledBorder(_etch, "Word-Confluxer");
        this.setBorder(_title);

        this._num = new JSpinner(new SpinnerNumberModel(1, 1, 9999, 1));
        this._num.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
        this._num.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));
        this.hPanel.add(this._num);

        this.hPanel.add(new JButton(new AbstractAction("Generate")
        {
            public void actionPerformed(ActionEvent e)
            {
                handleGenerate(mainGUI);
            }
        }));

        this.sourceArea.get(0).setText(_DOC_STRING);
    }

    public static final String _DOC_STRING =
        "# *** Word-Confluxer\n" +
        "# - a list of words; new words are grown from their letter pairs\n" +
        "# - '#' starts a comment line\n" +
        "alaric amalric athanagild euric gesalic leovigild\n" +
        "liuva reccared sisebut swinthila theodemir wamba\n";

    /** A new word stops growing at this many letters. */
    static int _MAX_LENGTH = 24;

    private void handleGenerate(MainGUI mainGUI)
    {
        List<String> _words = generate(mainGUI.getArcRand(), this.sourceArea.get(0).getText(), Integer.parseInt(this._num.getValue().toString()));
        if (_words == null)
        {
            mainGUI.logProgressError("Word-Confluxer: no words of two letters or more.");
            return;
        }
        for (String _w : _words) mainGUI.logTo(_w);
    }

    /**
     * Learns the start pairs and, for each pair, its followers ("" is the word end, listed once
     * per word that ends there), then grows _n words; null when no word has two letters.
     */
    static List<String> generate(ArcRand _rng, String _text, int _n)
    {
        List<String> _starts = new Vector<>();
        Map<String, List<String>> _next = new HashMap<>();
        for (String _line : _text.split("\n"))
        {
            if (_line.trim().startsWith("#")) continue;
            // Words are cut at every run of non-letters and lowercased, so 'Euric,' and 'euric'
            // learn the same pairs.
            for (String _w : _line.toLowerCase().split("[^\\p{L}]+"))
            {
                if (_w.length() < 2) continue;
                _starts.add(_w.substring(0, 2));
                for (int _i = 2; _i <= _w.length(); _i++)
                {
                    // Each pair gets one entry per occurrence, so a follower seen twice is picked
                    // twice as often. For 'euric' this learns eu→r, ur→i, ri→c and ic→"".
                    _next.computeIfAbsent(_w.substring(_i - 2, _i), _k -> new Vector<>())
                        .add(_i < _w.length() ? _w.substring(_i, _i + 1) : "");
                }
            }
        }
        if (_starts.isEmpty()) return null;

        List<String> _words = new Vector<>();
        for (int _k = 0; _k < _n; _k++)
        {
            // Every start pair was also learned as a key. Every appended letter followed its pair
            // inside some word, so the new last two letters were learned too, and the lookup below
            // finds a list each time.
            StringBuilder _sb = new StringBuilder(_starts.get((int) _rng.next(_starts.size())));
            // _MAX_LENGTH caps a word that keeps finding followers, and the cap counts the two
            // start letters.
            while (_sb.length() < _MAX_LENGTH)
            {
                List<String> _f = _next.get(_sb.substring(_sb.length() - 2));
                String _c = _f.get((int) _rng.next(_f.size()));
                if (_c.isEmpty()) break;
                _sb.append(_c);
            }
            _words.add(_sb.toString());
        }
        return _words;
    }
}

/*
 * Builds words from patterns whose capital letters are replaced by a part of the group named by
 * that letter. The constructor fills source area 0 with a sample. Generate passes its text, the
 * spinner count and MainGUI's ArcRand to the static generate, and logs each word or an error when
 * no pattern was found. All lines are read before any word is built, so groups may be defined
 * after the patterns that use them.
 */
package evrirel.textessentials.tabs;

import com.github.evrirel.jmelange.random.ArcRand;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import evrirel.textessentials.MainGUI;

public class StructorEditorTab extends EditorTab
{
    public static StructorEditorTab create(MainGUI mainGUI)
    {
        return new StructorEditorTab(mainGUI);
    }

    private final JSpinner _num;

    public StructorEditorTab(MainGUI mainGUI)
    {
        super(mainGUI, true);
        Border _etch = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        TitledBorder _title = BorderFactory.createTitledBorder(_etch, "Word-Structor");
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
        "# *** Word-Structor\n" +
        "# - 'X = a b c' defines group X (one capital letter), parts separated by spaces\n" +
        "# - every other line holds patterns; a group's capital becomes one of its parts\n" +
        "C = p t k b d g m n s th\n" +
        "V = a e i o u ai\n" +
        "N = n m r\n" +
        "CV CVC CVN'CV VCCV\n";

    /**
     * A line that does not match is split into patterns, so a lowercase 'x = a b' becomes the
     * patterns 'x', '=', 'a' and 'b' rather than a group.
     */
    static Pattern _GROUP = Pattern.compile("([A-Z])\\s*=(.*)");

    private void handleGenerate(MainGUI mainGUI)
    {
        List<String> _words = generate(mainGUI.getArcRand(), this.sourceArea.get(0).getText(), Integer.parseInt(this._num.getValue().toString()));
        if (_words == null)
        {
            mainGUI.logProgressError("Word-Structor: no patterns.");
            return;
        }
        for (String _w : _words) mainGUI.logTo(_w);
    }

    /**
     * Reads the groups and patterns and builds _n words; null when there is no pattern.
     */
    static List<String> generate(ArcRand _rng, String _text, int _n)
    {
        Map<Character, List<String>> _groups = new HashMap<>();
        List<String> _patterns = new Vector<>();
        for (String _line : _text.split("\n"))
        {
            String _ln = _line.trim();
            if (_ln.isEmpty() || _ln.startsWith("#")) continue;
            Matcher _m = _GROUP.matcher(_ln);
            if (_m.matches())
                _groups.put(_m.group(1).charAt(0), Arrays.asList(_m.group(2).trim().split("\\s+")));
            else
                _patterns.addAll(Arrays.asList(_ln.split("\\s+")));
        }
        if (_patterns.isEmpty()) return null;

        List<String> _words = new Vector<>();
        for (int _k = 0; _k < _n; _k++)
        {
            StringBuilder _sb = new StringBuilder();
            // One pattern is chosen per word, and each of its characters is then filled on its
            // own.
            for (char _c : _patterns.get((int) _rng.next(_patterns.size())).toCharArray())
            {
                List<String> _parts = _groups.get(_c);
                // A character with no group, such as the apostrophe or a lowercase letter, is
                // copied as it is. With the sample groups, 'CVC' may give 't' + 'ai' + 'k' =
                // 'taik'.
                _sb.append(_parts == null ? String.valueOf(_c) : _parts.get((int) _rng.next(_parts.size())));
            }
            _words.add(_sb.toString());
        }
        return _words;
    }
}

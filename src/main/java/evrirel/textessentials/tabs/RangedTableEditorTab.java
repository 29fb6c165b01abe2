/*
 * Rolls on a table of numbered rows, where each row covers one number or a range and a die with as
 * many sides as the highest number picks the row. The constructor fills source area 0 with a
 * sample table. Roll passes its text, the spinner count and MainGUI's ArcRand to the static roll.
 * It logs one line per roll, or an error when roll returns null.
 */
package evrirel.textessentials.tabs;

import com.github.evrirel.jmelange.random.ArcRand;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.List;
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

public class RangedTableEditorTab extends EditorTab
{
    public static RangedTableEditorTab create(MainGUI mainGUI)
    {
        return new RangedTableEditorTab(mainGUI);
    }

    private final JSpinner _num;

    public RangedTableEditorTab(MainGUI mainGUI)
    {
        super(mainGUI, true);
        Border _etch = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        TitledBorder _title = BorderFactory.createTitledBorder(_etch, "Ranged-Table");
        this.setBorder(_title);

        this._num = new JSpinner(new SpinnerNumberModel(1, 1, 9999, 1));
        this._num.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
        this._num.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));
        this.hPanel.add(this._num);

        this.hPanel.add(new JButton(new AbstractAction("Roll")
        {
            public void actionPerformed(ActionEvent e)
            {
                handleRoll(mainGUI);
            }
        }));

        this.sourceArea.get(0).setText(_DOC_STRING);
    }

    public static final String _DOC_STRING =
        "# *** Ranged-Table\n" +
        "# - 'low-high text' or 'n text'; the die has as many sides as the highest number\n" +
        "# - a roll no row holds shows '-'\n" +
        "1-3 nothing happens\n" +
        "4-5 a wandering merchant\n" +
        "6 a pack of wolves\n" +
        "9-10 a storm breaks\n";

    /**
     * Up to nine digits keeps every number inside an int. A line without text after the number, or
     * with other text before it, does not match and is skipped.
     */
    static Pattern _ROW = Pattern.compile("(\\d{1,9})(?:\\s*-\\s*(\\d{1,9}))?\\s+(.*)");

    private void handleRoll(MainGUI mainGUI)
    {
        List<String> _rolls = roll(mainGUI.getArcRand(), this.sourceArea.get(0).getText(), Integer.parseInt(this._num.getValue().toString()));
        if (_rolls == null)
        {
            mainGUI.logProgressError("Ranged-Table: no rows above 0.");
            return;
        }
        for (String _r : _rolls) mainGUI.logTo(_r);
    }

    /**
     * Reads the rows and rolls _n times one die of as many sides as the highest number; the first
     * row holding the roll names it. null when no number is above 0.
     */
    static List<String> roll(ArcRand _rng, String _text, int _n)
    {
        List<Object[]> _rows = new Vector<>();
        int _max = 0;
        for (String _line : _text.split("\n"))
        {
            String _ln = _line.trim();
            Matcher _m = _ROW.matcher(_ln);
            // Comment lines are dropped before the pattern is used, so '#' lines never add rows.
            if (_ln.startsWith("#") || !_m.matches()) continue;
            int _low = Integer.parseInt(_m.group(1));
            // A row written high-low, such as '5-2', is kept but covers no roll, while its 5 still
            // raises _max.
            int _high = _m.group(2) == null ? _low : Integer.parseInt(_m.group(2));
            _rows.add(new Object[] { _low, _high, _m.group(3).trim() });
            _max = Math.max(_max, Math.max(_low, _high));
        }
        // Rows of only 0 leave _max at 0; with no die to roll, null tells the caller.
        if (_max < 1) return null;

        List<String> _rolls = new Vector<>();
        for (int _k = 0; _k < _n; _k++)
        {
            int _roll = _rng.nextDice(1, _max, 0);
            String _hit = "-";
            // Rows are tried in text order, so where ranges overlap the earlier row wins. With the
            // sample table the die has 10 sides: a 2 gives '2: nothing happens', and a 7, held by
            // no row, gives '7: -'.
            for (Object[] _row : _rows)
            {
                if ((int) _row[0] <= _roll && _roll <= (int) _row[1])
                {
                    _hit = (String) _row[2];
                    break;
                }
            }
            _rolls.add(_roll + ": " + _hit);
        }
        return _rolls;
    }
}

/*
 * Turns the text in the tab's editor into distinct entries (words, underscore-quoted instructions,
 * lines, "..."-separated segments or blank-line-separated paragraphs, chosen by the mode combo),
 * removes stop words read from another editor, and hands the entries back at random. Extract
 * tokenizes on a worker thread into _ess, shuffles it, empties the queue _esq and shows the result
 * in an "Extract" table tab on the Swing event thread. Pick and Stream go through checkEssentials,
 * which extracts first when _ess is null or empty and refills _esq from _ess whenever it runs dry.
 * Pick logs n random entries that may repeat, while Stream removes entries from the shuffled queue
 * so none repeats until all have been logged.
 */
package evrirel.textessentials.tabs;

import com.github.evrirel.jmelange.commons.CommonUtil;
import com.github.evrirel.jmelange.commons.io.CustomStreamTokenizer;
import com.github.evrirel.jmelange.random.ArcRand;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import lombok.SneakyThrows;
import org.jdesktop.swingx.JXTable;

import evrirel.textessentials.MainGUI;

public class SourceEditorTab extends EditorTab
{
    public static SourceEditorTab create(MainGUI mainGUI, boolean tabUpdate)
    {
        return new SourceEditorTab(mainGUI, tabUpdate);
    }

    /**
     * Read at each click rather than at construction, so changing the spinner affects the next
     * Pick or Stream.
     */
    private final JSpinner _num;
    /**
     * Created on the event thread by the first extraction; later extractions refill its model
     * instead of adding another tab.
     */
    private JXTable tTable;
    /**
     * Its selected label is compared with the _MODE_ constants in tokenizeWithMode on each
     * extraction, so switching modes takes effect on the next Extract.
     */
    private JComboBox<String> _mode_combo;

    public SourceEditorTab(MainGUI mainGUI, boolean tabUpdate)
    {
        super(mainGUI, tabUpdate);
        Border _etch = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        TitledBorder _title = BorderFactory.createTitledBorder(_etch, "Essentials Extractionator");
        this.setBorder(_title);

        this._mode_combo = new JComboBox<>();
        this._mode_combo.setMinimumSize(new Dimension(200, MainGUI._BHEIGHT));
        this._mode_combo.setMaximumSize(new Dimension(200, MainGUI._BHEIGHT));
        this._mode_combo.setSize(new Dimension(200, MainGUI._BHEIGHT));
        this._mode_combo.setPreferredSize(new Dimension(200, MainGUI._BHEIGHT));
        this._mode_combo.addItem(_MODE_WORDS);
        this._mode_combo.addItem(_MODE_WORDS_INSTR);
        this._mode_combo.addItem(_MODE_LINES);
        this._mode_combo.addItem(_MODE_SEGMENTS);
        this._mode_combo.addItem(_MODE_PARAGRAPHS);

        this.hPanel.add(this._mode_combo);

        this.hPanel.add(new JButton(new AbstractAction("Extract") {
            public void actionPerformed(ActionEvent e) {
                handleExtract(mainGUI, null);
            }
        }));
        this.hPanel.add(Box.createVerticalStrut(20));

        this.hPanel.add(new JButton(new AbstractAction("Stream") {
            public void actionPerformed(ActionEvent e) {
                handleStream(mainGUI);
            }
        }));
        this.hPanel.add(Box.createVerticalStrut(20));

        this.hPanel.add(new JButton(new AbstractAction("Pick") {
            public void actionPerformed(ActionEvent e) {
                handlePick(mainGUI);
            }
        }));

        // The model keeps n between 1 and 9999, so the loops in handlePick and handleStream run at
        // least once.
        this._num = new JSpinner(new SpinnerNumberModel(1, 1, 9999, 1));
        this._num.setSize(new Dimension(50, MainGUI._BHEIGHT));
        this._num.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
        this._num.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
        this._num.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));
        this.hPanel.add(this._num);
        this.hPanel.add(Box.createVerticalStrut(20));

        this.hPanel.add(new JButton(new AbstractAction("Reset") {
            public void actionPerformed(ActionEvent e) {
                // Setting _ess to null makes the next Pick or Stream run a fresh extraction
                // through checkEssentials, picking up edits to the text, stop words or mode.
                _ess = null;
            }
        }));

        // The sample text has one section per mode, so each mode can be tried on it directly.
        this.sourceArea.get(0).setText(_DOC_STRING);
    }

    /**
     * _ess holds the distinct entries of the last extraction in shuffled order; handleExtract
     * replaces it and Reset sets it to null.
     */
    List<String> _ess = new Vector<>();
    /**
     * _esq is the consumable queue: filled from _ess and reshuffled by checkEssentials when empty,
     * shrunk by popValue, and cleared by each extraction.
     */
    List<String> _esq = new Vector<>();

    /**
     * These labels serve both as the combo items and as the keys tokenizeWithMode matches,
     * ignoring case, to choose a tokenizing branch.
     */
    static String _MODE_WORDS = "Words";
    static String _MODE_WORDS_INSTR = "Words with Instructions";
    static String _MODE_LINES = "Lines";
    static String _MODE_SEGMENTS = "Segments";
    static String _MODE_PARAGRAPHS = "Paragraphs";

    /**
     * Lines starting with '#' are comments in every mode, so the section headers never become
     * entries: in the two word modes the tokenizer's comment character drops them, in the others
     * the line blanking in tokenizeWithMode does.
     */
    public static final String _DOC_STRING =
        "# *** Sample Documents\n" +
        "# - this is a comment\n" +
        "# --- Words Mode \n" +
        "# - will extract each word \n" +
        "#\n" +
        "Lorem ipsum dolor sit amet, \n" +
        "consectetur adipiscing elit, \n" +
        "sed do eiusmod tempor incididunt \n" +
        "ut labore et dolore magna aliqua. \n" +
        "Sed adipiscing diam donec adipiscing tristique. \n" +
        "Adipiscing diam donec adipiscing tristique risus \n" +
        "nec feugiat in fermentum. \n" +
        "Suspendisse interdum consectetur libero id faucibus nisl tincidunt eget nullam. \n" +
        "Condimentum vitae sapien pellentesque habitant morbi tristique senectus et netus. \n" +
        "Faucibus purus in massa tempor nec feugiat. \n" +
        "Hac habitasse platea dictumst quisque. \n" +
        "Suspendisse faucibus interdum posuere lorem. \n" +
        "Sagittis vitae et leo duis ut diam quam nulla porttitor. \n" +
        "Sed risus ultricies tristique nulla aliquet enim.\n" +
        "\n" +
        "\n" +
        "# --- Words with Instructions Mode\n" +
        "# - will extract each word \n" +
        "# - multi-word Instructions need to be quoted with \"_\"\n" +
        "Lorem ipsum dolor sit amet, \n" +
        "consectetur adipiscing elit, \n" +
        "sed do eiusmod tempor incididunt \n" +
        "ut labore et dolore magna aliqua. \n" +
        "Sed adipiscing diam donec adipiscing tristique. \n" +
        "Adipiscing diam donec adipiscing tristique risus \n" +
        "nec feugiat in fermentum. \n" +
        "_Suspendisse interdum consectetur libero id faucibus nisl tincidunt eget nullam._\n" +
        "_Condimentum vitae sapien pellentesque habitant morbi tristique senectus et netus._\n" +
        "_Faucibus purus in massa tempor nec feugiat._\n" +
        "Hac habitasse platea dictumst quisque. \n" +
        "Suspendisse faucibus interdum posuere lorem. \n" +
        "Sagittis vitae et leo duis ut diam quam nulla porttitor. \n" +
        "_Sed risus ultricies tristique nulla aliquet enim._\n" +
        "\n" +
        "\n" +
        "# --- Lines Mode\n" +
        "# - will extract each line\n" +
        "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. \n" +
        "Sed adipiscing diam donec adipiscing tristique. \n" +
        "Adipiscing diam donec adipiscing tristique risus nec feugiat in fermentum. \n" +
        "Suspendisse interdum consectetur libero id faucibus nisl tincidunt eget nullam. \n" +
        "Condimentum vitae sapien pellentesque habitant morbi tristique senectus et netus. \n" +
        "Faucibus purus in massa tempor nec feugiat. \n" +
        "Hac habitasse platea dictumst quisque. \n" +
        "Suspendisse faucibus interdum posuere lorem. \n" +
        "Sagittis vitae et leo duis ut diam quam nulla porttitor. \n" +
        "Sed risus ultricies tristique nulla aliquet enim.\n" +
        "\n" +
        "\n" +
        "# --- Segments Mode\n" +
        "# - extracts fragments/segments (seperated with the triple dot \"...\")\n" +
        "\n" +
        "Lorem ipsum dolor sit amet \n" +
        "... consectetur adipiscing elit \n" +
        "... adipiscing diam donec adipiscing \n" +
        "... tristique risus nec feugiat in fermentum ... Suspendisse interdum \n" +
        "consectetur libero id faucibus nisl \n" +
        "... Condimentum vitae sapien pellentesque ...\n" +
        "Faucibus purus in massa tempor nec feugiat ...\n" +
        "Hac habitasse platea dictumst quisque. \n" +
        "\n" +
        "\n" +
        "# --- Paragraph Mode\n" +
        "# - extracts paragraphs (seperated with an empty line)\n" +
        "\n" +
        "Lorem ipsum dolor sit amet, consectetur adipiscing elit, \n" +
        "sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. \n" +
        "\n" +
        "Sed adipiscing diam donec adipiscing tristique. \n" +
        "\n" +
        "Adipiscing diam donec adipiscing tristique risus nec feugiat in fermentum. \n" +
        "Suspendisse interdum consectetur libero id faucibus nisl tincidunt eget nullam. \n" +
        "\n" +
        "Condimentum vitae sapien pellentesque habitant morbi tristique senectus et netus. \n" +
        "Faucibus purus in massa tempor nec feugiat. \n" +
        "\n" +
        "Hac habitasse platea dictumst quisque. \n" +
        "\n" +
        "Suspendisse faucibus interdum posuere lorem. \n" +
        "\n" +
        "Sagittis vitae et leo duis ut diam quam nulla porttitor. \n" +
        "Sed risus ultricies tristique nulla aliquet enim.\n"
        + "\n"
    ;

    /**
     * This walks from the last index down to 0, swapping each slot with one drawn from 0 up to
     * and including itself, so every order is equally likely. Each step exchanges two slots, so
     * the list stays a permutation of its elements. An empty list gives _size -1 and no
     * iterations.
     */
    void shuffle(ArcRand _rng, List _list)
    {
        // _size holds the last index, not the count: for three elements it is 2, and the loop
        // visits 2, 1 and 0.
        int _size = _list.size()-1;
        for(int _i=_size; _i>=0; _i--)
        {
            int _off = (int) _rng.next(_i + 1);
            Object _first = _list.get(_i);
            Object _second = _list.get(_off);
            _list.set(_i, _second);
            _list.set(_off, _first);

        }
    }


    /**
     * Callers pass the work that needs _esq filled; it runs at once on the caller's thread, or
     * later on a worker thread when an extraction is needed first.
     */
    private void checkEssentials(MainGUI mainGUI, Runnable _callback)
    {
        Runnable _run = ()->
        {
            // _esq is refilled from _ess and reshuffled only once it is empty, so streamed values
            // do not repeat until every entry has been consumed. With no entries at all, the
            // callback has nothing to take and is skipped.
            if(_esq.size() == 0)
            {
                _esq.addAll(_ess);
                shuffle(mainGUI.getArcRand(), _esq);
            }
            if(_callback != null && _esq.size() > 0)
            {
                _callback.run();
            }
        };

        // extract first if nothing is available yet, the callback runs afterwards
        if (_ess==null || _ess.size() == 0)
        {
            // handleExtract returns at once, so here _run executes later on another thread, after
            // _ess is filled and _esq cleared; it then finds _esq empty and copies the fresh
            // extraction into it.
            handleExtract(mainGUI, _run);
        }
        else
        {
            _run.run();
        }
    }

    void pickValue(MainGUI mainGUI, InvocableCallback<String> _callback)
    {
        Runnable _run = ()->{
            // Only reached when checkEssentials saw a non-empty _esq; the entry is read, not
            // removed, so n picks may repeat an entry and the queue stays as it was.
            if(_callback != null) _callback.call(_esq.get((int) mainGUI.getArcRand().next(_esq.size())));
        };
        checkEssentials(mainGUI, _run);
    }

    void popValue(MainGUI mainGUI, InvocableCallback<String> _callback)
    {
        Runnable _run = ()->{
            // Taking the head of the shuffled queue yields a random entry; with 3 entries and n =
            // 5, the first three values are distinct, then the emptied queue is refilled and
            // reshuffled by the next check and two more follow from the new order.
            if(_callback != null) _callback.call(_esq.remove(0));
        };
        checkEssentials(mainGUI, _run);
    }

    /**
     * Receives one entry taken from _esq by pickValue or popValue.
     */
    interface InvocableCallback<T>
    {
        void call(T _value);
    }

    private void handlePick(MainGUI mainGUI)
    {
        mainGUI.logTo("- - Pick - - - - - - -");

        // The spinner holds an Integer; toString and parseInt turn it into a plain int.
        int _n = Integer.parseInt(this._num.getValue().toString());
        // One check extracts first if needed, then the n picks run after it; each pickValue call
        // finds the data present and runs synchronously, so all n picks are logged in order.
        checkEssentials(mainGUI, ()->{
            for(int _i=0; _i<_n; _i++)
            {
                pickValue(mainGUI, _v->mainGUI.logTo(_v));
            }
        });
    }

    private void handleStream(MainGUI mainGUI)
    {
        // Unlike Pick, Stream clears the log before writing its header.
        mainGUI.logClear();
        mainGUI.logTo("- - Stream - - - - - - -");

        int _n = Integer.parseInt(this._num.getValue().toString());
        // As in handlePick, one check extracts first if needed and the n values follow it.
        checkEssentials(mainGUI, ()->{
            for(int _i=0; _i<_n; _i++)
            {
                popValue(mainGUI, _v->mainGUI.logTo(_v));
            }
        });
    }

    private void handleExtract(MainGUI mainGUI, Runnable _callback)
    {
        // All extraction runs off the event thread; only the table update below is handed back to
        // Swing with invokeLater.
        new Thread(()->{
            mainGUI.setProgress(0);
            int _extracted = 0;
            int _magnitude = 1;
            // A new empty list is assigned up front, so readers during extraction see no entries
            // rather than the previous ones until they are added below.
            this._ess = new Vector<>();
            // Stop words are read once per extraction, from the stop words editor that mainGUI
            // supplies.
            Set<String> _stops = getStopWords(mainGUI.getStopWordsArea());
            Map<String, Integer> _hash = new HashMap<>();
            for (String _token : tokenizeWithMode(this.sourceArea.get(0).getText()))
            {
                // Only the keys matter: repeated tokens collapse to one key, and keySet is what is
                // read below.
                _hash.put(_token, 1);
                ++_extracted;

                // The shown progress is _extracted/_magnitude: 96 tokens show 96 and raise
                // _magnitude to 2, the 97th shows 48, 192 shows 96 again and 193 shows 64, so the
                // bar climbs in a sawtooth below 100 until the end sets it to 100.
                mainGUI.logProgress(_extracted/_magnitude, String.format("%d extracted.", _extracted));

                // Raising the divisor once the ratio passes 95 keeps the value under 100 however
                // many tokens arrive.
                if(_extracted/_magnitude>95) _magnitude++;
            }
            this._ess.clear();
            this._ess.addAll(_hash.keySet());
            // removeAll drops only entries exactly equal to a stop word; stop words are lowercase,
            // so lowercased word-mode entries match, while a line, segment or paragraph entry is
            // dropped only if it is that single lowercase word.
            this._ess.removeAll(_stops);

            // Shuffling gives the table and the next queue a random order instead of the map's key
            // order.
            shuffle(mainGUI.getArcRand(), this._ess);
            // A new extraction empties the queue, so the next Pick or Stream refills it from _ess.
            this._esq.clear();

            mainGUI.setProgress(100);
            // The callback gets its own thread, so it may run before or after the table update
            // queued below.
            if(_callback != null) (new Thread(_callback)).start();

            SwingUtilities.invokeLater(()->
                    {
                        DefaultTableModel _dtm = null;
                        // The first extraction creates a read-only table with one "Fragment"
                        // column and adds it as a tab; later ones reuse its model.
                        if (this.tTable == null)
                        {
                            this.tTable = new JXTable();
                            this.tTable.setEditable(false);
                            _dtm = new DefaultTableModel(new Object[] { "Fragment" }, 0);
                            this.tTable.setModel(_dtm);
                            this.tPane1.addTab("Extract", new JScrollPane(this.tTable));
                        }
                        else
                        {
                            _dtm = (DefaultTableModel) this.tTable.getModel();
                        }

                        // Rows from the previous extraction are removed before the new entries are
                        // added.
                        _dtm.setRowCount(0);
                        for(String _x : this._ess)
                            _dtm.addRow(new Object[] { _x });

                    }
            );
        }).start();
    }

    @SneakyThrows
    List<String> tokenizeWithMode(String _text)
    {
        List<String> _set = new Vector<>();
        if(_MODE_WORDS.equalsIgnoreCase(this._mode_combo.getSelectedItem().toString()))
        {
            CustomStreamTokenizer _st = new CustomStreamTokenizer(new StringReader(_text));
            _st.resetSyntax();
            _st.whitespaceChars('\'', '\'');
            _st.whitespaceChars('"', '"');
            _st.whitespaceChars(0, 64);
            _st.whitespaceChars(127, 255);
            _st.wordChars('A', 'Z');
            _st.wordChars('a', 'z');
            // '#', ';' and '%' lie inside the 0–64 range, so they are made comment characters
            // after that whitespace range is set.
            _st.commentChar('#');
            _st.commentChar(';');
            _st.commentChar('%');
            _st.slashSlashComments(true);
            _st.slashStarComments(true);

            while (_st.nextToken() != StreamTokenizer.TT_EOF)
            {
                if (_st.ttype == StreamTokenizer.TT_WORD)
                {
                    String _t = _st.tokenAsString().toLowerCase();
                    _set.add(_t);
                }
            }
        }
        else
        if(_MODE_WORDS_INSTR.equalsIgnoreCase(this._mode_combo.getSelectedItem().toString()))
        {
            CustomStreamTokenizer _st = new CustomStreamTokenizer(new StringReader(_text));
            _st.resetSyntax();
            _st.whitespaceChars('\'', '\'');
            _st.quoteChar('_');

            _st.whitespaceChars(0, 64);
            _st.whitespaceChars(127, 255);
            _st.wordChars('A', 'Z');
            _st.wordChars('a', 'z');
            _st.commentChar('#');
            _st.commentChar(';');
            _st.commentChar('%');
            _st.slashSlashComments(true);
            _st.slashStarComments(true);

            while (_st.nextToken() != StreamTokenizer.TT_EOF)
            {
                if (_st.ttype == StreamTokenizer.TT_WORD)
                {
                    String _t = _st.tokenAsString().toLowerCase();
                    _set.add(_t);
                }
                else if (_st.ttype == '_')
                {
                    // Quoted text keeps its case and is wrapped in underscores again, so
                    // "_Faucibus purus in massa tempor nec feugiat._" stays one entry and cannot
                    // collide with a lowercased single word.
                    String _t = _st.tokenAsString();
                    _set.add("_"+_t+"_");
                }
            }
        }
        else
        {
            // The remaining modes work on whole lines: comment lines become empty strings first,
            // so they vanish in Lines mode and act as blank lines in the joined text.
            String[] _lines = _text.split("\n");

            // blank out comment lines
            for(int _i=0; _i<_lines.length; _i++)
            {
                String _ln = _lines[_i].trim();
                if (_ln.length()>0)
                    if(_ln.charAt(0)=='#' || _ln.charAt(0)==';' || _ln.charAt(0)=='%')
                        _lines[_i]="";
            }

            if(_MODE_LINES.equalsIgnoreCase(this._mode_combo.getSelectedItem().toString()))
            {
                for(String _l : _lines)
                {
                    String _ln = _l.trim();
                    if(_ln.length() > 0)
                    {
                        if (_ln.charAt(0) != '#' && _ln.charAt(0) != ';' && _ln.charAt(0) != '%')
                        {
                            _set.add(_ln);
                        }
                    }
                }
            }
            else
            {
                // Joining with '\n' rebuilds the text with comment lines blanked, so a comment
                // line between two text lines splits paragraphs there.
                _text = CommonUtil.join(_lines, '\n');
                if(_MODE_PARAGRAPHS.equalsIgnoreCase(this._mode_combo.getSelectedItem().toString()))
                {
                    // Splitting on "\n\n" needs a truly empty line: a line holding only spaces is
                    // kept unchanged in the joined text and does not separate paragraphs, while
                    // extra empty lines only yield empty pieces that the length check skips.
                    for(String _l : _text.split("\n\n"))
                    {
                        String _ln = _l.trim();
                        if(_ln.length() > 0)
                        {
                            _set.add(_ln);
                        }
                    }
                }
                else
                if(_MODE_SEGMENTS.equalsIgnoreCase(this._mode_combo.getSelectedItem().toString()))
                {
                    // Segment boundaries are only the literal "...", not line ends, so in the
                    // sample all non-comment text before the first "..." forms one segment, and a
                    // segment can span several lines.
                    for(String _l : _text.split("\\.\\.\\."))
                    {
                        String _ln = _l.trim();
                        if(_ln.length() > 0)
                        {
                            _set.add(_ln);
                        }
                    }
                }
            }
        }
        return _set;
    }

    /**
     * Reads stop words as lowercase ASCII-letter runs with the Words-mode separators, but only '#'
     * starts a comment here: ';' and '%' act as plain separators, and text after // is still read
     * as stop words.
     */
    @SneakyThrows
    Set<String> getStopWords(EditorTab _stw)
    {
        Set<String> _set = new HashSet<>();
        CustomStreamTokenizer _st = new CustomStreamTokenizer(new StringReader(_stw.sourceArea.get(0).getText()));
        _st.resetSyntax();
        _st.whitespaceChars('\'', '\'');
        _st.whitespaceChars('"', '"');
        _st.whitespaceChars(0, 64);
        _st.whitespaceChars(127, 255);
        _st.wordChars('A', 'Z');
        _st.wordChars('a', 'z');
        _st.commentChar('#');
        while (_st.nextToken() != StreamTokenizer.TT_EOF)
        {
            if (_st.ttype == StreamTokenizer.TT_WORD)
            {
                String _t = _st.tokenAsString().toLowerCase();
                _set.add(_t);
            }
        }
        return _set;
    }
}

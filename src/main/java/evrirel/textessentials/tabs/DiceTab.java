/*
 * Builds a scrollable Swing tab of dice tools. The constructor lays out a row of two panels, then
 * stacks further panels on viewPanel, with each builder storing its spinners, radio groups and
 * check boxes in fields. Button handlers read those controls only when clicked, draw from the
 * generator returned by mainGUI.getArcRand(), and write each result as text through mainGUI.logTo.
 * The Pop randomizer keeps a pool of numbers between clicks, and a spinner change clears it. One
 * handler enumerates every outcome exactly instead of drawing.
 */
package evrirel.textessentials.tabs;

import com.github.evrirel.jmelange.random.ArcRand;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.jdesktop.swingx.JXRadioGroup;

import evrirel.textessentials.MainGUI;
import evrirel.textessentials.util.Dicer;
import evrirel.textessentials.util.Helper;

/**
 * The unchecked warning comes from the raw JComboBox in _rk_mode, whose addItem calls are
 * unchecked.
 */
@SuppressWarnings({"unchecked", "serial"})
public class DiceTab extends JScrollPane
{
    // When checked, each type-1 Roll5 die that shows its highest face adds one more type-1 die to
    // the roll.
    private JCheckBox _R5XD;
    // Face counts for the two Roll5 groups, chosen from 4 to 20 and preset to 10 and 6.
    private JXRadioGroup<Integer> _R5DT1;
    private JXRadioGroup<Integer> _R5DT2;
    // Inclusive bounds for Pick and Pop, each from -9999 to 9999 and preset to 3 and 18; any
    // change clears _rnd_list so the next Pop rebuilds its pool.
    private JSpinner _rnd_start;
    private JSpinner _rnd_end;
    // Count (1 to 100), faces (2 to 9999) and modifier (-9999 to 9999) for the single Detail Dice
    // roll.
    private JSpinner _dd_num;
    private JSpinner _dd_die;
    private JSpinner _dd_mod;
    private JButton _dd_roll;
    // How many separate rolls each Quick Dice button makes, from 1 to 100.
    private JSpinner _dice_num;
    // Roll and Keep count, kept count and faces; a kept count above the rolled count is clamped
    // when rolling.
    private JSpinner _rk_num;
    private JSpinner _rk_keep;
    private JSpinner _rk_die;
    private JButton _rk_hroll;
    private JButton _rk_lroll;
    // Holds the three _RK_MODES strings; the Roll handler matches the selected item against them
    // by text.
    private JComboBox _rk_mode;
    // The Open D6 controls feed roll_od6 by position: WD goes to _wilddie, L/M/S to
    // _successCounts, XD to _explode, XW to _exwilddie, the three groups to _diceLevel, _dt and
    // _wc, and BF to _botches.
    private JCheckBox _od6WD;
    private JCheckBox _od6LM;
    private JCheckBox _od6XD;
    private JCheckBox _od6XW;
    private JXRadioGroup<Integer> _od6LMD;
    private JXRadioGroup<Integer> _od6DT;
    private JXRadioGroup<Integer> _od6WC;
    private JCheckBox _od6BF;
    // Target number for Roll5; a die at or above it is a hit unless it shows 1.
    private JXRadioGroup<Integer> _R5TN;

    // Supplies a fresh JPanel that becomes both the scroll pane's view and viewPanel.
    public static DiceTab create(MainGUI mainGUI)
    {
        return new DiceTab(mainGUI, new JPanel());
    }

    public DiceTab(MainGUI mainGUI, JPanel panel)
    {
        super(panel);
        setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        setAlignmentX(JPanel.LEFT_ALIGNMENT);
        // This must be assigned before any create method runs, since createQuickDice, createOpenD6
        // and the later builders add straight to viewPanel.
        this.viewPanel = panel;

        viewPanel.setLayout(new BoxLayout(viewPanel, BoxLayout.PAGE_AXIS));
        viewPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);

        JPanel tmpPanel = new JPanel();
        tmpPanel.setLayout(new BoxLayout(tmpPanel, BoxLayout.LINE_AXIS));
        viewPanel.add(tmpPanel);

        // Randomizer and Detail Dice share one horizontal row; the call order sets their order
        // from left to right.
        createRandomizer(mainGUI,tmpPanel);
        createDetailDice(mainGUI,tmpPanel);
        // Quick Dice and Open D6 are stacked below that first row in call order.
        createQuickDice(mainGUI);
        createOpenD6(mainGUI);

        // A second horizontal row holds Fudge and Leyenda, and the last three builders stack their
        // panels below it.
        tmpPanel = new JPanel();
        tmpPanel.setLayout(new BoxLayout(tmpPanel, BoxLayout.LINE_AXIS));
        viewPanel.add(tmpPanel);
        createFudgeDice(mainGUI, tmpPanel);
        createLeyendDice(mainGUI, tmpPanel);
        createRollKeep(mainGUI);
        createTWVDice(mainGUI);
        createRoll5(mainGUI);
    }

    // Builds three rows: buttons for 1 to 20 dice, then die type, XD, BF and L/M/S with its level,
    // then WD, XW and a 1 to 10 group.
    private void createOpenD6(MainGUI mainGUI)
    {
        Border _etch = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        TitledBorder _title = BorderFactory.createTitledBorder(_etch, "Open D6 Classic/Legend/Mythic/Variants");
        JPanel _mpanel = new JPanel();
        _mpanel.setBorder(_title);
        _mpanel.setLayout(new BoxLayout(_mpanel, BoxLayout.Y_AXIS));
        _mpanel.setPreferredSize(new Dimension(200, MainGUI._BHEIGHT*3));

        JPanel _panel = new JPanel();
        _panel.setLayout(new BoxLayout(_panel, BoxLayout.X_AXIS));
        _panel.setPreferredSize(new Dimension(200, MainGUI._BHEIGHT));
        _mpanel.add(_panel);

        // Each handler reads the radio groups and check boxes only on click. These fields are
        // assigned further down in this method, so they already exist before any button can be
        // pressed.
        for(int _x : Helper.toList(1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20))
        {
            JButton _tbtn = Helper.correctMargins(new JButton(new AbstractAction((_x + "d")) {
                public void actionPerformed(ActionEvent e) {
                    roll_od6(mainGUI, _x, _od6DT.getSelectedValue(), _od6WC.getSelectedValue(), _od6WD.isSelected(), _od6XD.isSelected(), _od6XW.isSelected(), _od6LM.isSelected(), _od6LMD.getSelectedValue(), _od6BF.isSelected());
                }
            }), -40, MainGUI._BHEIGHT, SwingConstants.LEFT);
            _panel.add(_tbtn);
            _panel.add(Box.createVerticalStrut(20));
        }

        _panel = new JPanel();
        _panel.setLayout(new BoxLayout(_panel, BoxLayout.X_AXIS));
        _panel.setPreferredSize(new Dimension(200, MainGUI._BHEIGHT));
        _mpanel.add(_panel);

        _panel.add(new JLabel("Dice Type: "));
        // The die type defaults to 6 and becomes roll_od6's _dt.
        _panel.add(_od6DT = JXRadioGroup.create(new Integer[]{4,6,8,10,12}));
        _od6DT.setSelectedValue(6);
        _panel.add(new JLabel(" | "));
        _panel.add(_od6XD = new JCheckBox("XD",false));
        _panel.add(_od6BF = new JCheckBox("BF",false));
        _panel.add(Box.createVerticalStrut(20));
        _panel.add(new JLabel(" | "));
        _panel.add(_od6LM = new JCheckBox("L/M/S",false));
        // The level group defaults to 3 and is passed as _diceLevel.
        _panel.add(_od6LMD = JXRadioGroup.create(new Integer[]{3,4,5,6,7,8,9,10}));
        _od6LMD.setSelectedValue(3);


        _panel = new JPanel();
        _panel.setLayout(new BoxLayout(_panel, BoxLayout.X_AXIS));
        _panel.setPreferredSize(new Dimension(200, MainGUI._BHEIGHT));
        _mpanel.add(_panel);

        _panel.add(_od6WD = new JCheckBox("WD",false));
        _panel.add(_od6XW = new JCheckBox("XW",false));
        // This group defaults to 1 and is passed as _wc.
        _panel.add(_od6WC = JXRadioGroup.create(new Integer[]{1,2,3,4,5,6,7,8,9,10}));
        _od6WC.setSelectedValue(1);
        _panel.add(Box.createVerticalStrut(20));

        viewPanel.add(_mpanel);
    }

    // Builds the Roll5 panel: six split buttons above the two die-type groups, the XDT1 box and
    // the target number.
    private void createRoll5(MainGUI mainGUI)
    {
        {
            Border _etch = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
            TitledBorder _title = BorderFactory.createTitledBorder(_etch, "Roll5/Variants");
            JPanel _mpanel = new JPanel();
            _mpanel.setBorder(_title);
            _mpanel.setLayout(new BoxLayout(_mpanel, BoxLayout.PAGE_AXIS));

            JPanel _panel = new JPanel();
            _panel.setLayout(new BoxLayout(_panel, BoxLayout.LINE_AXIS));

            // Each button splits five dice between the two types, _x of type 1 and 5 - _x of type
            // 2. For _x = 2 the label is "2d/3d".
            for(int _x : Helper.toList(0,1,2,3,4,5))
            {
                JButton _tbtn = Helper.correctMargins(new JButton(new AbstractAction((_x + "d/" + (5-_x) + "d")) {
                    public void actionPerformed(ActionEvent e) {
                        rollRoll5(mainGUI, _x, _R5DT1.getSelectedValue(), _R5XD.isSelected(), (5-_x), _R5DT2.getSelectedValue(), _R5TN.getSelectedValue());
                    }
                }), -60, MainGUI._BHEIGHT, SwingConstants.LEFT);
                _panel.add(_tbtn);
                // No strut is added after the last button, the 5d/0d split.
                if(_x != 5) _panel.add(Box.createVerticalStrut(20));
            }
            _mpanel.add(_panel);

            _panel = new JPanel();
            _panel.setLayout(new BoxLayout(_panel, BoxLayout.LINE_AXIS));
            {
                _panel.add(new JLabel("Dice Type1: "));
                _panel.add(_R5DT1 = JXRadioGroup.create(new Integer[]{4,6,8,10,12,20}));
                _R5DT1.setSelectedValue(10);
                _panel.add(Box.createVerticalStrut(20));
                _panel.add(new JLabel(" | "));
                _panel.add(Box.createVerticalStrut(20));
                _panel.add(new JLabel("Dice Type2: "));
                _panel.add(_R5DT2 = JXRadioGroup.create(new Integer[]{4,6,8,10,12,20}));
                _R5DT2.setSelectedValue(6);
            }
            _mpanel.add(_panel);

            _panel = new JPanel();
            _panel.setLayout(new BoxLayout(_panel, BoxLayout.LINE_AXIS));
            {
                _panel.add(_R5XD = new JCheckBox("XDT1",false));
                _panel.add(Box.createVerticalStrut(20));
                _panel.add(new JLabel(" | "));
                _panel.add(Box.createVerticalStrut(20));
                _panel.add(new JLabel("TN: "));
                // Only listed values can be chosen, so the target number is never below 4.
                _panel.add(_R5TN = JXRadioGroup.create(new Integer[]{4,5,6,7,8,9,10,12,14,16,18,20}));
                _R5TN.setSelectedValue(6);
            }
            _mpanel.add(_panel);

            viewPanel.add(_mpanel);
        }
    }

    // Builds two rows of Quick Dice buttons that share the _dice_num count: numbered dice first,
    // then the named rolls from _qdice_list_2.
    private void createQuickDice(MainGUI mainGUI)
    {
        Border _etch = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        TitledBorder _title = BorderFactory.createTitledBorder(_etch, "Quick Dice");
        JPanel _tpanel = new JPanel();
        _tpanel.setBorder(_title);
        _tpanel.setLayout(new BoxLayout(_tpanel, BoxLayout.Y_AXIS));
        _tpanel.setPreferredSize(new Dimension(200, MainGUI._BHEIGHT));

        JPanel _panel = new JPanel();
        _panel.setLayout(new BoxLayout(_panel, BoxLayout.X_AXIS));
        _panel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
        _panel.setPreferredSize(new Dimension(200, MainGUI._BHEIGHT));
        _panel.add(Box.createVerticalStrut(20));

        // The size is pinned to one value for minimum, preferred and maximum so that BoxLayout
        // neither stretches nor shrinks the spinner.
        _dice_num = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
        _dice_num.setSize(new Dimension(50, MainGUI._BHEIGHT));
        _dice_num.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
        _dice_num.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
        _dice_num.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));
        _panel.add(_dice_num);
        _panel.add(Box.createVerticalStrut(20));

        // These buttons pass their face count as _d, which is always above 0, so
        // quickRollPerformed skips its named-roll handling and rolls one die of _d faces.
        for(int _x : Helper.toList(4,6,8,10,12,14,16,20,30,100,1000))
        {
            // The width value grows by 7 for each decimal digit of _x. For d4 it is (int) -(20 + 7
            // × 1.602) = -31; for d1000 it is -(20 + 7 × 4) = -48.
            _panel.add(Helper.correctMargins(new JButton(new AbstractAction("d"+_x) {
                public void actionPerformed(ActionEvent _ev) {
                    quickRollPerformed(_ev, mainGUI, _x);
                }
            }), (int) -(20.0+7.0 *(Math.log10(_x) +1.0)), MainGUI._BHEIGHT, SwingConstants.LEFT));
            _panel.add(Box.createVerticalStrut(20));
        }

        _tpanel.add(_panel);

        _panel = new JPanel();
        _panel.setLayout(new BoxLayout(_panel, BoxLayout.X_AXIS));
        _panel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
        _panel.setPreferredSize(new Dimension(200, MainGUI._BHEIGHT));
        _panel.add(Box.createVerticalStrut(20));

        // These buttons pass -1, so quickRollPerformed identifies the roll from the button text
        // alone.
        for (String _qd : _qdice_list_2)
        {
            // The width value scales with the label length; "2d8+2" gives -(20 + 7 × 5) = -55.
            JButton _btn = Helper.correctMargins(new JButton(_qd), -(20+7*_qd.length()), MainGUI._BHEIGHT, SwingConstants.LEFT);
            _btn.addActionListener((_ev)->quickRollPerformed(_ev, mainGUI, -1));
            _panel.add(_btn);
            _panel.add(Box.createVerticalStrut(20));
        }
        _tpanel.add(_panel);

        viewPanel.add(_tpanel);
    }

    // Each string is both a button label and a key matched in quickRollPerformed. A changed label
    // must be matched there too, or it falls through to the generic roll with _d still -1.
    static String[] _qdice_list_2 = new String[]{
            "d0","d00","d000",
            "2d10", "d66", "d666",
            "2d6", "3d6", "4d6",
            "2d8", "2d8+2", "3d8",
            "dF", "dU", "dL",
    };

    // Builds the Randomizer: start and end spinners with two buttons, Pick for an independent draw
    // and Pop for a draw without repeats.
    private void createRandomizer(MainGUI mainGUI, JPanel firstPanel)
    {
        Border _etch = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        TitledBorder _title = BorderFactory.createTitledBorder(_etch, "Randomizer");
        JPanel _panel = new JPanel();
        _panel.setBorder(_title);
        _panel.setLayout(new BoxLayout(_panel, BoxLayout.X_AXIS));
        _panel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
        _panel.add(Box.createVerticalStrut(20));

        _rnd_start = new JSpinner(new SpinnerNumberModel(3, -9999,9999,1));
        // Clearing the pool on every bound change stops Pop from drawing numbers left over from an
        // earlier range.
        _rnd_start.addChangeListener((x)->_rnd_list = null);
        _rnd_start.setSize(new Dimension(50, MainGUI._BHEIGHT));
        _rnd_start.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
        _rnd_start.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
        _rnd_start.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));
        _panel.add(_rnd_start);

        JLabel _label = new JLabel("...", SwingConstants.CENTER);
        _label.setSize(new Dimension(25, MainGUI._BHEIGHT));
        _label.setPreferredSize(new Dimension(25, MainGUI._BHEIGHT));
        _label.setMinimumSize(new Dimension(25, MainGUI._BHEIGHT));
        _label.setMaximumSize(new Dimension(25, MainGUI._BHEIGHT));
        _panel.add(_label);

        _rnd_end = new JSpinner(new SpinnerNumberModel(18, -9999,9999,1));
        _rnd_end.addChangeListener((x)-> _rnd_list = null);
        _rnd_end.setSize(new Dimension(50, MainGUI._BHEIGHT));
        _rnd_end.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
        _rnd_end.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
        _rnd_end.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));
        _panel.add(_rnd_end);

        _panel.add(new JButton(new AbstractAction("Pick") {
            public void actionPerformed(ActionEvent e) {
                rndPickPerformed(mainGUI);
            }
        }));
        _panel.add(new JButton(new AbstractAction("Pop") {
            public void actionPerformed(ActionEvent e) {
                rndPopPerformed(mainGUI);
            }
        }));

        _panel.add(Box.createVerticalStrut(20));

        firstPanel.add(_panel);
    }

    private void createDetailDice(MainGUI mainGUI, JPanel firstPanel)
    {
        Border _etch = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        TitledBorder _title = BorderFactory.createTitledBorder(_etch, "Detail Dice");
        JPanel _panel = new JPanel();
        _panel.setBorder(_title);
        _panel.setLayout(new BoxLayout(_panel, BoxLayout.X_AXIS));
        _panel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
        _panel.setPreferredSize(new Dimension(200, MainGUI._BHEIGHT));
        _panel.add(Box.createVerticalStrut(20));

        _dd_num = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
        _dd_num.setSize(new Dimension(50, MainGUI._BHEIGHT));
        _dd_num.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
        _dd_num.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
        _dd_num.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));
        _panel.add(_dd_num);

        JLabel _label = new JLabel(" D", SwingConstants.RIGHT);
        _label.setSize(new Dimension(25, MainGUI._BHEIGHT));
        _label.setPreferredSize(new Dimension(25, MainGUI._BHEIGHT));
        _label.setMinimumSize(new Dimension(25, MainGUI._BHEIGHT));
        _label.setMaximumSize(new Dimension(25, MainGUI._BHEIGHT));
        _panel.add(_label);

        // The minimum of 2 keeps a detail roll from using a one-sided die.
        _dd_die = new JSpinner(new SpinnerNumberModel(2, 2, 9999, 1));
        _dd_die.setSize(new Dimension(50, MainGUI._BHEIGHT));
        _dd_die.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
        _dd_die.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
        _dd_die.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));
        _panel.add(_dd_die);

        _label = new JLabel(" +", SwingConstants.CENTER);
        _label.setSize(new Dimension(25, MainGUI._BHEIGHT));
        _label.setPreferredSize(new Dimension(25, MainGUI._BHEIGHT));
        _label.setMinimumSize(new Dimension(25, MainGUI._BHEIGHT));
        _label.setMaximumSize(new Dimension(25, MainGUI._BHEIGHT));
        _panel.add(_label);

        _dd_mod = new JSpinner(new SpinnerNumberModel(0, -9999, 9999, 1));
        _dd_mod.setSize(new Dimension(50, MainGUI._BHEIGHT));
        _dd_mod.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
        _dd_mod.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
        _dd_mod.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));
        _panel.add(_dd_mod);

        _dd_roll = new JButton("Roll");
        _dd_roll.setSize(new Dimension(100, MainGUI._BHEIGHT));
        _dd_roll.setMinimumSize(new Dimension(100, MainGUI._BHEIGHT));
        // The handler reads all three spinners only when clicked.
        _dd_roll.addActionListener((_ev)->detailRollPerformed(mainGUI));
        _panel.add(_dd_roll);


        _panel.add(Box.createVerticalStrut(20));

        firstPanel.add(_panel);
    }

    // One 4dF button, then d4-d4 through d10-d10 buttons that subtract one die from another of the
    // same size.
    private void createFudgeDice(MainGUI mainGUI, JPanel tmpPanel)
    {
        Border _etch = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        TitledBorder _title = BorderFactory.createTitledBorder(_etch, "Fudge & FATE");
        JPanel _panel = new JPanel();
        _panel.setBorder(_title);
        _panel.setLayout(new BoxLayout(_panel, BoxLayout.X_AXIS));
        _panel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
        _panel.setPreferredSize(new Dimension(200, MainGUI._BHEIGHT));
        _panel.add(Box.createVerticalStrut(20));
        // This button always rolls four dice; the quick dF button uses the _dice_num count
        // instead.
        _panel.add(new JButton(new AbstractAction("4dF") {
            public void actionPerformed(ActionEvent e) {
                roll_dF_Performed(mainGUI, 4);

            }
        }));
        for(int _x : Helper.toList(4,5,6,8,10))
        {
            _panel.add(Box.createVerticalStrut(20));
            _panel.add(Helper.correctMargins(new JButton(new AbstractAction("d"+_x+"-d"+_x) {
                public void actionPerformed(ActionEvent e) {
                    roll_dX_minus_dY_Performed(mainGUI, _x, _x);

                }
            }), 50, MainGUI._BHEIGHT, SwingConstants.BOTTOM));
        }
        _panel.add(Box.createVerticalStrut(20));
        tmpPanel.add(_panel);
    }

    // Each button rolls one numbered die of the given size together with one Leyenda symbol die.
    private void createLeyendDice(MainGUI mainGUI, JPanel tmpPanel)
    {
        Border _etch = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        TitledBorder _title = BorderFactory.createTitledBorder(_etch, "Leyenda");
        JPanel _panel = new JPanel();
        _panel.setBorder(_title);
        _panel.setLayout(new BoxLayout(_panel, BoxLayout.X_AXIS));
        _panel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
        _panel.setPreferredSize(new Dimension(200, MainGUI._BHEIGHT));
        _panel.add(Box.createVerticalStrut(20));
        for(int _x : Helper.toList(4,6,8,10,12))
        {
            _panel.add(Helper.correctMargins(new JButton(new AbstractAction("d" + _x + "/dL") {
                public void actionPerformed(ActionEvent e) {
                    roll_dXdL_Performed(mainGUI, _x);
                }
            }), 50, MainGUI._BHEIGHT, SwingConstants.BOTTOM));
            _panel.add(Box.createVerticalStrut(20));
        }
        tmpPanel.add(_panel);
    }

    // Six faces, two each of plus, minus and blank, so each result has a chance of 1 in 3.
    static String[] _FUDGE_DICE = new String[]{"(+)","(-)","( )","(+)","(-)","( )"};
    // Twelve faces: seven of the first symbol, three of "~" and two of "X", giving odds of 7/12,
    // 3/12 and 2/12.
    static String[] _LEYEND_DICE = new String[]{"(¤)","(¤)","(¤)","(¤)","(¤)","(¤)","(¤)","(~)","(~)","(~)","(X)","(X)"};
    // Ten faces: one B, four blanks, four S and one C.
    static String[] _UBIQUITY_DICE = new String[]{"(B)","( )","( )","( )","( )","(S)","(S)","(S)","(S)","(C)"};

    // The content panel inside the scroll pane; each builder that gets no row panel adds its own
    // panel here.
    JPanel viewPanel;

    // Buttons for 1 to 20 six-sided dice scored by roll_XdTWV_Performed. It then adds the
    // exact-odds panel, which lands directly below.
    private void createTWVDice(MainGUI mainGUI)
    {
        Border _etch = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        TitledBorder _title = BorderFactory.createTitledBorder(_etch, "WisperingVault (Xd6, add Pairs, highest)");
        JPanel _panel = new JPanel();
        _panel.setBorder(_title);
        _panel.setLayout(new BoxLayout(_panel, BoxLayout.X_AXIS));
        _panel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
        _panel.setPreferredSize(new Dimension(200, MainGUI._BHEIGHT));
        _panel.add(Box.createVerticalStrut(20));
        for (int _x : Helper.toList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20))
        {
            JButton _tbtn = Helper.correctMargins(new JButton(new AbstractAction(_x + "d") {
                public void actionPerformed(ActionEvent e) {
                    roll_XdTWV_Performed(mainGUI, _x);
                }
            }), -40, MainGUI._BHEIGHT, SwingConstants.LEFT);
            _panel.add(_tbtn);
            _panel.add(Box.createVerticalStrut(20));
        }
        viewPanel.add(_panel);
        createTWVSumDice(mainGUI);
    }

    // Buttons for 1 to 12 dice that print exact score odds instead of a roll. The cap keeps the
    // outcome list small.
    private void createTWVSumDice(MainGUI mainGUI)
    {
        Border _etch = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        TitledBorder _title = BorderFactory.createTitledBorder(_etch, "WisperingVault (Xd6, add Pairs, highest - sums)");
        JPanel _panel = new JPanel();
        _panel.setBorder(_title);
        _panel.setLayout(new BoxLayout(_panel, BoxLayout.X_AXIS));
        _panel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
        _panel.setPreferredSize(new Dimension(200, MainGUI._BHEIGHT));
        _panel.add(Box.createVerticalStrut(20));
        for (final int _x : Helper.toList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12))
        {
            JButton _tbtn = new JButton(new AbstractAction(_x + "d") {
                public void actionPerformed(ActionEvent e) {
                    roll_XdTWV_sum_Performed(mainGUI, _x);
                }
            });
            _tbtn.setPreferredSize(new Dimension(MainGUI._D_WIDTH, MainGUI._BHEIGHT));
            // Only the left and right margins are halved, which keeps the two-digit labels within
            // the _D_WIDTH button width.
            _tbtn.setMargin(new Insets(_tbtn.getMargin().top, _tbtn.getMargin().left / 2, _tbtn.getMargin().bottom, _tbtn.getMargin().right / 2));
            _panel.add(_tbtn);
            _panel.add(Box.createVerticalStrut(20));
        }
        viewPanel.add(_panel);
    }

    // Rolls _d1n dice of _d1t faces and _d2n of _d2t faces, and scores the roll as hits minus
    // ones. The header prints the counts from before any extra dice are added.
    private void rollRoll5(MainGUI mainGUI, int _d1n, int _d1t, boolean _xd, int _d2n, int _d2t, int _tn) {
        ArcRand _rng = mainGUI.getArcRand();
        StringBuilder _sb = new StringBuilder();
        _sb.append(String.format("Roll %dd%d/%dd%d vs %d = (", _d1n, _d1t, _d2n, _d2t, _tn));
        int _ones = 0;
        int _hits = 0;
        // The loop bound _d1n is read again on every pass. Incrementing it below rolls the extra
        // die in this same loop, and that die can add another.
        for(int _i=0; _i<_d1n; _i++)
        {
            int _n = _rng.nextDice(1, _d1t, 0);
            // A 1 counts only as a one, never as a hit. Because the target number is at least 4, a
            // 1 could never be a hit anyway.
            if(_n==1) _ones++;
            else if(_n>=_tn)  _hits++;
            // An exploding die is marked with "*" and still counts as a hit whenever its face is
            // at least _tn.
            if(_xd && _n == _d1t)
            {
                _sb.append(" " + _n+"*");
                _d1n++;
            }
            else
            {
                _sb.append(" " + _n);
            }
        }
        // Type-2 dice never explode, even when XDT1 is checked.
        for(int _i=0; _i<_d2n; _i++)
        {
            int _n = _rng.nextDice(1, _d2t, 0);
            if(_n==1) _ones++;
            else if(_n>=_tn)  _hits++;
            _sb.append(" " + _n);
        }
        // Example with TN 6: dice 10, 7, 1, 6 and 2 give three hits and one one, so _t = 2, a
        // "Solid Success". A value of 3 or more is Dramatic Success, and -2 or less is Dramatic
        // Failure.
        int _t = _hits - _ones;
        _sb.append(String.format(" ) = %d ", _t));
        if(_t <= -2) _sb.append("Dramatic Failure");
        else if(_t == -1) _sb.append("Solid Failure");
        else if(_t == 0 ) _sb.append("Marginal Failure");
        else if(_t == 1 ) _sb.append("Marginal Success");
        else if(_t == 2 ) _sb.append("Solid Success");
        else _sb.append("Dramatic Success");

        mainGUI.logTo(_sb.toString());
    }

    // Rolls _x six-sided dice and scores the highest value of count × face over the six faces.
    private void roll_XdTWV_Performed(MainGUI mainGUI, int _x)
    {
        ArcRand _rng = mainGUI.getArcRand();
        int[] _y = new int[_x];
        int[] _n = new int[6];
        String _out = String.format("Roll %ddTWV = (", _x);
        for (int _i = 0; _i < _x; _i++) {
            // The die is stored in _y for printing, and its face minus one indexes the tally in
            // _n.
            _n[(_y[_i] = _rng.nextDice(1, 6, 0)) - 1]++;
            _out += (" " + _y[_i]);
        }
        int _r = 0;
        // Example: rolls 2, 2, 2 and 5 give face 2 × 3 = 6 and face 5 × 1 = 5, so the score is 6.
        // A roll of 5 and 6 scores 6.
        for (int _i = 0; _i < 6; _i++) {
            int _m = _n[_i]*(_i+1);
            if(_r < _m) _r = _m;
        }
        mainGUI.logTo(String.format("%s ) = %d", _out, _r));
    }

    // Gets the whole pool result from Dicer.dicePoolDetail and only formats it. The array is read
    // as shown dice first, four trailing values after them, a status code second from the end and
    // the total at the end.
    private void roll_od6(MainGUI mainGUI, int _x, int _dt, int _wc, boolean _wilddie, boolean _explode, boolean _exwilddie, boolean _successCounts, int _diceLevel,boolean _botches)
    {
        ArcRand _rng = mainGUI.getArcRand();
        int[] _set = Dicer.dicePoolDetail(_rng,_x,_dt,_wc,_wilddie,_explode,_exwilddie,_successCounts,_diceLevel,_botches);
        // With L/M/S checked the header shows "s" in place of the die size, for example "Roll 3ds
        // = (" rather than "Roll 3d6 = (".
        String _out = String.format("Roll %dd"+(_successCounts?"s":""+_dt)+" = (", _x);
        // The last four elements are not dice, so printing stops before them.
        for (int _i = 0; _i < _set.length-4; _i++) {
            _out += (" " + _set[_i]);
        }
        // A status of -2 appends "/BF", any other negative value "/CF", a positive value "/CS="
        // with its number, and 0 nothing.
        mainGUI.logTo(String.format("%s ) = %d%s", _out, _set[_set.length-1], _set[_set.length-2]==-2 ? "/BF" : _set[_set.length-2]<0 ? "/CF" : _set[_set.length-2]>0 ? "/CS="+_set[_set.length-2] : ""));
    }

    // Prints the exact odds of every reachable score for _x six-sided dice, one log line per
    // score.
    private void roll_XdTWV_sum_Performed(MainGUI mainGUI, int _x)
    {
        mainGUI.getArcRand();
        // generate base sequence
        {
            // Builds every outcome of _x six-sided dice as a string of digits 1..6 in rising
            // order, one string per set of face counts. Each pass appends each face to every
            // earlier string that ends with no higher face, so 12 dice give 6188 strings, not
            // 6^12. The tally below weighs each string by the number of ordered rolls it stands
            // for, so it stays exact, and no random draw is used.
            List<String> _base = new Vector<>();
            _base.add("");
            for (int _j = 0; _j < _x; _j++)
            {
                List<String> _tmp = new Vector<>();
                _tmp.addAll(_base);
                _base.clear();
                for (int _i = 0; _i < 6; _i++)
                {
                    for(String _p : _tmp)
                    {
                        if(_p.isEmpty() || _p.charAt(_p.length()-1)-'1' <= _i)
                            _base.add(String.format("%s%d",_p,(_i+1)));
                    }
                }
            }

            // A score is count × face, so it is at most _x × 6 and at least 1 because _x is at
            // least 1. Index _r - 1 therefore always fits in 6 × _x slots. The counts are longs,
            // since 6^12 ordered rolls do not fit an int.
            long[] _n = new long[6*_x];
            long _nn = 0;
            for (String _p : _base)
            {
                int[] _y = new int[6];
                // _w ends as the multinomial _x! / (count of each face)!, the number of orders of
                // this string; each step stays a whole number.
                long _w = 1;
                // Example for "112": w goes 1×1/1 = 1, then 1×2/2 = 1, then 1×3/1 = 3, the three
                // orders 112, 121 and 211.
                for (int _i = 0; _i < _x; _i++)
                {
                    // Subtracting '1' turns each digit into index 0..5. This relies on every face
                    // being a single character.
                    _w = _w * (_i + 1) / ++_y[_p.charAt(_i)-'1'];
                }

                int _r = 0;
                for (int _i = 0; _i < 6; _i++)
                {
                    // The same score as roll_XdTWV_Performed: the count of a face times the face
                    // value, keeping the largest.
                    int _m = _y[_i] * (_i + 1);
                    if (_r < _m) _r = _m;
                }
                _n[_r - 1] += _w;
                _nn += _w;
            }
            mainGUI.logTo(String.format("--- Roll %ddTWV ---",_x));
            // Each line prints _sum before subtracting, so the second percentage is the chance to
            // score at least that TN. For one die the lines read 16.7% | 100.0%, then 16.7% |
            // 83.3%, and so on.
            double _sum = 100.0;
            for (int _i = 0; _i < _n.length; _i++)
            {
                // Scores that no roll can reach, such as 7 for one die, are skipped.
                if (_n[_i] != 0)
                {
                    mainGUI.logTo(String.format("TN %d = %6.1f%% | %6.1f%% (%d : %d)", (_i + 1),100.0d*_n[_i]/_nn,_sum, _n[_i], _nn));
                    _sum -= (100.0d*_n[_i]/_nn);
                }
            }
        }
    }

    // Subtracts one roll from another and prints the sign always. With two six-sided dice the
    // result runs from -5 to +5.
    private void roll_dX_minus_dY_Performed(MainGUI mainGUI, int _x, int _y)
    {
        ArcRand _rng = mainGUI.getArcRand();
        int _n = _rng.nextDice(1, _x, 0);
        _n -= _rng.nextDice(1, _y, 0);
        mainGUI.logTo(String.format("Roll d" + _x + "-d" + _y + " = %+d", _n));
    }

    // Draws _num faces from _FUDGE_DICE. The result is the list of symbols with no total.
    private void roll_dF_Performed(MainGUI mainGUI, int _num)
    {
        ArcRand _rng = mainGUI.getArcRand();
        StringBuilder _sb = new StringBuilder();

        for(int _i=0; _i<_num; _i++)
        {
            // The value of next(length) is cast to int and used as the array index, so it has to
            // fall in 0..length-1.
            _sb.append(_FUDGE_DICE[(int) _rng.next(_FUDGE_DICE.length)]).append(" ");
        }
        mainGUI.logTo("Roll "+_num+"dF = " +_sb.toString());
    }

    // Rolls one numbered die of _num faces and pairs it with one Leyenda symbol.
    private void roll_dXdL_Performed(MainGUI mainGUI, int _num) {
        ArcRand _rng = mainGUI.getArcRand();
        int _n = _rng.nextDice(1, _num, 0);
        String _n2 = _LEYEND_DICE[(int) _rng.next(_LEYEND_DICE.length)];
        mainGUI.logTo("Roll d" + _num + "/dL = " + _n + " " + _n2);
    }

    // Draws _num Leyenda symbols; only the dL quick button calls it, using the _dice_num count.
    private void roll_dL_Performed(MainGUI mainGUI, int _num) {
        ArcRand _rng = mainGUI.getArcRand();
        StringBuilder _sb = new StringBuilder();

        for(int _i=0; _i<_num; _i++)
        {
            _sb.append(_LEYEND_DICE[(int) _rng.next(_LEYEND_DICE.length)]).append(" ");
        }
        mainGUI.logTo("Roll "+_num+"dL = " +_sb.toString());
    }

    // These strings fill the mode combo and are compared by text when rolling, so they set the
    // mode's behaviour as well as its label.
    public static String _RK_MODE_HIGH_ADD= "R/K High & Add";
    public static String _RK_MODE_MED_ADD= "R/K Med & Add";
    public static String _RK_MODE_LOW_ADD= "R/K Low & Add";

    public static String[] _RK_MODES = new String[] {
            _RK_MODE_HIGH_ADD,
            _RK_MODE_MED_ADD,
            _RK_MODE_LOW_ADD
    };

    // Builds the Roll and Keep row: a mode combo, then count, kept count and faces spinners, then
    // Roll.
    private void createRollKeep(MainGUI mainGUI)
    {
        Border _etch = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        TitledBorder _title = BorderFactory.createTitledBorder(_etch, "Roll & Keep");
        JPanel _panel = new JPanel();
        _panel.setBorder(_title);
        _panel.setLayout(new BoxLayout(_panel, BoxLayout.X_AXIS));
        _panel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
        _panel.setPreferredSize(new Dimension(200, MainGUI._BHEIGHT));
        _panel.add(Box.createVerticalStrut(20));

        JLabel _label = new JLabel("Mode:", SwingConstants.RIGHT);
        _label.setSize(new Dimension(55, MainGUI._BHEIGHT));
        _label.setPreferredSize(new Dimension(55, MainGUI._BHEIGHT));
        _label.setMinimumSize(new Dimension(55, MainGUI._BHEIGHT));
        _label.setMaximumSize(new Dimension(55, MainGUI._BHEIGHT));
        _panel.add(_label);
        _rk_mode = new JComboBox();
        _rk_mode.setPreferredSize(new Dimension(175, MainGUI._BHEIGHT));
        _rk_mode.setMinimumSize(new Dimension(175, MainGUI._BHEIGHT));
        _rk_mode.setMaximumSize(new Dimension(175, MainGUI._BHEIGHT));
        for(String _mode : _RK_MODES)
        {
            _rk_mode.addItem(_mode);
        }
        _panel.add(_rk_mode);

        _label = new JLabel("R", SwingConstants.RIGHT);
        _label.setSize(new Dimension(25, MainGUI._BHEIGHT));
        _label.setPreferredSize(new Dimension(25, MainGUI._BHEIGHT));
        _label.setMinimumSize(new Dimension(25, MainGUI._BHEIGHT));
        _label.setMaximumSize(new Dimension(25, MainGUI._BHEIGHT));
        _panel.add(_label);

        _rk_num = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
        _rk_num.setSize(new Dimension(50, MainGUI._BHEIGHT));
        _rk_num.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
        _rk_num.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
        _rk_num.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));
        _panel.add(_rk_num);

        _label = new JLabel(" K", SwingConstants.RIGHT);
        _label.setSize(new Dimension(25, MainGUI._BHEIGHT));
        _label.setPreferredSize(new Dimension(25, MainGUI._BHEIGHT));
        _label.setMinimumSize(new Dimension(25, MainGUI._BHEIGHT));
        _label.setMaximumSize(new Dimension(25, MainGUI._BHEIGHT));
        _panel.add(_label);

        _rk_keep = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
        _rk_keep.setSize(new Dimension(50, MainGUI._BHEIGHT));
        _rk_keep.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
        _rk_keep.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
        _rk_keep.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));
        _panel.add(_rk_keep);

        _label = new JLabel(" D", SwingConstants.RIGHT);
        _label.setSize(new Dimension(25, MainGUI._BHEIGHT));
        _label.setPreferredSize(new Dimension(25, MainGUI._BHEIGHT));
        _label.setMinimumSize(new Dimension(25, MainGUI._BHEIGHT));
        _label.setMaximumSize(new Dimension(25, MainGUI._BHEIGHT));
        _panel.add(_label);

        _rk_die = new JSpinner(new SpinnerNumberModel(2, 2, 1000, 1));
        _rk_die.setSize(new Dimension(50, MainGUI._BHEIGHT));
        _rk_die.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
        _rk_die.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
        _rk_die.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));
        _panel.add(_rk_die);

        _panel.add(new JButton(new AbstractAction("Roll") {
            public void actionPerformed(ActionEvent e) {
                // High mode maps to 2, Med to 1 and Low to 0 for rollAndKeepAddPerformed. A
                // selection matching none of them rolls nothing.
                if(_RK_MODE_HIGH_ADD.equalsIgnoreCase(_rk_mode.getSelectedItem().toString()))
                {
                    rollAndKeepAddPerformed(mainGUI, 2);
                }
                else if(_RK_MODE_MED_ADD.equalsIgnoreCase(_rk_mode.getSelectedItem().toString()))
                {
                    rollAndKeepAddPerformed(mainGUI, 1);
                }
                else if(_RK_MODE_LOW_ADD.equalsIgnoreCase(_rk_mode.getSelectedItem().toString()))
                {
                    rollAndKeepAddPerformed(mainGUI, 0);
                }
            }
        }));
        _panel.add(Box.createVerticalStrut(20));

        viewPanel.add(_panel);
    }

    // Rolls _num dice, sorts them and keeps _keep of them from the top, the bottom or the middle.
    // Dropped dice print as "!n", and the sum, lowest and highest are taken over kept dice only.
    private void rollAndKeepAddPerformed(MainGUI mainGUI, int keepHighOrLow)
    {
        ArcRand _rng = mainGUI.getArcRand();
        int _num = Integer.parseInt(_rk_num.getValue().toString());
        int _keep = Integer.parseInt(_rk_keep.getValue().toString());
        // cannot keep more dice than were rolled
        if(_keep > _num) _keep = _num;
        int _die = Integer.parseInt(_rk_die.getValue().toString());
        int[] _list = new int[_num];
        for(int _i=0; _i<_num; _i++)
        {
            _list[_i] = _rng.nextDice(1, _die, 0);
        }
        // The ascending sort puts the lowest dice first, so each mode keeps one contiguous index
        // range.
        Arrays.sort(_list);
        int _sum=0;
        // The spinners make _keep at least 1, so at least one kept die always overwrites these
        // starting values.
        int _min=Integer.MAX_VALUE;
        int _max=Integer.MIN_VALUE;
        StringBuilder _sb = new StringBuilder();
        int _i=0;
        String _type = "";


        // High mode drops the first _num - _keep dice. With 5k2 and a sorted roll of 1, 2, 4, 5,
        // 6, it keeps 5 and 6 for S=11.
        if(keepHighOrLow == 2)
        {
            _type = "H";

            for(; _i < (_num-_keep); _i++)
            {
                int _s = _list[_i];
                _sb.append(String.format("!%d",_s)).append(" ");
            }

            for(; _i < _num; _i++)
            {
                int _s = _list[_i];
                _sb.append(String.format("%2d",_s)).append(" ");
                _sum+=_s;
                if(_s>_max) _max=_s;
                if(_s<_min) _min=_s;
            }
        }
        else if(keepHighOrLow == 0)
        {
            // Low mode keeps the first _keep dice and drops the rest.
            _type = "L";

            for(; _i < _keep; _i++)
            {
                int _s = _list[_i];
                _sb.append(String.format("%2d",_s)).append(" ");
                _sum+=_s;
                if(_s>_max) _max=_s;
                if(_s<_min) _min=_s;
            }

            for(; _i < _num; _i++)
            {
                int _s = _list[_i];
                _sb.append(String.format("!%d",_s)).append(" ");
            }
        }
        else
        {
            _type = "M";
            // The middle mode centres the kept range, and when the dropped count is odd the extra
            // die goes to the low side. 5k2 gives _k1 = 1 + 1 = 2, keeping indices 2 and 3; 6k2
            // gives _k1 = 2, keeping indices 2 and 3; 4k1 gives _k1 = 2, keeping index 2.
            int _k1 = (_num-_keep)/2 + (_num+_keep)%2;
            int _k2 = _k1 + _keep;

            for(; _i < _k1; _i++)
            {
                int _s = _list[_i];
                _sb.append(String.format("!%d",_s)).append(" ");
            }

            for(; _i < _k2; _i++)
            {
                int _s = _list[_i];
                _sb.append(String.format("%2d",_s)).append(" ");
                _sum+=_s;
                if(_s>_max) _max=_s;
                if(_s<_min) _min=_s;
            }

            for(; _i < _num; _i++)
            {
                int _s = _list[_i];
                _sb.append(String.format("!%d",_s)).append(" ");
            }
        }

        // Example: "Roll 5k2(H)×d6 -> !1 !2 !4  5  6   S=11  L= 5  H= 6".
        mainGUI.logTo(String.format("Roll %dk%d(%s)×d%d -> %s  S=%2d  L=%2d  H=%2d", _num, _keep, _type, _die, _sb.toString(), _sum, _min, _max));
    }

    // Rolls the spinner count of dice with one call, adding the modifier inside it, and logs only
    // the total.
    private void detailRollPerformed(MainGUI mainGUI)
    {
        ArcRand _rng = mainGUI.getArcRand();
        int _num = Integer.parseInt(_dd_num.getValue().toString());
        int _die = Integer.parseInt(_dd_die.getValue().toString());
        int _mod = Integer.parseInt(_dd_mod.getValue().toString());
        // %+d always prints the modifier's sign, so a modifier of 0 shows as "+0".
        mainGUI.logTo(String.format("Dice %dd%d%+d = %d", _num, _die, _mod, _rng.nextDice(_num, _die, _mod)));
    }

    // The pool of numbers Pop has not yet drawn. It is null until the first Pop and after any
    // bound change.
    List<Integer> _rnd_list = null;

    // Draws without repeats. Each click removes one number from the pool, and once the pool is
    // empty the next click refills it with every number from start to end.
    private void rndPopPerformed(MainGUI mainGUI)
    {
        ArcRand _rng = mainGUI.getArcRand();
        int _start = Integer.parseInt(_rnd_start.getValue().toString());
        int _end = Integer.parseInt(_rnd_end.getValue().toString());

        // A null pool is replaced by an empty one, so both a cleared pool and a used-up pool take
        // the refill path below.
        if(_rnd_list==null) _rnd_list = new Vector<>();
        if(_rnd_list.size()==0)
        {
            for(int _i=_start; _i<=_end; _i++)
            {
                _rnd_list.add(_i);
            }
        }
        // Casting to int selects List.remove(int index) rather than remove(Object), so the removal
        // goes by position and returns the removed number.
        int _w = _rnd_list.remove((int) _rng.next(_rnd_list.size()));
        mainGUI.logTo("Randomizer = " + _w);
    }

    // Draws from start to end independently of the Pop pool, so the same number can come up twice.
    private void rndPickPerformed(MainGUI mainGUI)
    {
        ArcRand _rng = mainGUI.getArcRand();
        int _start = Integer.parseInt(_rnd_start.getValue().toString());
        int _end = Integer.parseInt(_rnd_end.getValue().toString());
        // inclusive range, matching the pop variant
        int _r = _end - _start + 1;

        // Reading nextDice(1, _r, off) as one die of _r faces plus off: for 3 to 18, _r = 16 and
        // off = 2, so 1 to 16 shifts to 3 to 18.
        mainGUI.logTo("Randomizer = " +(_rng.nextDice(1, _r, _start - 1)));
    }

    // The entry point for every Quick Dice button. _d above 0 is the face count of a plain die;
    // otherwise the button text picks a named roll, and special rolls return early.
    public void quickRollPerformed(ActionEvent _event, MainGUI mainGUI, int _d)
    {
        // No action command is set on these buttons, so this is the button label, such as "d6" or
        // "2d8+2".
        String _dice = _event.getActionCommand();
        ArcRand _rng = mainGUI.getArcRand();
        int _n = Integer.parseInt(_dice_num.getValue().toString());
        int _x = 1;
        int _mod = 0;

        if(_d <= 0)
        {
            if ("dF".equalsIgnoreCase(_dice))
            {
                roll_dF_Performed(mainGUI, _n);
                return;
            }

            if ("dL".equalsIgnoreCase(_dice))
            {
                roll_dL_Performed(mainGUI, _n);
                return;
            }

            if("dU".equalsIgnoreCase(_dice))
            {
                StringBuilder _sb = new StringBuilder();

                for(int _i=0; _i<_n; _i++)
                {
                    _sb.append(_UBIQUITY_DICE[(int)_rng.next(_UBIQUITY_DICE.length)]).append(" ");
                }
                mainGUI.logTo("Roll "+_n+"×"+_dice+" = "+_sb.toString());
                return;
            }

            // Each result joins two six-sided digits as text, so a 3 and a 5 print as "35".
            if ("d66".equalsIgnoreCase(_dice))
            {
                StringBuilder _sb = new StringBuilder();
                for(int _i=0; _i<_n; _i++)
                {
                    _sb.append(String.format("%01d%01d", _rng.nextDice(1,6,0), _rng.nextDice(1,6,0))).append(" ");
                }
                mainGUI.logTo("Roll "+_n+"×"+_dice+" = "+_sb.toString());
                return;
            }
            if ("d666".equalsIgnoreCase(_dice))
            {
                StringBuilder _sb = new StringBuilder();
                for(int _i=0; _i<_n; _i++)
                {
                    _sb.append(String.format("%01d%01d%01d", _rng.nextDice(1,6,0), _rng.nextDice(1,6,0),_rng.nextDice(1,6,0))).append(" ");
                }
                mainGUI.logTo("Roll "+_n+"×"+_dice+" = "+_sb.toString());
                return;
            }
            // Each of the _n results is the sum of two ten-sided dice, not two separate digits.
            if ("2d10".equalsIgnoreCase(_dice))
            {
                StringBuilder _sb = new StringBuilder();
                for(int _i=0; _i<_n; _i++)
                {
                    _sb.append(String.format("%01d", _rng.nextDice(2,10,0))).append(" ");
                }
                mainGUI.logTo("Roll "+_n+"×"+_dice+" = "+_sb.toString());
                return;
            }
            // d0, d00 and d000 subtract 1 from the die, so their ranges start at zero and are
            // zero-padded to 1, 2 and 3 digits.
            if ("d0".equalsIgnoreCase(_dice))
            {
                StringBuilder _sb = new StringBuilder();
                for(int _i=0; _i<_n; _i++)
                {
                    _sb.append(String.format("%01d", _rng.nextDice(1,10,0)-1)).append(" ");
                }
                mainGUI.logTo("Roll "+_n+"×"+_dice+" = "+_sb.toString());
                return;
            }
            if ("d00".equalsIgnoreCase(_dice))
            {
                StringBuilder _sb = new StringBuilder();
                for(int _i=0; _i<_n; _i++)
                {
                    _sb.append(String.format("%02d", _rng.nextDice(1,100,0)-1)).append(" ");
                }
                mainGUI.logTo("Roll "+_n+"×"+_dice+" = "+_sb.toString());
                return;
            }

            if ("d000".equalsIgnoreCase(_dice))
            {
                StringBuilder _sb = new StringBuilder();
                for(int _i=0; _i<_n; _i++)
                {
                    _sb.append(String.format("%03d", _rng.nextDice(1,1000,0)-1)).append(" ");
                }
                mainGUI.logTo("Roll "+_n+"×"+_dice+" = "+_sb.toString());
                return;
            }


            // These named rolls only set the dice count, faces and modifier, then fall through to
            // the shared loop below.
            if ("3d8".equalsIgnoreCase(_dice)) {
                _x = 3;
                _d = 8;
                _mod = 0;
            } else if ("2d8+2".equalsIgnoreCase(_dice)) {
                _x = 2;
                _d = 8;
                _mod = 2;
            } else if ("2d8".equalsIgnoreCase(_dice)) {
                _x = 2;
                _d = 8;
                _mod = 0;
            } else if ("2d6".equalsIgnoreCase(_dice)) {
                _x = 2;
                _d = 6;
            } else if ("3d6".equalsIgnoreCase(_dice)) {
                _x = 3;
                _d = 6;
            } else if ("4d6".equalsIgnoreCase(_dice)) {
                _x = 4;
                _d = 6;
            }
        }

        // This loop makes _n rolls of _x dice of _d faces plus _mod each. The spinner keeps _n at
        // least 1, so the min and max are always overwritten.
        int _sum=0;
        int _min=Integer.MAX_VALUE;
        int _max=Integer.MIN_VALUE;
        StringBuilder _sb = new StringBuilder();
        for(int _i=0; _i<_n; _i++)
        {
            // The modifier is added once per roll, so 2d8+2 gives results from 4 to 18.
            int _s = _rng.nextDice(_x, _d, 0)+_mod;
            _sb.append(String.format("%2d",_s)).append(" ");
            _sum+=_s;
            if(_s>_max) _max=_s;
            if(_s<_min) _min=_s;
        }

        // Example for three d6 rolls of 2, 5 and 4: "Roll 3×d6 ->  2  5  4   S=11  L= 2  H= 5".
        mainGUI.logTo(String.format("Roll %d×%s -> %s  S=%2d  L=%2d  H=%2d",_n,_dice,_sb.toString(),_sum,_min,_max));
    }
}

/*
 * Builds and runs the main window. A seed bar with a menu of tool tabs sits on top, and below it a
 * horizontal split holds a read-only output log on the left and a pane of tool tabs on the right.
 * Settings are kept as one small file per key in the user configuration directory, read and
 * written through the getConfig and setConfig helpers. main settles the base and last directories
 * before init builds the components. The seed combo box model is written to the "_seeds" file on
 * every change, and the random source is built lazily from the selected seed, while most log and
 * status methods post their work to the Swing event thread with invokeLater.
 */
package evrirel.textessentials;

import com.alexandriasoftware.swing.JSplitButton;
import com.github.evrirel.jmelange.commons.CommonUtil;
import com.github.evrirel.jmelange.commons.util.OsUtil;
import com.github.evrirel.jmelange.random.ArcRand;
import com.jgoodies.looks.plastic.Plastic3DLookAndFeel;
import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideComboBox;
import com.jidesoft.swing.JideSplitButton;
import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;
import javax.swing.plaf.metal.OceanTheme;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultEditorKit;

import lombok.SneakyThrows;
import org.codehaus.plexus.util.FileUtils;
import org.jdesktop.swingx.JXFrame;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.JXStatusBar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import evrirel.textessentials.tabs.CodeEditorTab;
import evrirel.textessentials.tabs.ConfluxEditorTab;
import evrirel.textessentials.tabs.DiceTab;
import evrirel.textessentials.tabs.EditorTab;
import evrirel.textessentials.tabs.RangedTableEditorTab;
import evrirel.textessentials.tabs.SourceEditorTab;
import evrirel.textessentials.tabs.StructorEditorTab;
import evrirel.textessentials.tabs.ViewHtmlTab;
import evrirel.textessentials.tabs.ViewImageTab;
import evrirel.textessentials.tabs.ViewPdfTab;
import evrirel.textessentials.tabs.ViewTextTab;
import evrirel.textessentials.tabs.ViewXHtmlTab;
import evrirel.textessentials.tabs.WorldMapGenTab;
import evrirel.textessentials.util.Helper;

/**
 * Main window. The constructor only reads the font settings; init must run before any log, font or
 * seed method, since those use components that init creates.
 */
public class MainGUI extends JXFrame
{
    private static final Logger log = LoggerFactory.getLogger(MainGUI.class);
    /**
     * Application name passed to each OsUtil directory lookup below, so changing it moves where
     * every setting and data file is looked up and written.
     */
    public static String APPLICATION_NAME = "text-essentials";
    private JPanel panel;
	/**
	 * Read-only output log shown in the OUTPUT tab; every logTo, logPrint and logClear call ends
	 * up here on the event thread.
	 */
	private JTextArea _textArea;
	private JScrollPane _scroll;

	/**
	 * Left pane holding only the OUTPUT tab, with the font controls as trailing component and the
	 * theme button as leading component.
	 */
	private JideTabbedPane _tabbedPane1;
	/**
	 * Right pane of tool tabs; index 0 is dice and index 1 is stopwords, and the close button
	 * never removes those two.
	 */
	public JideTabbedPane _tabbedPane2;

	private JideComboBox _seed_box;
	private JButton _seed_btn;

	/**
	 * Stopwords editor placed at index 1 of the right pane, exposed through getStopWordsArea.
	 */
	private EditorTab _stwArea;

	/**
	 * Random source built from the selected seed text; null until getArcRand, Reset or Randomize
	 * first creates it.
	 */
	private ArcRand _arng;

	/**
	 * Theme and look-and-feel names, replaced from the "_theme" and "_laf" config files in
	 * createTabbedArea and compared case-insensitively against menu labels of the form
	 * "laf/theme".
	 */
	String _theme="Ocean";
	String _laf="System";

	/**
	 * Set only in main when the app.home property is given, to its "data" subdirectory.
	 */
	public File _startdir;
	
	/**
	 * Path used as the default for the "_lastdir" config entry; main always leaves it non-null
	 * before init.
	 */
	public String _lastdir=null;
	
	private JProgressBar progressBar;
    /**
     * Model behind the seed combo box; its listener writes the whole list to the "_seeds" config
     * file on every change.
     */
    public DefaultComboBoxModel _seed;
    private JideSplitPane _split;
    private OceanTheme _oceanTheme;
    private DefaultMetalTheme _defaultTheme;
    private JLabel progressLabel;
    /**
     * Current output font name and size; the constructor replaces them from config and the "+F"
     * button saves them back.
     */
    private String _fontName = "Agave";
    private int _fontSize = 12;
    private JSplitButton _menuButton;

    public MainGUI() throws HeadlessException
    {
        super("Text Essentials 2024.6.233-20240601");
        // getConfigAsString writes the default into a missing file, so the first run creates
        // "_font-output" and "_font-size-output" here.
        this._fontName = this.getConfigAsString("_font-output", this._fontName);
        this._fontSize = this.getConfigAsInteger("_font-size-output", this._fontSize);
    }

    /**
     * Base height for the seed bar controls; status bar items use half of it, 30 / 2 = 15 pixels.
     */
    public static int _BHEIGHT = 30;

	/**
	 * Builds the whole window. The status bar comes first so logProgress has its bar and label,
	 * and the box panel must exist before createSeedGUI and createTabbedArea add to it; their
	 * order puts the seed bar above the split.
	 */
	public void init()
	{
        this.setStartPosition(StartPosition.CenterInScreen);
        this.setMinimumSize(new Dimension(1024, 768));

        this.createStatusBar();

        this.panel = new JXPanel();
        // Vertical box layout with a 6 pixel gap between the seed bar and the split pane.
        this.panel.setLayout(new JideBoxLayout(this.panel, BoxLayout.Y_AXIS, 6));
        this.add(this.panel);
        
        this.createSeedGUI();
        this.createTabbedArea();

        this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        this.setResizable(true);
        // Packing before showing sizes the frame from its components, bounded below by the 1024 x
        // 768 minimum.
        this.pack();
        this.setVisible(true);
    }

    private void createStatusBar()
    {
        this.setStatusBar(new JXStatusBar());
        // Progress bar range 0 to 100; logProgress(n, max, ...) may change the maximum later and
        // the other log calls set it back to 100.
        this.getStatusBar().add(this.progressBar = new JProgressBar(0,100));
        // Minimum, maximum, preferred and current size are all pinned so the bar stays 200 x 15
        // whatever the status bar layout does.
        this.progressBar.setMinimumSize(new Dimension(200, _BHEIGHT /2));
        this.progressBar.setMaximumSize(new Dimension(200, _BHEIGHT /2));
        this.progressBar.setPreferredSize(new Dimension(200, _BHEIGHT /2));
        this.progressBar.setSize(new Dimension(200, _BHEIGHT /2));
        this.getStatusBar().add(this.progressLabel = new JLabel());
        this.progressLabel.setMinimumSize(new Dimension(600, _BHEIGHT /2));
        this.progressLabel.setMaximumSize(new Dimension(Integer.MAX_VALUE, _BHEIGHT /2));
        // The label font takes the same 15 point height as the bar.
        this.progressLabel.setFont(Helper.createEditFont(_BHEIGHT /2F));
    }

    /**
     * Builds the titled "Seed" row: editable seed list, load, remove, randomize and reset buttons,
     * and the MENU split button that opens tool tabs.
     */
    private void createSeedGUI()
    {
        Border _etch = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        TitledBorder _title = BorderFactory.createTitledBorder(_etch, "Seed");
        JPanel _panel = new JPanel();
        _panel.setLayout(new BoxLayout(_panel, BoxLayout.X_AXIS));
        _panel.setBorder(_title);

        /* TAKE SEED */

        this._seed = new DefaultComboBoxModel<>();
        // Seeds are loaded before the list data listener below is attached, so filling the model
        // at startup does not rewrite the "_seeds" file.
        this.readSeedsFromConfig().forEach(x->this._seed.addElement(x));

        this._seed_box = Helper.correctMargins(new JideComboBox(this._seed), -300, _BHEIGHT, 0);
        this._seed_box.setEditable(true);
        this._seed_box.addActionListener((x) ->
        {
            // "comboBoxEdited" arrives when the user commits typed text. The text is appended and
            // selected; typing a seed that is already listed adds another entry with the same
            // text.
            if ("comboBoxEdited".equalsIgnoreCase(x.getActionCommand()))
            {
                String _s = MainGUI.this._seed_box.getEditor().getItem().toString();
                this._seed.addElement(_s);
                this._seed.setSelectedItem(_s);
            }
        });
        this._seed_box.setMaximumSize(new Dimension(Integer.MAX_VALUE, _BHEIGHT));
        // Any add, remove or content change writes the full list to "_seeds". setSelectedItem
        // fires contentsChanged, so even picking another seed rewrites the file.
        this._seed.addListDataListener(new ListDataListener()
        {
            @Override
            public void intervalAdded(ListDataEvent e)
            {
                MainGUI.this.writeSeedsToConfig();
            }

            @Override
            public void intervalRemoved(ListDataEvent e)
            {
                MainGUI.this.writeSeedsToConfig();
            }

            @Override
            public void contentsChanged(ListDataEvent e)
            {
                MainGUI.this.writeSeedsToConfig();
            }
        });

        /* GIVE SEED */

        _panel.add(this._seed_box);
        _panel.add(Helper.correctMargins(new JButton(new AbstractAction("...")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // File chooser for files only, opening in the stored last directory.
                JFileChooser _j = Helper.customize(new JFileChooser(),
                        MainGUI.this,
                        MainGUI.this.getLastDirFromConfig(),
                        JFileChooser.FILES_ONLY, null
                );
                int _opt = _j.showOpenDialog(MainGUI.this);
                if (_opt == JFileChooser.APPROVE_OPTION)
                {
                    // Each trimmed line of the chosen file is added as a seed, and each addition
                    // fires the listener, so a file of 5 lines rewrites "_seeds" 5 times.
                    MainGUI.this.readSeedsFromConfig(_j.getSelectedFile()).forEach(x -> MainGUI.this._seed.addElement(x));
                }
            }
        }),-40, _BHEIGHT,2));
        _panel.add(Helper.correctMargins(new JButton(new AbstractAction("X")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // With nothing selected removeElement finds no match and the list is unchanged;
                // otherwise the model moves the selection to a neighbouring entry.
                MainGUI.this._seed.removeElement(MainGUI.this._seed.getSelectedItem());
            }
        }),-40, _BHEIGHT,2));

        _panel.add(Helper.correctMargins(new JButton(new AbstractAction("Randomize")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                MainGUI.this.handleSeedRandomEvent();
            }
        }),-100, _BHEIGHT,2));

        _panel.add(Helper.correctMargins(new JButton(new AbstractAction("Reset")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                MainGUI.this.handleSeedResetEvent();
            }
        }),-100, _BHEIGHT,2));

        _panel.add(this._menuButton = new JSplitButton("MENU"));
        // _toggle keeps the click that closes the popup from reopening it. A click that opens the
        // popup sets the flag, and the next click, which finds the popup closed by then, only
        // clears it.
        _menuButton.addActionListener(new ActionListener() {
            boolean _toggle;
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (!_menuButton.getPopupMenu().isShowing()
                        && !_menuButton.getPopupMenu().isVisible()
                        && !_toggle
                )
                {
                    // Opens the popup directly below the button's left edge.
                    _menuButton.getPopupMenu().show(_menuButton, 0, _menuButton.getHeight());
                    _toggle=true;
                }
                else
                {
                    _toggle=false;
                }
            }
        });
        Helper.correctMargins(_menuButton,-75, _BHEIGHT,3);

        // The popup is attached after the listener; this order works because the listener fetches
        // getPopupMenu only when clicked.
        this._menuButton.setPopupMenu(new JPopupMenu());

        // Every menu item queues the creation of one new tool tab through its load method.
        this._menuButton.getPopupMenu().add(new JMenuItem(new AbstractAction("Word-Confluxer")
        {
            @Override
            public void actionPerformed(ActionEvent _e)
            {
                MainGUI.this.loadNewConfluxerTab();
            }
        }));
        this._menuButton.getPopupMenu().add(new JMenuItem(new AbstractAction("Word-Structor")
        {
            @Override
            public void actionPerformed(ActionEvent _e)
            {
                MainGUI.this.loadNewStructorTab();
            }
        }));
        this._menuButton.getPopupMenu().addSeparator();
        this._menuButton.getPopupMenu().add(new JMenuItem(new AbstractAction("World Map Gen")
        {
            @Override
            public void actionPerformed(ActionEvent _e)
            {
                MainGUI.this.loadMapGenTab();
            }
        }));
        this._menuButton.getPopupMenu().addSeparator();
        this._menuButton.getPopupMenu().add(new JMenuItem(new AbstractAction("Ranged-Table")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                MainGUI.this.loadNewRangedTableTab();
            }
        }));
        this._menuButton.getPopupMenu().add(new JMenuItem(new AbstractAction("Extractionator")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                MainGUI.this.loadNewSourceTab();
            }
        }));
        this._menuButton.getPopupMenu().addSeparator();
        this._menuButton.getPopupMenu().add(new JMenuItem(new AbstractAction("Editor")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                MainGUI.this.loadNewEditTab();
            }
        }));

        this._menuButton.getPopupMenu().addSeparator();
        this._menuButton.getPopupMenu().add(new JMenuItem(new AbstractAction("Lua-Code")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                MainGUI.this.loadNewCodeTab();
            }
        }));
        this._menuButton.getPopupMenu().addSeparator();
        this._menuButton.getPopupMenu().add(new JMenuItem(new AbstractAction("Image")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                MainGUI.this.loadNewImageTab();
            }
        }));
        // The viewer entries appear only when "advanced-readers" reads as true; a missing entry is
        // created as "false", so they stay hidden until that file is edited.
        if(this.getConfigAsBoolean("advanced-readers", false))
        {
            this._menuButton.getPopupMenu().addSeparator();
            this._menuButton.getPopupMenu().add(new JMenuItem(new AbstractAction("Open XHTML")
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    MainGUI.this.loadNewXHtmlTab();
                }
            }));
            this._menuButton.getPopupMenu().add(new JMenuItem(new AbstractAction("Open HTML")
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    MainGUI.this.loadNewHtmlTab();
                }
            }));
            this._menuButton.getPopupMenu().add(new JMenuItem(new AbstractAction("Open Text")
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    MainGUI.this.loadNewViewTab();
                }
            }));
            this._menuButton.getPopupMenu().add(new JMenuItem(new AbstractAction("Open PDF (Alpha)")
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    MainGUI.this.loadNewPdfTab();
                }
            }));
        }

        this.panel.add(_panel);
    }

    public static int _D_WIDTH = 60;
    public static Insets _INSET = new Insets(2,1,2,1);

    /**
     * Returns the stopwords tab; null until createTabbedArea has run.
     */
    public EditorTab getStopWordsArea()
    {
        return this._stwArea;
    }

    /**
     * Builds the output area with its context menu, the font and theme controls, the right tool
     * pane with its two fixed tabs, and the split holding both panes.
     */
    private void createTabbedArea()
    {
        this._textArea = new JTextArea(40,40);
        this._textArea.setEditable(false);

        DefaultCaret caret = (DefaultCaret) this._textArea.getCaret();
        // ALWAYS_UPDATE makes the caret follow every document change, so appended log text keeps
        // the view at the end.
        caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
        // Must come after the text area exists, since handleSetFont sets its font directly.
        this.handleSetFont(this._fontName, this._fontSize);

        this._textArea.setForeground(Color.WHITE);
        this._textArea.setBackground(Color.BLACK);

        // The context menu is rebuilt on each right-button release so that "Copy" is enabled only
        // when the current selection start and end differ.
        this._textArea.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseReleased(MouseEvent e)
            {
                if (SwingUtilities.isRightMouseButton(e))
                {
                    JTextArea component = (JTextArea) e.getComponent();

                    JPopupMenu menu = new JPopupMenu();
                    JMenuItem item = new JMenuItem(new DefaultEditorKit.CopyAction());
                    item.setText("Copy");
                    item.setEnabled(component.getSelectionStart() != component.getSelectionEnd());
                    menu.add(item);

                    item = new JMenuItem(new AbstractAction("Copy All")
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            // Selects everything before copying, so the whole log stays selected
                            // afterwards.
                            MainGUI.this._textArea.selectAll();
                            MainGUI.this._textArea.copy();
                        }
                    });
                    item.setEnabled(true);
                    menu.add(item);

                    menu.addSeparator();

                    item = new JMenuItem(new AbstractAction("Select All")
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            MainGUI.this._textArea.selectAll();
                        }
                    });
                    item.setEnabled(true);
                    menu.add(item);

                    menu.addSeparator();

                    // The action has no name, so the label is set on the item; clearing empties
                    // the log at once on the event thread.
                    item = new JMenuItem(new AbstractAction()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            MainGUI.this._textArea.setText("");
                        }
                    });
                    item.setText("Clear");
                    menu.add(item);

                    menu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });

        this._scroll = new JScrollPane(this._textArea);
        this._scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        this._tabbedPane1 = new JideTabbedPane(JideTabbedPane.TOP, JideTabbedPane.SCROLL_TAB_LAYOUT);
        this._tabbedPane1.setTabShape(0);
        this._tabbedPane1.setTabTrailingComponent(new JXPanel());

        // _btn is first the font button and is reused below for the theme button.
        JideSplitButton _btn = null;
        ((JXPanel)this._tabbedPane1.getTabTrailingComponent()).add(
                _btn = new JideSplitButton(new AbstractAction("+F")
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        // Both progress updates are queued with invokeLater and run in order, so
                        // the bar ends at 100 with the saved message.
                        MainGUI.this.logProgress(0,"-");
                        // Font choices apply at once but are stored only when "+F" is clicked; the
                        // next start reads these two entries in the constructor.
                        MainGUI.this.setConfigAsString("_font-output", MainGUI.this._fontName);
                        MainGUI.this.setConfigAsInteger("_font-size-output", MainGUI.this._fontSize);
                        MainGUI.this.logProgress(100, "Font-Config saved.");
                    }
                })
        );
        // Each listed font applies through handleSetFont(String), keeping the current size.
        for(String _fn : Helper.listFonts())
        {
            _btn.add(new AbstractAction(_fn)
            {
                @Override
                public void actionPerformed(ActionEvent _e)
                {
                    MainGUI.this.handleSetFont(_fn);
                }
            });
        }
        _btn.addSeparator();
        // platform fonts are grouped into sub-menus by their first letter
        char _lastChar = 0;
        JMenu _sbtn = null;
        for(String _fn : Helper.listPlatformFonts())
        {
            // Grouping expects names in ascending order, e.g. Arial, Avenir, Courier give the
            // submenus "A..." and "C...". A name whose first char is not greater than the last one
            // opens no submenu and joins the current one.
            if(_lastChar < _fn.charAt(0))
            {
                _lastChar = _fn.charAt(0);
                _btn.add(_sbtn = new JMenu(_fn.substring(0,1)+"..."));
            }
            _sbtn.add(new JMenuItem(new AbstractAction(_fn)
            {
                @Override
                public void actionPerformed(ActionEvent _e)
                {
                    MainGUI.this.handleSetFont(_fn);
                }
            }));
        }


        ((JXPanel)this._tabbedPane1.getTabTrailingComponent()).add(new JideButton(new AbstractAction("A\u2191")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Grows the output font by 2 points per click, e.g. 12 to 14.
                MainGUI.this.handleIncreaseFontSize();
            }
        }
        ));
        ((JXPanel)this._tabbedPane1.getTabTrailingComponent()).add(new JideButton(new AbstractAction("A\u2193")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                MainGUI.this.handleDecreaseFontSize();
            }
        }
        ));
        // Caps the output pane at 800 pixels wide so extra width goes to the tool pane.
        this._tabbedPane1.setMinimumSize(new Dimension(200, 400));
        this._tabbedPane1.setMaximumSize(new Dimension(800, 4096));
        this._tabbedPane1.addTab("OUTPUT", this._scroll);

        // Read before the menu is built so the loop below can apply the stored combination while
        // creating its items.
        this._theme = this.getConfigAsString("_theme", this._theme);
        this._laf = this.getConfigAsString("_laf", this._laf);

        // Clicking "+Theme" stores the current choice; picking a submenu item only applies it for
        // this run.
        _btn = new JideSplitButton(new AbstractAction("+Theme")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                MainGUI.this.setConfigAsString("_theme", MainGUI.this._theme);
                MainGUI.this.setConfigAsString("_laf", MainGUI.this._laf);
                MainGUI.this.logProgress(100, "Theme-Config saved.");
            }
        });
        // Themes offered under each look-and-feel: Ocean, default Metal, then the JGoodies Plastic
        // themes.
        List<MetalTheme> _themes = new Vector<>();
        _themes.add(this._oceanTheme = new OceanTheme());
        _themes.add(this._defaultTheme = new DefaultMetalTheme());
        _themes.addAll(Plastic3DLookAndFeel.getInstalledThemes());

        List<LookAndFeel> _lafs = new Vector<>();
        // The first entry is whichever look-and-feel is installed at this point, as set up by
        // main.
        _lafs.add(UIManager.getLookAndFeel());
        _lafs.add(new Plastic3DLookAndFeel());

        for(LookAndFeel _lf : _lafs)
        {
            // One submenu per look-and-feel, one item per theme, so 2 look-and-feels and 5 themes
            // give 10 items.
            JMenu _menu = new JMenu(_lf.getName());
            _btn.add(_menu);
            for(MetalTheme _lft : _themes)
            {
                // Label such as "Metal/Ocean", which is also the key matched against the stored
                // "_laf" + "/" + "_theme".
                String _name = _lf.getName() + "/" + _lft.getName();
                _menu.add(new AbstractAction(_name)
                {
                    @Override
                    public void actionPerformed(ActionEvent _e)
                    {
                        // Fields are set before anything else so "+Theme" saves this choice; the
                        // theme goes in before setLookAndFeel so that call builds its defaults
                        // from it.
                        SwingUtilities.invokeLater(()->{
                            try
                            {
                                MainGUI.this._theme = _lft.getName();
                                MainGUI.this._laf = _lf.getName();
                                if(_lf instanceof MetalLookAndFeel)
                                {
                                    MetalLookAndFeel.setCurrentTheme(_lft);
                                }
                                else if(_lf instanceof Plastic3DLookAndFeel)
                                {
                                    Plastic3DLookAndFeel.setCurrentTheme(_lft);
                                }
                                UIManager.setLookAndFeel(_lf);
                                // Re-skins the components that already exist, and pack recomputes
                                // the window size because fonts and borders may change.
                                SwingUtilities.updateComponentTreeUI(MainGUI.this);
                                MainGUI.this.pack();
                                MainGUI.this.logProgress(100,"Theme " + _name + " set.");
                            }
                            catch (Exception e) { }
                        });
                    }
                });
                // apply the configured look-and-feel/theme combination
                if(_name.equalsIgnoreCase(_laf+"/"+_theme))
                {
                    // Startup path; it skips pack because init packs the frame after
                    // createTabbedArea returns.
                    try
                    {
                        if(_lf instanceof MetalLookAndFeel)
                        {
                            MetalLookAndFeel.setCurrentTheme(_lft);
                        }
                        else if(_lf instanceof Plastic3DLookAndFeel)
                        {
                            Plastic3DLookAndFeel.setCurrentTheme(_lft);
                        }
                        UIManager.setLookAndFeel(_lf);
                        SwingUtilities.updateComponentTreeUI(this);
                    }
                    catch (Exception e) { }
                }
            }
        }

        this._tabbedPane1.setTabLeadingComponent(_btn);

        this._tabbedPane2 = new JideTabbedPane(JideTabbedPane.TOP, JideTabbedPane.SCROLL_TAB_LAYOUT);
        this._tabbedPane2.setMinimumSize(new Dimension(500, 400));
        this._tabbedPane2.setMaximumSize(new Dimension(4096, 4096));
        this._stwArea = EditorTab.create(this, false);

        // Closes the selected tool tab. An index of -1, when no tab is selected, also falls under
        // the guard below.
        JideButton _btx = new JideButton(new AbstractAction("X")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                int _i = MainGUI.this._tabbedPane2.getSelectedIndex();
                // the first two tabs (dice and stopwords) cannot be closed
                if(_i < 2)
                {
                    return;
                }
                else
                {
                    MainGUI.this._tabbedPane2.removeTabAt(_i);
                }
            }
        });
        this._tabbedPane2.setTabTrailingComponent(_btx);

        // The order of these two addTab calls fixes the indexes 0 and 1 that the close button
        // protects.
        this._tabbedPane2.addTab("RNG & Dice", DiceTab.create(this));
        this._stwArea.setName("Stopwords");
        this._tabbedPane2.addTab(this._stwArea.getName(), this._stwArea);

        this._split = new JideSplitPane(JideSplitPane.HORIZONTAL_SPLIT);
        this._split.add(this._tabbedPane1);
        this._split.add(this._tabbedPane2);
        // Continuous layout redraws both panes while the divider is dragged.
        this._split.setContinuousLayout(true);

        this.panel.add(this._split);
    }

    /**
     * Keeps the size of the live font, so picking a new font from the menu does not reset a size
     * changed with the arrow buttons.
     */
    public void handleSetFont(String _fn)
    {
        int _size = _textArea.getFont().getSize();
        this.handleSetFont(_fn, _size);
    }

    /**
     * Stores the name and size so "+F" saves them and the size buttons keep this font name.
     */
    public void handleSetFont(String _fn, int _size)
    {
        this._fontName = _fn;
        this._fontSize = _size;
        this._textArea.setFont(Helper.createFont(_fn, false, false, _size, true));
    }

    public void handleIncreaseFontSize()
    {
        // Size comes from the live font, not the stored field, e.g. 12 becomes 14.
        int _size = this._textArea.getFont().getSize() + 2;
        this.handleSetFont(this._fontName, _size);
    }

    public void handleDecreaseFontSize()
    {
        // Same step downwards, e.g. 12 becomes 10.
        int _size = this._textArea.getFont().getSize() - 2;
        // A font needs a size above 0; a step that would reach 0 does nothing.
        if(_size > 0) this.handleSetFont(this._fontName, _size);
    }

    /**
     * Each loader here follows the same steps on the event thread: create the tab, add it under a
     * random GUID title, select it and then call handleLoad.
     */
    private void loadNewConfluxerTab()
    {
        SwingUtilities.invokeLater(() -> {
            ConfluxEditorTab _set = ConfluxEditorTab.create(this);
            this._tabbedPane2.addTab(CommonUtil.randomGUID(), _set);
            // addTab appends, so the last index is the tab just added.
            this._tabbedPane2.setSelectedIndex(this._tabbedPane2.getTabCount()-1);
            // handleLoad runs once the tab is in the pane and selected.
            _set.handleLoad(this);
        });
    }

    private void loadNewRangedTableTab()
    {
        SwingUtilities.invokeLater(() -> {
            RangedTableEditorTab _set = RangedTableEditorTab.create(this);
            this._tabbedPane2.addTab(CommonUtil.randomGUID(), _set);
            this._tabbedPane2.setSelectedIndex(this._tabbedPane2.getTabCount()-1);
            _set.handleLoad(this);
        });
    }

    private void loadNewStructorTab()
    {
        SwingUtilities.invokeLater(() -> {
            StructorEditorTab _set = StructorEditorTab.create(this);
            this._tabbedPane2.addTab(CommonUtil.randomGUID(), _set);
            this._tabbedPane2.setSelectedIndex(this._tabbedPane2.getTabCount()-1);
            _set.handleLoad(this);
        });
    }

    private void loadNewXHtmlTab()
    {
        SwingUtilities.invokeLater(() -> {
            ViewXHtmlTab _set = ViewXHtmlTab.create(this);
            this._tabbedPane2.addTab(CommonUtil.randomGUID(), _set);
            this._tabbedPane2.setSelectedIndex(this._tabbedPane2.getTabCount()-1);
            _set.handleLoad(this);
        });
    }

    private void loadNewHtmlTab()
    {
        SwingUtilities.invokeLater(() -> {
            ViewHtmlTab _set = ViewHtmlTab.create(this);
            this._tabbedPane2.addTab(CommonUtil.randomGUID(), _set);
            this._tabbedPane2.setSelectedIndex(this._tabbedPane2.getTabCount()-1);
            _set.handleLoad(this);
        });
    }

    private void loadNewViewTab()
    {
        SwingUtilities.invokeLater(() -> {
            ViewTextTab _set = ViewTextTab.create(this);
            this._tabbedPane2.addTab(CommonUtil.randomGUID(), _set);
            this._tabbedPane2.setSelectedIndex(this._tabbedPane2.getTabCount()-1);
            _set.handleLoad(this);
        });
    }

    private void loadNewImageTab()
    {
        SwingUtilities.invokeLater(() -> {
            ViewImageTab _set = ViewImageTab.create(this);
            this._tabbedPane2.addTab(CommonUtil.randomGUID(), _set);
            this._tabbedPane2.setSelectedIndex(this._tabbedPane2.getTabCount()-1);
            _set.handleLoad(this);
        });
    }

    /**
     * Unlike the other loaders this one calls no handleLoad.
     */
    private void loadMapGenTab()
    {
        SwingUtilities.invokeLater(() -> {
            WorldMapGenTab _set = WorldMapGenTab.create(this);
            this._tabbedPane2.addTab(CommonUtil.randomGUID(), _set);
            this._tabbedPane2.setSelectedIndex(this._tabbedPane2.getTabCount()-1);
        });
    }

    /**
     * The PDF viewer opens in its own 800 x 600 frame instead of the tool pane, so the pane's
     * close button does not apply to it.
     */
    private void loadNewPdfTab()
    {
        SwingUtilities.invokeLater(() -> {
            ViewPdfTab _set = ViewPdfTab.create(this);
            _set.handleLoad(this);
            JXFrame _f = new JXFrame();
            _f.add(_set);
            _f.setSize(800,600);
            _f.setVisible(true);
        });
    }

    private void loadNewEditTab()
    {
        SwingUtilities.invokeLater(() -> {
            EditorTab _set = EditorTab.create(this, true);
            this._tabbedPane2.addTab(CommonUtil.randomGUID(), _set);
            this._tabbedPane2.setSelectedIndex(this._tabbedPane2.getTabCount()-1);
            _set.handleLoad(this);
        });
    }

    private void loadNewCodeTab()
    {
        SwingUtilities.invokeLater(() -> {
            CodeEditorTab _set = CodeEditorTab.create(this);
            this._tabbedPane2.addTab(CommonUtil.randomGUID(), _set);
            this._tabbedPane2.setSelectedIndex(this._tabbedPane2.getTabCount()-1);
            _set.handleLoad(this);
        });
    }

    private void loadNewSourceTab()
    {
        SwingUtilities.invokeLater(() -> {
            SourceEditorTab _set = SourceEditorTab.create(this, true);
            this._tabbedPane2.addTab(CommonUtil.randomGUID(), _set);
            this._tabbedPane2.setSelectedIndex(this._tabbedPane2.getTabCount()-1);
            _set.handleLoad(this);
        });
    }

    /**
     * Builds the generator on first use from the selected seed; later calls return the same
     * instance until Reset or Randomize replaces it.
     */
    public ArcRand getArcRand()
    {
        if(this._arng == null)
        {
            this.handleSeedResetEvent();
        }
        return this._arng;
    }
    private void handleSeedResetEvent()
    {
        // Objects.toString turns a null selection into the text "null", so an empty seed list
        // still yields a generator seeded from that text.
        this._arng = ArcRand.from(Objects.toString(this._seed.getSelectedItem()));
    }
    private void handleSeedRandomEvent()
    {
        // A fresh UUID becomes a new seed; adding and selecting it both rewrite "_seeds", and the
        // generator is then rebuilt from it.
        String _r = UUID.randomUUID().toString();
        this._seed.addElement(_r);
        this._seed.setSelectedItem(_r);
        this.handleSeedResetEvent();
    }

    /**
     * Appends the message plus a newline and scrolls to the end; the append runs later on the
     * event thread, so calls from other threads keep their posting order.
     */
    public synchronized void logTo(String message)
    {
        SwingUtilities.invokeLater(() -> {
            this._textArea.append(message);
            this._textArea.append("\n");
            this._textArea.setCaretPosition(this._textArea.getDocument().getLength());
            this._textArea.repaint();
        });
    }
    public synchronized void logPrint(String message)
    {
        SwingUtilities.invokeLater(() ->{
            this._textArea.append(message);
            this._textArea.setCaretPosition(this._textArea.getDocument().getLength());
            this._textArea.repaint();
        });
    }
	/**
	 * Adds the newline, then goes through logPrint.
	 */
	public synchronized void logPrintLn(String message)
    {
        this.logPrint(message + "\n");
    }
    /**
     * The caret moves only on '\n', so a run of single characters scrolls the view once per line.
     */
    public synchronized void logPrint(char _c)
    {
        SwingUtilities.invokeLater(() -> {
            this._textArea.append(Character.toString(_c));
            if(_c == '\n')
            {
                this._textArea.setCaretPosition(this._textArea.getDocument().getLength());
                this._textArea.repaint();
            }
        });
    }

    /**
     * Medium time format; it is used only inside invokeLater bodies, so only the event thread
     * formats with it.
     */
    DateFormat _sdf = DateFormat.getTimeInstance(DateFormat.MEDIUM);
	/**
	 * Resets the maximum to 100 because logProgress(n, max, ...) may have changed it; _pct is read
	 * as a percentage.
	 */
	public synchronized void logProgress(int _pct, String _message)
    {
        SwingUtilities.invokeLater(() -> {

            this.progressBar.setMaximum(100);
            this.progressBar.setValue(_pct);
            this.progressLabel.setOpaque(true);
            this.progressLabel.setForeground(Color.WHITE);
            this.progressLabel.setBackground(Color.BLACK);
            this.progressLabel.setText(this._sdf.format(new Date()) + " - " + _message);
        });
    }
	/**
	 * Error status: bar reset to 0 and white text on red.
	 */
	public synchronized void logProgressError(String _message)
    {
        SwingUtilities.invokeLater(() -> {

            this.progressBar.setMaximum(100);
            this.progressBar.setValue(0);
            this.progressLabel.setOpaque(true);
            this.progressLabel.setForeground(Color.WHITE);
            this.progressLabel.setBackground(Color.RED);
            this.progressLabel.setText(this._sdf.format(new Date()) + " - " + _message);
        });
    }
    /**
     * Shows the message in the status bar and writes the full stack trace of _th to the output
     * log.
     */
    public synchronized void logProgressError(String _message, Throwable _th)
    {
        this.logProgressError(_message);
        StringWriter _sw = new StringWriter();
        PrintWriter _pw = new PrintWriter(_sw);
        _th.printStackTrace(_pw);
        this.logTo(_sw.getBuffer().toString());
    }


	/**
	 * Bar shows _n of _max, e.g. 25 of 200 fills a quarter; the maximum stays until another call
	 * resets it.
	 */
	public synchronized void logProgress(int _n, int _max, String _message)
    {
        SwingUtilities.invokeLater(() -> {
            this.progressBar.setMaximum(_max);
            this.progressBar.setValue(_n);
            this.progressLabel.setOpaque(true);
            this.progressLabel.setForeground(Color.WHITE);
            this.progressLabel.setBackground(Color.BLACK);
            this.progressLabel.setText(this._sdf.format(new Date()) + " - " + _message);
        });
    }


    public synchronized void logClear()
    {
        SwingUtilities.invokeLater(() -> {
            this._textArea.setText("");
            this._textArea.repaint();
        });
    }

    /**
     * Three candidate configuration directories in this order; unlike getConfigDir none of them is
     * created here.
     */
    public List<File> getConfigDirs()
    {
        List<File> _list = new Vector<>();

        _list.add(new File(OsUtil.getJarDirectory(), "conf"));
        _list.add(new File(OsUtil.getUserConfigDirectory(APPLICATION_NAME)));
        _list.add(new File(OsUtil.getUnixyUserDataDirectory(APPLICATION_NAME)));

        return _list;
    }

    /**
     * Searches every data directory recursively. The entries of _exts are joined with commas into
     * the Plexus include pattern, and the results of all directories are concatenated.
     */
    public List<File> scanForDataFiles(boolean doprint, String _prefix, String... _exts)
    {
        String _pattern = CommonUtil.join(_exts, ',');
        List<File> _ret = new Vector<>();

        for(File _d : getDataDirs())
        {
            if(doprint) logPrintLn("scanning " + _d.getAbsolutePath());
            try
            {
                // A directory that fails, such as one that does not exist, only logs its message,
                // and the scan goes on with the next one.
                _ret.addAll(FileUtils.getFiles(_d, _pattern, null, true));
            }
            catch (Exception _xe)
            {
                logPrintLn(_xe.getMessage());
            }
        }
        return _ret;
    }

    /**
     * Four data directories in search order: "lib" beside the jar, then the user, Unix-style user
     * and system data directories.
     */
    public List<File> getDataDirs()
    {
        List<File> _list = new Vector<>();

        _list.add(new File(OsUtil.getJarDirectory(), "lib"));
        _list.add(new File(OsUtil.getUserDataDirectory(APPLICATION_NAME)));
        _list.add(new File(OsUtil.getUnixyUserDataDirectory(APPLICATION_NAME)));
        _list.add(new File(OsUtil.getSystemDataDirectory(APPLICATION_NAME)));

        return _list;
    }

    /**
     * Creates the directory on each call; the mkdirs result is not checked.
     */
    public File getConfigDir()
    {
        File _f = new File(OsUtil.getUserConfigDirectory(APPLICATION_NAME));
        _f.mkdirs();
        return _f;
    }

    public File getDataDir()
    {
        File _f = new File(OsUtil.getUserDataDirectory(APPLICATION_NAME));
        _f.mkdirs();
        return _f;
    }

    /**
     * Each config key is the file name itself, e.g. "_theme" becomes "_theme" inside the config
     * directory.
     */
    public File getConfigFile(String _file)
    {
        return new File(this.getConfigDir(), _file);
    }

    /**
     * Path stored under "_lastdir", or the current _lastdir written as the default. With neither,
     * getConfigAsString returns null, new File(null) throws NullPointerException and this returns
     * null.
     */
    public File getLastDirFromConfig()
    {
        try
        {
            return new File(this.getConfigAsString("_lastdir", this._lastdir));
        }
        catch (Exception _xe)
        {
        }
        return null;
    }

    /**
     * Updates the field and the "_lastdir" file together.
     */
    public void setLastDirToConfig(File _ld)
    {
        this.setConfigAsString("_lastdir", this._lastdir = _ld.getAbsolutePath());
    }
    public void setLastDirToConfig(String _ld)
    {
        this._lastdir = _ld;
        this.setConfigAsString("_lastdir", _ld);
    }



    /**
     * Reads one setting file. SneakyThrows lets I/O errors pass unchecked to the caller.
     */
    @SneakyThrows
    public String getConfigAsString(String _key, String _default) {
        File _cfg = this.getConfigFile(_key);
        // a missing entry is created from the default, if there is one
        if(!_cfg.exists() || !_cfg.isFile()) {
            if(_default == null) {
                return _default;
            }
            // A null default returned above, so nothing is written for it; otherwise the file
            // starts as the default text, e.g. "Ocean".
            Files.writeString(_cfg.toPath(), _default);
        }
        // Trimmed, so a hand-edited file ending in a newline reads the same as one without.
        return Files.readString(_cfg.toPath()).trim();
    }

    /**
     * A missing entry is created from the default as a single line; with no default it gives an
     * empty list and writes nothing. Lines are read as UTF-8.
     */
    @SneakyThrows
    public List<String> getConfigAsStringList(String _key, String _default) {
        File _cfg = this.getConfigFile(_key);
        if(!_cfg.exists() || !_cfg.isFile()) {
            if(_default == null) {
                return Collections.emptyList();
            }
            Files.writeString(_cfg.toPath(), _default);
        }
        // One entry per line; a final newline adds no empty entry, but blank lines in between do.
        return Files.readAllLines(_cfg.toPath(), StandardCharsets.UTF_8);
    }

    /**
     * Overwrites the whole file with the value, creating it if needed.
     */
    @SneakyThrows
    public void setConfigAsString(String _key, String _value) {
        File _cfg = this.getConfigFile(_key);
        Files.writeString(_cfg.toPath(), _value);
    }

    @SneakyThrows
    public void setConfigAsStringList(String _key, List<String> _value) {
        File _cfg = this.getConfigFile(_key);
        // Writes each entry followed by a line separator, in the form getConfigAsStringList reads
        // back.
        Files.write(_cfg.toPath(), _value, StandardCharsets.UTF_8);
    }

    /**
     * Stores absolute paths, one per line.
     */
    public void setConfigAsFileList(String _key, List<File> _value) {
        List<String> _lines = new Vector<>();
        for(File _f : _value)
        {
            _lines.add(_f.getAbsolutePath());
        }
        setConfigAsStringList(_key, _lines);
    }

    /**
     * A default file is stored as its absolute path the first time; relative lines are resolved
     * against the working directory.
     */
    public List<File> getConfigAsFileList(String _key, File _default)
    {
        List<File> _files = new Vector<>();

        for(String _s : this.getConfigAsStringList(_key, _default == null ? null : _default.getAbsolutePath()))
        {
            _files.add(new File(_s).getAbsoluteFile());
        }

        return _files;
    }

    /**
     * Writes the decimal text of the value, e.g. 14 becomes "14".
     */
    @SneakyThrows
    public void setConfigAsInteger(String _key, int _value)
    {
        File _cfg = this.getConfigFile(_key);
        Files.writeString(_cfg.toPath(), Integer.toString(_value));
    }

    /**
     * The default is stored as "true" or "false" the first time; parsing is left to
     * CommonUtil.checkBoolean.
     */
    public boolean getConfigAsBoolean(String _key, boolean _default)
    {
        return CommonUtil.checkBoolean(this.getConfigAsString(_key, Boolean.toString(_default)));
    }

    /**
     * The default is stored as decimal text the first time; parsing is left to
     * CommonUtil.checkInteger.
     */
    public int getConfigAsInteger(String _key, int _default)
    {
        return CommonUtil.checkInteger(this.getConfigAsString(_key, Integer.toString(_default)));
    }

    /**
     * Seeds live under the "_seeds" key.
     */
    public List<String> readSeedsFromConfig()
    {
        return this.readSeedsFromConfig(this.getConfigFile("_seeds"));
    }

    @SneakyThrows
    public List<String> readSeedsFromConfig(File _cfg)
    {
        // A missing file gives an empty unmodifiable list; otherwise each line is trimmed and
        // kept, blank ones included.
        if (!_cfg.exists())
            return Collections.emptyList();
        List<String> _lines = new Vector<>();
        for (String _l : Files.readAllLines(_cfg.toPath()))
        {
            _lines.add(_l.trim());
        }
        return _lines;
    }

    public void writeSeedsToConfig()
    {
        this.writeSeeds(this.getConfigFile("_seeds"));
    }

    /**
     * Each string is written as one line, replacing the file contents.
     */
    @SneakyThrows
    public void write(List<String> _lines, File _cfg)
    {
        Files.write(_cfg.toPath(), _lines);
    }

    /**
     * Copies the combo box items, which come from the _seed model, in display order and writes
     * them one per line.
     */
    public void writeSeeds(File _cfg)
    {
        int _c = this._seed_box.getItemCount();
        List<String> _list = new Vector<>();
        for(int _i=0; _i<_c; _i++)
        {
            _list.add(this._seed_box.getItemAt(_i).toString());
        }
        this.write(_list, _cfg);
    }

    /**
     * Lower-cased once at class load; isWindows matches any name containing "win", e.g. "windows
     * 10".
     */
    private static String OS = System.getProperty("os.name").toLowerCase();

    public static boolean isWindows()
    {
        return (OS.indexOf("win") >= 0);
    }


    /**
     * Sets the value directly without invokeLater and keeps the current maximum, e.g. after
     * logProgress(n, 200, ...) a value of 100 fills half the bar.
     */
    public void setProgress(int _p) {
		this.progressBar.setValue(_p);
	}

    /**
     * Set by main from app.home, or to "." when that property is absent.
     */
    File baseDir;

    public File getBaseDir() {
		return baseDir;
	}

	public void setBaseDir(File baseDir) {
		this.baseDir = baseDir;
	}

    /**
     * Start-up: picks the look-and-feel per platform, builds the frame, settles the base and last
     * directories, then builds and shows the UI.
     */
    @SneakyThrows
    public static void main(String[] args)
	{
        // On macOS the cross-platform look-and-feel is installed and made the default, then JIDE
        // adds its extension; on Windows only the JIDE extension is installed, with style 1.
        if(OsUtil.isMac)
        {
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
            System.setProperty( "swing.defaultlaf", UIManager.getCrossPlatformLookAndFeelClassName() );
            LookAndFeelFactory.installDefaultLookAndFeelAndExtension();

        }
        else if(OsUtil.isWindows)
        {
            LookAndFeelFactory.installJideExtension(1);
        }

        MainGUI _main = new MainGUI();
        if(System.getProperties().containsKey("app.home"))
        {
            _main.baseDir = new File(System.getProperty("app.home"));
            // With app.home set, its "data" subdirectory becomes both the start directory and the
            // first guess for the last directory.
            _main._lastdir = (_main._startdir=new File(_main.baseDir, "data")).getAbsolutePath();
            URL _url = new File(_main.baseDir, "te-128x128.png").toURL();
            Toolkit _kit = Toolkit.getDefaultToolkit();
            Image _img = _kit.createImage(_url);
            _main.setIconImage(_img);
        }
        // A stored value takes precedence. On the first run getLastDirFromConfig writes the
        // current _lastdir as the default, so the app.home data path becomes the stored one.
        File _ld = _main.getLastDirFromConfig();
        if(_ld != null)
        {
            _main._lastdir = _ld.getAbsolutePath();
        }
        // Last fallback is the working directory.
        if(_main._lastdir == null)
        {
            _main._lastdir = new File(".").getAbsolutePath();
        }
        // Always written back, so later file choosers start from this path.
        _main.setLastDirToConfig(_main._lastdir);
        if(_main.baseDir == null)
        {
            _main.baseDir = new File(".");
        }
        // init already packs and shows the frame; the next two calls repeat that.
        _main.init();
        _main.pack();
        _main.setVisible(true);

        // Logs the configuration and data paths; both getters create their directories if missing.
        SwingUtilities.invokeLater(() -> {
            _main.logPrintLn("conf = " + _main.getConfigDir().getAbsolutePath());
            _main.logPrintLn("data = " + _main.getDataDir().getAbsolutePath());
        });
    }

}

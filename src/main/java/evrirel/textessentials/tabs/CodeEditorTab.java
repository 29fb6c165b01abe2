/*
 * Provides a Lua scripting tab: the inherited first editor holds the script, and an added
 * "Context" tab holds JSON-with-comments data. Check/Compile and Execute both go through
 * handleExecute. It builds a fresh LuayContext, copies every entry parsed from the context text
 * into it, adds _SEED, then compiles the script and, for Execute only, runs it. Script output and
 * errors are sent to the main window's log in chunks. Loading and saving a file here read and
 * write only the context area's text.
 */
package evrirel.textessentials.tabs;

import com.github.evrirel.jmelange.commons.util.LdataUtil;
import com.github.evrirel.jmelange.commons.util.OsUtil;
import com.google.common.io.Files;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import lombok.SneakyThrows;
import luay.main.LuayBuilder;
import luay.main.LuayContext;

import org.apache.commons.io.IOUtils;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

import evrirel.textessentials.MainGUI;
import evrirel.textessentials.util.Helper;

public class CodeEditorTab extends EditorTab {
    private final RSyntaxTextArea ctxArea;
    private final RTextScrollPane pane;

    public static CodeEditorTab create(MainGUI mainGUI)
    {
        return new CodeEditorTab(mainGUI);
    }
    
    /**
     * Relies on the superclass for hPanel, sourceArea and tPane1, so those must exist before the
     * buttons and the context tab are added here.
     */
    public CodeEditorTab(MainGUI mainGUI)
    {
        super(mainGUI, true);
        Border _etch = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        TitledBorder _title = BorderFactory.createTitledBorder(_etch, "Luay Scripter");
        this.setBorder(_title);

        // Check/Compile passes compileOnly true, so the script is compiled but never run.
        this.hPanel.add(new JButton(new AbstractAction("Check/Compile")
        {
            public void actionPerformed(ActionEvent e)
            {
                handleCheckCompile(mainGUI);
            }
        }));
        this.hPanel.add(Box.createVerticalStrut(20));
        this.hPanel.add(new JButton(new AbstractAction("Execute")
        {
            public void actionPerformed(ActionEvent e)
            {
                handleExecute(mainGUI, false);
            }
        }));

        // Index 0 of sourceArea is the script editor that handleExecute compiles.
        this.sourceArea.get(0).setAutoIndentEnabled(true);
        this.sourceArea.get(0).setSyntaxEditingStyle(RSyntaxTextArea.SYNTAX_STYLE_LUA);


        this.ctxArea = new RSyntaxTextArea(40, 58);
        this.ctxArea.setEditable(true);
        this.ctxArea.setFont(Helper.createEditFont());
        this.ctxArea.setAutoIndentEnabled(true);
        this.ctxArea.setSyntaxEditingStyle(RSyntaxTextArea.SYNTAX_STYLE_JSON_WITH_COMMENTS);
        // Starts as an empty object literal so the context text has a top-level object for
        // LdataUtil to read.
        this.ctxArea.setText("{\n\n}");
        this.tPane1.addTab("Context", this.pane = new RTextScrollPane(this.ctxArea));
    }

    @Override
    public void handleIncreaseFontSize()
    {
        // The superclass resizes the inherited editors; this adds the same two-point step to the
        // context area, e.g. 12 becomes 14.
        super.handleIncreaseFontSize();
        int _size = this.ctxArea.getFont().getSize();
        this.ctxArea.setFont(this.ctxArea.getFont().deriveFont(2f+_size));
    }

    @Override
    public void handleDecreaseFontSize()
    {
        super.handleDecreaseFontSize();
        int _size = this.ctxArea.getFont().getSize();
        // Shrinks only while the size is above 2, so 4 becomes 2 but 2 stays 2 and the font never
        // reaches zero.
        if(_size > 2) this.ctxArea.setFont(this.ctxArea.getFont().deriveFont(_size-2f));
    }

    LuayContext buildContext(MainGUI mainGUI)
    {
        final String _SUFFIX = "luay";

        // Logs the six search paths in the same order they are registered on the builder below.
        mainGUI.logPrintLn(mainGUI.getBaseDir().getAbsolutePath()+"/"+_SUFFIX);
        mainGUI.logPrintLn(mainGUI.getConfigDir().getAbsolutePath()+"/"+_SUFFIX);

        mainGUI.logPrintLn(OsUtil.getUserDataDirectory(MainGUI.APPLICATION_NAME)+"/"+_SUFFIX);
        mainGUI.logPrintLn(OsUtil.getUnixyUserDataDirectory(MainGUI.APPLICATION_NAME)+"/"+_SUFFIX);

        mainGUI.logPrintLn(OsUtil.getUserDataDirectory(_SUFFIX));
        mainGUI.logPrintLn(OsUtil.getUnixyUserDataDirectory(_SUFFIX));

        return LuayBuilder.create()
            .errorStream(new OutputStream() {
                int _n = 0;
                byte[] _buf = new byte[8192];

                @Override
                public void write(int b) throws IOException {
                    _buf[_n++] = (byte) (b & 0xff);
                    if(b == '\r' || b == '\n' || (b<127 && _n>20) || _n == _buf.length) {
                        mainGUI.logPrint(new String(_buf, 0, _n, StandardCharsets.UTF_8));
                        _n = 0;
                    }
                }
            })
            .outputStream(new OutputStream() {
                int _n = 0;
                byte[] _buf = new byte[8192];

                @Override
                public void write(int b) throws IOException {
                    _buf[_n++] = (byte) (b & 0xff);
                    if(b == '\r' || b == '\n' || (b<127 && _n>20) || _n == _buf.length) {
                        mainGUI.logPrint(new String(_buf, 0, _n, StandardCharsets.UTF_8));
                        _n = 0;
                    }
                }
            })
                .baseLibraries()
                .noDefaultSearchPaths(true)
                .searchPath(mainGUI.getBaseDir().getAbsolutePath()+"/"+_SUFFIX)
                .searchPath(mainGUI.getConfigDir().getAbsolutePath()+"/"+_SUFFIX)

                .searchPath(OsUtil.getUserDataDirectory(MainGUI.APPLICATION_NAME)+"/"+_SUFFIX)
                .searchPath(OsUtil.getUnixyUserDataDirectory(MainGUI.APPLICATION_NAME)+"/"+_SUFFIX)

                .searchPath(OsUtil.getUserDataDirectory(_SUFFIX))
                .searchPath(OsUtil.getUnixyUserDataDirectory(_SUFFIX))

                .build();
    }

    static FileNameExtensionFilter[] luayExtensions = {
            new FileNameExtensionFilter("Luay Script (*.lua)", "lua")
    };
    static FileNameExtensionFilter[] ldataExtensions = {
        new FileNameExtensionFilter("reLax Data (*.ldata)", "ldata")
    };

    @Override
    public FileNameExtensionFilter[] getExtensions(int _index) {
        if(_index == 0) return luayExtensions;
        return ldataExtensions;
    }

    private void handleCheckCompile(MainGUI mainGUI) {
        this.handleExecute(mainGUI, true);

    }

    @Override
    @SneakyThrows
    public void handleLoadTab(MainGUI mainGUI, File _selectedFile, int _selectedIndex) {
        // SneakyThrows lets a read failure escape unchecked; the whole file is read as UTF-8 into
        // the context area.
        this.ctxArea.setText(IOUtils.toString(_selectedFile.toURL(), StandardCharsets.UTF_8));
    }

    @Override
    @SneakyThrows
    public void handleSaveTab(MainGUI mainGUI, File _selectedFile, int _selectedIndex) {
        // Writes the context text as UTF-8, replacing any existing file content.
        Files.write(this.ctxArea.getText(), _selectedFile, StandardCharsets.UTF_8);
    }

    private void handleExecute(MainGUI mainGUI, boolean _compileOnly)
    {
        // Progress goes to 0 here, 20 once the context is filled, and 100 at the end, even after
        // an error.
        mainGUI.setProgress(0);

        LuayContext _ctx = buildContext(mainGUI);
        try
        {
            // Every top-level entry of the parsed context text becomes a value on the context
            // under its own key.
            for(Map.Entry<String, Object> _entry : LdataUtil.loadFrom(new StringReader(this.ctxArea.getText())).entrySet())
            {
                _ctx.set(_entry.getKey(), _entry.getValue());
            }

            // Set after the context entries, so it replaces any _SEED key given in the context
            // text.
            _ctx.set("_SEED", Objects.toString(mainGUI._seed.getSelectedItem()));

            mainGUI.setProgress(20);

            // The script's file is read from a client property keyed by File.class on the first
            // tab's component. If none is set, the script is named "unnamed" and no base file is
            // given.
            File _file = (File)((JComponent)this.tPane1.getComponentAt(0)).getClientProperty(File.class);
            String _name = (_file==null) ? "unnamed" : _file.getName();
            mainGUI.logTo("- - - "+(_compileOnly?"check":"exec")+": "+_name);
            if(_file != null) _ctx.setBase(_file);
            _ctx.compileScript(
                    this.sourceArea.get(0).getText(), _name
            );
            if(_compileOnly)
                mainGUI.logTo("- - - OK.");
            else
            {
                _ctx.runScript();
                mainGUI.logTo("- - - finish");
            }
        }
        catch (Exception _xe)
        {
            // Context and script errors are logged rather than thrown, so progress still reaches 100.
            mainGUI.logTo(_xe.toString());

        }
        mainGUI.setProgress(100);

    }
}

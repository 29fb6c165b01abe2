/*
 * Base editor panel: a row of buttons above a tabbed pane whose first tab holds an
 * RSyntaxTextArea, which is also listed in sourceArea. Load and Save act on the selected tab.
 * areaAt decides whether that tab is one of the source areas, which is then read or written as
 * UTF-8; otherwise the chosen file goes to handleLoadTab or handleSaveTab, which do nothing here.
 * The file last used for a tab is stored as a client property on its tab component, keyed by
 * File.class, so the next dialog for that tab preselects it.
 */
package evrirel.textessentials.tabs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import lombok.SneakyThrows;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

import evrirel.textessentials.MainGUI;
import evrirel.textessentials.util.Helper;

public class EditorTab extends JPanel
{
    public static EditorTab create(MainGUI mainGUI, boolean tabUpdate)
    {
        return new EditorTab(mainGUI, tabUpdate);
    }

    /**
     * The row of controls at the top; subclasses append theirs after Load, Save, A↑ and A↓.
     */
    protected final JPanel hPanel;
    protected final JTabbedPane tPane1;
    /**
     * Index 0 is the text of tab 0 of tPane1.
     */
    public final List<RSyntaxTextArea> sourceArea = new Vector<>();
    /**
     * When true, loading into tab 0 retitles this panel's tab in MainGUI's _tabbedPane2 with the
     * file name.
     */
    private final boolean tabUpdate;

    public EditorTab(MainGUI mainGUI, boolean tabUpdate)
    {
        this.tabUpdate = tabUpdate;
        this.setLayout(new BorderLayout());

        this.hPanel = new JPanel();
        this.hPanel.setLayout(new BoxLayout(this.hPanel, BoxLayout.X_AXIS));
        this.add(this.hPanel, BorderLayout.NORTH);

        this.hPanel.add(new JButton(new AbstractAction("Load")
        {
            public void actionPerformed(ActionEvent e)
            {
                // tPane1 is assigned later in the constructor; this reads it only when the button
                // is clicked, after construction has finished.
                handleLoad(mainGUI, tPane1.getSelectedIndex());
            }
        }));
        this.hPanel.add(new JButton(new AbstractAction("Save")
        {
            public void actionPerformed(ActionEvent e)
            {
                handleSave(mainGUI, tPane1.getSelectedIndex());
            }
        }));
        this.hPanel.add(new JButton(new AbstractAction("A\u2191")
        {
            public void actionPerformed(ActionEvent e)
            {
                handleIncreaseFontSize();
            }
        }));
        this.hPanel.add(new JButton(new AbstractAction("A\u2193")
        {
            public void actionPerformed(ActionEvent e)
            {
                handleDecreaseFontSize();
            }
        }));

        // 40 rows by 58 columns sets the area's preferred size.
        RSyntaxTextArea _area = new RSyntaxTextArea(40, 58);
        _area.setFont(Helper.createEditFont());
        this.sourceArea.add(_area);
        this.tPane1 = new JTabbedPane();
        this.tPane1.addTab("Source", new RTextScrollPane(_area));
        this.add(this.tPane1, BorderLayout.CENTER);
    }

    static FileNameExtensionFilter[] _exts = new FileNameExtensionFilter[]{
            new FileNameExtensionFilter("Text Files (*.txt)", "txt")
    };

    /**
     * The index is not used here: every tab of this panel offers the same filters.
     */
    public FileNameExtensionFilter[] getExtensions(int _index)
    {
        return _exts;
    }

    public void handleLoadTab(MainGUI mainGUI, File _selectedFile, int _selectedIndex)
    {
    }

    public void handleSaveTab(MainGUI mainGUI, File _selectedFile, int _selectedIndex)
    {
    }

    /**
     * The source area shown at this index of tPane1, or null for any other tab.
     */
    RSyntaxTextArea areaAt(int _index)
    {
        Component _c = this.tPane1.getComponentAt(_index);
        // Tabs holding other components, or text areas not listed in sourceArea, yield null and so
        // reach handleLoadTab and handleSaveTab.
        if (_c instanceof RTextScrollPane && this.sourceArea.contains(((RTextScrollPane) _c).getTextArea()))
        {
            return (RSyntaxTextArea) ((RTextScrollPane) _c).getTextArea();
        }
        return null;
    }

    JFileChooser chooser(MainGUI mainGUI, int _index)
    {
        // The start folder comes from the config; a file this tab already used then overrides it
        // by being preselected.
        JFileChooser _chooser = Helper.customize(new JFileChooser(), mainGUI, mainGUI.getLastDirFromConfig(), JFileChooser.FILES_ONLY, getExtensions(_index));
        File _current = (File) ((JComponent) this.tPane1.getComponentAt(_index)).getClientProperty(File.class);
        if (_current != null) _chooser.setSelectedFile(_current);
        return _chooser;
    }

    /**
     * What MENU calls right after adding the tab: an open dialog for tab 0. Cancel leaves the tab
     * as it is.
     */
    public void handleLoad(MainGUI mainGUI)
    {
        this.handleLoad(mainGUI, 0);
    }

    @SneakyThrows
    void handleLoad(MainGUI mainGUI, int _index)
    {
        JFileChooser _chooser = chooser(mainGUI, _index);
        if (_chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;

        File _file = _chooser.getSelectedFile();
        // The folder is remembered before the read, so it is kept even if reading fails.
        mainGUI.setLastDirToConfig(_file.getParentFile());
        RSyntaxTextArea _area = areaAt(_index);
        if (_area == null)
        {
            this.handleLoadTab(mainGUI, _file, _index);
            return;
        }
        // An IOException, including bytes that are not valid UTF-8, leaves the area unchanged and
        // is rethrown unchecked through @SneakyThrows.
        _area.setText(Files.readString(_file.toPath(), StandardCharsets.UTF_8));
        _area.setCaretPosition(0);
        ((JComponent) this.tPane1.getComponentAt(_index)).putClientProperty(File.class, _file);
        // indexOfComponent gives -1 while this panel is not in _tabbedPane2, and the title is then
        // left alone.
        int _tab = mainGUI._tabbedPane2.indexOfComponent(this);
        if (this.tabUpdate && _index == 0 && _tab >= 0)
        {
            mainGUI._tabbedPane2.setTitleAt(_tab, _file.getName());
        }
    }

    @SneakyThrows
    void handleSave(MainGUI mainGUI, int _index)
    {
        JFileChooser _chooser = chooser(mainGUI, _index);
        if (_chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return;

        File _file = _chooser.getSelectedFile();
        mainGUI.setLastDirToConfig(_file.getParentFile());
        RSyntaxTextArea _area = areaAt(_index);
        if (_area == null)
        {
            this.handleSaveTab(mainGUI, _file, _index);
            return;
        }
        // Save never renames the tab; only a load into tab 0 does.
        Files.writeString(_file.toPath(), _area.getText(), StandardCharsets.UTF_8);
        ((JComponent) this.tPane1.getComponentAt(_index)).putClientProperty(File.class, _file);
    }

    public void handleIncreaseFontSize()
    {
        for (RSyntaxTextArea _area : this.sourceArea)
        {
            // getSize is the integer size, so a 12.5 font steps to 14, not 14.5.
            _area.setFont(_area.getFont().deriveFont(_area.getFont().getSize() + 2f));
        }
    }

    public void handleDecreaseFontSize()
    {
        for (RSyntaxTextArea _area : this.sourceArea)
        {
            // As in MainGUI, a step that would reach size 0 does nothing.
            if (_area.getFont().getSize() > 2) _area.setFont(_area.getFont().deriveFont(_area.getFont().getSize() - 2f));
        }
    }
}

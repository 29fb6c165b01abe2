/*
 * Drives one running MainGUI, built by start() before any test, through its seed box, output popup
 * menu, font controls, theme menu and tab close button. All tests share that window and its
 * config, so what one test changes is visible to later ones. Widgets are reached with the
 * GuiTestSupport helpers: onEdt runs a lambda on the event thread and returns its value, click
 * presses a button found by its text, and answerChooser starts a thread that answers the next file
 * chooser. That thread must be started before the click that opens the chooser and joined after
 * it.
 */
package evrirel.textessentials;

import static evrirel.textessentials.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import com.jgoodies.looks.plastic.Plastic3DLookAndFeel;
import com.jidesoft.swing.JideComboBox;
import com.jidesoft.swing.JideSplitButton;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MainGUITest
{
    /**
     * The window under test, set once before any test and shared by all of them.
     */
    static MainGUI main;

    @BeforeAll
    static void startProgram() throws Exception
    {
        main = start();
    }

    @Test
    void startShowsFoldersSeedsAndFixedTabs() throws Exception
    {
        // The whole start output is passed as the failure message, so a mismatch shows what was
        // printed.
        String _out = startOutput;
        assertTrue(_out.contains("conf = " + main.getConfigDir().getAbsolutePath()), _out);
        assertTrue(_out.contains("data = " + main.getDataDir().getAbsolutePath()), _out);
        // These two tabs are fixed; the close-button test relies on them staying at indexes 0 and
        // 1.
        assertEquals("RNG & Dice", main._tabbedPane2.getTitleAt(0));
        assertEquals("Stopwords", main._tabbedPane2.getTitleAt(1));
        // getIndexOf gives -1 for a missing item, so a non-negative index means the combo was
        // filled from the config.
        assertTrue(main._seed.getIndexOf("abc") >= 0, "seeds are read back from the config");
    }

    @Test
    void seedsAreTypedImportedRemovedAndRandomized() throws Exception
    {
        // _seed_box is read by name; its editor is a JTextField, and posting an action event on it
        // does what Enter does.
        JideComboBox _box = (JideComboBox) field(main, "_seed_box");
        onEdt(() -> {
            ((JTextField) _box.getEditor().getEditorComponent()).setText("typed-seed");
            ((JTextField) _box.getEditor().getEditorComponent()).postActionEvent();
            return null;
        });
        // The typed text must both become the selection and be written to the config.
        assertEquals("typed-seed", main._seed.getSelectedItem());
        assertTrue(main.readSeedsFromConfig().contains("typed-seed"));

        // The file's first line has spaces around it; the later check for "one" shows that
        // imported seeds are trimmed.
        File _import = new File(home, "seeds.txt");
        Files.write(_import.toPath(), List.of(" one ", "two"));
        Thread _t = answerChooser(_import);
        click(main, "...");
        _t.join();
        assertTrue(main.readSeedsFromConfig().containsAll(List.of("one", "two")));

        // Selecting "two" makes it the seed the X button removes from the saved list.
        onEdt(() -> { main._seed.setSelectedItem("two"); return null; });
        click(main, "X");
        assertFalse(main.readSeedsFromConfig().contains("two"));

        click(main, "Randomize");
        String _r = main._seed.getSelectedItem().toString();
        assertEquals(36, _r.length());
        // A Randomize seed is 36 characters, and ArcRand.from on that text must give the same next
        // value as the program's generator, so the generator was reseeded from it.
        assertEquals(main.getArcRand().next(1000000), com.github.evrirel.jmelange.random.ArcRand.from(_r).next(1000000));
    }

    @Test
    void outputMenuCopiesSelectsAndClears() throws Exception
    {
        main.logTo("some line");
        JTextArea _area = (JTextArea) field(main, "_textArea");
        onEdt(() -> {
            // A button-3 release flagged as a popup trigger at (5,5), inside the area, opens the
            // area's context menu.
            _area.dispatchEvent(new MouseEvent(_area, MouseEvent.MOUSE_RELEASED, 0, MouseEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
            return null;
        });
        JPopupMenu _menu = null;
        // The popup may be in any window, so every window is searched and the last showing
        // JPopupMenu found is used.
        for (Window _w : Window.getWindows())
        {
            JPopupMenu _p = find(_w, JPopupMenu.class, JComponent::isShowing);
            if (_p != null) _menu = _p;
        }
        assertNotNull(_menu);
        // Nothing is selected yet, so Copy must be disabled.
        assertFalse(find(_menu, JMenuItem.class, x -> x.getText().equals("Copy")).isEnabled());
        click(_menu, "Select All");
        // Select All covers the whole text, so the selection length equals the text length.
        assertEquals(_area.getText().length(), onEdt(() -> _area.getSelectionEnd() - _area.getSelectionStart()));
        click(_menu, "Clear");
        assertEquals("", output());
    }

    @Test
    void fontSizeStepsAndIsSaved() throws Exception
    {
        JComponent _bar = (JComponent) field(main, "_tabbedPane1");
        JTextArea _area = (JTextArea) field(main, "_textArea");
        int _size = _area.getFont().getSize();
        // One up step adds 2 points; the down step then returns to the start size, which is the
        // size later found saved.
        click(_bar, "A\u2191");
        assertEquals(_size + 2, _area.getFont().getSize());
        click(_bar, "A\u2193");
        // In the +F split button the popup lists font names, and pressSplit presses the main part,
        // which stores the current font and size in the config.
        JideSplitButton _f = find(_bar, JideSplitButton.class, x -> "+F".equals(x.getText()));
        click(_f.getPopupMenu(), "Serif");
        assertEquals("Serif", _area.getFont().getName());
        pressSplit(_f);
        assertEquals("Serif", main.getConfigAsString("_font-output", null));
        assertEquals(_size, main.getConfigAsInteger("_font-size-output", 0));
    }

    @Test
    void themeIsSwitchedAndSaved() throws Exception
    {
        // The theme button is the leading component of _tabbedPane1; its first two menu entries
        // are the Metal and Plastic theme menus.
        JideSplitButton _btn = (JideSplitButton) onEdt(() -> ((com.jidesoft.swing.JideTabbedPane) field(main, "_tabbedPane1")).getTabLeadingComponent());
        JMenu _metal = (JMenu) _btn.getMenuComponent(0);
        JMenu _plastic = (JMenu) _btn.getMenuComponent(1);
        // Menu paths are written as "menu text/item text"; MetalLookAndFeel also reports the
        // Plastic theme's name.
        click(_plastic.getPopupMenu(), _plastic.getText() + "/Sky Bluer");
        // flush lets the queued look-and-feel switch finish before UIManager is read.
        flush();
        assertTrue(UIManager.getLookAndFeel() instanceof Plastic3DLookAndFeel);
        assertEquals("Sky Bluer", MetalLookAndFeel.getCurrentTheme().getName());
        pressSplit(_btn);
        assertEquals("Sky Bluer", main.getConfigAsString("_theme", null));
        assertEquals(_plastic.getText(), main.getConfigAsString("_laf", null));

        // Choosing a Metal theme must leave the Plastic look-and-feel, not only change the theme.
        click(_metal.getPopupMenu(), _metal.getText() + "/Ocean");
        flush();
        assertFalse(UIManager.getLookAndFeel() instanceof Plastic3DLookAndFeel);
        assertEquals("Ocean", MetalLookAndFeel.getCurrentTheme().getName());
    }

    @Test
    void closeButtonKeepsTheFirstTwoTabs() throws Exception
    {
        // Cancelling the Editor chooser still opens an empty tab, giving a closable tab after the
        // fixed two.
        Thread _t = answerChooser(null);
        menu("Editor");
        _t.join();
        flush();
        int _count = main._tabbedPane2.getTabCount();
        // One shared close button acts on the selected tab, so each click is preceded by a
        // selection on the event thread.
        AbstractButton _x = (AbstractButton) main._tabbedPane2.getTabTrailingComponent();
        // Index 1 is the fixed Stopwords tab; the close is refused and the count stays the same.
        onEdt(() -> { main._tabbedPane2.setSelectedIndex(1); _x.doClick(0); return null; });
        assertEquals(_count, main._tabbedPane2.getTabCount());
        // The last tab is the Editor just opened; doClick(0) presses without delay, and the count
        // drops by one.
        onEdt(() -> { main._tabbedPane2.setSelectedIndex(_count - 1); _x.doClick(0); return null; });
        assertEquals(_count - 1, main._tabbedPane2.getTabCount());
    }
}

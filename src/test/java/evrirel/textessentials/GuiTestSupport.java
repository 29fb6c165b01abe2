/*
 * Test helpers that start the program once per JVM and drive its Swing GUI. start sets user.home
 * to a temporary folder, writes two config files and runs MainGUI.main. It then finds the MainGUI
 * frame and waits until OUTPUT shows 'data = '. The other helpers work on the event thread through
 * onEdt, find components by walking the tree or read private fields by reflection, and flush or
 * poll until the GUI has caught up. answerChooser answers modal file dialogs from a thread of its
 * own.
 */
package evrirel.textessentials;

import com.github.evrirel.jmelange.commons.util.OsUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Starts the program once per test JVM, as its main does, with config and data in a temporary
 * home, and drives it from the tests.
 */
public final class GuiTestSupport
{
    static MainGUI main;
    public static File home;
    /** OUTPUT as the start left it. */
    public static String startOutput;

    public static synchronized MainGUI start() throws Exception
    {
        // Later calls return the same frame, so all tests share one program and one home.
        if (main != null) return main;
        home = Files.createTempDirectory("te-home").toFile();
        // Set before the config folder is looked up and before main runs, so both use the
        // temporary home.
        System.setProperty("user.home", home.getAbsolutePath());
        File _conf = new File(OsUtil.getUserConfigDirectory(MainGUI.APPLICATION_NAME));
        _conf.mkdirs();
        Files.writeString(new File(_conf, "advanced-readers").toPath(), "true");
        Files.write(new File(_conf, "_seeds").toPath(), java.util.List.of("abc", "alpha"));
        MainGUI.main(new String[0]);
        flush();
        for (Frame _f : Frame.getFrames())
        {
            if (_f instanceof MainGUI) main = (MainGUI) _f;
        }
        // Waits up to 10 seconds for the start to report in OUTPUT; the text at that moment is
        // kept in startOutput.
        waitFor(() -> output().contains("data = "), 10000);
        startOutput = output();
        return main;
    }

    /** Lets every event queued so far run. */
    public static void flush() throws Exception
    {
        // A task posted by an event that runs before the first empty task is queued after it, so
        // the second call waits for that task as well.
        SwingUtilities.invokeAndWait(() -> {});
        SwingUtilities.invokeAndWait(() -> {});
    }

    public static <T> T onEdt(Callable<T> _c) throws Exception
    {
        // One-element arrays carry the result and any exception out of the lambda. invokeAndWait
        // may not be called from the event thread itself, so onEdt must not be either.
        Object[] _r = new Object[1];
        Exception[] _x = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try { _r[0] = _c.call(); } catch (Exception _e) { _x[0] = _e; }
        });
        if (_x[0] != null) throw _x[0];
        @SuppressWarnings("unchecked") T _t = (T) _r[0];
        return _t;
    }

    public static void waitFor(BooleanSupplier _cond, long _ms) throws Exception
    {
        long _end = System.currentTimeMillis() + _ms;
        // The condition is tested before the deadline, so one already true returns at once;
        // between tries the method sleeps 50 ms and flushes.
        while (!_cond.getAsBoolean())
        {
            if (System.currentTimeMillis() > _end) throw new AssertionError("timed out waiting");
            Thread.sleep(50);
            flush();
        }
    }

    /** The text of OUTPUT. */
    public static String output()
    {
        try
        {
            flush();
            return onEdt(() -> ((JTextArea) field(main, "_textArea")).getText());
        }
        catch (Exception _xe)
        {
            // Unchecked, so output can be used inside the BooleanSupplier given to waitFor.
            throw new RuntimeException(_xe);
        }
    }

    public static void clearOutput() throws Exception
    {
        main.logClear();
        flush();
    }

    /** Selects the seed, adding it when new, and presses Reset. */
    public static void seed(String _seed) throws Exception
    {
        onEdt(() -> {
            if (main._seed.getIndexOf(_seed) < 0) main._seed.addElement(_seed);
            main._seed.setSelectedItem(_seed);
            return null;
        });
        click(panel(main, "Seed"), "Reset");
    }

    /** The panel titled _title below _root. */
    public static JPanel panel(Container _root, String _title)
    {
        return find(_root, JPanel.class, p -> p.getBorder() instanceof TitledBorder && _title.equals(((TitledBorder) p.getBorder()).getTitle()));
    }

    public static Object field(Object _o, String _name) throws Exception
    {
        // Walks up the superclasses, so private fields of a parent class are found; a field of the
        // subclass shadows one of the same name above it.
        for (Class<?> _c = _o.getClass(); _c != null; _c = _c.getSuperclass())
        {
            try
            {
                Field _f = _c.getDeclaredField(_name);
                _f.setAccessible(true);
                return _f.get(_o);
            }
            catch (NoSuchFieldException _xe) { }
        }
        throw new NoSuchFieldException(_name);
    }

    public static <T extends Component> T find(Container _root, Class<T> _type, Predicate<T> _p)
    {
        for (Component _c : _root.getComponents())
        {
            // Depth-first and in component order: a component is tested before its children, and
            // the first match ends the search; null when none matches.
            if (_type.isInstance(_c) && _p.test(_type.cast(_c))) return _type.cast(_c);
            if (_c instanceof Container)
            {
                T _t = find((Container) _c, _type, _p);
                if (_t != null) return _t;
            }
        }
        return null;
    }

    /** Sets the combo box, spinner or check box held in the field, as the user picks or types it. */
    public static void set(Object _owner, String _field, Object _value) throws Exception
    {
        onEdt(() -> {
            Object _c = field(_owner, _field);
            if (_c instanceof JComboBox) ((JComboBox<?>) _c).setSelectedItem(_value);
            else if (_c instanceof JSpinner) ((JSpinner) _c).setValue(_value);
            else ((AbstractButton) _c).setSelected((Boolean) _value);
            return null;
        });
    }

    /** Presses the button or menu item with this text below _root. */
    public static void click(Container _root, String _text) throws Exception
    {
        AbstractButton _b = find(_root, AbstractButton.class, x -> _text.equals(x.getText()));
        if (_b == null) throw new AssertionError("no button " + _text);
        // A click that opens a modal dialog does not return until the dialog closes, so start
        // answerChooser before clicking.
        onEdt(() -> { _b.doClick(0); return null; });
    }

    /** Presses the main part of a JIDE split button with the mouse; its doClick opens the menu. */
    public static void pressSplit(JComponent _b) throws Exception
    {
        onEdt(() -> {
            for (int _id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
                _b.dispatchEvent(new MouseEvent(_b, _id, 0, MouseEvent.BUTTON1_DOWN_MASK, 3, _b.getHeight() / 2, 1, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    /** Picks an item of the MENU button's popup. */
    public static void menu(String _item) throws Exception
    {
        // _menuButton is read by reflection, and the item is then pressed inside its popup with
        // click.
        JPopupMenu _popup = onEdt(() -> ((com.alexandriasoftware.swing.JSplitButton) field(main, "_menuButton")).getPopupMenu());
        click(_popup, _item);
    }

    /** The tab added last on the right. */
    public static Component lastTab() throws Exception
    {
        // With no tabs the index is -1 and JTabbedPane throws.
        return onEdt(() -> main._tabbedPane2.getComponentAt(main._tabbedPane2.getTabCount() - 1));
    }

    /**
     * Answers the next file dialog that shows: approves _file, or cancels for null. Join the
     * returned thread to wait for the answer.
     */
    public static Thread answerChooser(File _file)
    {
        Thread _t = new Thread(() -> {
            try
            {
                // Polls every 50 ms for up to 20 seconds; if no dialog shows by then, the thread
                // ends without answering.
                long _end = System.currentTimeMillis() + 20000;
                while (System.currentTimeMillis() < _end)
                {
                    JFileChooser _ch = onEdt(() -> {
                        for (Window _w : Window.getWindows())
                        {
                            // Only showing windows are searched, so a chooser left over from an
                            // earlier dialog is not taken.
                            JFileChooser _c = _w.isShowing() ? find(_w, JFileChooser.class, x -> true) : null;
                            if (_c != null) return _c;
                        }
                        return null;
                    });
                    if (_ch != null)
                    {
                        onEdt(() -> {
                            if (_file == null) _ch.cancelSelection();
                            else { _ch.setSelectedFile(_file); _ch.approveSelection(); }
                            return null;
                        });
                        return;
                    }
                    Thread.sleep(50);
                }
            }
            catch (Exception _xe)
            {
                throw new RuntimeException(_xe);
            }
        });
        // A daemon thread does not keep the JVM alive if no dialog ever shows.
        _t.setDaemon(true);
        _t.start();
        return _t;
    }
}

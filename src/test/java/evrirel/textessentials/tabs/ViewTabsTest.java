/*
 * Checks that each viewer menu item opens the chosen file in a new, selected tab and shows its
 * content: an image with zoom, plain text, XHTML (including a parse error), HTML, and a PDF that
 * opens in its own window. One MainGUI and one temp folder are shared by every test in the class.
 * Tabs opened by earlier tests stay open, so the helpers only look at the last tab. pick answers
 * the file dialog on a helper thread and joins it. open then waits until the last tab's title is
 * the file's name before checking it.
 */
package evrirel.textessentials.tabs;

import static evrirel.textessentials.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xhtmlrenderer.simple.XHTMLPanel;

import evrirel.textessentials.GuiTestSupport;
import evrirel.textessentials.MainGUI;

class ViewTabsTest
{
    /**
     * Started once in setUp and shared by all tests, so the tab count only grows and lastTitle
     * always reads the newest tab.
     */
    static MainGUI main;
    /**
     * A single folder for the whole class; each test writes under a different file name, so no
     * test overwrites another's file.
     */
    @TempDir static File dir;

    @BeforeAll
    static void setUp() throws Exception
    {
        main = GuiTestSupport.start();
    }

    /**
     * Writes _text under _name in the shared folder, replacing any earlier file, and returns it
     * for the chooser answer.
     */
    static File file(String _name, String _text) throws Exception
    {
        File _f = new File(dir, _name);
        Files.writeString(_f.toPath(), _text);
        return _f;
    }

    static String lastTitle() throws Exception
    {
        // With no tabs the index is -1 and JTabbedPane throws IndexOutOfBoundsException; the wait
        // in open catches that and keeps polling.
        return onEdt(() -> main._tabbedPane2.getTitleAt(main._tabbedPane2.getTabCount() - 1));
    }

    /** Picks the MENU item and answers its dialog with _file (null cancels). */
    static void pick(String _item, File _file) throws Exception
    {
        // The dialog answer is prepared before the menu item is picked, and the join makes pick
        // return only after that answering thread has ended.
        Thread _t = answerChooser(_file);
        menu(_item);
        _t.join();
        flush();
    }

    /** Picks the MENU item, waits for the tab loaded from _file (or the empty one on cancel) and checks it is shown. */
    static Component open(String _item, File _file) throws Exception
    {
        pick(_item, _file);
        // A cancel has no file name to wait for. Any exception while polling counts as "not yet",
        // until the 10 s limit.
        if (_file != null) waitFor(() -> { try { return lastTitle().equals(_file.getName()); } catch (Exception _xe) { return false; } }, 10000);
        // The new tab must also be the selected one, not just appended.
        assertSame(lastTab(), onEdt(() -> main._tabbedPane2.getSelectedComponent()));
        return lastTab();
    }

    static int iconWidth(ViewImageTab _tab) throws Exception
    {
        flush();
        // flush comes before the read, so the width reflects the zoom click just made.
        return onEdt(() -> ((JLabel) field(_tab, "iLabel")).getIcon().getIconWidth());
    }

    @Test
    void imageOpensAndZooms() throws Exception
    {
        File _png = new File(dir, "pic.png");
        // A blank 40x20 image; only its width is checked.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", _png);
        ViewImageTab _tab = (ViewImageTab) open("Image", _png);
        assertEquals(40, iconWidth(_tab));
        click(_tab, "Zoom In");
        // One Zoom In takes 40 to 50 pixels, that is, times 1.25.
        assertEquals(50, iconWidth(_tab));
        click(_tab, "Zoom Out");
        click(_tab, "Zoom Out");
        // Two Zoom Outs take 50 to 40 and then 40 to 32, each times 0.8.
        assertEquals(32, iconWidth(_tab));
        // Choosing the file also stores its folder as the last directory in the config.
        assertEquals(dir.getAbsolutePath(), main.getLastDirFromConfig().getAbsolutePath());
    }

    @Test
    void textShowsTheFile() throws Exception
    {
        ViewTextTab _tab = (ViewTextTab) open("Open Text", file("notes.txt", "line one\nline two"));
        flush();
        // The area holds the file text exactly, with the inner newline and no extra trailing one.
        assertEquals("line one\nline two", onEdt(() -> ((JTextArea) field(_tab, "tArea")).getText()));
    }

    @Test
    void xhtmlRendersAndShowsParseErrors() throws Exception
    {
        ViewXHtmlTab _tab = (ViewXHtmlTab) open("Open XHTML", file("page.xhtml",
                "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>Hello XHTML</p></body></html>"));
        XHTMLPanel _panel = (XHTMLPanel) field(_tab, "tArea");
        assertEquals("Hello XHTML", onEdt(() -> _panel.getDocument().getDocumentElement().getTextContent()));

        // The unclosed café element makes the XML unparsable, and the panel is expected to show
        // the parser's message instead of the page.
        ViewXHtmlTab _bad = (ViewXHtmlTab) open("Open XHTML", file("bad.xhtml", "<html><body><café>open</body></html>"));
        XHTMLPanel _badPanel = (XHTMLPanel) field(_bad, "tArea");
        assertTrue(onEdt(() -> _badPanel.getDocument().getDocumentElement().getTextContent()).contains("\"café\" must be terminated"));
    }

    @Test
    void htmlRendersTheFile() throws Exception
    {
        ViewHtmlTab _tab = (ViewHtmlTab) open("Open HTML", file("page.html", "<html><body><h1>Hello HTML</h1></body></html>"));
        JEditorPane _pane = (JEditorPane) field(_tab, "tArea");
        // The HTML may arrive after the tab appears, so this polls for up to 10 s; getText returns
        // markup, which contains the heading text.
        waitFor(() -> _pane.getText().contains("Hello HTML"), 10000);
        assertEquals("text/html", _pane.getContentType());
    }

    /** Waits for the PDF window, closes it and returns its view. */
    static ViewPdfTab pdfWindow() throws Exception
    {
        // A one-element array, because the lambda cannot assign to a plain local variable.
        ViewPdfTab[] _v = new ViewPdfTab[1];
        waitFor(() -> {
            try
            {
                _v[0] = onEdt(() -> {
                    for (Window _w : Window.getWindows())
                    {
                        // The window is disposed once found, so the next pdfWindow call finds the
                        // next PDF window rather than this one again.
                        ViewPdfTab _p = _w.isShowing() ? find(_w, ViewPdfTab.class, x -> true) : null;
                        if (_p != null) { _w.dispose(); return _p; }
                    }
                    return null;
                });
            }
            catch (Exception _xe) { }
            return _v[0] != null;
        }, 10000);
        return _v[0];
    }

    @Test
    void pdfShowsEveryPageAndCancelLeavesAnEmptyWindow() throws Exception
    {
        File _pdf = new File(dir, "two.pdf");
        try (PDDocument _doc = new PDDocument())
        {
            // Two default PDFBox pages, which are US Letter, 612 points wide.
            _doc.addPage(new PDPage());
            _doc.addPage(new PDPage());
            _doc.save(_pdf);
        }
        pick("Open PDF (Alpha)", _pdf);
        JPanel _pages = (JPanel) field(pdfWindow(), "tArea");
        assertEquals(2, _pages.getComponentCount());
        // Each page is a JLabel rendered at 96 dpi: 612 * 96 / 72 = 816 pixels wide.
        assertEquals(612 * 96 / 72, ((JLabel) _pages.getComponent(0)).getIcon().getIconWidth());

        // Cancelling the chooser still opens a PDF window, but with no page labels.
        pick("Open PDF (Alpha)", null);
        assertEquals(0, ((JPanel) field(pdfWindow(), "tArea")).getComponentCount());
    }
}

package evrirel.textessentials.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.io.File;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import lombok.SneakyThrows;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class Helper
{
    public static Font createEditFont()
    {
        return createEditFont(12f);
    }

    public static Font createEditFont(float _size)
    {
        return new Font(Font.MONOSPACED, Font.PLAIN, 12).deriveFont(_size);
    }

    /**
     * A negative width fixes the width at its absolute value, a positive one is only the preferred
     * width. The height is fixed, and a button gets _margin pixels of inset on each side.
     */
    public static <T extends JComponent> T correctMargins(T _c, int _width, int _height, int _margin)
    {
        int _w = Math.abs(_width);
        _c.setPreferredSize(new Dimension(_w, _height));
        _c.setMinimumSize(new Dimension(_width < 0 ? _w : 0, _height));
        _c.setMaximumSize(new Dimension(_width < 0 ? _w : Integer.MAX_VALUE, _height));
        if (_c instanceof AbstractButton)
        {
            ((AbstractButton) _c).setMargin(new Insets(_margin, _margin, _margin, _margin));
        }
        return _c;
    }

    /**
     * The directory and the filters may be null. The first filter is the one selected.
     */
    public static JFileChooser customize(JFileChooser _chooser, Component _parent, File _dir, int _selectionMode, FileNameExtensionFilter... _filters)
    {
        if (_dir != null) _chooser.setCurrentDirectory(_dir);
        _chooser.setFileSelectionMode(_selectionMode);
        if (_filters != null)
        {
            for (FileNameExtensionFilter _f : _filters)
            {
                _chooser.addChoosableFileFilter(_f);
            }
            if (_filters.length > 0) _chooser.setFileFilter(_filters[0]);
        }
        return _chooser;
    }

    /** AWT's logical font names. */
    public static List<String> listFonts()
    {
        return Arrays.asList(Font.DIALOG, Font.DIALOG_INPUT, Font.MONOSPACED, Font.SANS_SERIF, Font.SERIF);
    }

    private static List<String> _platformFonts;

    /**
     * Every installed family name, sorted ascending; read once, since the font lookups ask for it
     * on every call.
     */
    public static synchronized List<String> listPlatformFonts()
    {
        if (_platformFonts == null)
        {
            List<String> _list = new Vector<>(Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()));
            _list.sort(null);
            _platformFonts = Collections.unmodifiableList(_list);
        }
        return _platformFonts;
    }

    static boolean isInstalled(String _name)
    {
        return listFonts().contains(_name) || listPlatformFonts().contains(_name);
    }

    static int style(boolean _bold, boolean _italic)
    {
        return (_bold ? Font.BOLD : 0) | (_italic ? Font.ITALIC : 0);
    }

    /**
     * With _fallback set, a name that is not installed gives the edit font's face.
     */
    public static Font createFont(String _name, boolean _bold, boolean _italic, int _size, boolean _fallback)
    {
        if (_fallback && !isInstalled(_name)) _name = createEditFont().getName();
        return new Font(_name, style(_bold, _italic), _size);
    }

    /**
     * The first installed family wins; the CSS generic names map to AWT's logical fonts.
     */
    public static Font createFont(String[] _families, boolean _bold, boolean _italic, float _size)
    {
        String _name = createEditFont().getName();
        for (String _f : _families == null ? new String[0] : _families)
        {
            String _css = _f.trim().toLowerCase();
            String _n = _css.equals("serif") ? Font.SERIF
                    : _css.equals("sans-serif") ? Font.SANS_SERIF
                    : _css.equals("monospace") ? Font.MONOSPACED : _f.trim();
            if (isInstalled(_n))
            {
                _name = _n;
                break;
            }
        }
        return new Font(_name, style(_bold, _italic), 1).deriveFont(_size);
    }

    public static List<Integer> toList(int... _values)
    {
        List<Integer> _list = new Vector<>();
        for (int _v : _values) _list.add(_v);
        return _list;
    }

    static DocumentBuilder builder() throws Exception
    {
        DocumentBuilderFactory _dbf = DocumentBuilderFactory.newInstance();
        _dbf.setNamespaceAware(true);
        // no external DTD is fetched, so a DOCTYPE does not need the network
        _dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return _dbf.newDocumentBuilder();
    }

    @SneakyThrows
    public static Document xmlToDoc(File _file)
    {
        return builder().parse(_file);
    }

    @SneakyThrows
    public static Document xmlToDoc(String _xml)
    {
        return builder().parse(new InputSource(new StringReader(_xml)));
    }
}

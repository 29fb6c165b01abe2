/*
 * Renders a chosen HTML or XHTML file with a Flying Saucer XHTMLPanel inside a scroll pane, opened
 * as a tab of the main window's second tabbed pane. The constructor installs a font resolver that
 * turns each CSS font specification into an AWT font through Helper.createFont. handleLoad picks
 * the file, renders it, names the tab after it and records its folder. makeView tries three ways
 * in turn: the panel loads the file itself, then Helper.xmlToDoc parses it with the file's URL as
 * base, and if that fails too an error page is shown.
 */
package evrirel.textessentials.tabs;

import java.awt.Font;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringEscapeUtils;
import org.xhtmlrenderer.css.value.FontSpecification;
import org.xhtmlrenderer.extend.FontResolver;
import org.xhtmlrenderer.layout.SharedContext;
import org.xhtmlrenderer.render.FSFont;
import org.xhtmlrenderer.simple.FSScrollPane;
import org.xhtmlrenderer.simple.XHTMLPanel;
import org.xhtmlrenderer.swing.AWTFSFont;

import evrirel.textessentials.MainGUI;
import evrirel.textessentials.util.Helper;

public class ViewXHtmlTab extends FSScrollPane
{
	private final XHTMLPanel tArea;

	public static ViewXHtmlTab create(MainGUI _main)
	{
		return new ViewXHtmlTab(_main, new XHTMLPanel());
	}

	public ViewXHtmlTab(MainGUI _main, XHTMLPanel _textArea)
	{
		super(_textArea);

		tArea = _textArea;

	    SharedContext _sharedContext = tArea.getSharedContext();
		_sharedContext.setFontResolver(new FontResolver()
		{
			@Override
			public FSFont resolveFont(SharedContext sharedContext, FontSpecification spec)
			{
				// Only the exact word "bold", compared case-insensitively, makes the font bold;
				// every other weight value gives a regular font.
				boolean _b = "bold".equalsIgnoreCase(spec.fontWeight.asString());
				// Likewise only "italic" counts, so any other style such as "oblique" renders
				// upright.
				boolean _i = "italic".equalsIgnoreCase(spec.fontStyle.asString());
		 		Font _f = Helper.createFont(spec.families,_b,_i,spec.size);
		 		return new AWTFSFont(_f);
			}

			// resolveFont builds a new font on every call and keeps none, so there is nothing to
			// clear.
			@Override
			public void flushCache()
			{

			}
		});
		// A threshold of zero applies smoothing to text of every size.
		_sharedContext.getTextRenderer().setSmoothingThreshold(0f);
	}

	static FileNameExtensionFilter[] _exts = new FileNameExtensionFilter[]{
			new FileNameExtensionFilter("HTML Files (*.html, *.xhtml)", "html", "xhtml")
	};

	@SneakyThrows
	public void handleLoad(MainGUI _main)
	{
		JFileChooser _chooser = Helper.customize(new JFileChooser(),_main,_main.getLastDirFromConfig(),JFileChooser.FILES_ONLY, _exts);

		File _currentFile = (File) this.getClientProperty(File.class);
		if(_currentFile!=null) _chooser.setCurrentDirectory(_currentFile.getParentFile());

		int _result = _chooser.showOpenDialog(this);

		if(_result==JFileChooser.APPROVE_OPTION)
		{
			// makeView runs on this thread, so the document is set before the tab is added.
			makeView(_main, _chooser.getSelectedFile());
			_main.setLastDirToConfig(_chooser.getSelectedFile().getParentFile());
			this.setName(_chooser.getSelectedFile().getName());
			_main._tabbedPane2.addTab(this.getName(), this);
			_main._tabbedPane2.setSelectedComponent(this);
			_main._tabbedPane2.repaint();
		}
	}

	@SneakyThrows
	private void makeView(MainGUI _main, File _file)
	{
		try
		{
			tArea.setDocument(_file);
		}
		catch (Exception _ex)
		{
			try
			{
				// The file URL is passed as the base so that relative links and images resolve
				// against the file's folder.
				tArea.setDocument(Helper.xmlToDoc(_file), _file.toURL().toString());
			}
			catch (Exception _exx)
			{
				// The message is escaped for XML, which the error page is parsed as, so that markup
				// characters in it cannot break the page and other characters stay as they are.
				tArea.setDocument(Helper.xmlToDoc("<pre>"+ StringEscapeUtils.escapeXml10(_exx.getMessage())+"</pre>"));
			}

		}
	}

}

/*
 * Shows an HTML file read-only in a scrolling JEditorPane whose vertical bar is always visible.
 * handleLoad asks for the file and renders it through makeView. It then remembers the file's
 * folder and adds this pane as a new tab of MainGUI's _tabbedPane2, named after the file.
 */
package evrirel.textessentials.tabs;

import java.io.File;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import lombok.SneakyThrows;

import evrirel.textessentials.MainGUI;
import evrirel.textessentials.util.Helper;

public class ViewHtmlTab extends JScrollPane
{
	protected JEditorPane tArea;

	public static ViewHtmlTab create(MainGUI _main)
	{
		return new ViewHtmlTab(_main, new JEditorPane());
	}

	public ViewHtmlTab(MainGUI _main, JEditorPane _textArea)
	{
		super(_textArea);
		this.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		tArea = _textArea;
		tArea.setEditable(false);
	}

	static FileNameExtensionFilter[] _exts = new FileNameExtensionFilter[]{
			new FileNameExtensionFilter("HTML Files (*.html, *.htm)", "html", "htm")
	};

	@SneakyThrows
	public void handleLoad(MainGUI _main)
	{
		JFileChooser _chooser = Helper.customize(new JFileChooser(),_main,_main.getLastDirFromConfig(),JFileChooser.FILES_ONLY, _exts);

		File _currentFile = (File) this.getClientProperty(File.class);
		if(_currentFile!=null) _chooser.setCurrentDirectory(_currentFile.getParentFile());

		int _result = _chooser.showOpenDialog(this);

		// Cancel adds no tab, so the view only appears once a file is chosen.
		if(_result==JFileChooser.APPROVE_OPTION)
		{
			makeView(_main, _chooser.getSelectedFile());
			_main.setLastDirToConfig(_chooser.getSelectedFile().getParentFile());
			// The name set here becomes the title of the tab added next.
			this.setName(_chooser.getSelectedFile().getName());
			_main._tabbedPane2.addTab(this.getName(), this);
			_main._tabbedPane2.setSelectedComponent(this);
			_main._tabbedPane2.repaint();
		}
	}

	public void makeView(MainGUI _main, File _file)
	{
		try
		{
			// Swing's HTML kit loads the page, with the file's folder as base for relative links.
			tArea.setPage(_file.toURI().toURL());
		}
		catch (Exception _ex)
		{
			// Switching to plain text before setting the message keeps it from being read as HTML.
			tArea.setContentType("text/plain");
			tArea.setText(_ex.getMessage());
		}
	}
}

/*
 * Shows a chosen text file, read-only, in a scrolling text area that is then opened as a tab of
 * the main window's second tabbed pane. handleLoad asks for a file with a chooser, then calls
 * makeView to fill the area, names the tab after the file, adds and selects it, and saves the
 * file's folder in the config. makeView reads the file as UTF-8 on the event thread, and a read
 * error shows its message in place of the text.
 */
package evrirel.textessentials.tabs;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.DefaultCaret;

import lombok.SneakyThrows;
import org.apache.commons.io.IOUtils;

import evrirel.textessentials.MainGUI;
import evrirel.textessentials.util.Helper;

public class ViewTextTab extends JScrollPane
{
	protected JTextArea tArea;

	public static ViewTextTab create(MainGUI _main)
	{
		return new ViewTextTab(_main, new JTextArea());
	}

	public ViewTextTab(MainGUI _main, JTextArea _textArea)
	{
		super(_textArea);
		// The vertical bar stays visible even when the text fits, so the layout does not jump when
		// text arrives.
		this.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		tArea = _textArea;
		tArea.setEditable(false);
		tArea.setFont(Helper.createEditFont());
		tArea.setForeground(Color.BLACK);
		tArea.setBackground(Color.WHITE );
		/* caret follows every text update */
		DefaultCaret caret = (DefaultCaret)tArea.getCaret();
		caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
	}

	static FileNameExtensionFilter[] _exts = new FileNameExtensionFilter[]{
			new FileNameExtensionFilter("Text Files (*.txt)", "txt")
	};

	public FileNameExtensionFilter[] getExtensions()
	{
		return _exts;
	}

	@SneakyThrows
	public void handleLoad(MainGUI _main)
	{
		JFileChooser _chooser = Helper.customize(new JFileChooser(),_main,_main.getLastDirFromConfig(),JFileChooser.FILES_ONLY, _exts);

		File _currentFile = (File) this.getClientProperty(File.class);
		// A File stored as a client property under the File.class key takes precedence over the
		// folder from the config.
		if(_currentFile!=null) _chooser.setCurrentDirectory(_currentFile.getParentFile());

		int _result = _chooser.showOpenDialog(this);

		if(_result==JFileChooser.APPROVE_OPTION)
		{
			makeView(_main, _chooser.getSelectedFile());
			// The next chooser starts in this folder.
			_main.setLastDirToConfig(_chooser.getSelectedFile().getParentFile());
			this.setName(_chooser.getSelectedFile().getName());
			_main._tabbedPane2.addTab(this.getName(), this);
			_main._tabbedPane2.setSelectedComponent(this);
			_main._tabbedPane2.repaint();
		}
	}

	@SneakyThrows
	public void makeView(MainGUI _main, File _file)
	{
			// The read is queued, so handleLoad adds and selects the tab before the text is set,
			// and the file is read on the event thread.
			SwingUtilities.invokeLater(() -> {

				try
				{
					tArea.setText(IOUtils.toString(_file.toURL(), StandardCharsets.UTF_8));
				}
				catch (Exception _ex)
				{
					// On failure, such as a missing file or bad path, the area holds only the
					// exception message.
					tArea.setText(_ex.getMessage());
				}
			});
	}

}

/*
 * Renders every page of a PDF file with PDFBox at 96 DPI and stacks the page images vertically in
 * a scrolling panel. handleLoad asks for the file, passes it to makeView, remembers its folder and
 * names this pane after the file.
 */
package evrirel.textessentials.tabs;

import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import lombok.SneakyThrows;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import evrirel.textessentials.MainGUI;
import evrirel.textessentials.util.Helper;

/**
 * Shown by MainGUI in a frame of its own, so handleLoad adds it to no tab.
 */
public class ViewPdfTab extends JScrollPane
{
	protected JPanel tArea;

	public static ViewPdfTab create(MainGUI _main)
	{
		return new ViewPdfTab(_main, new JPanel());
	}

	public ViewPdfTab(MainGUI _main, JPanel _panel)
	{
		super(_panel);
		tArea = _panel;
		tArea.setLayout(new BoxLayout(tArea, BoxLayout.Y_AXIS));
		this.getVerticalScrollBar().setUnitIncrement(16);
	}

	static FileNameExtensionFilter[] _exts = new FileNameExtensionFilter[]{
			new FileNameExtensionFilter("PDF Files (*.pdf)", "pdf")
	};

	@SneakyThrows
	public void handleLoad(MainGUI _main)
	{
		JFileChooser _chooser = Helper.customize(new JFileChooser(),_main,_main.getLastDirFromConfig(),JFileChooser.FILES_ONLY, _exts);

		File _currentFile = (File) this.getClientProperty(File.class);
		if(_currentFile!=null) _chooser.setCurrentDirectory(_currentFile.getParentFile());

		int _result = _chooser.showOpenDialog(_main);

		if(_result==JFileChooser.APPROVE_OPTION)
		{
			makeView(_main, _chooser.getSelectedFile());
			_main.setLastDirToConfig(_chooser.getSelectedFile().getParentFile());
			this.setName(_chooser.getSelectedFile().getName());
		}
	}

	public void makeView(MainGUI _main, File _file)
	{
		// try-with-resources closes the document once the pages are images; the labels need
		// nothing more from it.
		try (PDDocument _doc = Loader.loadPDF(_file))
		{
			PDFRenderer _renderer = new PDFRenderer(_doc);
			for(int _i = 0; _i < _doc.getNumberOfPages(); _i++)
			{
				// Labels are only appended, so the pages of a second file are added below those
				// already shown.
				tArea.add(new JLabel(new ImageIcon(_renderer.renderImageWithDPI(_i, 96))));
			}
		}
		catch (Exception _ex)
		{
			// Pages rendered before the error stay, followed by the message.
			tArea.add(new JLabel(_ex.getMessage()));
		}
	}
}

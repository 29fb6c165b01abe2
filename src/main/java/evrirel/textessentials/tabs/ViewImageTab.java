/*
 * Shows an image file, with zoom buttons above a scrolling label. handleLoad asks for the file and
 * adds this panel as a new tab of MainGUI's _tabbedPane2. makeView reads the file into iImage and
 * resets iScale. Every zoom goes through updateView, which redraws a scaled copy of iImage into
 * the label's shared iIcon.
 */
package evrirel.textessentials.tabs;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import lombok.SneakyThrows;

import evrirel.textessentials.MainGUI;
import evrirel.textessentials.util.Helper;

public class ViewImageTab extends JPanel
{
	public BufferedImage iImage;
	public ImageIcon iIcon = new ImageIcon();
	/** The zoom in percent; 100 shows the image at its actual size. */
	public float iScale = 100.0f;
	protected JLabel iLabel = new JLabel();

	public static ViewImageTab create(MainGUI _main)
	{
		return new ViewImageTab(_main);
	}

	public ViewImageTab(MainGUI _main)
	{
		// Stacked, so that a subclass adding a panel gets it below the image.
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		JPanel _bar = new JPanel();
		_bar.setLayout(new BoxLayout(_bar, BoxLayout.X_AXIS));
		// Capping the height at the button height keeps the BoxLayout from stretching the bar, so
		// the scroll pane takes the rest.
		_bar.setMaximumSize(new Dimension(Integer.MAX_VALUE, MainGUI._BHEIGHT));
		_bar.add(new JButton(new AbstractAction("Zoom In")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Each step multiplies or divides by 1.25: 100 becomes 125 and then 156.25, and
				// 100 zoomed out becomes 80.
				iScale *= 1.25f;
				updateView();
			}
		}));
		_bar.add(new JButton(new AbstractAction("Zoom Out")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				iScale /= 1.25f;
				updateView();
			}
		}));
		this.add(_bar);

		JScrollPane _pane = new JScrollPane(iLabel);
		_pane.getVerticalScrollBar().setUnitIncrement(16);
		_pane.getHorizontalScrollBar().setUnitIncrement(16);
		this.add(_pane);
	}

	static FileNameExtensionFilter[] _exts = new FileNameExtensionFilter[]{
			new FileNameExtensionFilter("Image Files (*.png, *.jpg, *.jpeg, *.gif, *.bmp)", "png", "jpg", "jpeg", "gif", "bmp")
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
			makeView(_main, _chooser.getSelectedFile());
			_main.setLastDirToConfig(_chooser.getSelectedFile().getParentFile());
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
			// ImageIO.read gives null for a file no installed reader understands; updateView then
			// returns at once and the label keeps what it showed.
			iImage = ImageIO.read(_file);
			// A new image always starts at its actual size, whatever zoom the previous one had.
			iScale = 100.0f;
			updateView();
		}
		catch (Exception _ex)
		{
			// A read error shows its message as the label's text; an icon set earlier stays.
			iLabel.setText(_ex.getMessage());
		}
	}

	/**
	 * Shows iImage at iScale. The scaled copy is drawn on the calling thread, the label is updated
	 * on the event thread.
	 */
	public void updateView()
	{
		if(iImage==null) return;
		// Sizes are rounded and at least 1, since BufferedImage needs positive sizes: 400 pixels
		// at 80 is 320, and 1 pixel at 10 is still 1.
		int _w = Math.max(1, Math.round(iImage.getWidth() * iScale / 100f));
		int _h = Math.max(1, Math.round(iImage.getHeight() * iScale / 100f));
		BufferedImage _img = new BufferedImage(_w, _h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D _g = _img.createGraphics();
		_g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		_g.drawImage(iImage, 0, 0, _w, _h, null);
		_g.dispose();
		// The same iIcon is reused, so revalidate is what lets the scroll pane take up the new
		// size.
		SwingUtilities.invokeLater(() -> {
			iIcon.setImage(_img);
			iLabel.setIcon(iIcon);
			iLabel.revalidate();
			iLabel.repaint();
		});
	}
}

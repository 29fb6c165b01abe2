/*
 * Builds a Swing tab that configures a PlanetJ world generator, runs it, shows the result as an
 * image and exports it. The Generate button calls handleMapGen, which copies the seed, size,
 * projection, colour, shading, land, altitude, position and zoom settings into the shared planet
 * field, then runs setup and process and displays makeRgbImage through the inherited iImage, iIcon
 * and updateView. Changing the export layer re-renders that layer from the current planet without
 * generating again. The button's menu either exports the chosen layer plus any checked side
 * formats, or imports an MDR file and then regenerates. Generation, layer rendering, export and
 * the MDR read each hold planetLock while they use the planet.
 */
package evrirel.textessentials.tabs;

import com.alexandriasoftware.swing.JSplitButton;
import com.github.evrirel.jmelange.commons.CommonUtil;
import com.github.evrirel.randy.map.ColorRamp;
import com.github.evrirel.randy.map.ColorRampDynImpl;
import com.github.evrirel.randy.planetj.PlanetHelper;
import com.github.evrirel.randy.planetj.PlanetJ;
import com.github.evrirel.randy.planetj.codec.ImageCodec;
import com.github.evrirel.randy.planetj.codec.WilburMdrCodec;
import com.github.evrirel.randy.utils.BmpFont;
import com.github.evrirel.randy.utils.LogSink;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import lombok.SneakyThrows;
import org.codehaus.plexus.util.FileUtils;

import evrirel.textessentials.MainGUI;
import evrirel.textessentials.util.Helper;

/**
 * The image fields iImage, iIcon and iScale and the method updateView come from ViewImageTab; this
 * class only replaces the image and asks for a redraw.
 */
public class WorldMapGenTab
        extends ViewImageTab
{
    /**
     * The layer combo offers these names, and the layer listener and handleSave compare them
     * case-insensitively; a name matched by no branch, such as Base Map, falls to the plain image
     * or plain save, and the two GXF names are matched only in handleSave.
     */
    public static String _BASE_MAP = "Base Map";
    public static String _BIOME_MAP = "Biome Map";
    public static String _HF_MAP = "HF Map";
    public static String _HFR_MAP = "HF Ridge Map";
    public static String _OUTLINE_MAP = "Outline Map";
    public static String _X_GXF_MAP = "GXF Map";
    public static String _X_GXF0_MAP = "GXF0 Map";

    /**
     * handleMapGen turns these into planet view codes: Mercator gives 'm', Stereographic gives
     * 's', and anything else gives 'L'.
     */
    public static String _P_LONGLAT = "Long/Lat";
    public static String _P_MERCATOR = "Mercator";
    public static String _P_STEREO = "Stereographic";

    /**
     * No branch in handleMapGen tests Base, so it reaches the final else, which turns alternative
     * colours off and clears the ramp.
     */
    public static String _C_BASE = "Base";
    public static String _C_ALT = "Alternative";
    public static String _C_EARTH = "Earth";
    public static String _C_Lefebvre = "Lefebvre";
    public static String _C_Lefebvre2 = "Lefebvre2";
    public static String _C_Advanced = "Advanced";
    public static String _C_Complex = "Complex";

    public static WorldMapGenTab create(MainGUI mainGUI) { return new WorldMapGenTab(mainGUI); }

    private final JSpinner _pwater;
    private final JSpinner _palt;
    private final JCheckBox _doWldExport;
    private final JCheckBox _doMdrExport;
    private final JCheckBox _doBinExport;
    private final JCheckBox _doTerExport;
    private final JCheckBox _doVtpExport;
    private final JCheckBox _doDemExport;
    private final JSplitButton actionButton;
    /**
     * Holds ramps loaded from files, keyed by the name shown in the colour combo; insertion order
     * follows the scan, and a second file with the same name replaces the first ramp while the
     * combo lists the name twice.
     */
    public Map<String, ColorRamp> colorRampMap = new LinkedHashMap<>();
    private final JComboBox<Integer> _res_combo;
    private final JPanel lPanel;
    private final JCheckBox _doLShade;
    private final JCheckBox _doWShade;
    private final JComboBox<String> _lyr_combo;
    private final JSpinner _plong;
    private final JSpinner _plat;
    private final JSpinner _pzoom;
    private final JComboBox<String> _prj_combo;
    private final JComboBox<String> _col_combo;
    /**
     * Public and shared by every background thread; handleImport may replace it with the planet
     * that importMDR returns.
     */
    public PlanetJ planet;
    /**
     * Generating, importing, rendering a layer and exporting each hold this lock while they use
     * the planet, so one run never works on a planet that another is changing.
     */
    private final Object planetLock = new Object();

    /**
     * Builds two control rows inside the titled panel, then creates the planet with default
     * settings; the listeners read the planet only when fired, so creating it last is enough.
     */
    public WorldMapGenTab(MainGUI mainGUI)
    {
        super(mainGUI);

        // map gen tab
        add(lPanel = new JPanel());
        lPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "MapGen"));
        lPanel.setLayout(new BoxLayout(lPanel, BoxLayout.Y_AXIS));

        // buttons to top-left
        JPanel xPanel = new JPanel();
        xPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 75));
        xPanel.setLayout(new BoxLayout(xPanel, BoxLayout.X_AXIS));

        lPanel.add(xPanel);

        xPanel.add(actionButton = new JSplitButton("Generate"));
        // handleMapGen starts its own thread, so the click returns at once.
        actionButton.addButtonClickedActionListener(x -> handleMapGen(mainGUI));
        actionButton.setPopupMenu(new JPopupMenu());
        actionButton.getPopupMenu().add(new JMenuItem(new AbstractAction("Export As ...")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Export runs on a new thread so the file writes do not block the event thread;
                // handleSave opens the chooser from there and takes the lock only after it is
                // answered.
                new Thread(()->{
                    String _item = (String) WorldMapGenTab.this._lyr_combo.getSelectedItem();
                    WorldMapGenTab.this.handleSave(mainGUI, _item);
                }).start();
            }
        }));
        actionButton.getPopupMenu().add(new JMenuItem(new AbstractAction("Import ...")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Runs on the event thread: the open dialog and the MDR read both block it, and
                // only the regeneration that follows moves to a background thread.
                WorldMapGenTab.this.handleImport(mainGUI);
            }
        }));
        actionButton.setHorizontalTextPosition(SwingConstants.LEFT);
        actionButton.setMinimumSize(new Dimension(150, MainGUI._BHEIGHT));
        actionButton.setMaximumSize(new Dimension(150, MainGUI._BHEIGHT));
        actionButton.setSize(new Dimension(150, MainGUI._BHEIGHT));

        xPanel.add(_res_combo = new JComboBox<>());
        _res_combo.setMinimumSize(new Dimension(100, MainGUI._BHEIGHT));
        _res_combo.setMaximumSize(new Dimension(100, MainGUI._BHEIGHT));
        // This value becomes the planet width; the height depends on the projection, so 1024 gives
        // 1024x512 for Long/Lat, 1024x682 for Mercator and 1024x1024 for Stereographic.
        _res_combo.addItem(256);
        _res_combo.addItem(512);
        _res_combo.addItem(768);
        _res_combo.addItem(1024);
        _res_combo.addItem(2048);
        _res_combo.addItem(4096);

        xPanel.add(new JLabel(" | Long.:"));
        // Degrees from -180 to 180 in steps of 0.1, passed unchanged to setBaseLongitude.
        xPanel.add(_plong = new JSpinner(new SpinnerNumberModel(0.0, -180.0, 180.0, 0.1)));
        _plong.setSize(new Dimension(50, MainGUI._BHEIGHT));
        _plong.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
        _plong.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
        _plong.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));

        xPanel.add(new JLabel("/Lat.:"));
        xPanel.add(_plat = new JSpinner(new SpinnerNumberModel(0.0, -90.0, 90.0, 0.1)));
        _plat.setSize(new Dimension(50, MainGUI._BHEIGHT));
        _plat.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
        _plat.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
        _plat.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));

        xPanel.add(new JLabel("/Alt.:"));
        // Whole units from -1000 to 1000; handleMapGen multiplies by 0.001, so 250 becomes an
        // altitude adjustment of 0.25.
        xPanel.add(_palt = new JSpinner(new SpinnerNumberModel(0, -1000, 1000, 1)));
        _palt.setSize(new Dimension(75, MainGUI._BHEIGHT));
        _palt.setPreferredSize(new Dimension(75, MainGUI._BHEIGHT));
        _palt.setMinimumSize(new Dimension(75, MainGUI._BHEIGHT));
        _palt.setMaximumSize(new Dimension(75, MainGUI._BHEIGHT));

        xPanel.add(new JLabel("/Zoom:"));
        // Read as a power of two, so 0 gives scale 1.0, 1 gives 2.0 and -3 gives 0.125.
        xPanel.add(_pzoom = new JSpinner(new SpinnerNumberModel(0.0, -3, 27, 0.1)));
        _pzoom.setSize(new Dimension(50, MainGUI._BHEIGHT));
        _pzoom.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
        _pzoom.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
        _pzoom.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));

        xPanel.add(new JLabel("/Land(%):"));
        // Starts at -5, its lowest value; any value of zero or below sends -1 to the planet rather
        // than a percentage.
        xPanel.add(_pwater = new JSpinner(new SpinnerNumberModel(-5.0, -5.0, 100.0, 5.0)));
        _pwater.setSize(new Dimension(50, MainGUI._BHEIGHT));
        _pwater.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
        _pwater.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
        _pwater.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));

        xPanel.add(new JLabel("/Proj.:"));
        xPanel.add(_prj_combo = new JComboBox<>());
        _prj_combo.addItem(_P_LONGLAT);
        _prj_combo.addItem(_P_MERCATOR);
        _prj_combo.addItem(_P_STEREO);


        xPanel = new JPanel();
        xPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 75));
        xPanel.setLayout(new BoxLayout(xPanel, BoxLayout.X_AXIS));

        lPanel.add(xPanel);

        // The built-in names come first, followed by one entry for each ramp file found.
        xPanel.add(new JLabel("Color:"));
        _col_combo = new JComboBox<>();
        _col_combo.setMinimumSize(new Dimension(150, MainGUI._BHEIGHT));
        _col_combo.setMaximumSize(new Dimension(150, MainGUI._BHEIGHT));
        _col_combo.addItem(_C_BASE);
        _col_combo.addItem(_C_ALT);
        _col_combo.addItem(_C_Advanced);
        _col_combo.addItem(_C_Complex);
        _col_combo.addItem(_C_EARTH);
        _col_combo.addItem(_C_Lefebvre);
        _col_combo.addItem(_C_Lefebvre2);

        // Each .props file returned is loaded with ColorRamp.getFile; Plexus basename keeps the
        // dot, so a file desert.props is listed and stored as "desert.".
        for(File _f : mainGUI.scanForDataFiles(true, "colramps", "**/*.props"))
        {
            String _name = FileUtils.basename(_f.getName());
            ColorRamp _ramp = ColorRamp.getFile(_f);
            colorRampMap.put(_name, _ramp);
            _col_combo.addItem(_name);
        }

        xPanel.add(_col_combo);

        // Both boxes are read only by handleMapGen, so a change shows after the next Generate.
        _doLShade = new JCheckBox("LShade", false);
        xPanel.add(_doLShade);
        _doWShade = new JCheckBox("WShade", false);
        xPanel.add(_doWShade);

        xPanel.add(new JLabel(" | Export:"));
        _lyr_combo = new JComboBox<>();
        _lyr_combo.addItem(_BASE_MAP);
        _lyr_combo.addItem(_BIOME_MAP);
        _lyr_combo.addItem(_HF_MAP);
        _lyr_combo.addItem(_HFR_MAP);
        _lyr_combo.addItem(_OUTLINE_MAP);
        _lyr_combo.addItem(_X_GXF_MAP);
        _lyr_combo.addItem(_X_GXF0_MAP);
        // Re-renders the chosen layer from the planet as it is now, without running generation, on
        // a new thread that holds planetLock so it cannot read a planet that is being generated or
        // imported.
        _lyr_combo.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                new Thread(()->{ synchronized (planetLock) {
                    String _item = (String) WorldMapGenTab.this._lyr_combo.getSelectedItem();
                    if(WorldMapGenTab._BIOME_MAP.equalsIgnoreCase(_item))
                    {
                        WorldMapGenTab.this.iImage = WorldMapGenTab.this.planet.makeRgbImageBiome();
                        BmpFont _fnt = BmpFont.default6x12();
                        Graphics2D _g = (Graphics2D) WorldMapGenTab.this.iImage.getGraphics();
                        int line = 10;
                        // Draws one legend row for each biome entry in the 6x12 bitmap font,
                        // right-aligned by moving left six pixels per character; rows start at y
                        // 10 and step 14, giving 10, 24, 38 and so on.
                        for(Character _c : PlanetJ.biomeText.keySet())
                        {
                            Color _col = PlanetJ.biomeColors.get(_c);
                            _fnt.drawString(_g, WorldMapGenTab.this.iImage.getWidth() - PlanetJ.biomeText.get(_c).length()*6, line, PlanetJ.biomeText.get(_c), Color.BLACK, _col);
                            line+=14;
                        }
                        // The graphics context is disposed only after every legend row has been
                        // drawn onto the image.
                        _g.dispose();
                    }
                    else if(WorldMapGenTab._HF_MAP.equalsIgnoreCase(_item))
                    {
                        WorldMapGenTab.this.iImage = WorldMapGenTab.this.planet.makeRgbImageH();
                    }
                    else if(WorldMapGenTab._HFR_MAP.equalsIgnoreCase(_item))
                    {
                        WorldMapGenTab.this.iImage = WorldMapGenTab.this.planet.makeRgbImageHRidge();
                    }
                    else if(WorldMapGenTab._OUTLINE_MAP.equalsIgnoreCase(_item))
                    {
                        WorldMapGenTab.this.iImage = WorldMapGenTab.this.planet.makeRgbImageOutline(-1);
                    }
                    else
                    {
                        // Base Map, both GXF layers and any unmatched name show the plain colour
                        // image.
                        WorldMapGenTab.this.iImage = WorldMapGenTab.this.planet.makeRgbImage();
                    }
                    // The icon gets the new image before updateView, so the redraw shows this
                    // layer.
                    WorldMapGenTab.this.iIcon.setImage(WorldMapGenTab.this.iImage);
                    WorldMapGenTab.this.updateView();
                }}).start();
            }
        });
        xPanel.add(_lyr_combo);

        // These boxes are read only in handleSave; each checked one writes an extra file next to
        // the main export, using the same base name.
        _doWldExport = new JCheckBox(".WLD", false);
        xPanel.add(_doWldExport);

        _doMdrExport = new JCheckBox(".MDR", false);
        xPanel.add(_doMdrExport);

        _doBinExport = new JCheckBox(".BIN", false);
        xPanel.add(_doBinExport);

        _doTerExport= new JCheckBox(".TER", false);
        xPanel.add(_doTerExport);

        _doVtpExport = new JCheckBox(".BT", false);
        xPanel.add(_doVtpExport);

        _doDemExport = new JCheckBox(".DEM", false);
        xPanel.add(_doDemExport);

        // handleMapGen overwrites the view, position, scale and seed on every run, and the size
        // unless the planet is imported; the colour count, latitude colours, temperature, rainfall
        // and fractal overlay set here stay as set unless an import replaces the planet.
        planet = new PlanetJ();
        planet.init();
        planet.setView('L');
        planet.setBaseLatitude(0.0);
        planet.setBaseLongitude(0.0);
        planet.setScale(1.0);
        planet.setUseAlternativeColors(false);
        planet.setNumberOfColors(32);
        planet.setLatitudeColors(true);
        planet.setTemperatureBase(0.0);
        planet.setTemperatureVariationFactor(0.02);
        planet.setTemperatureVariationFrequency(12.34567);
        planet.setRainfallBase(0.0066);
        planet.setRainfallVariationFactor(0.033);
        planet.setRainfallVariationFrequency(12.34567);
        planet.setFractalOverlay(PlanetHelper.createFractalOverlay());
    }

    /**
     * These filters only narrow the files the export chooser lists; which save call runs is chosen
     * from the layer name, not from the filter.
     */
    static FileNameExtensionFilter[] _export_exts = {
            new FileNameExtensionFilter("Bitmap Image (*.png, *.jpeg, *.jpg)", "png", "jpg", "jpeg"),
            new FileNameExtensionFilter("Gis eXchange Format GXF/GXF0 (*.gxf)", "gxf")
    };
    /**
     * The import chooser offers only this filter.
     */
    static FileNameExtensionFilter _wlb_ext = new FileNameExtensionFilter("Wilbur MDR Format (*.mdr)", "mdr");

    /**
     * Lombok's SneakyThrows lets a checked exception from the MDR import pass up without a throws
     * clause.
     */
    @SneakyThrows
    private void handleImport(MainGUI mainGUI)
    {
        File _file = null;
        JFileChooser _j = Helper.customize(new JFileChooser(), mainGUI, mainGUI.getLastDirFromConfig(), JFileChooser.FILES_ONLY, _wlb_ext);
        _j.setDialogTitle("Import ... ");

        int _opt = _j.showOpenDialog(this);
        if (_opt == JFileChooser.APPROVE_OPTION)
        {
            _file = _j.getSelectedFile();

            // A planet is created first if the field is null, because importMDR receives the
            // current planet and its return value replaces the field.
            if (planet == null)
            {
                planet = new PlanetJ();
                planet.init();
            }

            synchronized (planetLock) { planet = WilburMdrCodec.importMDR(planet, _file); }
            // The folder is stored only after a successful import, so the next chooser opens
            // there.
            mainGUI.setLastDirToConfig(_file.getParentFile());

            // Regenerates from the imported data; handleMapGen leaves width and height alone when
            // the planet reports itself imported.
            handleMapGen(mainGUI);
        }
    }

    /**
     * Called from the export thread with the layer name read when the menu item was chosen.
     */
    private void handleSave(MainGUI mainGUI, String _item)
    {
        File _file = null;
        JFileChooser _j = Helper.customize(new JFileChooser(), mainGUI, mainGUI.getLastDirFromConfig(), JFileChooser.FILES_ONLY, _export_exts);
        _j.setDialogTitle("Export "+_item);
        _j.setFileSelectionMode(JFileChooser.FILES_ONLY);

        int _opt = _j.showSaveDialog(this);
        // The lock is taken once the dialog is answered, so an open dialog holds up no other run.
        if (_opt == JFileChooser.APPROVE_OPTION) synchronized (planetLock)
        {
            _file = _j.getSelectedFile();

            // Picks the save call from the layer name; Base Map and any unmatched name use
            // planet.save.
            if (WorldMapGenTab._BIOME_MAP.equalsIgnoreCase(_item))
            {
                planet.saveBiome(_file.getAbsolutePath());
            }
            else if (WorldMapGenTab._HF_MAP.equalsIgnoreCase(_item))
            {
                planet.saveH(_file.getAbsolutePath());
            }
            else if (WorldMapGenTab._HFR_MAP.equalsIgnoreCase(_item))
            {
                planet.saveHRidge(_file.getAbsolutePath());
            }
            else if (WorldMapGenTab._OUTLINE_MAP.equalsIgnoreCase(_item))
            {
                planet.saveOutline(_file.getAbsolutePath());
            }

            else if (WorldMapGenTab._X_GXF_MAP.equalsIgnoreCase(_item))
            {
                planet.save_GXF(_file.getAbsolutePath(), -1.0);
            }
            else if (WorldMapGenTab._X_GXF0_MAP.equalsIgnoreCase(_item))
            {
                planet.save_GXF0(_file.getAbsolutePath(), -1.0, true);
            }
            else
            {
                planet.save(_file.getAbsolutePath());
            }

            // Plexus basename drops the extension but keeps its dot, so "/dir/world.png" becomes
            // "/dir/world." and adding "mdr" gives "/dir/world.mdr". A name with no extension gets
            // the dot added, so "world" leads to "world.mdr" too.
            String _base = new File(_file.getParentFile(), FileUtils.basename(_file.getName())).getAbsolutePath();
            if (!_base.endsWith(".")) _base += ".";
            // With MDR and BIN checked, exporting /dir/world.png also writes /dir/world.mdr and
            // /dir/world.bin; if one save throws, the later ones and the folder update are not
            // reached.
            if (_doMdrExport.isSelected())
            {
                planet.save_MDR(_base + "mdr", -3.0);
            }
            if (_doBinExport.isSelected())
            {
                planet.save_sint16(_base + "bin");
            }
            if (_doTerExport.isSelected())
            {
                planet.save_TER(_base + "ter");
            }
            if (_doVtpExport.isSelected())
            {
                planet.save_VTP_BT(_base + "bt");
            }
            if (_doDemExport.isSelected())
            {
                planet.saveTXT(_base + "dem");
            }
            if (_doWldExport.isSelected())
            {
                ImageCodec.saveWLD(planet, _base+"wld");
            }
            // Reached only after every chosen file was written, so the stored folder is the one
            // just used.
            mainGUI.setLastDirToConfig(_file.getParentFile());
        }
    }

    /**
     * Copies the controls into the planet and generates it; every setting is applied under the
     * lock before setup, so a layer render or export never sees a mix of two runs.
     */
    private void handleMapGen(MainGUI mainGUI)
    {
        // Generation runs off the Swing event thread, so the UI stays responsive while process()
        // works; a second run waits for the first to finish.
        new Thread(()->{ synchronized (planetLock) {
            double seedValue = 0.0;
            // Objects.toString turns a null selection into the text "null", so that text is used
            // as the seed instead of failing.
            String _seed = Objects.toString(mainGUI._seed.getSelectedItem());
            if(_seed.startsWith("planet:"))
            {
                // The text after the seven-character prefix is read as the seed, so "planet:0.123"
                // gives 0.123.
                seedValue = CommonUtil.checkDouble(_seed.substring(7));
            }
            else
            {
                // Any other text is hashed to a name-based UUID whose low bits, cut to an int and
                // scaled by 1e-7, give a seed between about -214.75 and 214.75; the same text
                // always gives the same seed, using the platform default charset for its bytes.
                seedValue = (((int)(UUID.nameUUIDFromBytes(_seed.getBytes())).getLeastSignificantBits())*0.0000001);
            }

            mainGUI.logPrintLn("seed = " + _seed);
            mainGUI.logPrintLn("seed = " + seedValue);


            String _item = _prj_combo.getSelectedItem().toString();
            int _resolution = (Integer) _res_combo.getSelectedItem();
            // Integer division sets the heights: a resolution of 768 gives 512 rows under Mercator
            // and 384 under Long/Lat.
            if (WorldMapGenTab._P_MERCATOR.equalsIgnoreCase(_item))
            {
                planet.setView('m'); // Mercator
                if(!planet.isImported())
                {
                    planet.setWidth(_resolution);
                    planet.setHeight(_resolution * 2 / 3);
                }
            }
            else if (WorldMapGenTab._P_STEREO.equalsIgnoreCase(_item))
            {
                planet.setView('s'); // Stereographic
                if(!planet.isImported())
                {
                    planet.setWidth(_resolution);
                    planet.setHeight(_resolution);
                }
            }
            else
            {
                planet.setView('L');
                if(!planet.isImported())
                {
                    planet.setWidth(_resolution);
                    planet.setHeight(_resolution / 2);
                }
            }

            // The five built-in ramp branches set the sea minimum to -0.1 and land maximum to 0.1
            // but do not touch the alternative-colours flag, which keeps the value the previous
            // run left.
            _item = _col_combo.getSelectedItem().toString();
            if (WorldMapGenTab._C_Complex.equalsIgnoreCase(_item))
            {
                planet.setColorRamp(ColorRamp.getComplex());
                planet.setColorRampSeaMin(-0.1);
                planet.setColorRampLandMax(0.1);
            }
            else if (WorldMapGenTab._C_Advanced.equalsIgnoreCase(_item))
            {
                planet.setColorRamp(ColorRamp.getAdvanced());
                planet.setColorRampSeaMin(-0.1);
                planet.setColorRampLandMax(0.1);
            }
            else if (WorldMapGenTab._C_Lefebvre.equalsIgnoreCase(_item))
            {
                planet.setColorRamp(ColorRamp.getLefebvre());
                planet.setColorRampSeaMin(-0.1);
                planet.setColorRampLandMax(0.1);
            }
            else if (WorldMapGenTab._C_Lefebvre2.equalsIgnoreCase(_item))
            {
                planet.setColorRamp(ColorRamp.getLefebvre2());
                planet.setColorRampSeaMin(-0.1);
                planet.setColorRampLandMax(0.1);
            }
            else if (WorldMapGenTab._C_EARTH.equalsIgnoreCase(_item))
            {
                planet.setColorRamp(ColorRampDynImpl.getEarth());
                planet.setColorRampSeaMin(-0.1);
                planet.setColorRampLandMax(0.1);
            }
            else if (WorldMapGenTab._C_ALT.equalsIgnoreCase(_item))
            {
                planet.setUseAlternativeColors(true);
                planet.setColorRamp(null);
            }
            else if(colorRampMap.containsKey(_item))
            {
                planet.setUseAlternativeColors(true);
                planet.setColorRamp(colorRampMap.get(_item));
                planet.setColorRampSeaMin(-0.1);
                planet.setColorRampLandMax(0.1);
            }
            else
            {
                planet.setUseAlternativeColors(false);
                planet.setColorRamp(null);
            }

            double _pct = CommonUtil.checkDouble(_pwater.getValue());
            // A positive land figure is cut to an int and subtracted from 100, so 30 sends 70 and
            // 32.7 sends 68.
            if(_pct>0)
            {
                planet.setWaterLandPercentage(100-(int)_pct);
            }
            else
            {
                planet.setWaterLandPercentage(-1);
            }

            planet.setAltitudeAdjustment(CommonUtil.checkDouble(_palt.getValue())*0.001);
            planet.setSeed(seedValue);
            planet.setDoshade(_doLShade.isSelected());
            planet.setDoWaterShade(_doWShade.isSelected());
            planet.setBaseLongitude(CommonUtil.checkDouble(_plong.getValue()));
            planet.setBaseLatitude(CommonUtil.checkDouble(_plat.getValue()));
            planet.setScale(Math.pow(2.0, CommonUtil.checkDouble(_pzoom.getValue())));

            // setup runs only after every setter above, so it sees this run's settings; process
            // then generates and reports through the sink.
            planet.setup();
            planet.process(new LogSink() {
                // Progress counter for plain log lines: each log call advances it by one modulo
                // 100, so from 1 the first line shows 2, and after logProgress(40) the next line
                // shows 41.
                int _pct = 1;
                @Override
                public void log(String s)
                {
                    mainGUI.logProgress((++_pct)%100, s);
                    mainGUI.logTo(s);
                }
                @Override
                public void logProgress(int _pct1, String s)
                {
                    _pct = _pct1;
                    mainGUI.logProgress(_pct, s);
                }
                @Override
                public void logConsole(String s)
                {
                    mainGUI.logTo(s);
                }
            });
            // Set once process returns, whatever figure the last log line reached.
            mainGUI.logProgress(100, "FINIS.");

            // The plain colour image is always shown after generation, whatever layer the export
            // combo names, and the inherited iScale is reset to 100.
            iImage = planet.makeRgbImage();
            iIcon.setImage(iImage);
            iScale = 100.0f;
            updateView();
        }}).start();
    }
}

package evrirel.textessentials.tabs;

import static evrirel.textessentials.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.github.evrirel.randy.planetj.PlanetJ;

import evrirel.textessentials.GuiTestSupport;
import evrirel.textessentials.MainGUI;

class WorldMapGenTabTest
{
    static MainGUI main;
    @TempDir static File dir;

    @BeforeAll
    static void setUp() throws Exception
    {
        main = GuiTestSupport.start();
        File _ramps = new File(main.getDataDir(), "colramps");
        _ramps.mkdirs();
        Files.writeString(new File(_ramps, "bluered.props").toPath(), "-1=#0000ff\n1=#ff0000\n");
    }

    static WorldMapGenTab open() throws Exception
    {
        menu("World Map Gen");
        flush();
        return (WorldMapGenTab) lastTab();
    }

    static void set(WorldMapGenTab _tab, String _field, Object _value) throws Exception
    {
        onEdt(() -> {
            Object _c = field(_tab, _field);
            if (_c instanceof JComboBox) ((JComboBox<?>) _c).setSelectedItem(_value);
            else if (_c instanceof JSpinner) ((JSpinner) _c).setValue(_value);
            else ((AbstractButton) _c).setSelected((Boolean) _value);
            return null;
        });
    }

    /** Generates as the Generate button does and waits for the new image. */
    static int[] generate(WorldMapGenTab _tab) throws Exception
    {
        onEdt(() -> _tab.iImage = null);
        call(_tab, "handleMapGen", main);
        waitFor(() -> _tab.iImage != null, 60000);
        BufferedImage _i = _tab.iImage;
        return _i.getRGB(0, 0, _i.getWidth(), _i.getHeight(), null, 0, _i.getWidth());
    }

    @Test
    void generateExportAndImport() throws Exception
    {
        WorldMapGenTab _tab = open();
        seed("alpha");
        int[] _alpha = generate(_tab);
        waitFor(() -> { try { return ((JLabel) field(main, "progressLabel")).getText().endsWith("FINIS."); } catch (Exception _xe) { return false; } }, 5000);
        assertEquals(256, _tab.iImage.getWidth());
        assertEquals(128, _tab.iImage.getHeight());
        seed("beta");
        assertFalse(Arrays.equals(_alpha, generate(_tab)));
        seed("alpha");
        assertArrayEquals(_alpha, generate(_tab));

        // the ramp read from colramps/bluered.props colours the map: blends of blue and red only
        set(_tab, "_col_combo", "bluered."); // plexus basename keeps the dot
        for (int _rgb : generate(_tab)) assertEquals(0, _rgb & 0xff00);

        set(_tab, "_lyr_combo", WorldMapGenTab._BIOME_MAP);
        waitFor(() -> _tab.iImage != null && _tab.iImage.getRGB(256 - 5 * 6, 10) == PlanetJ.biomeColors.get('O').getRGB(), 10000);

        for (String _box : new String[] { "_doWldExport", "_doMdrExport", "_doBinExport", "_doTerExport", "_doVtpExport", "_doDemExport" })
        {
            set(_tab, _box, true);
        }
        File _png = new File(dir, "world.png");
        Thread _t = answerChooser(_png);
        call(_tab, "handleSave", main, WorldMapGenTab._BIOME_MAP);
        _t.join();
        int _n = 256 * 128;
        assertEquals(256, ImageIO.read(_png).getWidth());
        assertEquals(12 + 4 * _n, new File(dir, "world.mdr").length());
        assertEquals(2 * _n, new File(dir, "world.bin").length());
        assertEquals(52 + 2 * _n, new File(dir, "world.ter").length());
        assertEquals(256 + 4 * _n, new File(dir, "world.bt").length());
        assertEquals(6 + 128, Files.readAllLines(new File(dir, "world.dem").toPath()).size());
        assertEquals(6, Files.readAllLines(new File(dir, "world.wld").toPath()).size());

        // the imported planet keeps its size and terrain whatever the resolution combo says
        double[] _heights = _tab.planet.getHeights().clone();
        set(_tab, "_res_combo", 512);
        seed("beta");
        _tab.iImage = null;
        _t = answerChooser(new File(dir, "world.mdr"));
        call(_tab, "handleImport", main);
        _t.join();
        waitFor(() -> _tab.iImage != null, 60000);
        assertTrue(_tab.planet.isImported());
        assertEquals(256, _tab.iImage.getWidth());
        assertArrayEquals(_heights, _tab.planet.getHeights(), 1e-6);
    }

    @Test
    void seedViewAndLandRules() throws Exception
    {
        WorldMapGenTab _tab = open();
        seed("planet:1.25");
        set(_tab, "_prj_combo", WorldMapGenTab._P_MERCATOR);
        set(_tab, "_res_combo", 1024);
        set(_tab, "_pwater", 30.0);
        generate(_tab);
        assertEquals(1.25, field(_tab.planet, "seed"));
        assertEquals(70, field(_tab.planet, "waterLandPercentage"));
        assertEquals(1024, _tab.iImage.getWidth());
        assertEquals(682, _tab.iImage.getHeight());
        long _below = Arrays.stream(_tab.planet.getHeights()).filter(h -> h < 0).count();
        assertEquals(0.7, _below / (1024.0 * 682), 0.01);

        seed("gamma");
        set(_tab, "_prj_combo", WorldMapGenTab._P_STEREO);
        set(_tab, "_res_combo", 256);
        set(_tab, "_pwater", 0.0);
        generate(_tab);
        assertEquals(((int) UUID.nameUUIDFromBytes("gamma".getBytes()).getLeastSignificantBits()) * 0.0000001, field(_tab.planet, "seed"));
        assertEquals(-1, field(_tab.planet, "waterLandPercentage"));
        assertEquals(256, _tab.iImage.getHeight());
    }
}

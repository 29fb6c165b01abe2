/*
 * Drives the World Map Gen tab: generation per seed, a colour ramp read from the data folder, the
 * biome layer, export of side files, import of an exported MDR, and how the seed, projection,
 * resolution and water settings reach the planet. One MainGUI is shared. setUp writes a two-stop
 * blue-to-red ramp into the data folder's colramps before any tab opens. generate clears the tab's
 * image and polls until a new one appears, so every returned pixel array comes from the run just
 * started.
 */
package evrirel.textessentials.tabs;

import static evrirel.textessentials.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JLabel;

import com.alexandriasoftware.swing.JSplitButton;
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
        // The ramp file must exist before the tab is opened, so setUp writes it straight after
        // start.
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

    /** Presses Generate and waits for the new image. */
    static int[] generate(WorldMapGenTab _tab) throws Exception
    {
        // Clearing the image first keeps waitFor from accepting the image of a previous run.
        onEdt(() -> _tab.iImage = null);
        click(_tab, "Generate");
        waitFor(() -> _tab.iImage != null, 60000);
        BufferedImage _i = _tab.iImage;
        // All pixels as packed RGB ints, row by row, so whole maps can be compared with
        // Arrays.equals.
        return _i.getRGB(0, 0, _i.getWidth(), _i.getHeight(), null, 0, _i.getWidth());
    }

    /** Picks the item of the Generate button's menu and answers its file dialog with _file. */
    static void popup(WorldMapGenTab _tab, String _item, File _file) throws Exception
    {
        Thread _t = answerChooser(_file);
        // Export and Import are items of the Generate split button's popup menu, not separate
        // buttons.
        click(find(_tab, JSplitButton.class, x -> true).getPopupMenu(), _item);
        _t.join();
    }

    @Test
    void generateExportAndImport() throws Exception
    {
        WorldMapGenTab _tab = open();
        seed("alpha");
        int[] _alpha = generate(_tab);
        // The run logs a last progress line ending in "FINIS."; the wait lets the size checks
        // follow a finished run.
        waitFor(() -> { try { return ((JLabel) field(main, "progressLabel")).getText().endsWith("FINIS."); } catch (Exception _xe) { return false; } }, 5000);
        // The default resolution gives a 256x128 map.
        assertEquals(256, _tab.iImage.getWidth());
        assertEquals(128, _tab.iImage.getHeight());
        seed("beta");
        assertFalse(Arrays.equals(_alpha, generate(_tab)));
        seed("alpha");
        // Going back to seed alpha must give back exactly the same pixels.
        assertArrayEquals(_alpha, generate(_tab));

        // the ramp read from colramps/bluered.props colours the map: blends of blue and red only
        set(_tab, "_col_combo", "bluered."); // plexus basename keeps the dot
        // Blends of pure blue and pure red have a zero green byte, which the mask 0xff00 selects.
        for (int _rgb : generate(_tab)) assertEquals(0, _rgb & 0xff00);

        set(_tab, "_lyr_combo", WorldMapGenTab._BIOME_MAP);
        // Changing the layer is enough to redraw iImage. Every pixel of the blue-red map lacks
        // green and the ocean colour has some, so a match shows the biome view replaced it.
        waitFor(() -> _tab.iImage != null && _tab.iImage.getRGB(256 - 5 * 6, 10) == PlanetJ.biomeColors.get('O').getRGB(), 10000);

        // each ticked side file is written beside the image under its name, an unticked one is not
        String[] _exts = { "wld", "mdr", "bin", "ter", "bt", "dem" };
        // The boxes are ticked in the same order as _exts; the VTP box writes the .bt file.
        for (String _box : new String[] { "_doWldExport", "_doMdrExport", "_doBinExport", "_doTerExport", "_doVtpExport", "_doDemExport" })
        {
            set(_tab, _box, true);
        }
        popup(_tab, "Export As ...", new File(dir, "world.png"));
        // Each side file is waited for on its own, since files may appear after the popup call
        // returns.
        for (String _ext : _exts) waitFor(() -> new File(dir, "world." + _ext).exists(), 10000);
        assertEquals(256, ImageIO.read(new File(dir, "world.png")).getWidth());
        set(_tab, "_doMdrExport", false);
        popup(_tab, "Export As ...", new File(dir, "other.png"));
        // world.wld appearing marks the second export as having run, before checking that no .mdr
        // was written for it.
        waitFor(() -> new File(dir, "other.wld").exists(), 10000);
        assertFalse(new File(dir, "other.mdr").exists());

        // the imported planet keeps its size whatever the resolution combo says
        set(_tab, "_res_combo", 512);
        onEdt(() -> _tab.iImage = null);
        // This imports the world.mdr from the first export, which was 256x128 wide, although the
        // combo now says 512.
        popup(_tab, "Import ...", new File(dir, "world.mdr"));
        waitFor(() -> _tab.iImage != null, 60000);
        assertEquals(256, _tab.iImage.getWidth());
        assertEquals(128, _tab.iImage.getHeight());
    }

    @Test
    void seedViewAndLandRules() throws Exception
    {
        WorldMapGenTab _tab = open();
        // A "planet:" prefix hands the planet its numeric seed, 1.25, as checked below.
        seed("planet:1.25");
        set(_tab, "_prj_combo", WorldMapGenTab._P_MERCATOR);
        set(_tab, "_res_combo", 1024);
        set(_tab, "_pwater", 30.0);
        generate(_tab);
        assertEquals(1.25, field(_tab.planet, "seed"));
        // A water setting of 30 reaches the planet as 70 (100 - 30).
        assertEquals(70, field(_tab.planet, "waterLandPercentage"));
        assertEquals(1024, _tab.iImage.getWidth());
        // Mercator at width 1024 gives height 682, not the 512 of a 2:1 map.
        assertEquals(682, _tab.iImage.getHeight());

        seed("gamma");
        set(_tab, "_prj_combo", WorldMapGenTab._P_STEREO);
        set(_tab, "_res_combo", 256);
        set(_tab, "_pwater", 0.0);
        generate(_tab);
        // A water setting of 0 is passed as -1.
        assertEquals(-1, field(_tab.planet, "waterLandPercentage"));
        // The stereographic view at 256 gives a square, 256 pixels high.
        assertEquals(256, _tab.iImage.getHeight());

        // a second Generate waits until the first run is done with the planet
        set(_tab, "_res_combo", 1024);
        // Output is cleared first, so only the two runs started below are counted.
        clearOutput();
        click(_tab, "Generate");
        click(_tab, "Generate");
        // Two "done" lines mean both runs have finished.
        waitFor(() -> output().indexOf("\ndone\n") != output().lastIndexOf("\ndone\n"), 60000);
        // The first run's "done" comes before the second run's "planet " line, so the second run
        // started only after the first had ended.
        assertTrue(output().indexOf("\ndone\n") < output().lastIndexOf("planet "), output());
    }
}

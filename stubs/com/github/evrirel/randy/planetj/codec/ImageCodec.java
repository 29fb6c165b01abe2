// Plain stand-in for the maker's randy class ImageCodec: writes images and their world files.
package com.github.evrirel.randy.planetj.codec;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import lombok.SneakyThrows;

import com.github.evrirel.randy.planetj.PlanetJ;

public class ImageCodec
{
    /**
     * Writes JPEG for a .jpg or .jpeg path, else PNG.
     */
    @SneakyThrows
    public static void saveImage(BufferedImage _img, String _path)
    {
        String _p = _path.toLowerCase();
        ImageIO.write(_img, _p.endsWith(".jpg") || _p.endsWith(".jpeg") ? "jpeg" : "png", new File(_path));
    }

    /**
     * The six lines of a world file: pixel size, two rotations, negative pixel height, and the
     * centre of the upper left pixel, in degrees.
     */
    @SneakyThrows
    public static void saveWLD(PlanetJ _planet, String _path)
    {
        double[] _e = _planet.getExtent();
        Files.writeString(Path.of(_path), _e[2] + "\n0.0\n0.0\n" + (-_e[2]) + "\n" + (_e[0] + _e[2] / 2) + "\n" + (_e[1] - _e[2] / 2) + "\n");
    }
}

package com.github.evrirel.jmelange.commons.util;

import java.io.File;

/**
 * Stand-in for the maker's jmelange OsUtil (not available): the usual folders of this OS, built
 * from the user.home property at each call.
 */
public class OsUtil
{
    static final String _OS = System.getProperty("os.name").toLowerCase();
    public static final boolean isMac = _OS.contains("mac");
    public static final boolean isWindows = _OS.contains("win");

    static String home()
    {
        return System.getProperty("user.home");
    }

    /** The folder of the jar, or the classes folder, that the program runs from. */
    public static String getJarDirectory()
    {
        try
        {
            File _f = new File(OsUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return (_f.isFile() ? _f.getParentFile() : _f).getAbsolutePath();
        }
        catch (Exception _xe)
        {
            return new File(".").getAbsolutePath();
        }
    }

    public static String getUserConfigDirectory(String _app)
    {
        if (isWindows) return home() + "\\AppData\\Roaming\\" + _app;
        if (isMac) return home() + "/Library/Preferences/" + _app;
        return home() + "/.config/" + _app;
    }

    public static String getUserDataDirectory(String _app)
    {
        if (isWindows) return home() + "\\AppData\\Local\\" + _app;
        if (isMac) return home() + "/Library/Application Support/" + _app;
        return home() + "/.local/share/" + _app;
    }

    public static String getUnixyUserDataDirectory(String _app)
    {
        return home() + File.separator + "." + _app;
    }

    public static String getSystemDataDirectory(String _app)
    {
        if (isWindows) return "C:\\ProgramData\\" + _app;
        if (isMac) return "/Library/Application Support/" + _app;
        return "/usr/share/" + _app;
    }
}

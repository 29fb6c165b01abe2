package luay.main;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Vector;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.jse.JsePlatform;

/**
 * Stand-in for the maker's luay LuayBuilder (not available): sets up LuaJ globals with the given
 * streams, libraries and require search folders.
 */
public class LuayBuilder
{
    OutputStream _err = System.err;
    OutputStream _out = System.out;
    boolean _base;
    boolean _noDefault;
    List<String> _paths = new Vector<>();

    public static LuayBuilder create()
    {
        return new LuayBuilder();
    }

    public LuayBuilder errorStream(OutputStream _s)
    {
        this._err = _s;
        return this;
    }

    public LuayBuilder outputStream(OutputStream _s)
    {
        this._out = _s;
        return this;
    }

    public LuayBuilder baseLibraries()
    {
        this._base = true;
        return this;
    }

    public LuayBuilder noDefaultSearchPaths(boolean _b)
    {
        this._noDefault = _b;
        return this;
    }

    /** Adds _folder/?.lua to the paths require searches. */
    public LuayBuilder searchPath(String _folder)
    {
        this._paths.add(_folder + "/?.lua");
        return this;
    }

    public LuayContext build()
    {
        Globals _g = this._base ? JsePlatform.standardGlobals() : new Globals();
        LoadState.install(_g);
        LuaC.install(_g);
        _g.STDOUT = new PrintStream(this._out, true, StandardCharsets.UTF_8);
        _g.STDERR = new PrintStream(this._err, true, StandardCharsets.UTF_8);
        if (!this._noDefault) this._paths.add(0, "?.lua");
        return new LuayContext(_g, this._paths);
    }
}

package luay.main;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;

/**
 * Stand-in for the maker's luay LuayContext (not available): one LuaJ globals table, a script
 * compiled into it and run.
 */
public class LuayContext
{
    final Globals _g;
    final List<String> _paths;
    LuaValue _chunk;

    LuayContext(Globals _g, List<String> _paths)
    {
        this._g = _g;
        this._paths = _paths;
        this.setPath();
    }

    void setPath()
    {
        LuaValue _pkg = this._g.get("package");
        if (_pkg.istable()) _pkg.set("path", String.join(";", this._paths));
    }

    /** Maps become tables, lists sequences, strings, numbers and booleans their Lua values. */
    static LuaValue toLua(Object _v)
    {
        if (_v instanceof Map)
        {
            LuaTable _t = new LuaTable();
            ((Map<?, ?>) _v).forEach((_k, _e) -> _t.set(toLua(_k), toLua(_e)));
            return _t;
        }
        if (_v instanceof List)
        {
            LuaTable _t = new LuaTable();
            for (Object _e : (List<?>) _v) _t.insert(0, toLua(_e));
            return _t;
        }
        if (_v instanceof Number) return LuaValue.valueOf(((Number) _v).doubleValue());
        return CoerceJavaToLua.coerce(_v);
    }

    public void set(String _name, Object _value)
    {
        this._g.set(_name, toLua(_value));
    }

    /** The script's folder is searched by require as well. */
    public void setBase(File _script)
    {
        this._paths.add(_script.getAbsoluteFile().getParent() + "/?.lua");
        this.setPath();
    }

    /** A syntax error throws a LuaError naming the chunk and line. */
    public void compileScript(String _source, String _chunkName)
    {
        this._chunk = this._g.load(_source, _chunkName);
    }

    public void runScript()
    {
        this._chunk.call();
    }
}

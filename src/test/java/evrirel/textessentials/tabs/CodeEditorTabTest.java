/*
 * Tests the Lua code editor tab: running scripts with Execute, compile-only checks, loading and
 * saving both the script and its data context through a file chooser, and the seed a script sees.
 * Each test opens a fresh tab with open(), puts a script in the source area with run() and reads
 * back only that run's output. The markers "- - - exec:", "- - - check:", "- - - OK." and "- - -
 * finish" frame each run, so assertions mostly check the end of the output.
 */
package evrirel.textessentials.tabs;

import static evrirel.textessentials.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import evrirel.textessentials.MainGUI;

class CodeEditorTabTest
{
    static MainGUI main;

    @BeforeAll
    static void startProgram() throws Exception
    {
        main = start();
    }

    /**
     * Cancelling the chooser still opens an empty tab, which after flush is the last tab.
     */
    static CodeEditorTab open() throws Exception
    {
        Thread _t = answerChooser(null);
        menu("Lua-Code");
        _t.join();
        flush();
        return (CodeEditorTab) lastTab();
    }

    /**
     * A null _script keeps the current text, such as a loaded file; the output is cleared so only
     * this run is returned.
     */
    static String run(CodeEditorTab _c, String _button, String _script) throws Exception
    {
        if (_script != null) onEdt(() -> { _c.sourceArea.get(0).setText(_script); return null; });
        clearOutput();
        click(_c, _button);
        return output();
    }

    /**
     * Tab 0 is the script and tab 1 the context, and Load and Save act on the selected one; the
     * caller clicks and then joins the returned thread.
     */
    static Thread answer(CodeEditorTab _c, int _tab, File _file) throws Exception
    {
        onEdt(() -> { _c.tPane1.setSelectedIndex(_tab); return null; });
        return answerChooser(_file);
    }

    @Test
    void executeSeesSeedAndContextAndLoadedScriptsRequireFromTheirFolder() throws Exception
    {
        seed("abc");
        CodeEditorTab _c = open();
        RSyntaxTextArea _ctx = (RSyntaxTextArea) field(_c, "ctxArea");
        // The context uses unquoted keys and single quotes; its keys are visible to the script by
        // name, and list has length 3.
        onEdt(() -> { _ctx.setText("{ greeting: 'hi', list: [1,2,3] }"); return null; });
        String _out = run(_c, "Execute", "print(_SEED, greeting, #list)");
        // An unsaved script is called unnamed in the markers, and print separates values with
        // tabs.
        assertTrue(_out.endsWith("- - - exec: unnamed\nabc\thi\t3\n- - - finish\n"), _out);

        // helper.lua sits beside main.lua, so require finds it from the loaded script's folder;
        // twice(#list) gives 2 × 3 = 6.
        File _dir = Files.createTempDirectory(home.toPath(), "lua").toFile();
        Files.writeString(new File(_dir, "helper.lua").toPath(), "return { twice = function(x) return x * 2 end }\n");
        File _script = new File(_dir, "main.lua");
        Files.writeString(_script.toPath(), "print(require('helper').twice(#list))\n");
        Thread _t = answer(_c, 0, _script);
        click(_c, "Load");
        _t.join();
        // With no new text the loaded file runs, and the marker carries its file name.
        _out = run(_c, "Execute", null);
        assertTrue(_out.endsWith("- - - exec: main.lua\n6\n- - - finish\n"), _out);

        File _data = new File(_dir, "ctx.ldata");
        _t = answer(_c, 1, _data);
        click(_c, "Save");
        _t.join();
        assertEquals("{ greeting: 'hi', list: [1,2,3] }", Files.readString(_data.toPath()));
        // The file is changed on disk, so Load must replace the context; the empty list then
        // prints 0.
        Files.writeString(_data.toPath(), "{ list: [] }");
        _t = answer(_c, 1, _data);
        click(_c, "Load");
        _t.join();
        assertEquals("{ list: [] }", onEdt(_ctx::getText));
        assertTrue(run(_c, "Execute", null).endsWith("\n0\n- - - finish\n"));
    }

    @Test
    void checkOnlyCompilesAndErrorsAreLoggedWithoutFinish() throws Exception
    {
        CodeEditorTab _c = open();
        String _out = run(_c, "Check/Compile", "print('ran')");
        // Check/Compile does not run the script, so "ran" never appears between the markers.
        assertTrue(_out.endsWith("- - - check: unnamed\n- - - OK.\n"), _out);

        _out = run(_c, "Check/Compile", "print(\n1 2");
        assertTrue(_out.contains("unnamed\"]:2:"), _out);
        assertFalse(_out.contains("- - - OK."), _out);

        _out = run(_c, "Execute", "print('before')\nerror('boom')");
        assertTrue(_out.contains("before\n") && _out.contains("unnamed:2") && _out.contains("boom"), _out);
        assertFalse(_out.contains("- - - finish"), _out);
    }

    @Test
    void withNoSeedSelectedLuaAndWorldMapGenRunOnTheSeedTextNull() throws Exception
    {
        CodeEditorTab _c = open();
        // With no seed selected, the seed passed on is null: Lua prints it as null and the world
        // map generator logs seed = null.
        onEdt(() -> { main._seed.setSelectedItem(null); return null; });
        try
        {
            String _out = run(_c, "Execute", "print(_SEED, 'hi')");
            assertTrue(_out.endsWith("- - - exec: unnamed\nnull\thi\n- - - finish\n"), _out);
            clearOutput();
            WorldMapGenTabTest.generate(WorldMapGenTabTest.open());
            assertTrue(output().contains("seed = null\n"), output());
        }
        finally
        {
            // Restoring "abc" even on failure keeps the null selection out of other tests sharing
            // the window.
            seed("abc");
        }
    }
}

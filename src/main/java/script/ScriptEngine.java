package script;

import java.util.Vector;

import com.ScriptPlayer;

import util.GraphicsUtils;

/**
 * ScriptEngine: steps the current script.
 * A script is UTF-8 text, one command a line, fields split by '|':
 * the command id, then its arguments (numbers as Integer, the rest as String).
 * "?|var|value" runs the next line only when checkCondition holds;
 * "=|var|value" sets a variable.
 */
public final class ScriptEngine {

    public static int[] variables;

    private static ScriptPlayer owner;
    private static String[] script;
    private static int line;
    private static boolean running;

    public static final void setOwner(ScriptPlayer player) {
        owner = player;
    }

    public static final void init() {
        variables = new int[16];
        script = null;
        line = 0;
        running = false;
    }

    /** Loads script ids[0] from "/scripts/<id>.txt"; run starts it now, else resume() does. */
    public static final void load(byte[] ids, boolean run) {
        setScript(GraphicsUtils.readBytes("/scripts/" + ids[0] + ".txt"));
        running = run;
    }

    public static final void setScript(byte[] data) {
        script = data == null ? null : GraphicsUtils.lines(data);
        line = 0;
    }

    /** Clears the variables. */
    public static final void clear() {
        for (int i = 0; i < variables.length; i++) {
            variables[i] = 0;
        }
    }

    /** Goes on stepping the script. */
    public static final void resume() {
        running = true;
    }

    /** Runs one command now; true if it is done at once. */
    public static final boolean runScript(int id, Vector args) {
        owner.handleEvent((short) id, args);
        return owner.isReady();
    }

    /** Runs the script's commands until one waits or the script ends. */
    public static final void step() {
        while (running && script != null && line < script.length && owner.isReady()) {
            String[] f = GraphicsUtils.split(script[line++], '|');
            Vector args = new Vector();
            for (int i = 1; i < f.length; i++) {
                try {
                    args.addElement(new Integer(Integer.parseInt(f[i])));
                } catch (NumberFormatException e) {
                    args.addElement(f[i]);
                }
            }
            if (f[0].equals("?")) {
                if (!owner.checkCondition((short) line, args)) {
                    line++;
                }
            } else if (f[0].equals("=")) {
                variables[((Integer) args.elementAt(0)).intValue()] = ((Integer) args.elementAt(1)).intValue();
            } else {
                runScript(Integer.parseInt(f[0]), args);
            }
        }
    }
}

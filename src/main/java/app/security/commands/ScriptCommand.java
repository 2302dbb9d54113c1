/*
 * Turns the "name" string of a JSON description into commands. The string is split on semicolons,
 * and ParamType.parse classifies each piece. Each piece whose type is not None gets its name and
 * arguments parsed into parts. applyTidCommand then acts on one parsed command: if it is a tid
 * command with two arguments, it stores the key and value in the current session's TidStore.
 */
package app.security.commands;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import sdk.security.app.session.SessionHolder;
import sdk.security.app.tid.TidStore;

public class ScriptCommand {
    public String[] parts;
    public ParamType type;

    public ScriptCommand(String name, ParamType type) {
        this.type = type;
    }

    public static void applyTidCommand(ScriptCommand command) {
        String[] params = command.getParts();
        // Only the shape name, key, value is handled, which is what parseArguments yields for
        // tid('k', 'v'); any other count is ignored.
        if (params.length != 3) {
            return;
        }
        if (TextUtils.equals("tid", params[0])) {
            TidStore tStore = TidStore.getInstance(SessionHolder.instance().getId());
            // An empty key or an empty value stores nothing.
            if (!TextUtils.isEmpty(params[1]) && !TextUtils.isEmpty(params[2])) {
                tStore.put(params[1], params[2]);
            }
        }
    }

    public static List<ScriptCommand> parseCommands(JSONObject desc) {
        List<ScriptCommand> cmdList = new ArrayList<>();
        if (desc == null) {
            return cmdList;
        }
        // A missing "name" becomes the empty string, for which splitParts returns null, so an
        // empty list comes back.
        String[] parts = splitParts(desc.optString("name", ""));
        if (parts == null) {
            return cmdList;
        }
        for (int i = 0; i < parts.length; i++) {
            ParamType type = ParamType.parse(parts[i]);
            if (type != ParamType.None) {
                ScriptCommand cmd = new ScriptCommand(parts[i], type);
                cmd.parts = parseArguments(parts[i]);
                cmdList.add(cmd);
            }
        }
        return cmdList;
    }

    public String[] getParts() {
        return parts;
    }

    // extracts the name and then the quoted, comma-separated arguments between the outer parentheses
    public static String[] parseArguments(String cmd) {
        List<String> parts = new ArrayList<>();
        int start = cmd.indexOf('(');
        int end = cmd.lastIndexOf(')');
        if (start != -1 && end != -1 && end > start) {
            String params = cmd.substring(start + 1, end);
            // The name before '(' comes first. For "tid('a', 'b')" the inner text "'a', 'b'" splits
            // into "'a" and "b'", and stripping quotes gives ["tid", "a", "b"].
            parts.add(cmd.substring(0, start).trim());
            // The split happens only on quote-comma-quote, so a comma inside quotes stays: "'a,b',
            // 'c'" gives "'a,b" and "c'". The -1 limit keeps trailing empty pieces.
            String[] splits = params.split("' *, *'", -1);
            for (String str : splits) {
                str = str.trim();
                str = str.replaceAll("'", "");
                str = str.replaceAll("\"", "");
                parts.add(str);
            }
            return parts.toArray(new String[0]);
        }
        return null;
    }

    public static String[] splitParts(String desc) {
        if (!TextUtils.isEmpty(desc)) {
            String[] parts = desc.split(";");
            return parts;
        } else {
            return null;
        }
    }

    public ParamType getType() {
        return type;
    }
}

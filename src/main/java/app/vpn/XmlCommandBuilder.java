/*
 * Builds one XML command document: an mdm root holding a command element named at construction,
 * then the escaped arguments in the order they were added.
 */
package app.vpn;

import java.util.ArrayList;
import java.util.List;

public class XmlCommandBuilder {

    /**
     * The header opens mdm, build inserts the command tag, and the footer closes both, so build
     * closes every element it opens even when no arguments were added.
     */
    private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><mdm>";
    private static final String XML_FOOTER = "</command></mdm>";

    private final String commandOpenTag;
    private final List<String> arguments;

    XmlCommandBuilder(final String command) {
        commandOpenTag = "<command name=\"" + command + "\">";
        arguments = new ArrayList<String>(1);
    }

    public String build() {
        StringBuilder sb = new StringBuilder();
        sb.append(XML_HEADER);
        sb.append(commandOpenTag);
        for (String arg : arguments) {
            sb.append(arg);
        }
        sb.append(XML_FOOTER);
        return sb.toString();
    }

    public void addArgument(final String parameterName, final String parameterValue) {
        // Only the value is escaped, so a value of a<b is written as a&lt;b. A null value comes
        // back null from escape and then becomes the literal text null through string
        // concatenation.
        arguments.add("<arg name=\"" + parameterName + "\">" + escape(parameterValue) + "</arg>");
    }

    // Escapes XML markup characters; null stays null.
    private static String escape(final String value) {
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}

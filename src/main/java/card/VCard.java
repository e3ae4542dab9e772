package card;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One contact read from a .vcf file (BEGIN:VCARD ... END:VCARD): its properties in file order.
 * Written for `import_contacts_vcf` (commands.ImportContactsCommand), which reads cards with
 * vcf.VcfReader and turns each into contact rows with vcard.VCardParser.
 */
public class VCard {
    private final List<Property> properties = new ArrayList<>();

    public void add(Property property) {
        properties.add(property);
    }

    /** The properties of this name (case-insensitive, e.g. "TEL"), in file order. */
    public List<Property> getProperties(String name) {
        List<Property> found = new ArrayList<>();
        for (Property property : properties) {
            if (property.getName().equalsIgnoreCase(name)) {
                found.add(property);
            }
        }
        return found;
    }

    /** A content line: NAME;TYPE=a,b;PREF:value, with the value unescaped. */
    public static class Property {
        private final String name;
        private final List<String> types;
        private final String value;

        public Property(String name, List<String> types, String value) {
            this.name = name;
            this.types = types;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        /** The value's components, split at unescaped ';' (N, ADR, ORG). */
        public List<String> getComponents() {
            List<String> parts = new ArrayList<>();
            StringBuilder part = new StringBuilder();
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (c == '\\' && i + 1 < value.length()) {
                    part.append(unescape(value.charAt(++i)));
                } else if (c == ';') {
                    parts.add(part.toString());
                    part.setLength(0);
                } else {
                    part.append(c);
                }
            }
            parts.add(part.toString());
            return parts;
        }

        /** The value with its escapes (\n, \, \; \\) read. */
        public String getText() {
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                text.append(c == '\\' && i + 1 < value.length() ? unescape(value.charAt(++i)) : c);
            }
            return text.toString();
        }

        public boolean hasType(String type) {
            return types.contains(type.toUpperCase(Locale.US));
        }

        private static char unescape(char c) {
            return c == 'n' || c == 'N' ? '\n' : c;
        }
    }
}

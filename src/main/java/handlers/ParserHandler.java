package handlers;

import card.VCard;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Takes the content lines that vcf.VcfReader reads between BEGIN:VCARD and END:VCARD and builds
 * the card from them (`import_contacts_vcf`). Parameters other than TYPE (and vCard 2.1's bare
 * types such as TEL;CELL) are not kept.
 */
public class ParserHandler {
    private VCard card;

    public void startCard() {
        card = new VCard();
    }

    /** A line "NAME;PARAM=...:value" of the current card; a group prefix ("item1.") is dropped. */
    public void onLine(String line) {
        int colon = line.indexOf(':');
        if (card == null || colon < 0) {
            return;
        }
        String[] head = line.substring(0, colon).split(";");
        String name = head[0].substring(head[0].indexOf('.') + 1);
        List<String> types = new ArrayList<>();
        for (int i = 1; i < head.length; i++) {
            String param = head[i];
            int equals = param.indexOf('=');
            if (equals < 0) {
                types.add(param.toUpperCase(Locale.US));
            } else if (param.substring(0, equals).equalsIgnoreCase("TYPE")) {
                for (String type : param.substring(equals + 1).replace("\"", "").split(",")) {
                    types.add(type.toUpperCase(Locale.US));
                }
            }
        }
        card.add(new VCard.Property(name, types, line.substring(colon + 1)));
    }

    public VCard endCard() {
        VCard done = card;
        card = null;
        return done;
    }
}

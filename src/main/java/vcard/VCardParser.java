package vcard;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import card.VCard;

import contacts.ContactValues;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns one card into the data rows of one contact (`import_contacts_vcf`, which hands them to
 * contacts.ContactsStore): the name (FN, N), phone numbers (TEL), e-mail addresses (EMAIL), the
 * organisation and title (ORG, TITLE), postal addresses (ADR) and notes (NOTE).
 */
public final class VCardParser {
    private VCardParser() {
    }

    public static List<ContactValues> parse(VCard card) {
        List<ContactValues> rows = new ArrayList<>();
        rows.add(name(card));
        for (VCard.Property tel : card.getProperties("TEL")) {
            ContactValues row = ContactValues.ofMimeType(Phone.CONTENT_ITEM_TYPE);
            row.putString(Phone.NUMBER, tel.getText());
            row.putInt(Phone.TYPE, phoneType(tel));
            rows.add(row);
        }
        for (VCard.Property email : card.getProperties("EMAIL")) {
            ContactValues row = ContactValues.ofMimeType(Email.CONTENT_ITEM_TYPE);
            row.putString(Email.ADDRESS, email.getText());
            row.putInt(Email.TYPE, email.hasType("HOME") ? Email.TYPE_HOME
                    : email.hasType("WORK") ? Email.TYPE_WORK : Email.TYPE_OTHER);
            rows.add(row);
        }
        ContactValues organization = ContactValues.ofMimeType(Organization.CONTENT_ITEM_TYPE);
        for (VCard.Property org : card.getProperties("ORG")) {
            organization.putString(Organization.COMPANY, org.getComponents().get(0));
        }
        for (VCard.Property title : card.getProperties("TITLE")) {
            organization.putString(Organization.TITLE, title.getText());
        }
        rows.add(organization);
        for (VCard.Property adr : card.getProperties("ADR")) {
            List<String> parts = adr.getComponents();
            ContactValues row = ContactValues.ofMimeType(StructuredPostal.CONTENT_ITEM_TYPE);
            row.putString(StructuredPostal.POBOX, part(parts, 0));
            row.putString(StructuredPostal.STREET, part(parts, 2));
            row.putString(StructuredPostal.CITY, part(parts, 3));
            row.putString(StructuredPostal.REGION, part(parts, 4));
            row.putString(StructuredPostal.POSTCODE, part(parts, 5));
            row.putString(StructuredPostal.COUNTRY, part(parts, 6));
            row.putInt(StructuredPostal.TYPE, adr.hasType("HOME") ? StructuredPostal.TYPE_HOME
                    : adr.hasType("WORK") ? StructuredPostal.TYPE_WORK : StructuredPostal.TYPE_OTHER);
            rows.add(row);
        }
        for (VCard.Property note : card.getProperties("NOTE")) {
            ContactValues row = ContactValues.ofMimeType(Note.CONTENT_ITEM_TYPE);
            row.putString(Note.NOTE, note.getText());
            rows.add(row);
        }
        return rows;
    }

    private static ContactValues name(VCard card) {
        ContactValues row = ContactValues.ofMimeType(StructuredName.CONTENT_ITEM_TYPE);
        for (VCard.Property fn : card.getProperties("FN")) {
            row.putString(StructuredName.DISPLAY_NAME, fn.getText());
        }
        for (VCard.Property n : card.getProperties("N")) {
            List<String> parts = n.getComponents();
            row.putString(StructuredName.FAMILY_NAME, part(parts, 0));
            row.putString(StructuredName.GIVEN_NAME, part(parts, 1));
            row.putString(StructuredName.MIDDLE_NAME, part(parts, 2));
            row.putString(StructuredName.PREFIX, part(parts, 3));
            row.putString(StructuredName.SUFFIX, part(parts, 4));
        }
        return row;
    }

    private static int phoneType(VCard.Property tel) {
        if (tel.hasType("FAX")) {
            return tel.hasType("HOME") ? Phone.TYPE_FAX_HOME : Phone.TYPE_FAX_WORK;
        }
        if (tel.hasType("CELL")) {
            return Phone.TYPE_MOBILE;
        }
        if (tel.hasType("PAGER")) {
            return Phone.TYPE_PAGER;
        }
        if (tel.hasType("HOME")) {
            return Phone.TYPE_HOME;
        }
        return tel.hasType("WORK") ? Phone.TYPE_WORK : Phone.TYPE_OTHER;
    }

    private static String part(List<String> parts, int index) {
        return index < parts.size() ? parts.get(index).trim() : "";
    }
}

/*
 * Imports contacts from a vCard file named by the first argument. If the second argument is "1",
 * every existing contact is deleted before the import. An optional third argument names the file's
 * charset, and the platform default is used when it is empty or unsupported. The file is read card
 * by card, and each card is turned into contact values and inserted straight away. Any failure
 * while reading or inserting is wrapped in WrappedException and becomes FAILED.
 */
package commands;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.storage2.FileStoreApi;
import app.util2.StreamUtils;
import app.util2.StringUtils;

import com.google.inject.Inject;

import card.VCard;
import contacts.ContactValues;
import contacts.ContactsStore;
import handlers.ParserHandler;
import vcard.VCardParser;
import vcf.VcfReader;

import exceptions3.WrappedException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportContactsCommand implements CommandRunner {
    public static final String COMMAND_NAME = "import_contacts_vcf";
    private static final int FIRST_INDEX = 0;
    private static final int SECOND_INDEX = 1;
    private static final int THIRD_INDEX = 2;
    private static final String TRUE_VALUE = "1";
    private static final int MIN_ARGUMENTS = 1;
    private static final Logger LOG = LoggerFactory.getLogger(ImportContactsCommand.class);

    private final FileStoreApi fileChecker;
    private final ContactsStore contactImporter;

    @Inject
    public ImportContactsCommand(FileStoreApi fileChecker, ContactsStore contactImporter) {
        this.fileChecker = fileChecker;
        this.contactImporter = contactImporter;
    }

    /**
     * Both an empty name and an unsupported one fall back to Charset.defaultCharset(). Other
     * exceptions from forName are not caught here and reach importFile's catch, where they are
     * wrapped.
     */
    private static Charset parseCharset(String charsetString) {
        if (StringUtils.isEmpty(charsetString)) {
            return Charset.defaultCharset();
        }
        Charset charset;
        try {
            charset = Charset.forName(charsetString);
        } catch (UnsupportedCharsetException e) {
            LOG.error("Failed to resolve charset", e);
            charset = Charset.defaultCharset();
        }
        LOG.debug("charset: {}", charset);
        return charset;
    }

    private static String charsetArgument(String[] args) {
        // {"f.vcf"} and {"f.vcf", "1"} give "", which parseCharset turns into the default charset.
        return args.length > THIRD_INDEX ? args[THIRD_INDEX] : "";
    }

    private void importVCard(VCard vCard) throws WrappedException {
        List<ContactValues> contactValues = VCardParser.parse(vCard);
        contactImporter.insertContacts(contactValues);
    }

    /**
     * Returns true when the arguments are invalid, meaning no argument at all or a path
     * fileChecker cannot read.
     */
    private boolean validateArguments(String[] arguments) {
        if (arguments.length < MIN_ARGUMENTS) {
            LOG.error("Command requires at least one parameter.");
            return true;
        }

        if (!fileChecker.canRead(arguments[FIRST_INDEX])) {
            LOG.error("VCF file not exist.");
            return true;
        }

        return false;
    }

    /**
     * Reads until read() returns null. Cards before a failing one have already been passed to
     * insertContacts.
     */
    private void importAllCards(VcfReader reader) throws WrappedException {
        try {
            VCard vCard;
            while ((vCard = reader.read()) != null) {
                importVCard(vCard);
            }
        } catch (IOException e) {
            LOG.error("Failed to add parse VCard", e);
            throw new WrappedException("Failed to add contact", e);
        }
    }

    private static void setParserHandler(VcfReader reader) {
        reader.setHandler(new ParserHandler());
    }

    /**
     * Streams are closed in reverse order of creation, whether or not an error happened. Any not
     * yet created are still null when passed to closeQuietly.
     */
    public void importFile(String filePath, String charsetString) throws WrappedException {
        FileInputStream inputStream = null;
        InputStreamReader reader = null;
        VcfReader vcfReader = null;
        try {
            Charset charset = parseCharset(charsetString);
            inputStream = new FileInputStream(filePath);
            reader = new InputStreamReader(inputStream, charset);
            vcfReader = new VcfReader(reader);
            setParserHandler(vcfReader);

            importAllCards(vcfReader);
        } catch (Exception ex) {
            throw new WrappedException("Error while adding contact", ex);
        } finally {
            StreamUtils.closeQuietly(vcfReader);
            StreamUtils.closeQuietly(reader);
            StreamUtils.closeQuietly(inputStream);
        }
    }

    public void importFromArgs(final String[] args) throws WrappedException {
        importFile(args[FIRST_INDEX], charsetArgument(args));
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        LOG.debug("Begin");

        if (validateArguments(arguments)) {
            return ScriptResult.FAILED;
        }

        // Deletion runs before the import, so if the import then fails the old contacts are
        // already gone.
        clearIfRequested(arguments);

        try {
            importFromArgs(arguments);
        } catch (WrappedException e) {
            LOG.error("VCFException: {}", e.getMessage(), e);
            return ScriptResult.FAILED;
        }

        LOG.debug("End");

        return ScriptResult.OK;
    }

    public void clearIfRequested(String[] arguments) {
        if (SECOND_INDEX < arguments.length && TRUE_VALUE.equalsIgnoreCase(arguments[SECOND_INDEX])) {
            contactImporter.deleteAllContacts();
        }
    }

}

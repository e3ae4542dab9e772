package app.content;

import com.google.inject.Inject;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import comm.messages.ContentInfoMsg;
import net.quaritor.comm.handlers.MessageHandlerBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server's content library listing (message 80): each listed file is kept in the library, a
 * file version the library holds already keeps its row (and its download), a new one is added.
 * The listing may come in parts; with its last part, the files and folders the listing no longer
 * names are removed and the library's screens are told. A request is answered.
 */
public class ContentRequestHandler extends MessageHandlerBase<ContentInfoMsg> {
    private static final Logger LOGGER = LoggerFactory.getLogger(ContentRequestHandler.class);

    private final ContentManager contentManager;

    @Inject
    public ContentRequestHandler(MessageBus messageBus, ContentManager contentManager) {
        super(messageBus);
        this.contentManager = contentManager;
    }

    @Override
    protected void handle(ContentInfoMsg msg) {
        LOGGER.debug("content listing: {} item(s), complete: {}", msg.getContents().size(), msg.isComplete());
        for (ContentItem item : msg.getContents()) {
            ContentItem held = contentManager.findByFileVersion(item.getFileId(), item.getFileVersion());
            contentManager.saveItem(held != null ? held : item);
        }
        if (msg.isComplete()) {
            contentManager.removeOldContent();
            messageBus.sendMessage(Message2.forDestination(ContentIntentActions.CONTENT_UPDATE_ACTION));
        }
        if (msg.isRequest()) {
            sendResponse(msg);
        }
    }

    @Override
    public String toString() {
        return "ContentRequestHandler{}";
    }
}

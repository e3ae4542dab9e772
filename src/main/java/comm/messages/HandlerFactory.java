/*
 * Looks up the handler class bound to a message's type in an injected map and obtains an instance
 * from the Guice injector, so each handler gets its dependencies injected. Unmapped types give
 * null.
 */
package comm.messages;

import com.google.inject.Inject;
import com.google.inject.Injector;

import java.util.Map;

public class HandlerFactory {
  private final Injector injector;
  private final Map<BinaryMessageType, Class<? extends BaseDataHandler>> handlerClasses;

  @Inject
  public HandlerFactory(Injector injector, Map<BinaryMessageType, Class<? extends BaseDataHandler>> handlerClasses) {
    this.injector = injector;
    this.handlerClasses = handlerClasses;
  }

  public BaseDataHandler createHandler(BinaryMessage msg) {
    Class<? extends BaseDataHandler> handlerClass = handlerClasses.get(msg.getMessageType());
    if (handlerClass == null) {
      return null;
    }

    // Whether this returns a new or a shared instance depends on the scope bound for the class in
    // the injector.
    return injector.getInstance(handlerClass);
  }
}

/*
 * Strategy interface that answers the multi-user question; Guice modules choose the
 * implementation.
 */
package app.multiuser;

public interface MultiUserCheck {
    boolean isMultiUser();
}

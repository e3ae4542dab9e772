/*
 * Display states of an apply row, each drawn by ApplyRowView.updateState.
 */
package ui.applystatus;

public enum ApplyStatus {
    IDLE, APPLYING, APPLIED, ERROR
}

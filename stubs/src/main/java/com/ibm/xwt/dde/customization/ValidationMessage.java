/*
 * Stand-in for the descriptor-editor framework (DDE) that hosts the Studio's editor customizations;
 * no registry serves it. Only the members that 008_editors calls.
 */
package com.ibm.xwt.dde.customization;

/** A problem found by an item validator, shown by the editor beside the item. */
public class ValidationMessage {
    private final String message;
    private final int severity;

    public ValidationMessage(String message, int severity) {
        this.message = message;
        this.severity = severity;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message + " (" + severity + ")";
    }
}

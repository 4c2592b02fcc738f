/*
 * Stand-in for the descriptor-editor framework (DDE) that hosts the Studio's editor customizations;
 * no registry serves it. Only the members that 008_editors calls.
 */
package com.ibm.xwt.dde.validation;

/** Base of the editor's source (schema) validators; each is known to the host by its id. */
public abstract class DDESourceValidator {
    public abstract String getValidatorID();
}

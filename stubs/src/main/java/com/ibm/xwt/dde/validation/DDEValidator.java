/*
 * Stand-in for the descriptor-editor framework (DDE) that hosts the Studio's editor customizations;
 * no registry serves it. Only the members that 008_editors calls.
 */
package com.ibm.xwt.dde.validation;

/** Base of the editor's validators of a descriptor; subclasses add nothing here. */
public class DDEValidator {
}

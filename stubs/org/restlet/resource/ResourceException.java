/*
 * Empty stand-in for the restlet class of the same name, which solr-core 4.10 loads when a core
 * starts; the library that holds it is not on Maven Central. Only the in-process Solr of the tests
 * uses it, and it stays out of the jar.
 */
package org.restlet.resource;

/**
 * Has no status or cause constructors here, unlike restlet's class.
 */
public class ResourceException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}

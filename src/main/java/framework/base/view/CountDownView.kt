/*
 * Declares CountDownView as an empty class with no fields or methods.
 */
package framework.base.view

class CountDownView {}

/*
 * Declares a class with no fields or methods.
 */
package com.velbelia.otherdemo;

class EmptyHolder {
}

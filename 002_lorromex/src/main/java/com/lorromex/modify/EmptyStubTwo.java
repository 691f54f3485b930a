/*
 * Package-private class that declares no fields, methods or constructors.
 */
package com.lorromex.modify;

class EmptyStubTwo { }

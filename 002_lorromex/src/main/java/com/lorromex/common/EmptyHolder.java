/*
 * Declares an empty class with no members.
 */
package com.lorromex.common;

class EmptyHolder
{

}

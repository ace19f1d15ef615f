/*
 * Declares an empty class: no fields, no methods, only the default constructor.
 */
package com.telteno.mobile.backend.fsio;

public class FileOption {
}

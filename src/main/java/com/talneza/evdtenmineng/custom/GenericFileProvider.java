/*
 * Subclasses FileProvider with no changes, giving a separate class name that a manifest provider
 * entry can declare.
 */
package com.talneza.evdtenmineng.custom;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider { }

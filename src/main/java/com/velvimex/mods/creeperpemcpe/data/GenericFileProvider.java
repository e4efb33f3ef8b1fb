/*
 * Subclasses FileProvider unchanged, giving the app a distinct provider type.
 */
package com.velvimex.mods.creeperpemcpe.data;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}

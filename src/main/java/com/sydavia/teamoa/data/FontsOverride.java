/*
 * Loads a font file from the app's assets and writes it by reflection into a named static Typeface
 * field, so later reads of that default face get the loaded font. setDefaultFont builds the
 * Typeface and hands it to replaceFont. Any failure along the way is logged and leaves the
 * existing face in place.
 */
package com.sydavia.teamoa.data;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static default faces (DEFAULT, SANS_SERIF, ...) with a font from the
 * assets, so every view that uses that default draws with it.
 */
public final class FontsOverride {

	/**
	 * Fields that don't exist on this Android version (e.g. the *_INTERNAL ones) or can't be
	 * written are skipped.
	 */
	public static void setDefaultFont(Context _context, String _staticTypefaceFieldName, String _fontAssetName) {
		try {
			final Typeface _regular = Typeface.createFromAsset(_context.getAssets(), _fontAssetName);
			replaceFont(_staticTypefaceFieldName, _regular);
		} catch (Throwable _ex) {
			Log.w("FontsOverride", "font " + _staticTypefaceFieldName + " not replaced: " + _ex);
		}
	}

	protected static void replaceFont(String _staticTypefaceFieldName, final Typeface _newTypeface)
			throws NoSuchFieldException, IllegalAccessException {
		final Field _staticField = Typeface.class.getDeclaredField(_staticTypefaceFieldName);
		_staticField.setAccessible(true);
		// The target object is null because the field is static.
		_staticField.set(null, _newTypeface);
	}
}
